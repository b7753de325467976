/*
 * Lets the user filter rows of the rectdual table by a one-letter type and ten inclusive from/to
 * bounds, lists the matches, and opens a detail screen for a tapped row. The filter lives in
 * fields that readprefs loads from the "diodeprefs" store. onCreate copies those fields into the
 * edit fields and radio buttons. Each text watcher or radio click updates one field and calls
 * onFind to rerun the query, and onPause writes every field back. onFind owns the one open
 * database handle and cursor, closing the previous pair before opening a new one, and onResume
 * restarts the screen when the dark-theme setting no longer matches the theme applied at creation.
 */
package ru.rallenex.diodes;

import android.content.Context;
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
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Выборка диодных сборок по параметрам
 */
public class FindRectDualActivity extends AppCompatActivity {
    /**
     * Shows the rows of the current cursor through the adapter that onFind installs on every
     * query.
     */
    private ListView mListViewFindRectDual;
    private TextView mTextViewColsFound;
    /**
     * The handle and the cursor are replaced together by each onFind call. The cursor backs the
     * list adapter, so it stays open while the list is shown and is closed in onDestroy.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    /**
     * The "diodeprefs" store holds the filter values, all written as strings by onPause.
     */
    private SharedPreferences mPreferences;
    /**
     * The default preference store, read only for the dark-theme and keep-screen-on switches.
     */
    private SharedPreferences prefs;
    /**
     * Type code matching one of the four radio buttons ("A", "C", "S" or "N"), with "C" when
     * nothing is stored.
     */
    private String rectDualType;
    /**
     * Each from/to pair is an inclusive range bound into onFind's WHERE clause; lower bounds
     * default to 0.0.
     */
    private Double rectDualVrFrom;
    private Double rectDualVrTo;
    private Double rectDualIfaFrom;
    private Double rectDualIfaTo;
    private Double rectDualIfsmFrom;
    private Double rectDualIfsmTo;
    private Double rectDualVfFrom;
    private Double rectDualVfTo;
    private Double rectDualIrFrom;
    private Double rectDualIrTo;
    /**
     * blackTheme is the current setting, and isBlack records whether onCreate actually applied the
     * black theme; onResume compares the two.
     */
    private Boolean blackTheme;
    private Boolean isBlack = false;

    /**
     * Each bound is stored as a string and parsed with Double.valueOf, and a missing key takes the
     * hard-coded default, so with no "rectdualvrto" entry the upper Vr bound is 2600.0. A stored
     * string that is not a number makes Double.valueOf throw NumberFormatException, which nothing
     * here catches.
     */
    private void readprefs() {
        if (mPreferences.contains("rectdualtype")) rectDualType = mPreferences.getString("rectdualtype", "C");
        else rectDualType = "C";
        if (mPreferences.contains("rectdualvrfrom")) rectDualVrFrom = Double.valueOf(mPreferences.getString("rectdualvrfrom", "0.0"));
        else rectDualVrFrom = 0.0;
        if (mPreferences.contains("rectdualvrto")) rectDualVrTo = Double.valueOf(mPreferences.getString("rectdualvrto", "2600.0"));
        else rectDualVrTo = 2600.0;
        if (mPreferences.contains("rectdualifafrom")) rectDualIfaFrom = Double.valueOf(mPreferences.getString("rectdualifafrom", "0.0"));
        else rectDualIfaFrom = 0.0;
        if (mPreferences.contains("rectdualifato")) rectDualIfaTo = Double.valueOf(mPreferences.getString("rectdualifato", "1200.0"));
        else rectDualIfaTo = 1200.0;
        if (mPreferences.contains("rectdualifsmfrom")) rectDualIfsmFrom = Double.valueOf(mPreferences.getString("rectdualifsmfrom", "0.0"));
        else rectDualIfsmFrom = 0.0;
        if (mPreferences.contains("rectdualifsmto")) rectDualIfsmTo = Double.valueOf(mPreferences.getString("rectdualifsmto", "34000.0"));
        else rectDualIfsmTo = 34000.0;
        if (mPreferences.contains("rectdualvffrom")) rectDualVfFrom = Double.valueOf(mPreferences.getString("rectdualvffrom", "0.0"));
        else rectDualVfFrom = 0.0;
        if (mPreferences.contains("rectdualvfto")) rectDualVfTo = Double.valueOf(mPreferences.getString("rectdualvfto", "2.83"));
        else rectDualVfTo = 2.83;
        if (mPreferences.contains("rectdualirfrom")) rectDualIrFrom = Double.valueOf(mPreferences.getString("rectdualirfrom", "0.0"));
        else rectDualIrFrom = 0.0;
        if (mPreferences.contains("rectdualirto")) rectDualIrTo = Double.valueOf(mPreferences.getString("rectdualirto", "50000.0"));
        else rectDualIrTo = 50000.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The assignment inside the if both stores the setting and tests it. setTheme runs before
        // super.onCreate and setContentView so the inflated views pick up the black style.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (blackTheme = prefs.getBoolean("btheme", false)) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_rect_dual);
        // Leaves the choice of orientation to the system, so rotation recreates the activity and
        // the filter is rebuilt from the stored values.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The keep-screen-on switch defaults to true. Only the add branch appears here; onResume
        // also clears the flag.
        if (prefs.getBoolean("screenon", true)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Requests a banner for the layout's ad view with a default request. The initialization
        // listener above does nothing when startup finishes.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Preferences
        mPreferences = getSharedPreferences("diodeprefs", Context.MODE_PRIVATE);
        // readprefs needs mPreferences assigned first, and it must run before the fields are
        // copied into the views below.
        readprefs();
        mListViewFindRectDual = findViewById(R.id.listViewFindRectDual);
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
        RadioButton radioButtonA = findViewById(R.id.radioButtonAInput);
        RadioButton radioButtonC = findViewById(R.id.radioButtonCInput);
        RadioButton radioButtonS = findViewById(R.id.radioButtonSInput);
        RadioButton radioButtonN = findViewById(R.id.radioButtonNInput);
        // set variable to fields
        editTextVrFromInput.setText(String.valueOf(rectDualVrFrom));
        // String.valueOf on a Double gives text such as "2600.0", the same format that onPause
        // stores.
        editTextVrToInput.setText(String.valueOf(rectDualVrTo));
        editTextIfaFromInput.setText(String.valueOf(rectDualIfaFrom));
        editTextIfaToInput.setText(String.valueOf(rectDualIfaTo));
        editTextIfsmFromInput.setText(String.valueOf(rectDualIfsmFrom));
        editTextIfsmToInput.setText(String.valueOf(rectDualIfsmTo));
        editTextVfFromInput.setText(String.valueOf(rectDualVfFrom));
        editTextVfToInput.setText(String.valueOf(rectDualVfTo));
        editTextIrFromInput.setText(String.valueOf(rectDualIrFrom));
        editTextIrToInput.setText(String.valueOf(rectDualIrTo));
        // A stored type other than the four letters matches no case, so the buttons keep their
        // layout state while the query still filters on that type.
        switch (rectDualType) {
            case "A": radioButtonA.setChecked(true); radioButtonC.setChecked(false); radioButtonS.setChecked(false); radioButtonN.setChecked(false); break;
            case "C": radioButtonA.setChecked(false); radioButtonC.setChecked(true); radioButtonS.setChecked(false); radioButtonN.setChecked(false); break;
            case "S": radioButtonA.setChecked(false); radioButtonC.setChecked(false); radioButtonS.setChecked(true); radioButtonN.setChecked(false); break;
            case "N": radioButtonA.setChecked(false); radioButtonC.setChecked(false); radioButtonS.setChecked(false); radioButtonN.setChecked(true); break;
        }
        // Runs the first query with the loaded values. The watchers are attached only after the
        // setText calls above, so filling the fields does not trigger ten extra queries.
        onFind();

        // Every keystroke reparses the whole field. Text that Double.parseDouble rejects, such as
        // an empty field or a lone "-", is ignored. In that case the bound keeps its last valid
        // value and the list is not refreshed, so clearing the field leaves the old lower Vr bound
        // in force.
        editTextVrFromInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualVrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Same pattern for the upper Vr bound: parse the full text, store it, then requery.
        // Invalid text leaves the previous bound.
        editTextVrToInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualVrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        editTextIfaFromInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualIfaFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        editTextIfaToInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualIfaTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The Ifsm bounds follow the same parse-then-onFind pattern. A partly typed number that is
        // still valid, such as "3" on the way to "300", runs a query at each step.
        editTextIfsmFromInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualIfsmFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        editTextIfsmToInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualIfsmTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        editTextVfFromInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualVfFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        editTextVfToInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualVfTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        editTextIrFromInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualIrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The last watcher covers the upper Ir bound. Any of the ten watchers can run onFind many
        // times while the user types.
        editTextIrToInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    rectDualIrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // One listener serves all four buttons, mapping the clicked view's id to its type letter
        // before requerying. Clicking an already checked button still reruns the query with the
        // same type.
        View.OnClickListener rbOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch(((RadioButton)v).getId()) {
                    case R.id.radioButtonAInput: rectDualType = "A"; break;
                    case R.id.radioButtonCInput: rectDualType = "C"; break;
                    case R.id.radioButtonSInput: rectDualType = "S"; break;
                    case R.id.radioButtonNInput: rectDualType = "N"; break;
                }
                onFind();
            }
        };

        // Click listeners react to user taps only. The setChecked calls in the switch above ran
        // before these were attached and trigger no query.
        radioButtonA.setOnClickListener(rbOnClickListener);
        radioButtonC.setOnClickListener(rbOnClickListener);
        radioButtonS.setOnClickListener(rbOnClickListener);
        radioButtonN.setOnClickListener(rbOnClickListener);
    }

    @Override
    protected void onPause() {
        // saving values to preference
        super.onPause();
        // Writes all eleven values with String.valueOf, the format readprefs parses back. apply
        // commits asynchronously, and the in-memory store sees the values at once.
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString("rectdualtype", rectDualType);
        mEditor.putString("rectdualvrfrom", String.valueOf(rectDualVrFrom));
        mEditor.putString("rectdualvrto", String.valueOf(rectDualVrTo));
        mEditor.putString("rectdualifafrom", String.valueOf(rectDualIfaFrom));
        mEditor.putString("rectdualifato", String.valueOf(rectDualIfaTo));
        mEditor.putString("rectdualifsmfrom", String.valueOf(rectDualIfsmFrom));
        mEditor.putString("rectdualifsmto", String.valueOf(rectDualIfsmTo));
        mEditor.putString("rectdualvffrom", String.valueOf(rectDualVfFrom));
        mEditor.putString("rectdualvfto", String.valueOf(rectDualVfTo));
        mEditor.putString("rectdualirfrom", String.valueOf(rectDualIrFrom));
        mEditor.putString("rectdualirto", String.valueOf(rectDualIrTo));
        mEditor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default preferences are reread here because the preferences screen opened from the
        // menu may have changed them while this screen was paused.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        // The flag is both added and cleared here so that turning the switch off takes effect on
        // return. onCreate only ever adds it.
        if (prefs.getBoolean("screenon", true)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The non-short-circuit & and | form an exclusive or. It is true only when the current
        // setting differs from the theme applied in onCreate, for example when the setting is now
        // true but isBlack is false.
        if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            // Restarts the activity so that onCreate can apply the other theme. The new instance
            // reloads the filter that onPause just saved.
            Intent intent = new Intent(this, getClass());
            finish();
            startActivity(intent);
        }
        // Reloads the fields from the store. Right after onPause saved them, this gives back the
        // same values, and the edit fields are not rewritten.
        readprefs();
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursor and handle opened by onFind.
        super.onDestroy();
        cursor.close();
        db.close();
    }

    /**
     * Функция выборки данных из БД по параметрам
     */
    public void onFind() {
        // Each column name is paired by position with the row view of the same index, so "vr"
        // fills textViewVr.
        final String[] fromColumns = {"name", "vr", "ifa", "ifsm", "vf", "ir"};
        final int[] toViews = {R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf, R.id.textViewIr};
        try {
            // A new helper and database handle are opened on every query, after the previous
            // cursor and database are closed.
            DBDiodesHelper dbHelper = new DBDiodesHelper(this);
            // The previous cursor and handle are closed before the new query. The list's old
            // adapter still refers to the closed cursor until setAdapter replaces it a few lines
            // below.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = dbHelper.getReadableDatabase();
            // _id is selected because SimpleCursorAdapter requires a column by that name. Its
            // value also becomes the id passed to the click listener. The CASE expressions turn
            // stored '0' into '-' for display only, while the WHERE clause tests the raw columns.
            // The eleven arguments bind in order as strings, so the defaults give type='C' AND vr
            // BETWEEN "0.0" AND "2600.0", and likewise for ifa, ifsm, vf and ir.
            cursor = db.rawQuery("SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr, CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, CASE vf WHEN '0' THEN '-' ELSE vf END vf, CASE ir WHEN '0' THEN '-' ELSE ir END ir FROM rectdual WHERE (type=?) AND (vr>=? AND vr<=?) " +
                    "AND (ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) ORDER BY name", new String[]{rectDualType, String.valueOf(rectDualVrFrom), String.valueOf(rectDualVrTo), String.valueOf(rectDualIfaFrom), String.valueOf(rectDualIfaTo), String.valueOf(rectDualIfsmFrom), String.valueOf(rectDualIfsmTo), String.valueOf(rectDualVfFrom), String.valueOf(rectDualVfTo), String.valueOf(rectDualIrFrom), String.valueOf(rectDualIrTo)});
            // Shows the row count followed by the localized "found" string, for example "12
            // found".
            mTextViewColsFound.setText(cursor.getCount() + " " + getResources().getString(R.string.found));
            // Flag 0 means the adapter does not watch the cursor for changes; a new adapter is
            // built on each query instead.
            SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(this, R.layout.list_row_rect_dual, cursor, fromColumns, toViews, 0);
            mListViewFindRectDual.setAdapter(listAdapter);
        }
        catch(SQLException e) {
            // An SQLException from opening or querying is rethrown as an Error, which ends the app
            // instead of showing an empty list.
            throw new Error("Database error");
        }

        // The click listener is rebuilt and reattached on every query. The listener itself does
        // not depend on the query.
        AdapterView.OnItemClickListener rectDualListClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                Intent intent = new Intent(FindRectDualActivity.this, RectDualActivity.class);
                // The id is the row's _id taken from the cursor and narrowed to int for the detail
                // screen's extra.
                intent.putExtra(RectDualActivity.EXTRA_RECTDUALID, (int) id);
                startActivity(intent);
            }
        };
        mListViewFindRectDual.setOnItemClickListener(rectDualListClickListener);
    }

    // Options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared main menu, and returning true makes it visible.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // About and Preferences each open their own screen. Any other item goes to the superclass,
        // which handles items such as home navigation. Returning from Preferences runs onResume,
        // which may restart this screen for a theme change.
        switch (id) {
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
