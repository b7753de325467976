/*
 * Lists rows of the diode database's fast table whose six parameters (vr, ifa, ifsm, vf, ir, trr)
 * each fall inside a user-set range, and opens a detail screen for a tapped row. The twelve range
 * bounds are loaded from the private "diodeprefs" store by readprefs, shown in twelve edit fields,
 * and written back as strings in onPause. Each field's watcher updates its own bound and calls
 * onFind, which reopens the database, reruns the query and rebinds the list. The cursor and
 * database live in fields, so each onFind closes the previous pair and onDestroy closes the last.
 * Theme and keep-screen-on come from the default shared preferences, and onResume restarts the
 * activity if the theme setting has changed.
 */
package ru.rallenex.diodes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class FindFastActivity extends AppCompatActivity {
    /**
     * Records whether the black theme was applied when this instance was created; onResume
     * compares it with the current setting to decide on a restart.
     */
    private Boolean isBlack = false;
    private ListView mListViewFindFast;
    private TextView mTextViewColsFound;
    private SharedPreferences mPreferences;
    /**
     * The cursor and database currently backing the list; the adapter reads from this cursor while
     * the list is on screen, so it is closed only when onFind replaces it or in onDestroy.
     */
    private Cursor cursor;
    private SQLiteDatabase db;

    /**
     * Inclusive lower and upper bounds for each of the six filtered columns, bound into the query
     * in this same order. They stay null until readprefs runs, so readprefs must come before the
     * first onFind.
     */
    private Double fastVrFrom;
    private Double fastVrTo;
    private Double fastIfaFrom;
    private Double fastIfaTo;
    private Double fastIfsmFrom;
    private Double fastIfsmTo;
    private Double fastVfFrom;
    private Double fastVfTo;
    private Double fastIrFrom;
    private Double fastIrTo;
    private Double fastTrrFrom;
    private Double fastTrrTo;

    /**
     * Default shared preferences holding the app-wide "btheme" and "screenon" settings, kept apart
     * from mPreferences, which stores only this screen's bounds.
     */
    private SharedPreferences prefs;
    private Boolean blackTheme;

    /**
     * Sets each bound from its stored string when the key exists, otherwise from a built-in
     * default: 0.0 for every lower bound, and upper bounds of 30000.0 (vr), 4080.0 (ifa), 50000.0
     * (ifsm), 90.0 (vf), 200000.0 (ir) and 30000.0 (trr). Stored strings come from onPause's
     * String.valueOf, so "12.5" parses back to 12.5; a stored string that does not parse makes
     * Double.valueOf throw NumberFormatException, which is not caught here.
     */
    private void readprefs() {
        if (mPreferences.contains("fastvrfrom")) {
            String vrfr = mPreferences.getString("fastvrfrom", "0.0");
            fastVrFrom = Double.valueOf(vrfr);
        } else {
            fastVrFrom = 0.0;
        }
        if (mPreferences.contains("fastvrto")) {
            String vrto = mPreferences.getString("fastvrto", "30000.0");
            fastVrTo = Double.valueOf(vrto);
        } else {
            fastVrTo = 30000.0;
        }
        if (mPreferences.contains("fastifafrom")) {
            String iafr = mPreferences.getString("fastifafrom", "0.0");
            fastIfaFrom = Double.valueOf(iafr);
        } else {
            fastIfaFrom = 0.0;
        }
        if (mPreferences.contains("fastifato")) {
            String iato = mPreferences.getString("fastifato", "4080.0");
            fastIfaTo = Double.valueOf(iato);
        } else {
            fastIfaTo = 4080.0;
        }
        if (mPreferences.contains("fastifsmfrom")) {
            String ismfr = mPreferences.getString("fastifsmfrom", "0.0");
            fastIfsmFrom = Double.valueOf(ismfr);
        } else {
            fastIfsmFrom = 0.0;
        }
        if (mPreferences.contains("fastifsmto")) {
            String ismto = mPreferences.getString("fastifsmto", "50000.0");
            fastIfsmTo = Double.valueOf(ismto);
        } else {
            fastIfsmTo = 50000.0;
        }
        if (mPreferences.contains("fastvffrom")) {
            String vffr = mPreferences.getString("fastvffrom", "0.0");
            fastVfFrom = Double.valueOf(vffr);
        } else {
            fastVfFrom = 0.0;
        }
        if (mPreferences.contains("fastvfto")) {
            String vfto = mPreferences.getString("fastvfto", "90.0");
            fastVfTo = Double.valueOf(vfto);
        } else {
            fastVfTo = 90.0;
        }
        if (mPreferences.contains("fastirfrom")) {
            String irfr = mPreferences.getString("fastirfrom", "0.0");
            fastIrFrom = Double.valueOf(irfr);
        } else {
            fastIrFrom = 0.0;
        }
        if (mPreferences.contains("fastirto")) {
            String irto = mPreferences.getString("fastirto", "200000.0");
            fastIrTo = Double.valueOf(irto);
        } else {
            fastIrTo = 200000.0;
        }
        if (mPreferences.contains("fasttrrfrom")) {
            String trrfr = mPreferences.getString("fasttrrfrom", "0.0");
            fastTrrFrom = Double.valueOf(trrfr);
        } else {
            fastTrrFrom = 0.0;
        }
        if (mPreferences.contains("fasttrrto")) {
            String trrto = mPreferences.getString("fasttrrto", "30000.0");
            fastTrrTo = Double.valueOf(trrto);
        } else {
            fastTrrTo = 30000.0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be chosen before super.onCreate and setContentView, so that the views
        // are inflated with the black style.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_fast);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The initialization callback is empty, and the banner load request follows right away
        // without waiting for it.
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Bounds must be loaded before the edit fields are filled and before the first onFind
        // builds its query parameters.
        mPreferences = getSharedPreferences("diodeprefs", MODE_PRIVATE);
        readprefs();

        mListViewFindFast = findViewById(R.id.listViewFindFast);
        mTextViewColsFound = findViewById(R.id.textViewColsFound);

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

        // The fields are filled before any watcher is attached, so these twelve setText calls
        // trigger no queries; the single onFind below builds the first list. Values appear in
        // Double's string form, for example "0.0" or "30000.0".
        editTextVrFromInput.setText(String.valueOf(fastVrFrom));
        editTextVrToInput.setText(String.valueOf(fastVrTo));
        editTextIfaFromInput.setText(String.valueOf(fastIfaFrom));
        editTextIfaToInput.setText(String.valueOf(fastIfaTo));
        editTextIfsmFromInput.setText(String.valueOf(fastIfsmFrom));
        editTextIfsmToInput.setText(String.valueOf(fastIfsmTo));
        editTextVfFromInput.setText(String.valueOf(fastVfFrom));
        editTextVfToInput.setText(String.valueOf(fastVfTo));
        editTextIrFromInput.setText(String.valueOf(fastIrFrom));
        editTextIrToInput.setText(String.valueOf(fastIrTo));
        editTextTrrFromInput.setText(String.valueOf(fastTrrFrom));
        editTextTrrToInput.setText(String.valueOf(fastTrrTo));

        // Runs the first query with the loaded bounds so the list and count are filled before the
        // user types anything.
        onFind();

        // Each of the twelve watchers follows this pattern: on every edit it parses the whole
        // field, stores the result in its own bound and requeries. Text that does not parse, such
        // as "", "-" or ".", raises NumberFormatException, which is swallowed; the bound keeps its
        // last valid value and the list is not refreshed. Clearing "30000.0" to "", for example,
        // leaves fastVrTo at 30000.0.
        editTextVrFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Each keystroke that yields a parseable number triggers a full database
                    // reopen and query, so typing "125" runs onFind three times (1, 12, 125).
                    fastVrFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextVrToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastVrTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextIfaFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastIfaFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextIfaToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastIfaTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextIfsmFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastIfsmFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextIfsmToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastIfsmTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextVfFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastVfFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextVfToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastVfTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextIrFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastIrFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextIrToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastIrTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextTrrFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastTrrFrom = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Last watcher, same pattern, for the upper trr bound, the final pair of query parameters.
        editTextTrrToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    fastTrrTo = Double.parseDouble(charSequence.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists all twelve bounds as strings; readprefs reads them back on the next create or
        // resume. apply() writes asynchronously without returning a result.
        SharedPreferences.Editor ed = mPreferences.edit();
        ed.putString("fastvrfrom", String.valueOf(fastVrFrom));
        ed.putString("fastvrto", String.valueOf(fastVrTo));
        ed.putString("fastifafrom", String.valueOf(fastIfaFrom));
        ed.putString("fastifato", String.valueOf(fastIfaTo));
        ed.putString("fastifsmfrom", String.valueOf(fastIfsmFrom));
        ed.putString("fastifsmto", String.valueOf(fastIfsmTo));
        ed.putString("fastvffrom", String.valueOf(fastVfFrom));
        ed.putString("fastvfto", String.valueOf(fastVfTo));
        ed.putString("fastirfrom", String.valueOf(fastIrFrom));
        ed.putString("fastirto", String.valueOf(fastIrTo));
        ed.putString("fasttrrfrom", String.valueOf(fastTrrFrom));
        ed.putString("fasttrrto", String.valueOf(fastTrrTo));
        ed.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings screen opened from the menu can change these values while this activity is
        // paused, so they are read again on every resume.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        // Unlike onCreate, this branch also clears the flag, so turning "screenon" off takes
        // effect without recreating the activity.
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Restart the activity when the theme setting no longer matches the applied theme
        if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            // Finishing and then starting a fresh instance of this same class makes the new
            // instance run onCreate, which applies the theme before its views are inflated.
            Intent intent = new Intent(this, this.getClass());
            finish();
            startActivity(intent);
        }
        // Reloads the bounds saved by onPause. The edit fields and the list are not updated here;
        // they keep what they showed before the pause.
        readprefs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor and database opened by the most recent onFind call.
        cursor.close();
        db.close();
    }

    /**
     * Rebuilds the result list from the current bounds. It creates a helper, closes any earlier
     * cursor and database, opens a readable database and runs one parameterised query, then
     * updates the count text and swaps in a new adapter. A row is listed only if all six columns
     * lie within their inclusive bounds; a stored '0' is shown as '-'.
     */
    public void onFind() {
        // Column names and view ids pair up by index, so the "vr" column fills textViewVr, and so
        // on; both arrays must keep the same order and length.
        String[] from = new String[]{"name", "vr", "ifa", "ifsm", "vf", "ir", "trr"};
        int[] to = new int[]{R.id.textViewName, R.id.textViewVr,
                R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf,
                R.id.textViewIr, R.id.textViewTrr};
        try {
            SQLiteOpenHelper diodesHelper = new DBDiodesHelper(this);
            // The old cursor is closed before the new adapter is set; the list is given a fresh
            // adapter over the new cursor a few lines later.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = diodesHelper.getReadableDatabase();
            // _id is selected because SimpleCursorAdapter needs an _id column; its value also
            // reaches the row click handler as the item id. The twelve arguments are the bounds as
            // strings, for example "0.0" and "30000.0" for the vr pair, matched to the
            // placeholders left to right.
            cursor = db.rawQuery("SELECT _id, name," +
                            " CASE vr WHEN '0' THEN '-' ELSE vr END vr," +
                            " CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa," +
                            " CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm," +
                            " CASE vf WHEN '0' THEN '-' ELSE vf END vf," +
                            " CASE ir WHEN '0' THEN '-' ELSE ir END ir," +
                            " CASE trr WHEN '0' THEN '-' ELSE trr END trr" +
                            " FROM fast" +
                            " WHERE (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?)" +
                            " AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) AND (trr>=? AND trr<=?)" +
                            " ORDER BY name"
                    , new String[]{String.valueOf(fastVrFrom), String.valueOf(fastVrTo),
                            String.valueOf(fastIfaFrom), String.valueOf(fastIfaTo),
                            String.valueOf(fastIfsmFrom), String.valueOf(fastIfsmTo),
                            String.valueOf(fastVfFrom), String.valueOf(fastVfTo),
                            String.valueOf(fastIrFrom), String.valueOf(fastIrTo),
                            String.valueOf(fastTrrFrom), String.valueOf(fastTrrTo)});
            // Builds text such as "5 " followed by the localized "found" string, from the number
            // of rows the query returned.
            String colsFound = cursor.getCount() + " " + this.getResources().getString(R.string.found);
            mTextViewColsFound.setText(colsFound);
            // The final 0 passes no flags, so the adapter does not requery on its own; it shows
            // this cursor until the next onFind replaces it.
            ListAdapter listAdapter = new SimpleCursorAdapter(this,
                    R.layout.list_row_fast,
                    cursor,
                    from,
                    to,
                    0);
            mListViewFindFast.setAdapter(listAdapter);
        } catch (SQLException e) {
            // Any SQLException is rethrown as an unchecked Error with a fixed message; nothing in
            // this class catches it.
            throw new Error("Database error");
        }
        // Set again on every onFind call, replacing the previous listener. The long id is the
        // row's _id from the cursor, cast to int and passed to FastActivity under EXTRA_FASTID.
        AdapterView.OnItemClickListener onRowClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FindFastActivity.this, FastActivity.class);
                intent.putExtra(FastActivity.EXTRA_FASTID, (int) l);
                FindFastActivity.this.startActivity(intent);
            }

        };
        mListViewFindFast.setOnItemClickListener(onRowClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same main menu resource, which offers the About and Preferences entries handled
        // below.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About and Preferences each open their own screen and report the item as handled; any
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menuAbout:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return true;
            case R.id.menuPreferences:
                intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
