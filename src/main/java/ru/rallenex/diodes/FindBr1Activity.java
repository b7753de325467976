/*
 * Searches the br1 table of a local SQLite database, opened through DBDiodesHelper, for rows of
 * one type whose vr, ifa, ifsm, vf, ir and trr values lie within from/to bounds, and lists the
 * matches by name. The type and bounds live in fields. readprefs loads them from the diodeprefs
 * preferences, and onCreate copies them into the edit fields and radio buttons. After that, each
 * text change or radio click updates one field and calls onFind to rerun the query. onPause writes
 * the fields back, and onResume reloads them and restarts the activity if the theme preference no
 * longer matches the applied theme. Trr is handled apart: for types other than fast the query uses
 * 0 to 0, while a second pair of fields keeps the user's trr range for fast.
 */
package ru.rallenex.diodes;

import android.annotation.SuppressLint;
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

public class FindBr1Activity extends AppCompatActivity {
    /**
     * Black-theme preference as last read from the default preferences; onResume compares it with
     * isBlack.
     */
    private Boolean blackTheme;
    /**
     * Whether AppThemeBlack was applied in onCreate. A theme only takes effect if set before the
     * layout is built, so this records which theme this instance is actually showing.
     */
    private Boolean isBlack = false;
    private SharedPreferences prefs;
    /**
     * Database and cursor of the latest query. onFind closes both before opening new ones, and
     * onDestroy closes the last pair. The cursor must stay open while the list adapter reads from
     * it.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    private ListView mListViewFindBr1;
    private TextView mTextViewColsFound;
    /**
     * Separate private preferences file holding the search state, apart from the default
     * preferences in prefs that hold theme and screen settings.
     */
    private SharedPreferences mPreferences;
    /**
     * Row type sent as the first query argument. The code uses "sil", "fast" or "sch", with "sil"
     * as the default.
     */
    private String br1Type;
    /**
     * From/to bounds, one pair per numeric column, both ends inclusive in the query.
     */
    private Double br1VrFrom;
    private Double br1VrTo;
    private Double br1IfaFrom;
    private Double br1IfaTo;
    private Double br1IfsmFrom;
    private Double br1IfsmTo;
    private Double br1VfFrom;
    private Double br1VfTo;
    private Double br1IrFrom;
    private Double br1IrTo;
    /**
     * Trr bounds actually passed to the query. They are 0 to 0 when the type is sil or sch, so
     * only rows whose trr equals 0 match.
     */
    private Double br1TrrFrom;
    private Double br1TrrTo;
    /**
     * User's trr range, kept apart from the query bounds so that switching to sil or sch and back
     * to fast restores it. This pair, not the query pair, is what onPause saves.
     */
    private Double br1TrrFastFrom;
    private Double br1TrrFastTo;

    /**
     * Loads the type and every bound from mPreferences, falling back to fixed defaults for missing
     * keys, e.g. vr 0.0 to 2000.0 and trr 0.0 to 150000.0. onPause stores each value as the text
     * of a Double, such as "2000.0", so Double.valueOf reads it back.
     */
    private void readprefs() {
        if (mPreferences.contains("br1type")) {
            br1Type = mPreferences.getString("br1type","sil");
        } else br1Type = "sil";
        if (mPreferences.contains("br1vrfrom")) {
            br1VrFrom = Double.valueOf(mPreferences.getString("br1vrfrom","0.0"));
        } else br1VrFrom = 0d;
        if (mPreferences.contains("br1vrto")) {
            br1VrTo = Double.valueOf(mPreferences.getString("br1vrto","2000.0"));
        } else br1VrTo = 2000d;
        if (mPreferences.contains("br1ifafrom")) {
            br1IfaFrom = Double.valueOf(mPreferences.getString("br1ifafrom","0.0"));
        } else br1IfaFrom = 0d;
        if (mPreferences.contains("br1ifato")) {
            br1IfaTo = Double.valueOf(mPreferences.getString("br1ifato","200.0"));
        } else br1IfaTo = 200d;
        if (mPreferences.contains("br1ifsmfrom")) {
            br1IfsmFrom = Double.valueOf(mPreferences.getString("br1ifsmfrom","0.0"));
        } else br1IfsmFrom = 0d;
        if (mPreferences.contains("br1ifsmto")) {
            br1IfsmTo = Double.valueOf(mPreferences.getString("br1ifsmto","2800.0"));
        } else br1IfsmTo = 2800d;
        if (mPreferences.contains("br1vffrom")) {
            br1VfFrom = Double.valueOf(mPreferences.getString("br1vffrom","0.0"));
        } else br1VfFrom = 0d;
        if (mPreferences.contains("br1vfto")) {
            br1VfTo = Double.valueOf(mPreferences.getString("br1vfto","5.41"));
        } else br1VfTo = 5.41d;
        if (mPreferences.contains("br1irfrom")) {
            br1IrFrom = Double.valueOf(mPreferences.getString("br1irfrom","0.0"));
        } else br1IrFrom = 0d;
        if (mPreferences.contains("br1irto")) {
            br1IrTo = Double.valueOf(mPreferences.getString("br1irto","15000.0"));
        } else br1IrTo = 15000d;
        if (mPreferences.contains("br1trrfrom")) {
            br1TrrFrom = Double.valueOf(mPreferences.getString("br1trrfrom","0.0"));
        } else br1TrrFrom = 0d;
        if (mPreferences.contains("br1trrto")) {
            br1TrrTo = Double.valueOf(mPreferences.getString("br1trrto","150000.0"));
        } else br1TrrTo = 150000d;
        // Both trr pairs leave here equal to the saved range. Callers zero the query pair
        // afterwards when the type is not fast.
        br1TrrFastFrom = br1TrrFrom;
        br1TrrFastTo = br1TrrTo;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView, because setTheme
        // affects only views inflated after it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme",false);
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_br1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Keep-screen-on is treated as true when the preference is absent.
        if (prefs.getBoolean("screenon",true)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // add ad
        MobileAds.initialize(this, initializationStatus -> {});
        // Loads a banner into adView. The request is sent without waiting for the initialization
        // callback, which is empty.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The fields must be loaded before the edit texts below are filled from them.
        mPreferences = getSharedPreferences("diodeprefs",MODE_PRIVATE);
        readprefs();

        mListViewFindBr1 = findViewById(R.id.listViewFindBr1);
        mTextViewColsFound = findViewById(R.id.textViewColsFound);
        EditText mEditTextVrFrom = findViewById(R.id.editTextVrFromInput);
        EditText mEditTextVrTo = findViewById(R.id.editTextVrToInput);
        EditText mEditTextIfaFrom = findViewById(R.id.editTextIfaFromInput);
        EditText mEditTextIfaTo = findViewById(R.id.editTextIfaToInput);
        EditText mEditTextIfsmFrom = findViewById(R.id.editTextIfsmFromInput);
        EditText mEditTextIfsmTo = findViewById(R.id.editTextIfsmToInput);
        EditText mEditTextVfFrom = findViewById(R.id.editTextVfFromInput);
        EditText mEditTextVfTo = findViewById(R.id.editTextVfToInput);
        EditText mEditTextIrFrom = findViewById(R.id.editTextIrFromInput);
        EditText mEditTextIrTo = findViewById(R.id.editTextIrToInput);
        EditText mEditTextTrrFrom = findViewById(R.id.editTextTrrFromInput);
        EditText mEditTextTrrTo = findViewById(R.id.editTextTrrToInput);
        RadioButton mRadioButtonSil = findViewById(R.id.radioButtonSilInput);
        RadioButton mRadioButtonFast = findViewById(R.id.radioButtonFastInput);
        RadioButton mRadioButtonSch = findViewById(R.id.radioButtonSchInput);

        // The inputs are filled while no TextWatcher is attached yet, so these setText calls
        // trigger no queries. String.valueOf of a Double gives text such as "0.0" or "5.41", which
        // parses back to the same value.
        mEditTextVrFrom.setText(String.valueOf(br1VrFrom));
        mEditTextVrTo.setText(String.valueOf(br1VrTo));
        mEditTextIfaFrom.setText(String.valueOf(br1IfaFrom));
        mEditTextIfaTo.setText(String.valueOf(br1IfaTo));
        mEditTextIfsmFrom.setText(String.valueOf(br1IfsmFrom));
        mEditTextIfsmTo.setText(String.valueOf(br1IfsmTo));
        mEditTextVfFrom.setText(String.valueOf(br1VfFrom));
        mEditTextVfTo.setText(String.valueOf(br1VfTo));
        mEditTextIrFrom.setText(String.valueOf(br1IrFrom));
        mEditTextIrTo.setText(String.valueOf(br1IrTo));
        // The trr inputs show the saved fast range even for sil or sch, where they are disabled
        // and the query pair is zeroed below.
        mEditTextTrrFrom.setText(String.valueOf(br1TrrFrom));
        mEditTextTrrTo.setText(String.valueOf(br1TrrTo));
        // Matches the radio buttons and trr inputs to the loaded type. A type string that matches
        // no case leaves the trr query pair at the saved range.
        switch (br1Type) {
            case "sil":
                mRadioButtonSil.setChecked(true);
                mRadioButtonFast.setChecked(false);
                mRadioButtonSch.setChecked(false);
                br1TrrFrom = 0d;
                br1TrrTo  = 0d;
                mEditTextTrrFrom.setEnabled(false);
                mEditTextTrrTo.setEnabled(false);
                break;
            case "fast":
                mRadioButtonSil.setChecked(false);
                mRadioButtonFast.setChecked(true);
                mRadioButtonSch.setChecked(false);
                br1TrrFrom = br1TrrFastFrom;
                br1TrrTo = br1TrrFastTo;
                mEditTextTrrFrom.setEnabled(true);
                mEditTextTrrTo.setEnabled(true);
                break;
            case "sch":
                mRadioButtonSil.setChecked(false);
                mRadioButtonFast.setChecked(false);
                mRadioButtonSch.setChecked(true);
                br1TrrFrom = 0d;
                br1TrrTo  = 0d;
                mEditTextTrrFrom.setEnabled(false);
                mEditTextTrrTo.setEnabled(false);
                break;
        }
        // First query with the loaded bounds, so the list is filled before any user edit.
        onFind();

        // Each watcher parses the whole field on every change and reruns the query. Text that does
        // not parse, such as an empty field or a lone ".", throws NumberFormatException, which is
        // ignored, so the previous bound stays in force. Typing "12" therefore queries first with
        // 1 and then with 12.
        mEditTextVrFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1VrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextVrTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1VrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextIfaFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1IfaFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextIfaTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1IfaTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextIfsmFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1IfsmFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextIfsmTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1IfsmTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextVfFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1VfFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextVfTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1VfTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextIrFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1IrFrom = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextIrTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1IrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextTrrFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Editing trr also updates the fast copy, so the value survives a switch to
                    // sil or sch and back.
                    br1TrrFrom = Double.parseDouble(s.toString());
                    br1TrrFastFrom = br1TrrFrom;
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextTrrTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    br1TrrTo = Double.parseDouble(s.toString());
                    br1TrrFastTo = br1TrrTo;
                    onFind();
                } catch (NumberFormatException ignored) {}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // One listener serves all three radio buttons and tells them apart by view id. Each branch
        // sets the type and the trr query pair, then the single onFind at the end reruns the
        // search.
        View.OnClickListener rbClick = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.radioButtonSilInput:
                        br1Type = "sil";
                        br1TrrFrom = 0d;
                        br1TrrTo = 0d;
                        mEditTextTrrFrom.setEnabled(false);
                        mEditTextTrrTo.setEnabled(false);
                        break;
                    case R.id.radioButtonFastInput:
                        br1Type = "fast";
                        // Restores the remembered fast range into the query pair.
                        br1TrrFrom = br1TrrFastFrom;
                        br1TrrTo = br1TrrFastTo;
                        // The watchers are attached by now, so each setText fires the trr watcher.
                        // It parses the same value back, copies it to the fast pair and runs
                        // onFind before the final call below.
                        mEditTextTrrFrom.setText(String.valueOf(br1TrrFrom));
                        mEditTextTrrTo.setText(String.valueOf(br1TrrTo));
                        mEditTextTrrFrom.setEnabled(true);
                        mEditTextTrrTo.setEnabled(true);
                        break;
                    case R.id.radioButtonSchInput:
                        br1Type = "sch";
                        br1TrrFrom = 0d;
                        br1TrrTo = 0d;
                        mEditTextTrrFrom.setEnabled(false);
                        mEditTextTrrTo.setEnabled(false);
                        break;
                }
                onFind();
            }
        };

        // Clicks, not checked-change events, drive the type, so the setChecked calls made in
        // onCreate never reach this listener.
        mRadioButtonSil.setOnClickListener(rbClick);
        mRadioButtonFast.setOnClickListener(rbClick);
        mRadioButtonSch.setOnClickListener(rbClick);
    }

    /**
     * Saves the search state whenever the activity leaves the foreground, including when it opens
     * the preferences, about or detail screens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor ed = mPreferences.edit();

        ed.putString("br1type",br1Type);

        ed.putString("br1vrfrom",String.valueOf(br1VrFrom));
        ed.putString("br1vrto",String.valueOf(br1VrTo));
        ed.putString("br1ifafrom",String.valueOf(br1IfaFrom));
        ed.putString("br1ifato",String.valueOf(br1IfaTo));
        ed.putString("br1ifsmfrom",String.valueOf(br1IfsmFrom));
        ed.putString("br1ifsmto",String.valueOf(br1IfsmTo));
        ed.putString("br1vffrom",String.valueOf(br1VfFrom));
        ed.putString("br1vfto",String.valueOf(br1VfTo));
        ed.putString("br1irfrom",String.valueOf(br1IrFrom));
        ed.putString("br1irto",String.valueOf(br1IrTo));
        // The trr keys store the fast pair, so a sil or sch search with query bounds 0..0 does not
        // overwrite the user's range. For example, with fast range 10..500, selecting sil and
        // pausing still stores 10..500.
        ed.putString("br1trrfrom",String.valueOf(br1TrrFastFrom));
        ed.putString("br1trrto",String.valueOf(br1TrrFastTo));
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values when onResume calls readprefs.
        ed.apply();
    }

    /**
     * Rereads the theme and keep-screen-on settings, which may have changed in the preferences
     * screen, then reloads the search fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme",false);
        if (prefs.getBoolean("screenon",true)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The non-short-circuit & and | make this true exactly when blackTheme differs from
        // isBlack, e.g. the preference is now true while the light theme was applied. The activity
        // is then finished and started again so that onCreate can apply the new theme.
        if (blackTheme&!isBlack|!blackTheme&isBlack) {
            Intent intent = new Intent(this, this.getClass());
            finish();
            startActivity(intent);
        }
        // This reloads the fields from what onPause just saved. readprefs puts the saved fast Trr
        // range into the query bounds, so sil and sch get their 0..0 Trr bounds back.
        readprefs();
        if (!br1Type.equals("fast")) {br1TrrFrom = 0d; br1TrrTo = 0d;}
    }

    /**
     * Releases the cursor and database opened by the last onFind call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
        db.close();
    }

    /**
     * Reruns the search with the current fields: it opens a fresh readable database, queries br1,
     * shows the row count and binds the cursor to the list. It runs at start and after every
     * accepted edit or radio click.
     */
    public void onFind() {
        final String COLUMN_NAME = "name";
        final String COLUMN_VR = "vr";
        final String COLUMN_IFA = "ifa";
        final String COLUMN_IFSM = "ifsm";
        final String COLUMN_VF = "vf";
        final String COLUMN_IR = "ir";
        final String COLUMN_TRR = "trr";

        // from and to pair up by position: column from[i] is shown in view to[i] of each
        // list_row_br1 row, so both arrays must keep the same order.
        String[] from = new String [] { COLUMN_NAME,
                COLUMN_VR,
                COLUMN_IFA,
                COLUMN_IFSM,
                COLUMN_VF,
                COLUMN_IR,
                COLUMN_TRR };
        int[] to = new int[] {
                R.id.textViewName,
                R.id.textViewVr,
                R.id.textViewIfa,
                R.id.textViewIfsm,
                R.id.textViewVf,
                R.id.textViewIr,
                R.id.textViewTrr
        };

        try{
            DBDiodesHelper dbHelper;
            dbHelper = new DBDiodesHelper(this);
            // Closes the previous cursor and database before replacing them. The adapter set below
            // replaces the one that read the old cursor.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = dbHelper.getReadableDatabase();
            // _id is selected because SimpleCursorAdapter needs a column named _id, and its value
            // becomes the id passed to onItemClick. Each CASE shows a value equal to '0' as '-' in
            // the list. The bounds are inclusive and joined with AND, so a row appears only if
            // every column lies in its range; with sil, for example, trr bounds 0..0 admit only
            // rows whose trr is 0.
            final String SQL_QUERY = "SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr," +
                    " CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa," +
                    " CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm," +
                    " CASE vf WHEN '0' THEN '-' ELSE vf END vf," +
                    " CASE ir WHEN '0' THEN '-' ELSE ir END ir," +
                    " CASE trr WHEN '0' THEN '-' ELSE trr END trr" +
                    " FROM br1" +
                    " WHERE (type=?)" +
                    " AND (vr>=? AND vr<=?)" +
                    " AND (ifa>=? AND ifa<=?)" +
                    " AND (ifsm>=? AND ifsm<=?)" +
                    " AND (vf>=? AND vf<=?)" +
                    " AND (ir>=? AND ir<=?)" +
                    " AND (trr>=? AND trr<=?)" +
                    " ORDER BY name";
            // Arguments are bound in the order of the ? marks: type first, then from and to for
            // each column. The Doubles go in as text such as "2000.0".
            cursor = db.rawQuery(SQL_QUERY,
                    new String[] {
                            br1Type,
                            String.valueOf(br1VrFrom),
                            String.valueOf(br1VrTo),
                            String.valueOf(br1IfaFrom),
                            String.valueOf(br1IfaTo),
                            String.valueOf(br1IfsmFrom),
                            String.valueOf(br1IfsmTo),
                            String.valueOf(br1VfFrom),
                            String.valueOf(br1VfTo),
                            String.valueOf(br1IrFrom),
                            String.valueOf(br1IrTo),
                            String.valueOf(br1TrrFrom),
                            String.valueOf(br1TrrTo)
                    });

            // The count text is the row count, a space and the found string, e.g. "7 " followed by
            // that string.
            @SuppressLint("DefaultLocale") String tvText = cursor.getCount() + " " +
                    getResources().getString(R.string.found);
            mTextViewColsFound.setText(tvText);

            // Flags 0 register no content observer, so the list changes only when onFind runs
            // again.
            SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(
                    this,
                    R.layout.list_row_br1,
                    cursor,
                    from, to, 0);
            mListViewFindBr1.setAdapter(listAdapter);
        } catch (SQLException e) {
            // A query failure is rethrown as an unchecked Error with a fixed message, and the
            // SQLException is not attached to it.
            throw new Error("Database error");
        }

        // Tapping a row opens Br1Activity with the row's _id, narrowed from long to int. Each
        // onFind call sets a new listener, replacing the previous one.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FindBr1Activity.this, Br1Activity.class);
                intent.putExtra(Br1Activity.EXTRA_BR1ID, (int) id);
                startActivity(intent);
            }
        };

        mListViewFindBr1.setOnItemClickListener(itemClickListener);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates main_menu; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About and preferences open their screens. On return from preferences, onResume applies
        // any theme or screen change. Other items go to the default handling.
        switch (item.getItemId()) {
            case R.id.menuAbout:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.menuPreferences:
                startActivity(new Intent(this, PreferencesActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
