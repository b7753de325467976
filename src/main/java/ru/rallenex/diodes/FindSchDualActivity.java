/*
 * Shows an Android screen that searches the local SQLite table "schdual" by a connection type and
 * five inclusive numeric ranges. It lists the matches and opens a detail screen when a row is
 * tapped. readprefs loads the filter from the private "diodeprefs" file, and onCreate copies it
 * into edit fields and radio buttons. Text watchers and a click listener then update the fields,
 * and each change reruns onFind. onPause writes the filter back to the file. onFind replaces the
 * shared db and cursor fields on every search, and onDestroy closes the last pair.
 */
package ru.rallenex.diodes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class FindSchDualActivity extends AppCompatActivity {

    /**
     * Holds the private "diodeprefs" file where the search filter is kept between sessions; prefs
     * below holds the default preferences that carry the theme and screen settings.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences prefs;
    /**
     * Records whether onCreate applied the dark theme, so onResume can tell whether the theme
     * setting changed while this screen was in the background.
     */
    private Boolean isBlack = false;

    private ListView mListViewFindSchDual;
    private TextView mTextViewColsFound;

    /**
     * Replaced by every onFind call; the cursor feeds the list adapter, so it has to stay open
     * while the list is shown and is closed only by the next search or onDestroy.
     */
    private SQLiteDatabase db;
    private Cursor cursor;

    private Boolean blackTheme;

    /**
     * Type code matched against the type column: one of "A", "C", "S" or "N", set by the radio
     * buttons, with "C" when nothing is stored.
     */
    private String schDualType;
    /**
     * Lower and upper bounds for the five numeric columns, each used inclusively in the query; the
     * From and To of a pair are not checked against each other.
     */
    private Double schDualVrFrom;
    private Double schDualVrTo;
    private Double schDualIfaFrom;
    private Double schDualIfaTo;
    private Double schDualIfsmFrom;
    private Double schDualIfsmTo;
    private Double schDualVfFrom;
    private Double schDualVfTo;
    private Double schDualIrFrom;
    private Double schDualIrTo;

    /**
     * Each value is stored as a string, because onPause writes it with String.valueOf, and is
     * parsed back with Double.valueOf. An absent key gives the hard-coded default; for example,
     * with no "schdualvfto" key the upper forward bound becomes 3.0.
     */
    private void readprefs() {
        if (mPreferences.contains("schdualtype")) {
            schDualType = mPreferences.getString("schdualtype", "C");
        } else {
            schDualType = "C";
        }
        if (mPreferences.contains("schdualvrfrom")) {
            schDualVrFrom = Double.valueOf(mPreferences.getString("schdualvrfrom", "0.0"));
        } else {
            schDualVrFrom = 0.0;
        }
        if (mPreferences.contains("schdualvrto")) {
            schDualVrTo = Double.valueOf(mPreferences.getString("schdualvrto", "1500.0"));
        } else {
            schDualVrTo = 1500.0;
        }
        if (mPreferences.contains("schdualifafrom")) {
            schDualIfaFrom = Double.valueOf(mPreferences.getString("schdualifafrom", "0.0"));
        } else {
            schDualIfaFrom = 0.0;
        }
        if (mPreferences.contains("schdualifato")) {
            schDualIfaTo = Double.valueOf(mPreferences.getString("schdualifato", "600.0"));
        } else {
            schDualIfaTo = 600.0;
        }
        if (mPreferences.contains("schdualifsmfrom")) {
            schDualIfsmFrom = Double.valueOf(mPreferences.getString("schdualifsmfrom", "0.0"));
        } else {
            schDualIfsmFrom = 0.0;
        }
        if (mPreferences.contains("schdualifsmto")) {
            schDualIfsmTo = Double.valueOf(mPreferences.getString("schdualifsmto", "6000.0"));
        } else {
            schDualIfsmTo = 6000.0;
        }
        if (mPreferences.contains("schdualvffrom")) {
            schDualVfFrom = Double.valueOf(mPreferences.getString("schdualvffrom", "0.0"));
        } else {
            schDualVfFrom = 0.0;
        }
        if (mPreferences.contains("schdualvfto")) {
            schDualVfTo = Double.valueOf(mPreferences.getString("schdualvfto", "3.0"));
        } else {
            schDualVfTo = 3.0;
        }
        if (mPreferences.contains("schdualirfrom")) {
            schDualIrFrom = Double.valueOf(mPreferences.getString("schdualirfrom", "0.0"));
        } else {
            schDualIrFrom = 0.0;
        }
        if (mPreferences.contains("schdualirto")) {
            schDualIrTo = Double.valueOf(mPreferences.getString("schdualirto", "400000.0"));
        } else {
            schDualIrTo = 400000.0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView, so the layout is
        // inflated with the dark style when "btheme" is true.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        /*Проверяем предпочтения на тёмную тему*/
        blackTheme = prefs.getBoolean("btheme", false);
        if(blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_sch_dual);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        /*Проверяем предпочтения на неотключаемый экран*/
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        /*ADS*/
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Loads a banner ad into the adView from the layout, using a default request.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        /*Предпочтения*/
        mPreferences = getSharedPreferences("diodeprefs", MODE_PRIVATE);
        // Must run before the edit fields are filled and before the first search, since both read
        // the filter fields it sets.
        readprefs();
        /*Прочее*/
        mListViewFindSchDual = findViewById(R.id.listViewFindSchDual);
        mTextViewColsFound = findViewById(R.id.textViewColsFound);
        EditText editTextVrFrom = findViewById(R.id.editTextVrFromInput);
        EditText editTextVrTo = findViewById(R.id.editTextVrToInput);
        EditText editTextIfaFrom = findViewById(R.id.editTextIfaFromInput);
        EditText editTextIfaTo = findViewById(R.id.editTextIfaToInput);
        EditText editTextIfsmFrom = findViewById(R.id.editTextIfsmFromInput);
        EditText editTextIfsmTo = findViewById(R.id.editTextIfsmToInput);
        EditText editTextVfFrom = findViewById(R.id.editTextVfFromInput);
        EditText editTextVfTo = findViewById(R.id.editTextVfToInput);
        EditText editTextIrFrom = findViewById(R.id.editTextIrFromInput);
        EditText editTextIrTo = findViewById(R.id.editTextIrToInput);
        RadioButton radioButtonAnode = findViewById(R.id.radioButtonAInput);
        RadioButton radioButtonCathode = findViewById(R.id.radioButtonCInput);
        RadioButton radioButtonSeries = findViewById(R.id.radioButtonSInput);
        RadioButton radioButtonNone = findViewById(R.id.radioButtonNInput);

        // The fields are filled before any text watcher is attached, so these setText calls do not
        // each start a search; a single onFind runs after the radio buttons are set.
        editTextVrFrom.setText(String.valueOf(schDualVrFrom));
        editTextVrTo.setText(String.valueOf(schDualVrTo));
        editTextIfaFrom.setText(String.valueOf(schDualIfaFrom));
        editTextIfaTo.setText(String.valueOf(schDualIfaTo));
        editTextIfsmFrom.setText(String.valueOf(schDualIfsmFrom));
        editTextIfsmTo.setText(String.valueOf(schDualIfsmTo));
        editTextVfFrom.setText(String.valueOf(schDualVfFrom));
        editTextVfTo.setText(String.valueOf(schDualVfTo));
        editTextIrFrom.setText(String.valueOf(schDualIrFrom));
        editTextIrTo.setText(String.valueOf(schDualIrTo));

        // Checks exactly one radio button for a known code. An unknown stored code changes no
        // button, but the query still uses that code as it stands.
        switch (schDualType) {
            case "A":
                radioButtonAnode.setChecked(true);
                radioButtonCathode.setChecked(false);
                radioButtonSeries.setChecked(false);
                radioButtonNone.setChecked(false);
                break;
            case "C":
                radioButtonAnode.setChecked(false);
                radioButtonCathode.setChecked(true);
                radioButtonSeries.setChecked(false);
                radioButtonNone.setChecked(false);
                break;
            case "S":
                radioButtonAnode.setChecked(false);
                radioButtonCathode.setChecked(false);
                radioButtonSeries.setChecked(true);
                radioButtonNone.setChecked(false);
                break;
            case "N":
                radioButtonAnode.setChecked(false);
                radioButtonCathode.setChecked(false);
                radioButtonSeries.setChecked(false);
                radioButtonNone.setChecked(true);
                break;
            default:
                break;
        }
        /*По умолчанию искать*/
        onFind();
        /*Слушатели*/
        editTextVrFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field text is parsed on each change. Text that is not a number, such
                // as "", "-" or ".", throws and is ignored: the bound keeps its last valid value
                // and no search runs. For example, clearing a field that held 1500.0 leaves the
                // bound at 1500.0.
                try {
                    schDualVrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /* Empty */
            }
            @Override
            public void afterTextChanged(Editable s) {
            /* Empty */
            }
        });
        // Follows the same parse-then-search pattern as the field above, and the eight watchers
        // below do too, each writing a different bound.
        editTextVrTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    schDualVrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             /* Empty */
            }
            @Override
            public void afterTextChanged(Editable s) {
             /* Empty */
            }
        });
        editTextIfaFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    schDualIfaFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             /* Empty */
            }

            @Override
            public void afterTextChanged(Editable s) {
             /* Empty */
            }
        });
        editTextIfaTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    schDualIfaTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             /* Empty */
            }

            @Override
            public void afterTextChanged(Editable s) {
             /* Empty */
            }
        });
        editTextIfsmFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    schDualIfsmFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             /* Empty */
            }

            @Override
            public void afterTextChanged(Editable s) {
             /* Empty */
            }
        });
        editTextIfsmTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    schDualIfsmTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             /* Empty */
            }

            @Override
            public void afterTextChanged(Editable s) {
             /* Empty */
            }
        });
        editTextVfFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    schDualVfFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             /* Empty */
            }

            @Override
            public void afterTextChanged(Editable s) {
             /* Empty */
            }
        });
        editTextVfTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    schDualVfTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             /* Empty */
            }

            @Override
            public void afterTextChanged(Editable s) {
             /* Empty */
            }
        });
        editTextIrFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    schDualIrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             /* Empty */
            }

            @Override
            public void afterTextChanged(Editable s) {
             /* Empty */
            }
        });
        editTextIrTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    schDualIrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                    /* Empty */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             /* Empty */
            }

            @Override
            public void afterTextChanged(Editable s) {
             /* Empty */
            }
        });

        // Shared by all four radio buttons: the clicked view's id picks the type code, and the
        // search always reruns, even for an id that matches no case.
        View.OnClickListener radio_listener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.radioButtonAInput:
                        schDualType = "A";
                        break;
                    case R.id.radioButtonCInput:
                        schDualType = "C";
                        break;
                    case R.id.radioButtonNInput:
                        schDualType = "N";
                        break;
                    case R.id.radioButtonSInput:
                        schDualType = "S";
                        break;
                    default:
                        break;
                }
                onFind();
            }
        };
        radioButtonAnode.setOnClickListener(radio_listener);
        radioButtonCathode.setOnClickListener(radio_listener);
        radioButtonSeries.setOnClickListener(radio_listener);
        radioButtonNone.setOnClickListener(radio_listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes each bound as text; for example 1500.0 is stored as "1500.0", which readprefs
        // parses back to the same value. apply saves in the background, so onPause does not wait
        // for the disk.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("schdualtype", schDualType);
        editor.putString("schdualvrfrom", String.valueOf(schDualVrFrom));
        editor.putString("schdualvrto", String.valueOf(schDualVrTo));
        editor.putString("schdualifafrom", String.valueOf(schDualIfaFrom));
        editor.putString("schdualifato", String.valueOf(schDualIfaTo));
        editor.putString("schdualifsmfrom", String.valueOf(schDualIfsmFrom));
        editor.putString("schdualifsmto", String.valueOf(schDualIfsmTo));
        editor.putString("schdualvffrom", String.valueOf(schDualVfFrom));
        editor.putString("schdualvfto", String.valueOf(schDualVfTo));
        editor.putString("schdualirfrom", String.valueOf(schDualIrFrom));
        editor.putString("schdualirto", String.valueOf(schDualIrTo));
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*Проверяем предпочтения на тёмную тему*/
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme flag is read again because the preferences screen, opened from the menu, can
        // change it while this activity is paused.
        blackTheme = prefs.getBoolean("btheme", false);
        /*Проверяем предпочтения на неотключаемый экран*/
        if (prefs.getBoolean("screenon", true)) {
            // Both branches are needed: the flag set in onCreate has to be cleared explicitly when
            // "screenon" was turned off.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        /*Используем новую тему*/
        if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            // The check above is an exclusive-or, true only when the current setting and the
            // applied theme differ; for example, blackTheme true with isBlack false. The activity
            // then finishes and relaunches its own class, so onCreate applies the new theme.
            Intent i = new Intent(this, this.getClass());
            finish();
            startActivity(i);
        }
        // Reloads the filter that onPause has just saved, so the fields agree with the stored
        // values; the edit fields are not refreshed here.
        readprefs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
    }

    public void onFind() {
        // Pairs with the view ids below by position: name goes to textViewName, vr to textViewVr,
        // and so on, so the two arrays must keep the same length and order.
        String[] columns = {"name", "vr", "ifa", "ifsm", "vf", "ir"};
        int[] to = {R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf, R.id.textViewIr};
        // Selects _id because SimpleCursorAdapter needs a column with that name, and its value
        // becomes the id passed to the item click. Each numeric column shows "-" where the stored
        // value equals '0', but the WHERE clause filters on the stored column values, and results
        // are sorted by name.
        String sql = "SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr, CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, " +
                "CASE vf WHEN '0' THEN '-' ELSE vf END vf, CASE ir WHEN '0' THEN '-' ELSE ir END ir FROM schdual WHERE " +
                "(type=?) AND " +
                "(vr>=? AND vr<=?) AND " +
                "(ifa>=? AND ifa<=?) AND " +
                "(ifsm>=? AND ifsm<=?) AND " +
                "(vf>=? AND vf<=?) AND " +
                "(ir>=? AND ir<=?) ORDER BY name";

        // A new helper and readable database are opened on every search, after the previous cursor
        // and database are closed, and the fields then point at the newest ones.
        try {
            DBDiodesHelper mDatabaseHelper = new DBDiodesHelper(this);
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = mDatabaseHelper.getReadableDatabase();
            // Arguments are bound in the order of the ? marks: the type code first, then the From
            // and To bounds of vr, ifa, ifsm, vf and ir.
            cursor = db.rawQuery(sql, new String[]{schDualType, String.valueOf(schDualVrFrom), String.valueOf(schDualVrTo),
                    String.valueOf(schDualIfaFrom), String.valueOf(schDualIfaTo),
                    String.valueOf(schDualIfsmFrom), String.valueOf(schDualIfsmTo),
                    String.valueOf(schDualVfFrom), String.valueOf(schDualVfTo),
                    String.valueOf(schDualIrFrom), String.valueOf(schDualIrTo)});
            /* Найдено записей */
            String str = cursor.getCount() + " " + getResources().getString(R.string.found);
            // Shows the row count followed by the localized "found" text; for example, 12 matching
            // rows give "12 " plus that string.
            mTextViewColsFound.setText(str);

            // Flag 0 asks the adapter for none of its optional behaviours, so the list changes
            // only when onFind runs a new query and sets a new adapter.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_row_sch_dual, cursor, columns, to, 0);
            mListViewFindSchDual.setAdapter(adapter);

        } catch (SQLException e) {
            // A database failure is turned into an Error, which ends the app instead of leaving an
            // empty or stale list.
            throw new Error("Database error");
        }

        // A new listener is set on every search. The id it gets is the row's _id, cast to int for
        // the detail screen's extra.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View v,
                                    int position, long id) {
                Intent intent = new Intent(FindSchDualActivity.this, SchDualActivity.class);
                intent.putExtra(SchDualActivity.EXTRA_SCHDUALID, (int) id);
                startActivity(intent);
            }
        };
        mListViewFindSchDual.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the shared main menu, which offers the preferences and about screens.
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Known items open their screen and return true; any other item goes to the superclass.
        // After the preferences screen closes, onResume applies changed theme and screen settings.
        switch (item.getItemId()) {
            case R.id.menuPreferences:
                Intent intentPrefs = new Intent(this, PreferencesActivity.class);
                startActivity(intentPrefs);
                return true;
            case R.id.menuAbout:
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
