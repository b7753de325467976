/*
 * An Android screen that filters the `pin` table by six value ranges and lists the matching rows,
 * sorted by name, with a count of matches. The twelve range bounds live in fields shared by every
 * method. `readprefs` fills them from the private `diodeprefs` store, `onCreate` copies them into
 * twelve edit boxes, and each valid edit updates one bound and calls `onFind` to rerun the query.
 * `onPause` writes the bounds back to the store. The `db` and `cursor` fields are reopened on
 * every search and closed in `onDestroy`. Tapping a row opens `PinActivity` for that row's id.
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class FindPinActivity extends AppCompatActivity {
    /**
     * Default shared preferences, read only for the app-wide `btheme` and `screenon` switches.
     */
    private SharedPreferences prefs;
    /**
     * Private `diodeprefs` store holding the twelve search bounds as strings, so they survive
     * between visits to this screen.
     */
    private SharedPreferences mPreferences;
    private Boolean blackTheme;
    /**
     * Records whether the black theme was applied in `onCreate`, so `onResume` can tell whether
     * the preference changed since then.
     */
    private Boolean isBlack = false;
    private ListView mListViewFindPin;
    private TextView mTextViewColsFound;
    /**
     * Inclusive lower and upper bounds, one pair per column of the `pin` table, bound in the same
     * order into the query in `onFind`.
     */
    private Double pinVrFrom, pinVrTo, pinIfaFrom, pinIfaTo, pinVfFrom, pinVfTo, pinIrFrom, pinIrTo,
            pinTlFrom, pinTlTo, pinRfFrom, pinRfTo;
    /**
     * Database and result cursor from the latest `onFind`; each search closes the previous pair
     * before opening a new one, and `onDestroy` closes the last pair.
     */
    private SQLiteDatabase db;
    private Cursor cursor;

    /**
     * Loads every bound from `mPreferences`, falling back to a fixed default when a key is absent,
     * so a first run searches, for example, Vr 0.0–1000.0 and Rf 0.0–75.0. Values are stored as
     * strings in the `Double.toString` form that `onPause` writes, and `Double.valueOf` parses
     * them back.
     */
    private void readprefs(){
        if (mPreferences.contains("pinvrfrom")) {
            pinVrFrom = Double.valueOf(mPreferences.getString("pinvrfrom", "0.0"));
        } else pinVrFrom = 0.0;
        if (mPreferences.contains("pinvrto")) {
            pinVrTo = Double.valueOf(mPreferences.getString("pinvrto", "1000.0"));
        } else pinVrTo = 1000.0;
        if (mPreferences.contains("pinifafrom")) {
            pinIfaFrom = Double.valueOf(mPreferences.getString("pinifafrom", "0.0"));
        } else pinIfaFrom = 0.0;
        if (mPreferences.contains("pinifato")) {
            pinIfaTo = Double.valueOf(mPreferences.getString("pinifato", "1.0"));
        } else pinIfaTo = 1.0;
        if (mPreferences.contains("pinvffrom")) {
            pinVfFrom = Double.valueOf(mPreferences.getString("pinvffrom", "0.0"));
        } else pinVfFrom = 0.0;
        if (mPreferences.contains("pinvfto")) {
            pinVfTo = Double.valueOf(mPreferences.getString("pinvfto", "1.5"));
        } else pinVfTo = 1.5;
        if (mPreferences.contains("pinirfrom")) {
            pinIrFrom = Double.valueOf(mPreferences.getString("pinirfrom", "0.0"));
        } else pinIrFrom = 0.0;
        if (mPreferences.contains("pinirto")) {
            pinIrTo = Double.valueOf(mPreferences.getString("pinirto", "10.0"));
        } else pinIrTo = 10.0;
        if (mPreferences.contains("pintlfrom")) {
            pinTlFrom = Double.valueOf(mPreferences.getString("pintlfrom", "0.0"));
        } else pinTlFrom = 0.0;
        if (mPreferences.contains("pintlto")) {
            pinTlTo = Double.valueOf(mPreferences.getString("pintlto", "25000.0"));
        } else pinTlTo = 25000.0;
        if (mPreferences.contains("pinrffrom")) {
            pinRfFrom = Double.valueOf(mPreferences.getString("pinrffrom", "0.0"));
        } else pinRfFrom = 0.0;
        if (mPreferences.contains("pinrfto")) {
            pinRfTo = Double.valueOf(mPreferences.getString("pinrfto", "75.0"));
        } else pinRfTo = 75.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before `super.onCreate` and `setContentView` inflate the views,
        // which is why the preference is read first.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pin);
        // Lets the system pick the orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Keeps the screen awake unless the `screenon` switch is off; the switch defaults to on.
        if(prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Инициалищация рекламы
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The banner request is built and loaded straight away; it does not wait for the empty
        // initialization callback above.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adReq = new AdRequest.Builder().build();
        mAdView.loadAd(adReq);

        // Чтение предпочтений
        mPreferences = getSharedPreferences("diodeprefs", MODE_PRIVATE);
        // Must run before the edit boxes are filled below, because they show these field values.
        readprefs();

        // Описание компонент
        mListViewFindPin = findViewById(R.id.listViewFindPin);
        mTextViewColsFound = findViewById(R.id.textViewColsFound);
        EditText editTextVrFrom = findViewById(R.id.editTextVrFromInput);
        EditText editTextVrTo = findViewById(R.id.editTextVrToInput);
        EditText editTextIfaFrom = findViewById(R.id.editTextIfaFromInput);
        EditText editTextIfaTo = findViewById(R.id.editTextIfaToInput);
        EditText editTextVfFrom = findViewById(R.id.editTextVfFromInput);
        EditText editTextVfTo = findViewById(R.id.editTextVfToInput);
        EditText editTextIrFrom = findViewById(R.id.editTextIrFromInput);
        EditText editTextIrTo = findViewById(R.id.editTextIrToInput);
        EditText editTextTlFrom = findViewById(R.id.editTextTlFromInput);
        EditText editTextTlTo = findViewById(R.id.editTextTlToInput);
        EditText editTextRfFrom = findViewById(R.id.editTextRfFromInput);
        EditText editTextRfTo = findViewById(R.id.editTextRfToInput);

        // The boxes are filled before any watcher is attached, so these twelve `setText` calls
        // trigger no searches; the single `onFind` below shows the first results.
        editTextVrFrom.setText(String.valueOf(pinVrFrom));
        editTextVrTo.setText(String.valueOf(pinVrTo));
        editTextIfaFrom.setText(String.valueOf(pinIfaFrom));
        editTextIfaTo.setText(String.valueOf(pinIfaTo));
        editTextVfFrom.setText(String.valueOf(pinVfFrom));
        editTextVfTo.setText(String.valueOf(pinVfTo));
        editTextIrFrom.setText(String.valueOf(pinIrFrom));
        editTextIrTo.setText(String.valueOf(pinIrTo));
        editTextTlFrom.setText(String.valueOf(pinTlFrom));
        editTextTlTo.setText(String.valueOf(pinTlTo));
        editTextRfFrom.setText(String.valueOf(pinRfFrom));
        editTextRfTo.setText(String.valueOf(pinRfTo));

        onFind();

        editTextVrFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinVrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextVrTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinVrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextIfaFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinIfaFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextIfaTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinIfaTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextVfFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinVfFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextVfTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinVfTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextIrFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinIrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextIrTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinIrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextTlFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinTlFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextTlTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinTlTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextRfFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinRfFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextRfTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinRfTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {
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
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("pinvrfrom", String.valueOf(pinVrFrom));
        editor.putString("pinvrto", String.valueOf(pinVrTo));
        editor.putString("pinifafrom", String.valueOf(pinIfaFrom));
        editor.putString("pinifato", String.valueOf(pinIfaTo));
        editor.putString("pinvffrom", String.valueOf(pinVfFrom));
        editor.putString("pinvfto", String.valueOf(pinVfTo));
        editor.putString("pinirfrom", String.valueOf(pinIrFrom));
        editor.putString("pinirto", String.valueOf(pinIrTo));
        editor.putString("pintlfrom", String.valueOf(pinTlFrom));
        editor.putString("pintlto", String.valueOf(pinTlTo));
        editor.putString("pinrffrom", String.valueOf(pinRfFrom));
        editor.putString("pinrfto", String.valueOf(pinRfTo));
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every return, because the preferences screen opened from the menu may have
        // changed these switches.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        // Unlike `onCreate`, this also clears the keep-awake flag, so turning the switch off takes
        // effect without recreating the screen.
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // True only when the stored preference differs from the theme applied at creation (`&`
        // binds tighter than `|`, giving an exclusive-or). For example, if the screen was created
        // black (`isBlack` true) and the user then switched `btheme` off, the expression is `false
        // | true`, so the screen restarts itself through a fresh intent to pick up the new theme.
        if (blackTheme&!isBlack|!blackTheme&isBlack) {
            Intent intent = new Intent(this, getClass());
            finish();
            startActivity(intent);
        }
        // Reads back the values `onPause` just saved, so the fields hold what they held before the
        // pause.
        readprefs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor and database left open by the last `onFind`, which `onCreate` always
        // calls at least once.
        cursor.close();
        db.close();
    }

    /**
     * Runs the range search with the current twelve bounds, shows the match count and binds the
     * rows to the list. It is called from `onCreate` and from every watcher after a successful
     * parse.
     */
    public void onFind()  {
        // Cursor columns mapped, in order, to the matching text views of one list row; the two
        // arrays must stay the same length and order.
        String[] from = new String[]{"name", "vr", "ifa", "vf", "ir", "tl", "rf"};
        int[] to = new int[]{R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewVf,
                R.id.textViewIr, R.id.textViewTl, R.id.textViewRf};
        try {
            SQLiteOpenHelper dbDiodeshelper = new DBDiodesHelper(this);
            // The old cursor and database are closed before replacing them, so repeated searches
            // while typing do not leak open handles.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = dbDiodeshelper.getReadableDatabase();
            // Each bound is passed as a `?` argument in the `Double.toString` form, for example
            // 1000.0 becomes "1000.0". Each range is inclusive at both ends. The `CASE`
            // expressions display a stored '0' as '-' in the list. `_id` is selected because
            // `SimpleCursorAdapter` needs it, and it becomes the `id` passed to item clicks.
            cursor = db.rawQuery(
                    "SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr, " +
                            "CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                            "CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                            "CASE ir WHEN '0' THEN '-' ELSE ir END ir, " +
                            "CASE tl WHEN '0' THEN '-' ELSE tl END tl, " +
                            "CASE rf WHEN '0' THEN '-' ELSE rf END rf " +
                            "FROM pin " +
                            "WHERE (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) " +
                            "AND (tl>=? AND tl<=?) AND (rf>=? AND rf<=?) " +
                            "ORDER BY name",
                    new String[]{String.valueOf(pinVrFrom), String.valueOf(pinVrTo),
                    String.valueOf(pinIfaFrom), String.valueOf(pinIfaTo),
                    String.valueOf(pinVfFrom), String.valueOf(pinVfTo),
                    String.valueOf(pinIrFrom), String.valueOf(pinIrTo),
                    String.valueOf(pinTlFrom), String.valueOf(pinTlTo),
                    String.valueOf(pinRfFrom), String.valueOf(pinRfTo)});
            // The count is prefixed to the localized `found` string, so 12 matches show as "12 "
            // followed by that text.
            mTextViewColsFound.setText(cursor.getCount() + " " + getResources().getString(R.string.found));
            // Flag 0 means the adapter does not requery on its own; the list changes only when
            // `onFind` sets a new adapter.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                    R.layout.list_row_pin, cursor, from, to, 0);
            mListViewFindPin.setAdapter(adapter);
        } catch (SQLException e) {
            // Any `SQLException` while opening or querying becomes an `Error`, which nothing here
            // catches.
            throw new Error("Database error");
        }

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                // Hands the row's `_id`, narrowed to int, to `PinActivity` under its extra key so
                // that screen can load that row.
                Intent intent = new Intent(FindPinActivity.this, PinActivity.class);
                intent.putExtra(PinActivity.EXTRA_PINID, (int) id);
                startActivity(intent);
            }
        };
        mListViewFindPin.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items open another screen and report the event as handled; any other item goes
        // to the default handling.
        switch (item.getItemId()) {
            case R.id.menuPreferences:
                Intent intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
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
