/*
 * Searches a diode table by part name as the user types, and opens the detail screen that matches
 * the chosen row's type. onCreate applies the theme from preferences, sets up the ad banner and
 * views, runs one search, and re-runs onFind on every text change. onFind closes the previous
 * cursor and database, opens a new readable database, lists the rows whose name contains the
 * upper-cased input, and installs a click listener that reads the row again by _id. The db and
 * cursor fields are shared by onFind, that listener and onDestroy, which closes them. onResume
 * restarts the activity when the theme preference no longer matches the applied theme.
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class FindByNameActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    /**
     * Holds the stored theme preference, read again in onResume.
     */
    private Boolean blackTheme;
    /**
     * Records whether the black theme was applied in onCreate, so onResume can tell the preference
     * has changed since then.
     */
    private Boolean isBlack = false;
    /**
     * Replaced on every onFind; the click listener queries through whichever database the latest
     * search opened.
     */
    private SQLiteDatabase db;
    /**
     * Backs the list adapter, so it must stay open until the next search or onDestroy closes it.
     */
    private Cursor cursor;
    private EditText mEditTextNameInput;
    private TextView mTextViewColsFound;
    private ListView mListViewFindByName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the views inflate
        // with it; "btheme" defaults to false, giving the normal theme.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        if (blackTheme == true) {
            this.setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_by_name);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // "screenon" defaults to true, so the screen is kept on unless the user turned it off.
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The completion callback is empty; the ad request below is built and loaded straight
        // away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mEditTextNameInput = findViewById(R.id.editTextNameInput);
        mTextViewColsFound = findViewById(R.id.textViewColsFound);
        mListViewFindByName = findViewById(R.id.listViewFindByName);
        // Fills the list once before any typing, and sets the item click listener.
        onFind();
        TextWatcher textWatcherWeightInput = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Each keystroke runs the full query again and reopens the database.
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        };
        mEditTextNameInput.addTextChangedListener(textWatcherWeightInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are read again because they may have been changed in the preferences screen
        // while this activity was paused.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // The flag is cleared here, unlike in onCreate, so turning the option off takes effect
            // on return.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Restart the activity when the theme preference no longer matches the applied theme
        if (blackTheme & !isBlack | !blackTheme & isBlack) {
            // The condition is an exclusive or, because & binds tighter than |; for example
            // isBlack true with the preference now false gives true. finish plus startActivity of
            // the same class runs onCreate again with the new theme.
            Intent intent = new Intent(this, getClass());
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are set by the onFind call in onCreate, so they are not null after a normal
        // creation.
        cursor.close();
        db.close();
    }

    public void onFind() {
        // SQLite instr is case-sensitive, so the input is upper-cased; Locale.ROOT keeps the
        // result independent of the device locale, so "abc" always becomes "ABC".
        String name = String.valueOf(mEditTextNameInput.getText()).toUpperCase(Locale.ROOT);
        // Column names in the query result map in order to the two text views of each list row.
        String[] from = {"name", "type"};
        int[] to = {R.id.textViewName, R.id.textViewType};
        try {
            DBDiodesHelper diodesDatabaseHelper = new DBDiodesHelper(this);
            // The old cursor and database are closed before the fields are replaced, so each
            // search releases the previous one.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = diodesDatabaseHelper.getReadableDatabase();
            // The CASE turns each stored type code into its localized label under the alias
            // "type", which the from array binds; a code not listed yields NULL. The _id column is
            // required by SimpleCursorAdapter, and the search text is passed as a bound parameter.
            cursor = db.rawQuery("SELECT _id, name, idx, CASE type " +
                    "WHEN 'rect' THEN '" + getResources().getString(R.string.textRect) + "' " +
                    "WHEN 'rectdual' THEN '" + getResources().getString(R.string.textRectDual) + "' " +
                    "WHEN 'fast' THEN '" + getResources().getString(R.string.textFast) + "' " +
                    "WHEN 'fastdual' THEN '" + getResources().getString(R.string.textFastDual) + "' " +
                    "WHEN 'sch' THEN '" + getResources().getString(R.string.textSch) + "' " +
                    "WHEN 'schdual' THEN '" + getResources().getString(R.string.textSchDual) + "' " +
                    "WHEN 'pin' THEN '" + getResources().getString(R.string.textPin) + "' " +
                    "WHEN 'rfsw' THEN '" + getResources().getString(R.string.textRfsw) + "' " +
                    "WHEN 'pindual' THEN '" + getResources().getString(R.string.textPinDual) + "' " +
                    "WHEN 'rfswdual' THEN '" + getResources().getString(R.string.textRfswDual) + "' " +
                    "WHEN 'ger' THEN '" + getResources().getString(R.string.textGer) + "' " +
                    "WHEN 'zen' THEN '" + getResources().getString(R.string.textZen) + "' " +
                    "WHEN 'br1' THEN '" + getResources().getString(R.string.textBr1) + "' " +
                    "WHEN 'br3' THEN '" + getResources().getString(R.string.textBr3) + "' " +
                    "END type FROM byname WHERE instr(name, ?)>0 ORDER BY name", new String[]{name});
            // Flags 0 means the adapter does not register a content observer to requery on its
            // own.
            SimpleCursorAdapter searchAdapter = new SimpleCursorAdapter(this, R.layout.list_row_byname, cursor, from, to, 0);
            mListViewFindByName.setAdapter(searchAdapter);
            // Shows the row count followed by the localized "found" string, e.g. "3 " plus that
            // text for three matches.
            String textColsFound = String.valueOf(cursor.getCount()) + " " + getResources().getString(R.string.found);
            mTextViewColsFound.setText(textColsFound);
        } catch (SQLException e) {
            // The SQLException becomes an Error; onTextChanged catches only NumberFormatException,
            // so it propagates out of the text callback too.
            throw new Error("Database error");
        }
        // A new listener replaces the old one on each search; it reads the db field when clicked,
        // not when created.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent;
                // The adapter reports each row's _id column as id, so this selects exactly the
                // clicked record.
                String id_record = String.valueOf(id);
                // The row is read again by _id because the list cursor holds the localized label,
                // not the raw type code the switch needs. This local cursor leaves the list's
                // cursor in the field, and is closed once the row has been read.
                Cursor cursor = db.query("byname", new String[]{"_id", "name", "type", "idx"}, "_id = ?",
                        new String[]{id_record}, null, null, null);
                // If the row is not found, nothing is launched and the cursor is still closed
                // below.
                if (cursor.moveToFirst()) {
                    // Column 2 is the raw type code; a code with no matching case launches
                    // nothing.
                    switch (cursor.getString(2)) {
                        case "rect":
                            intent = new Intent(FindByNameActivity.this, RectActivity.class);
                            // Column 3, idx, is the value passed to the detail screen under that
                            // screen's extra key.
                            intent.putExtra(RectActivity.EXTRA_RECTID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "rectdual":
                            intent = new Intent(FindByNameActivity.this, RectDualActivity.class);
                            intent.putExtra(RectDualActivity.EXTRA_RECTDUALID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "fast":
                            intent = new Intent(FindByNameActivity.this, FastActivity.class);
                            intent.putExtra(FastActivity.EXTRA_FASTID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "fastdual":
                            intent = new Intent(FindByNameActivity.this, FastDualActivity.class);
                            intent.putExtra(FastDualActivity.EXTRA_FASTDUALID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "sch":
                            intent = new Intent(FindByNameActivity.this, SchActivity.class);
                            intent.putExtra(SchActivity.EXTRA_SCHID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "schdual":
                            intent = new Intent(FindByNameActivity.this, SchDualActivity.class);
                            intent.putExtra(SchDualActivity.EXTRA_SCHDUALID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "pin":
                            intent = new Intent(FindByNameActivity.this, PinActivity.class);
                            intent.putExtra(PinActivity.EXTRA_PINID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        // RF switch diodes open the same PinActivity as "pin", and "rfswdual"
                        // below opens PinDualActivity like "pindual".
                        case "rfsw":
                            intent = new Intent(FindByNameActivity.this, PinActivity.class);
                            intent.putExtra(PinActivity.EXTRA_PINID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "pindual":
                            intent = new Intent(FindByNameActivity.this, PinDualActivity.class);
                            intent.putExtra(PinDualActivity.EXTRA_PINDUALID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "rfswdual":
                            intent = new Intent(FindByNameActivity.this, PinDualActivity.class);
                            intent.putExtra(PinDualActivity.EXTRA_PINDUALID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "ger":
                            intent = new Intent(FindByNameActivity.this, GerActivity.class);
                            intent.putExtra(GerActivity.EXTRA_GERID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "zen":
                            intent = new Intent(FindByNameActivity.this, ZenActivity.class);
                            intent.putExtra(ZenActivity.EXTRA_ZENID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "br1":
                            intent = new Intent(FindByNameActivity.this, Br1Activity.class);
                            intent.putExtra(Br1Activity.EXTRA_BR1ID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                        case "br3":
                            intent = new Intent(FindByNameActivity.this, Br3Activity.class);
                            intent.putExtra(Br3Activity.EXTRA_BR3ID, cursor.getInt(3));
                            startActivity(intent);
                            break;
                    }
                }
                // Closed on every path, whether or not a screen was started.
                cursor.close();
            }
        };
        mListViewFindByName.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu; returning true makes it shown.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuPreferences:
                Intent intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                return true;
            case R.id.menuAbout:
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                return true;
        }
        // Items other than the two handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
