/*
 * Lists the rows of the zen table whose pd, vz, izt, zzt and izm values each fall inside a from–to
 * range that the user sets, and opens ZenActivity for a tapped row. The ten bounds live in Double
 * fields. readprefs fills them from the "diodeprefs" file, onCreate copies them into edit fields,
 * each field's watcher updates its bound on every keystroke that parses, and onPause writes them
 * back. onFind reruns the query from those fields and swaps in a new cursor and database, which
 * onDestroy closes. Theme and keep-screen-on come from the default preferences and are checked
 * again in onResume.
 */
package ru.rallenex.diodes;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class FindZenActivity extends AppCompatActivity {

    /**
     * Filled by onFind with one row per match; its item listener is set again on every search.
     */
    private ListView mListViewFindZen;

    /**
     * Shows the match count, for example "7 " followed by the R.string.found text.
     */
    private TextView mTextViewColsFound;

    /**
     * Database opened by the latest onFind call; onFind closes the previous one before reopening,
     * and onDestroy closes the last one.
     */
    private SQLiteDatabase db;

    /**
     * Cursor behind the list adapter; it has to stay open while the adapter shows it, so it is
     * closed only when onFind replaces it or in onDestroy.
     */
    private Cursor cursor;

    /**
     * Default preferences, read only for "btheme" and "screenon"; the range bounds use
     * mPreferences instead.
     */
    private SharedPreferences prefs;

    private Boolean blackTheme;

    /**
     * Records whether onCreate applied the black theme, so onResume can tell whether the
     * preference has changed since then.
     */
    private Boolean isBlack = false;

    /**
     * Private "diodeprefs" file holding the ten bounds as strings, for example "50.0" under
     * "zenpdto".
     */
    private SharedPreferences mPreferences;

    /**
     * Lower bound for pd; the fields below pair a from and a to value for each of the five
     * columns, and onFind binds them to the query in this order.
     */
    private Double zenPdFrom;

    private Double zenPdTo;

    private Double zenVzFrom;

    private Double zenVzTo;

    private Double zenIztFrom;

    private Double zenIztTo;

    private Double zenZztFrom;

    private Double zenZztTo;

    private Double zenIzmFrom;

    private Double zenIzmTo;

    /**
     * Loads each bound, or uses a default when its key is absent: 0 for every lower bound, and 50,
     * 400, 3200, 9800 and 11900 for the upper bounds of pd, vz, izt, zzt and izm. Because of the
     * contains check, the getString fallback is only used in that absent case. onPause stores the
     * values as strings, so they are parsed back with Double.valueOf; a stored "12.5" gives 12.5.
     */
    private void readprefs(){
        if (mPreferences.contains("zenpdfrom")){
            zenPdFrom = Double.valueOf(mPreferences.getString("zenpdfrom", "0.0"));
        } else {
            zenPdFrom = 0.;
        }
        if (mPreferences.contains("zenpdto")){
            zenPdTo = Double.valueOf(mPreferences.getString("zenpdto", "50.0"));
        } else {
            zenPdTo = 50.;
        }
        if (mPreferences.contains("zenvzfrom")){
            zenVzFrom = Double.valueOf(mPreferences.getString("zenvzfrom", "0.0"));
        } else {
            zenVzFrom = 0.;
        }
        if (mPreferences.contains("zenvzto")){
            zenVzTo = Double.valueOf(mPreferences.getString("zenvzto", "400.0"));
        } else {
            zenVzTo = 400.;
        }
        if (mPreferences.contains("zeniztfrom")){
            zenIztFrom = Double.valueOf(mPreferences.getString("zeniztfrom", "0.0"));
        } else {
            zenIztFrom = 0.;
        }
        if (mPreferences.contains("zeniztto")){
            zenIztTo = Double.valueOf(mPreferences.getString("zeniztto", "3200.0"));
        } else {
            zenIztTo = 3200.;
        }
        if (mPreferences.contains("zenzztfrom")){
            zenZztFrom = Double.valueOf(mPreferences.getString("zenzztfrom", "0.0"));
        } else {
            zenZztFrom = 0.;
        }
        if (mPreferences.contains("zenzztto")){
            zenZztTo = Double.valueOf(mPreferences.getString("zenzztto", "9800.0"));
        } else {
            zenZztTo = 9800.;
        }
        if (mPreferences.contains("zenizmfrom")){
            zenIzmFrom = Double.valueOf(mPreferences.getString("zenizmfrom", "0.0"));
        } else {
            zenIzmFrom = 0.;
        }
        if (mPreferences.contains("zenizmto")){
            zenIzmTo = Double.valueOf(mPreferences.getString("zenizmto", "11900.0"));
        } else {
            zenIzmTo = 11900.;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView, because the views
        // are inflated with whatever theme is active at that point.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_zen);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Keep-screen-on is on when the "screenon" key is absent; this only adds the flag, and
        // clearing it is left to onResume.
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Starts the Mobile Ads SDK with an empty completion callback; the banner request below is
        // sent at once without waiting for it.
        MobileAds.initialize(this, initializationStatus -> {});
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Has to be assigned before readprefs, which reads from it.
        mPreferences = getSharedPreferences("diodeprefs", Context.MODE_PRIVATE);

        readprefs();

        mListViewFindZen = findViewById(R.id.listViewFindZen);
        mTextViewColsFound = findViewById(R.id.textViewColsFound);

        EditText editTextPdFrom = findViewById(R.id.editTextPdFromInput);
        EditText editTextPdTo = findViewById(R.id.editTextPdToInput);
        EditText editTextVzFrom = findViewById(R.id.editTextVzFromInput);
        EditText editTextVzTo = findViewById(R.id.editTextVzToInput);
        EditText editTextIztFrom = findViewById(R.id.editTextIztFromInput);
        EditText editTextIztTo = findViewById(R.id.editTextIztToInput);
        EditText editTextZztFrom = findViewById(R.id.editTextZztFromInput);
        EditText editTextZztTo = findViewById(R.id.editTextZztToInput);
        EditText editTextIzmFrom = findViewById(R.id.editTextIzmFromInput);
        EditText editTextIzmTo = findViewById(R.id.editTextIzmToInput);

        // The text is set before any watcher is attached, so these calls do not start a search;
        // String.valueOf turns 50.0 into "50.0".
        editTextPdFrom.setText(String.valueOf(zenPdFrom));
        editTextPdTo.setText(String.valueOf(zenPdTo));
        editTextVzFrom.setText(String.valueOf(zenVzFrom));
        editTextVzTo.setText(String.valueOf(zenVzTo));
        editTextIztFrom.setText(String.valueOf(zenIztFrom));
        editTextIztTo.setText(String.valueOf(zenIztTo));
        editTextZztFrom.setText(String.valueOf(zenZztFrom));
        editTextZztTo.setText(String.valueOf(zenZztTo));
        editTextIzmFrom.setText(String.valueOf(zenIzmFrom));
        editTextIzmTo.setText(String.valueOf(zenIzmTo));

        // One explicit search with the loaded bounds fills the list before the user edits
        // anything.
        onFind();

        // Each watcher parses the whole field text on every change and searches again straight
        // away. Text that does not parse, such as an empty field or a lone "-", throws
        // NumberFormatException. That leaves the previous bound and results in place, so a cleared
        // field keeps its old value in the query.
        editTextPdFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenPdFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same pattern as the watcher above; this one and the eight after it differ only in which
        // bound field they write.
        editTextPdTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenPdTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextVzFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenVzFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextVzTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenVzTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextIztFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenIztFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextIztTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenIztTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextZztFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenZztFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextZztTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenZztTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextIzmFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenIzmFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextIzmTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    zenIzmTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e){
                    // incomplete number input is ignored
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the bounds as strings so that readprefs can parse them back; apply writes in the
        // background, unlike commit.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("zenpdfrom", String.valueOf(zenPdFrom));
        editor.putString("zenpdto", String.valueOf(zenPdTo));
        editor.putString("zenvzfrom", String.valueOf(zenVzFrom));
        editor.putString("zenvzto", String.valueOf(zenVzTo));
        editor.putString("zeniztfrom", String.valueOf(zenIztFrom));
        editor.putString("zeniztto", String.valueOf(zenIztTo));
        editor.putString("zenzztfrom", String.valueOf(zenZztFrom));
        editor.putString("zenzztto", String.valueOf(zenZztTo));
        editor.putString("zenizmfrom", String.valueOf(zenIzmFrom));
        editor.putString("zenizmto", String.valueOf(zenIzmTo));
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the default preferences again, since the menu can open PreferencesActivity and
        // return here.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        // Unlike onCreate, this also clears the flag, so switching the option off takes effect
        // when the activity resumes.
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The non-short-circuit & binds tighter than |, so this is true exactly when the
        // preference and the theme applied in onCreate differ: btheme true with isBlack false, or
        // the reverse. In that case the activity restarts itself so that onCreate applies the
        // other theme.
        if (blackTheme & !isBlack | !blackTheme & isBlack) {
            Intent refresh = new Intent(this, this.getClass());
            finish();
            startActivity(refresh);
        }

        // Reloads the bounds from "diodeprefs", which onPause has just written from these same
        // fields.
        readprefs();
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor and database left open by the last onFind call.
        super.onDestroy();
        cursor.close();
        db.close();
    }

    /**
     * Builds and runs the range query from the ten bound fields, shows the match count and binds
     * the rows to the list. Each call closes the old cursor and database before opening new ones,
     * so only one pair is open at a time.
     */
    public void onFind() {

        String colName = "name";
        String colPd = "pd";
        String colVz = "vz";
        String colIzt = "izt";
        String colZzt = "zzt";
        String colIzm = "izm";

        // Cursor columns copied into the row views of list_row_zen by position: name goes to
        // textViewName, pd to textViewPd, and so on.
        String[] proj = new String[]{"name", "pd", "vz", "izt", "zzt", "izm"};
        int[] to = new int[]{R.id.textViewName,
                R.id.textViewPd,
                R.id.textViewVz,
                R.id.textViewIzt,
                R.id.textViewZzt,
                R.id.textViewIzm};

        try {
            SQLiteOpenHelper diodesDatabaseHelper = new DBDiodesHelper(this);
            // The cursor is closed before the database it came from; both are null on the first
            // call, which comes from onCreate.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = diodesDatabaseHelper.getReadableDatabase();
            // Each CASE turns a stored '0' into '-' for display and keeps the column name as its
            // alias, so proj still finds it. _id is selected because SimpleCursorAdapter needs
            // that column. The WHERE clause has ten placeholders, an inclusive pair for each
            // column, and the rows are sorted by name.
            String SQL_querry = "SELECT _id, " + colName +
                    ", CASE " + colPd + " WHEN '0' THEN '-' ELSE " + colPd + " END " + colPd +
                    ", CASE " + colVz + " WHEN '0' THEN '-' ELSE " + colVz + " END " + colVz +
                    ", CASE " + colIzt + " WHEN '0' THEN '-' ELSE " + colIzt + " END " + colIzt +
                    ", CASE " + colZzt + " WHEN '0' THEN '-' ELSE " + colZzt + " END " + colZzt +
                    ", CASE " + colIzm + " WHEN '0' THEN '-' ELSE " + colIzm + " END " + colIzm +
                    " FROM zen WHERE (" +
                    colPd + ">=? AND " + colPd + "<=?) AND (" +
                    colVz + ">=? AND " + colVz + "<=?) AND (" +
                    colIzt + ">=? AND " + colIzt + "<=?) AND (" +
                    colZzt + ">=? AND " + colZzt + "<=?) AND (" +
                    colIzm + ">=? AND " + colIzm + "<=?) ORDER BY " + colName;
            // Arguments follow the placeholder order, from then to for each column; rawQuery only
            // takes strings, so 0.0 is passed as "0.0".
            String[] columns = new String[] {
                    String.valueOf(zenPdFrom), String.valueOf(zenPdTo),
                    String.valueOf(zenVzFrom), String.valueOf(zenVzTo),
                    String.valueOf(zenIztFrom), String.valueOf(zenIztTo),
                    String.valueOf(zenZztFrom), String.valueOf(zenZztTo),
                    String.valueOf(zenIzmFrom), String.valueOf(zenIzmTo)};
            cursor = db.rawQuery(SQL_querry, columns);

            // For 7 matching rows this gives "7 " followed by the found text.
            String FoundText = cursor.getCount() + " " + getResources().getString(R.string.found);
            mTextViewColsFound.setText(FoundText);

            SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(this,
                    R.layout.list_row_zen, cursor, proj, to, 0);
            mListViewFindZen.setAdapter(simpleCursorAdapter);
        } catch (SQLException e){
            // An SQLException is rethrown as an unchecked Error, which nothing here catches.
            throw new Error("Database error");
        }

        // The id passed in is the row's _id taken from the cursor, cast to int for the
        // ZenActivity.EXTRA_ZENID extra.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                Intent zenIntent = new Intent(FindZenActivity.this, ZenActivity.class);
                zenIntent.putExtra(ZenActivity.EXTRA_ZENID, (int) id);
                startActivity(zenIntent);
            }
        };
        mListViewFindZen.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two menu items each open another activity; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menuAbout:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.menuPreferences:
                startActivity(new Intent(this, PreferencesActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
