/*
 * Lets the user filter a table of dual diodes by a type letter and by lower and upper bounds on
 * six numeric columns, and lists the matches, each opening a detail screen on tap. The thirteen
 * filter fields are loaded from a private preferences file by readprefs and copied into the
 * inputs. Text and radio listeners update those fields, and each change reruns onFind. onFind
 * reopens the database, runs one parameterised query and binds the cursor to the list, keeping the
 * open cursor and database in fields until the next search or onDestroy. onPause saves the filters
 * back, and onResume restarts the activity when the theme preference no longer matches the theme
 * applied at creation.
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

public class FindPinDualActivity extends AppCompatActivity {

    /**
     * True only when onCreate applied the black theme. onResume compares it with the current
     * preference to decide whether to restart.
     */
    private Boolean isBlack = false;
    private ListView mListViewFindPinDual;
    private TextView mTextViewColsFound;
    /**
     * Type letter bound as the first query parameter. The radio buttons set it to "A", "C", "S" or
     * "N", and readprefs defaults it to "C".
     */
    private String pinDualType;
    /**
     * Inclusive lower and upper bounds, one pair per filtered column (vr, ifa, vf, ir, tl, rf).
     * Each holds the last value that parsed and is bound as text into the query.
     */
    private Double pinDualVrFrom, pinDualVrTo, pinDualIfaFrom, pinDualIfaTo, pinDualVfFrom, pinDualVfTo,
        pinDualIrFrom, pinDualIrTo, pinDualTlFrom, pinDualTlTo, pinDualRfFrom, pinDualRfTo;
    /**
     * Database and cursor from the latest onFind. The cursor backs the list adapter, so both stay
     * open until the next search replaces them or onDestroy closes them.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    /**
     * Default app preferences, read only for the theme and keep-screen-on switches.
     */
    private SharedPreferences prefs;
    private Boolean blackTheme; // if black theme was chosen
    /**
     * Private "diodeprefs" file that holds the filter values as strings. It must be assigned
     * before readprefs runs.
     */
    private SharedPreferences mPreferences;

    /**
     * Loads every filter field from mPreferences, using a fixed default when a key is absent.
     * Numbers are stored as strings by onPause, so each one is parsed with Double.valueOf. The
     * defaults are type "C" and 0.0 for every lower bound. The upper bounds default to vr 200.0,
     * ifa 1.0, vf 1.25, ir 10.0, tl 4000.0 and rf 75.0.
     */
    private void readprefs() {
        if (mPreferences.contains("pindualtype")) {
            pinDualType = mPreferences.getString("pindualtype", "C");
        } else {
            pinDualType = "C";
        }
        if (mPreferences.contains("pindualvrfrom")) {
            pinDualVrFrom = Double.valueOf(mPreferences.getString("pindualvrfrom", "0.0"));
        } else {
            pinDualVrFrom = 0.0;
        }
        if (mPreferences.contains("pindualvrto")) {
            pinDualVrTo = Double.valueOf(mPreferences.getString("pindualvrto", "200.0"));
        } else {
            pinDualVrTo = 200.0;
        }
        if (mPreferences.contains("pindualifafrom")) {
            pinDualIfaFrom = Double.valueOf(mPreferences.getString("pindualifafrom", "0.0"));
        } else {
            pinDualIfaFrom = 0.0;
        }
        if (mPreferences.contains("pindualifato")) {
            pinDualIfaTo = Double.valueOf(mPreferences.getString("pindualifato", "1.0"));
        } else {
            pinDualIfaTo = 1.0;
        }
        if (mPreferences.contains("pindualvffrom")) {
            pinDualVfFrom = Double.valueOf(mPreferences.getString("pindualvffrom", "0.0"));
        } else {
            pinDualVfFrom = 0.0;
        }
        if (mPreferences.contains("pindualvfto")) {
            pinDualVfTo = Double.valueOf(mPreferences.getString("pindualvfto", "1.25"));
        } else {
            pinDualVfTo = 1.25;
        }
        if (mPreferences.contains("pindualirfrom")) {
            pinDualIrFrom = Double.valueOf(mPreferences.getString("pindualirfrom", "0.0"));
        } else {
            pinDualIrFrom = 0.0;
        }
        if (mPreferences.contains("pindualirto")) {
            pinDualIrTo = Double.valueOf(mPreferences.getString("pindualirto", "10.0"));
        } else {
            pinDualIrTo = 10.0;
        }
        if (mPreferences.contains("pindualtlfrom")) {
            pinDualTlFrom = Double.valueOf(mPreferences.getString("pindualtlfrom", "0.0"));
        } else {
            pinDualTlFrom = 0.0;
        }
        if (mPreferences.contains("pindualtlto")) {
            pinDualTlTo = Double.valueOf(mPreferences.getString("pindualtlto", "4000.0"));
        } else {
            pinDualTlTo = 4000.0;
        }
        if (mPreferences.contains("pindualrffrom")) {
            pinDualRfFrom = Double.valueOf(mPreferences.getString("pindualrffrom", "0.0"));
        } else {
            pinDualRfFrom = 0.0;
        }
        if (mPreferences.contains("pindualrfto")) {
            pinDualRfTo = Double.valueOf(mPreferences.getString("pindualrfto", "75.0"));
        } else {
            pinDualRfTo = 75.0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // check dark theme
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        // isBlack records that choice for onResume.
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pin_dual);

        // Leaves rotation to the system and device settings.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // check if keep screen on
        if (prefs.getBoolean("screenon", true)){
            // Keep-screen-on is treated as enabled when the preference is missing. Here the flag
            // is only added; onResume can also clear it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The ad is built and loaded right away, without waiting for the empty initialization
        // callback above.
        final AdView mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // shared preferences
        mPreferences = getSharedPreferences("diodeprefs", MODE_PRIVATE);
        // get prefs data right here
        readprefs();

        // list view for selected diodes
        mListViewFindPinDual = findViewById(R.id.listViewFindPinDual);

        mTextViewColsFound = findViewById(R.id.textViewColsFound);

        final EditText pinDualVrFromInput = findViewById(R.id.editTextVrFromInput);
        final EditText pinDualVrToInput = findViewById(R.id.editTextVrToInput);
        final EditText pinDualIfaFromInput = findViewById(R.id.editTextIfaFromInput);
        final EditText pinDualIfaToInput = findViewById(R.id.editTextIfaToInput);
        final EditText pinDualVfFromInput = findViewById(R.id.editTextVfFromInput);
        final EditText pinDualVfToInput = findViewById(R.id.editTextVfToInput);
        final EditText pinDualIrFromInput = findViewById(R.id.editTextIrFromInput);
        final EditText pinDualIrToInput = findViewById(R.id.editTextIrToInput);
        final EditText pinDualTlFromInput = findViewById(R.id.editTextTlFromInput);
        final EditText pinDualTlToInput = findViewById(R.id.editTextTlToInput);
        final EditText pinDualRfFromInput = findViewById(R.id.editTextRfFromInput);
        final EditText pinDualRfToInput = findViewById(R.id.editTextRfToInput);

        final RadioButton pinDualAInput = findViewById(R.id.radioButtonAInput);
        final RadioButton pinDualCInput = findViewById(R.id.radioButtonCInput);
        final RadioButton pinDualSInput = findViewById(R.id.radioButtonSInput);
        final RadioButton pinDualNInput = findViewById(R.id.radioButtonNInput);

        // The inputs are filled before any listener is attached, so these setText calls do not
        // trigger searches. For example, the default vr upper bound shows as "200.0".
        pinDualVrFromInput.setText(String.valueOf(pinDualVrFrom));
        pinDualVrToInput.setText(String.valueOf(pinDualVrTo));
        pinDualIfaFromInput.setText(String.valueOf(pinDualIfaFrom));
        pinDualIfaToInput.setText(String.valueOf(pinDualIfaTo));
        pinDualVfFromInput.setText(String.valueOf(pinDualVfFrom));
        pinDualVfToInput.setText(String.valueOf(pinDualVfTo));
        pinDualIrFromInput.setText(String.valueOf(pinDualIrFrom));
        pinDualIrToInput.setText(String.valueOf(pinDualIrTo));
        pinDualTlFromInput.setText(String.valueOf(pinDualTlFrom));
        pinDualTlToInput.setText(String.valueOf(pinDualTlTo));
        pinDualRfFromInput.setText(String.valueOf(pinDualRfFrom));
        pinDualRfToInput.setText(String.valueOf(pinDualRfTo));

        // Checks the radio button that matches the stored type. Any other stored value leaves the
        // buttons as the layout defines them.
        switch (pinDualType) {
            case "A":
                pinDualAInput.setChecked(true);
                pinDualCInput.setChecked(false);
                pinDualSInput.setChecked(false);
                pinDualNInput.setChecked(false);
                break;
            case "C":
                pinDualAInput.setChecked(false);
                pinDualCInput.setChecked(true);
                pinDualSInput.setChecked(false);
                pinDualNInput.setChecked(false);
                break;
            case "S":
                pinDualAInput.setChecked(false);
                pinDualCInput.setChecked(false);
                pinDualSInput.setChecked(true);
                pinDualNInput.setChecked(false);
                break;
            case "N":
                pinDualAInput.setChecked(false);
                pinDualCInput.setChecked(false);
                pinDualSInput.setChecked(false);
                pinDualNInput.setChecked(true);
                break;
        }

        // Runs one search with the restored filters so the list is filled before any edit.
        onFind();

        // Each watcher parses the whole text on every change and reruns the search only when the
        // text parses. Otherwise the field keeps its last valid value. For example, clearing
        // "200.0" gives an empty string that throws NumberFormatException, so pinDualVrTo stays
        // 200.0 and the list stays unchanged until a number is typed.
        pinDualVrFromInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualVrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        pinDualVrToInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualVrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        // Same parse-then-search rule as above, applied to the ifa bounds.
        pinDualIfaFromInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualIfaFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        pinDualIfaToInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualIfaTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        // Same rule for the vf bounds; a partial entry such as "-" fails to parse and is ignored.
        pinDualVfFromInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualVfFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        pinDualVfToInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualVfTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        // Same rule for the ir bounds.
        pinDualIrFromInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualIrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        pinDualIrToInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualIrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        // Same rule for the tl bounds.
        pinDualTlFromInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualTlFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        pinDualTlToInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualTlTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        // Same rule for the rf bounds.
        pinDualRfFromInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualRfFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        pinDualRfToInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    pinDualRfTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        // radio listener
        View.OnClickListener radioListener = new View.OnClickListener() {
            // Shared by all four buttons. It maps the clicked button's id to its type letter and
            // reruns the search. An id not listed leaves the type unchanged but still searches.
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.radioButtonAInput:
                        pinDualType = "A";
                        break;
                    case R.id.radioButtonCInput:
                        pinDualType = "C";
                        break;
                    case R.id.radioButtonSInput:
                        pinDualType = "S";
                        break;
                    case R.id.radioButtonNInput:
                        pinDualType = "N";
                        break;
                }
                onFind();
            }
        };

        // set listeners
        pinDualAInput.setOnClickListener(radioListener);
        pinDualCInput.setOnClickListener(radioListener);
        pinDualSInput.setOnClickListener(radioListener);
        pinDualNInput.setOnClickListener(radioListener);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes every filter back as strings so readprefs can parse them next time. apply saves
        // in the background, and onResume then reads these values straight back into the fields.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("pindualtype", pinDualType);
        editor.putString("pindualvrfrom", String.valueOf(pinDualVrFrom));
        editor.putString("pindualvrto", String.valueOf(pinDualVrTo));
        editor.putString("pindualifafrom", String.valueOf(pinDualIfaFrom));
        editor.putString("pindualifato", String.valueOf(pinDualIfaTo));
        editor.putString("pindualvffrom", String.valueOf(pinDualVfFrom));
        editor.putString("pindualvfto", String.valueOf(pinDualVfTo));
        editor.putString("pindualirfrom", String.valueOf(pinDualIrFrom));
        editor.putString("pindualirto", String.valueOf(pinDualIrTo));
        editor.putString("pindualtlfrom", String.valueOf(pinDualTlFrom));
        editor.putString("pindualtlto", String.valueOf(pinDualTlTo));
        editor.putString("pindualrffrom", String.valueOf(pinDualRfFrom));
        editor.putString("pindualrfto", String.valueOf(pinDualRfTo));
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check theme
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme and keep-screen-on are reread here so that changes made while paused, such as on
        // the preferences screen reached from the menu, take effect on return.
        blackTheme = prefs.getBoolean("btheme", false);

        // check if keep screen on
        if (prefs.getBoolean("screenon", true)){
            // Unlike onCreate, this branch both sets and clears the flag, so turning the option
            // off takes effect on return.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // check if need to apply theme
        if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            // This block runs when the preference and the applied theme differ, an exclusive or.
            // For example, a preference of true with isBlack false qualifies. The activity is
            // finished and relaunched so that onCreate applies the new theme before inflating
            // views.
            Intent intent = new Intent(this, getClass());
            finish();
            startActivity(intent);
        }

        // get prefs data right here
        readprefs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor and database left open by the last onFind.
        cursor.close();
        db.close();
    }

    // search diodes matching the current filters
    public void onFind() {
        // Query column names, including the aliases of the dashed columns, paired by position with
        // the row views they fill.
        String[] pinDualsInList = {"name", "vr", "ifa", "vf", "ir", "tl", "rf"};
        int[] to = {R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewVf,
                R.id.textViewIr, R.id.textViewTl, R.id.textViewRf};

        // select data
        try {
            // The previous cursor and database are closed before reopening, so only the newest
            // pair stays open. The old adapter still refers to the closed cursor until setAdapter
            // below replaces it.
            DBDiodesHelper dbHelper = new DBDiodesHelper(this);
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = dbHelper.getReadableDatabase();
            // In the result, each numeric column equal to '0' is shown as '-'. The WHERE clause
            // keeps rows of the chosen type whose six columns all lie within their inclusive
            // bounds, and rows are sorted by name. _id is selected because the cursor adapter
            // requires it, and it becomes the click id. Bounds are passed as text from
            // String.valueOf, so 1.25 becomes "1.25".
            cursor = db.rawQuery(
                    "SELECT _id, name, " +
                            "CASE vr WHEN '0' THEN '-' ELSE vr END vr, " +
                            "CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                            "CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                            "CASE ir WHEN '0' THEN '-' ELSE ir END ir, " +
                            "CASE tl WHEN '0' THEN '-' ELSE tl END tl, " +
                            "CASE rf WHEN '0' THEN '-' ELSE rf END rf " +
                    "FROM pindual " +
                            "WHERE (type=?) AND " +
                                "(vr>=? AND vr<=?) AND " +
                                "(ifa>=? AND ifa<=?) AND " +
                                "(vf>=? AND vf<=?) AND " +
                                "(ir>=? AND ir<=?) AND " +
                                "(tl>=? AND tl<=?) AND " +
                                "(rf>=? AND rf<=?) " +
                            "ORDER BY name", new String[]{pinDualType,
                            String.valueOf(pinDualVrFrom), String.valueOf(pinDualVrTo),
                            String.valueOf(pinDualIfaFrom), String.valueOf(pinDualIfaTo),
                            String.valueOf(pinDualVfFrom), String.valueOf(pinDualVfTo),
                            String.valueOf(pinDualIrFrom), String.valueOf(pinDualIrTo),
                            String.valueOf(pinDualTlFrom), String.valueOf(pinDualTlTo),
                            String.valueOf(pinDualRfFrom), String.valueOf(pinDualRfTo)});

            // show found colomns
            String s = cursor.getCount() + " " + getResources().getString(R.string.found);
            // Shows the row count before the localized word. For example, 7 matches give "7 "
            // followed by the found string.
            mTextViewColsFound.setText(s);

            // Create a SimpleCursorAdapter and bind it to our custom ListView
            SimpleCursorAdapter pinDualAdapter = new SimpleCursorAdapter(
                    this, R.layout.list_row_pin_dual,
                    cursor, pinDualsInList, to, 0);
            mListViewFindPinDual.setAdapter(pinDualAdapter);
        } catch (SQLException e) {
            // A query failure is raised as an Error, which stops the activity rather than leaving
            // the previous list on screen.
            throw new Error("Database error");
        }

        // setup list click listener
        mListViewFindPinDual.setOnItemClickListener((parent, view, position, id) -> {
            // The listener is set again on each search. The id it receives is the row's _id, cast
            // to int and passed as an extra to the detail screen.
            Intent intent = new Intent(FindPinDualActivity.this, PinDualActivity.class);
            int pinDualId = (int) id;
            intent.putExtra(PinDualActivity.EXTRA_PINDUALID, pinDualId);
            startActivity(intent);
        });

    }

    // options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    // options menu actions selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About and Preferences each open their screen and report the item as handled. Other items
        // go to the superclass.
        switch (item.getItemId()) {
            case R.id.menuAbout:
                // About menu added
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                return true;
            case R.id.menuPreferences:
                // Preferences menu added
                Intent intentPref = new Intent(this, PreferencesActivity.class);
                startActivity(intentPref);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
