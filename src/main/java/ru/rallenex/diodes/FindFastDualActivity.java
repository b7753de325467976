/*
 * Runs a filtered search of the fastdual table and shows the matches in a list, with an ad banner
 * and an options menu. readprefs loads the diode type and twelve lower/upper bounds from the
 * "diodeprefs" store, and onCreate copies them into the input fields and radio buttons. Any edit
 * that parses as a number, or any radio click, updates the matching field and calls onFind again.
 * onFind reopens the database, runs the query, shows the match count, and rebinds the list;
 * tapping a row opens FastDualActivity for that row's id. onPause saves the current filter so it
 * comes back on the next launch, and onResume applies changed theme and keep-screen-on settings.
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

public class FindFastDualActivity extends AppCompatActivity {

    /**
     * Result set for the list adapter, created by onFind; the previous one is closed before each
     * new query and again in onDestroy.
     */
    private Cursor cursor;
    /**
     * Database handle from the latest onFind, closed and reopened on every search and closed in
     * onDestroy.
     */
    private SQLiteDatabase db;

    /**
     * The "diodeprefs" store that holds the saved filter; it is separate from the default
     * preferences in prefs, which hold the theme and screen settings.
     */
    private SharedPreferences mPreferences;

    /**
     * Diode type code used as the first query argument; the radio buttons set it to one of "A",
     * "C", "S" or "N".
     */
    private String fastDualType;
    /**
     * Inclusive lower and upper bounds for the six numeric columns follow in From/To pairs; each
     * pair fills two placeholders in the query, in the same order as the columns.
     */
    private Double fastDualVrFrom;
    private Double fastDualVrTo;
    private Double fastDualIfaFrom;
    private Double fastDualIfaTo;
    private Double fastDualIfsmFrom;
    private Double fastDualIfsmTo;
    private Double fastDualVfFrom;
    private Double fastDualVfTo;
    private Double fastDualIrFrom;
    private Double fastDualIrTo;
    private Double fastDualTrrFrom;
    private Double fastDualTrrTo;

    private ListView mListViewFindFastDual;

    private TextView mTextViewColsFound;

    /**
     * Loads the type and all twelve bounds from mPreferences, using a fixed default for any key
     * not yet stored. onPause writes each bound as String.valueOf of a Double, so it parses back
     * with Double.valueOf to the same value. For example, a missing "fastdualvfto" gives 42.0, and
     * a stored "3.5" gives 3.5.
     */
    private void readprefs() {
        if(mPreferences.contains("fastdualtype")) {
            fastDualType = mPreferences.getString("fastdualtype", "C");
        } else {
            fastDualType = "C";
        }

        if(mPreferences.contains("fastdualvrfrom")) {
            fastDualVrFrom = Double.valueOf(mPreferences.getString("fastdualvrfrom", "0.0"));
        } else {
            fastDualVrFrom = 0.0;
        }

        if(mPreferences.contains("fastdualvrto")) {
            fastDualVrTo = Double.valueOf(mPreferences.getString("fastdualvrto", "25000.0"));
        } else {
            fastDualVrTo = 25000.0;
        }

        if(mPreferences.contains("fastdualifafrom")) {
            fastDualIfaFrom = Double.valueOf(mPreferences.getString("fastdualifafrom", "0.0"));
        } else {
            fastDualIfaFrom = 0.0;
        }

        if(mPreferences.contains("fastdualifato")) {
            fastDualIfaTo = Double.valueOf(mPreferences.getString("fastdualifato", "800.0"));
        } else {
            fastDualIfaTo = 800.0;
        }

        if(mPreferences.contains("fastdualifsmfrom")) {
            fastDualIfsmFrom = Double.valueOf(mPreferences.getString("fastdualifsmfrom", "0.0"));
        } else {
            fastDualIfsmFrom = 0.0;
        }

        if(mPreferences.contains("fastdualifsmto")) {
            fastDualIfsmTo = Double.valueOf(mPreferences.getString("fastdualifsmto", "8300.0"));
        } else {
            fastDualIfsmTo = 8300.0;
        }

        if(mPreferences.contains("fastdualvffrom")) {
            fastDualVfFrom = Double.valueOf(mPreferences.getString("fastdualvffrom", "0.0"));
        } else {
            fastDualVfFrom = 0.0;
        }

        if(mPreferences.contains("fastdualvfto")) {
            fastDualVfTo = Double.valueOf(mPreferences.getString("fastdualvfto", "42.0"));
        } else {
            fastDualVfTo = 42.0;
        }

        if(mPreferences.contains("fastdualirfrom")) {
            fastDualIrFrom = Double.valueOf(mPreferences.getString("fastdualirfrom", "0.0"));
        } else {
            fastDualIrFrom = 0.0;
        }

        if(mPreferences.contains("fastdualirto")) {
            fastDualIrTo = Double.valueOf(mPreferences.getString("fastdualirto", "40000.0"));
        } else {
            fastDualIrTo = 40000.0;
        }

        if(mPreferences.contains("fastdualtrrfrom")) {
            fastDualTrrFrom = Double.valueOf(mPreferences.getString("fastdualtrrfrom", "0.0"));
        } else {
            fastDualTrrFrom = 0.0;
        }

        if(mPreferences.contains("fastdualtrrto")) {
            fastDualTrrTo = Double.valueOf(mPreferences.getString("fastdualtrrto", "4000.0"));
        } else {
            fastDualTrrTo = 4000.0;
        }
    }

    /**
     * Default shared preferences, read for the "btheme" and "screenon" settings in onCreate and
     * again in onResume.
     */
    private SharedPreferences prefs;

    /**
     * Theme setting as just read from prefs; isBlack records whether the black theme was actually
     * applied when the activity was created.
     */
    private Boolean blackTheme;
    private Boolean isBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be chosen before super.onCreate and setContentView, because views take
        // the theme that is active when they are inflated.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        blackTheme = prefs.getBoolean("btheme", false);
        if(blackTheme) {
            setTheme(R.style.AppThemeBlack);
            // Remembers the applied theme so onResume can tell when the setting no longer matches
            // what is on screen.
            isBlack = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_fast_dual);

        //Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        //Keep screen on
        if (prefs.getBoolean("screenon", true)) {
            // Keep-screen-on defaults to true when the setting has never been stored.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //Ads
        MobileAds.initialize(this, initializationStatus -> {
        });

        // The banner ad loads with a default request once the SDK initialize call has been made;
        // the completion callback does nothing.
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Mode 0 is Context.MODE_PRIVATE.
        mPreferences = getSharedPreferences("diodeprefs", 0);

        // Must run before the fields are filled below, otherwise the Double fields would still be
        // null and the inputs would show "null".
        readprefs();

        mListViewFindFastDual = findViewById(R.id.listViewFindFastDual);

        mTextViewColsFound = findViewById(R.id.textViewColsFound);

        //Input fields
        EditText editTextVrFromInput = findViewById(R.id.editTextVrFromInput);
        EditText editTextVrToInput = findViewById(R.id.editTextVrToInput);

        EditText editTextIfaFromInput = findViewById(R.id.editTextIfaFromInput);
        EditText editTextIfaToInput = findViewById(R.id.editTextIfaToInput);

        EditText editTextIfsmFromInput = findViewById(R.id.editTextIfsmFromInput);
        EditText editTextIfsmToInput = findViewById(R.id.editTextIfsmToInput);

        EditText editTextVfFromInput = findViewById(R.id.editTextVfFromInput);
        EditText editTextVfToInput = findViewById(R.id.editTextVfToInput);

        EditText editTextIrFromInput = findViewById(R.id.editTextIrFromInput);
        EditText editTextIrToInput = findViewById(R.id.editTextIrToInput);

        EditText editTextTrrFromInput = findViewById(R.id.editTextTrrFromInput);
        EditText editTextTrrToInput = findViewById(R.id.editTextTrrToInput);

        RadioButton radioButtonA = findViewById(R.id.radioButtonAInput);
        RadioButton radioButtonC = findViewById(R.id.radioButtonCInput);
        RadioButton radioButtonS = findViewById(R.id.radioButtonSInput);
        RadioButton radioButtonN = findViewById(R.id.radioButtonNInput);

        // Setting current values
        editTextVrFromInput.setText(String.valueOf(fastDualVrFrom));
        editTextVrToInput.setText(String.valueOf(fastDualVrTo));

        editTextIfaFromInput.setText(String.valueOf(fastDualIfaFrom));
        editTextIfaToInput.setText(String.valueOf(fastDualIfaTo));

        editTextIfsmFromInput.setText(String.valueOf(fastDualIfsmFrom));
        editTextIfsmToInput.setText(String.valueOf(fastDualIfsmTo));

        editTextVfFromInput.setText(String.valueOf(fastDualVfFrom));
        editTextVfToInput.setText(String.valueOf(fastDualVfTo));

        editTextIrFromInput.setText(String.valueOf(fastDualIrFrom));
        editTextIrToInput.setText(String.valueOf(fastDualIrTo));

        editTextTrrFromInput.setText(String.valueOf(fastDualTrrFrom));
        editTextTrrToInput.setText(String.valueOf(fastDualTrrTo));

        // Only one radio button ends up checked; if the stored type matches none of the four
        // cases, the buttons keep the state set by the layout.
        switch (fastDualType) {
            case "A":
                radioButtonA.setChecked(true);
                radioButtonC.setChecked(false);
                radioButtonS.setChecked(false);
                radioButtonN.setChecked(false);
                break;
            case "C":
                radioButtonA.setChecked(false);
                radioButtonC.setChecked(true);
                radioButtonS.setChecked(false);
                radioButtonN.setChecked(false);
                break;
            case "S":
                radioButtonA.setChecked(false);
                radioButtonC.setChecked(false);
                radioButtonS.setChecked(true);
                radioButtonN.setChecked(false);
                break;
            case "N":
                radioButtonA.setChecked(false);
                radioButtonC.setChecked(false);
                radioButtonS.setChecked(false);
                radioButtonN.setChecked(true);
                break;
        }

        // Shows the results for the restored filter once, before any editing happens.
        onFind();

        //Listners for input

        editTextVrFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Each watcher parses the whole field text on every keystroke. Text that is not a
            // number, such as "", "-" or ".", throws NumberFormatException; it is ignored, so the
            // previous bound stays in effect and no new query runs. For example, clearing a field
            // that held 25000.0 leaves the filter at 25000.0 until a number is typed.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualVrFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextVrToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualVrTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextIfaFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualIfaFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextIfaToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualIfaTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextIfsmFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualIfsmFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextIfsmToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualIfsmTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextVfFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualVfFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextVfToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualVfTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextIrFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualIrFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextIrToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualIrTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextTrrFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualTrrFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextTrrToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    fastDualTrrTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch(NumberFormatException nfe) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // One shared click handler for all four radio buttons; it maps the clicked view id to a
        // type code and searches again. A click from any other id leaves the type unchanged but
        // still runs onFind.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(view.getId()) {
                    case R.id.radioButtonAInput:
                        fastDualType = "A";
                        break;
                    case R.id.radioButtonCInput:
                        fastDualType = "C";
                        break;
                    case R.id.radioButtonSInput:
                        fastDualType = "S";
                        break;
                    case R.id.radioButtonNInput:
                        fastDualType = "N";
                        break;
                }
                onFind();
            }
        };

        radioButtonA.setOnClickListener(listener);
        radioButtonC.setOnClickListener(listener);
        radioButtonS.setOnClickListener(listener);
        radioButtonN.setOnClickListener(listener);

    }

    //Find and show result
    public void onFind() {

        // Column names and view ids pair up by position: name goes to textViewName, vr to
        // textViewVr, and so on, so both arrays must keep the same order.
        String[] from = { "name", "vr", "ifa", "ifsm", "vf", "ir", "trr" };

        int[] to = {
            R.id.textViewName,
            R.id.textViewVr,
            R.id.textViewIfa,
            R.id.textViewIfsm,
            R.id.textViewVf,
            R.id.textViewIr,
            R.id.textViewTrr
        };

        try {

            // A new helper is created on every call, and the previous cursor and database are
            // closed before the new ones replace them, so only one of each stays open.
            DBDiodesHelper dbDiodesHelper = new DBDiodesHelper(this);
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = dbDiodesHelper.getReadableDatabase();

            // The CASE expressions display a stored '0' as '-'. _id is selected because
            // SimpleCursorAdapter needs it, and its value becomes the id passed to onItemClick.
            // The thirteen placeholders take the type and then the From/To pairs, all as strings
            // because rawQuery only accepts string arguments.
            cursor = db.rawQuery(
                    "SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr, CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, CASE vf WHEN '0' THEN '-' ELSE vf END vf, CASE ir WHEN '0' THEN '-' ELSE ir END ir, CASE trr WHEN '0' THEN '-' ELSE trr END trr FROM fastdual WHERE (type=?) AND (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) AND (trr>=? AND trr<=?) ORDER BY name",
                    new String[] {
                            fastDualType,
                            String.valueOf(fastDualVrFrom),
                            String.valueOf(fastDualVrTo),
                            String.valueOf(fastDualIfaFrom),
                            String.valueOf(fastDualIfaTo),
                            String.valueOf(fastDualIfsmFrom),
                            String.valueOf(fastDualIfsmTo),
                            String.valueOf(fastDualVfFrom),
                            String.valueOf(fastDualVfTo),
                            String.valueOf(fastDualIrFrom),
                            String.valueOf(fastDualIrTo),
                            String.valueOf(fastDualTrrFrom),
                            String.valueOf(fastDualTrrTo)
                });

            // The label shows the row count followed by the localized "found" text, for example
            // "12 found".
            String printColsFound = cursor.getCount() + " " + getResources().getString(R.string.found);
            mTextViewColsFound.setText(printColsFound);

            // Flags 0 turns off automatic requery; the adapter is replaced by a new one on each
            // search instead.
            SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(
                    this,
                    R.layout.list_row_fast_dual,
                    cursor,
                    from,
                    to,0);

            mListViewFindFastDual.setAdapter(listAdapter);

        } catch(SQLException e) {
            // Any SQLException is rethrown as an Error, which is not caught here and ends the app.
            throw new Error("Database error");
        }

        // The listener is created again and reattached on every search; it passes the row's _id,
        // cast to int, under FastDualActivity.EXTRA_FASTDUALID.
        AdapterView.OnItemClickListener listSingleClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                Intent intent = new Intent(FindFastDualActivity.this, FastDualActivity.class);
                intent.putExtra(FastDualActivity.EXTRA_FASTDUALID, (int)id);
                startActivity(intent);
            }
        };

        mListViewFindFastDual.setOnItemClickListener(listSingleClick);

    }

    /**
     * Saves the type and all bounds as strings under the same keys readprefs reads, so the filter
     * survives leaving the screen or a theme restart. apply updates the in-memory values right
     * away and writes them to disk in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("fastdualtype", fastDualType);
        editor.putString("fastdualvrfrom", String.valueOf(fastDualVrFrom));
        editor.putString("fastdualvrto", String.valueOf(fastDualVrTo));
        editor.putString("fastdualifafrom", String.valueOf(fastDualIfaFrom));
        editor.putString("fastdualifato", String.valueOf(fastDualIfaTo));
        editor.putString("fastdualifsmfrom", String.valueOf(fastDualIfsmFrom));
        editor.putString("fastdualifsmto", String.valueOf(fastDualIfsmTo));
        editor.putString("fastdualvffrom", String.valueOf(fastDualVfFrom));
        editor.putString("fastdualvfto", String.valueOf(fastDualVfTo));
        editor.putString("fastdualirfrom", String.valueOf(fastDualIrFrom));
        editor.putString("fastdualirto", String.valueOf(fastDualIrTo));
        editor.putString("fastdualtrrfrom", String.valueOf(fastDualTrrFrom));
        editor.putString("fastdualtrrto", String.valueOf(fastDualTrrTo));

        editor.apply();

    }

    /**
     * Runs after returning from PreferencesActivity, so it reads prefs again to apply a changed
     * keep-screen-on or theme setting.
     */
    @Override
    protected void onResume() {
        super.onResume();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        blackTheme = prefs.getBoolean("btheme", false);

        //Keep screen on
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // The flag is cleared explicitly here, since onCreate only ever adds it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Restart the activity when the theme setting has changed
        if(blackTheme & !isBlack | !blackTheme & isBlack) {
            Intent intent = new Intent(this, getClass());
            finish();
            startActivity(intent);
        }

        // Reloads the filter fields from mPreferences; they match what onPause just wrote, and the
        // input views are not refreshed here.
        readprefs();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the cursor and database opened by the most recent onFind.
        cursor.close();
        db.close();
    }

    /**
     * Inflates the shared main menu; returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * About and Preferences each open their own activity and report the item as handled; any other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuAbout:
                //Show info activity
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                return true;
            case R.id.menuPreferences:
                Intent intentPreferences = new Intent(this, PreferencesActivity.class);
                startActivity(intentPreferences);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
