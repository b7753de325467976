/*
 * Provides a search screen that filters the br3 diode table by type and by inclusive ranges of vr,
 * ifa, ifsm, vf, ir and trr, and shows the matches in a list with a count. readprefs loads the
 * filter bounds into fields from the diodeprefs store. The bounds are shown in the input fields,
 * changed by text watchers and radio buttons, and written back in onPause. Each change that parses
 * reruns onFind, which reopens the database, queries it and rebinds the list. Tapping a row opens
 * Br3Activity with that row's id. onResume reapplies the keep-screen-on setting and restarts the
 * activity when the dark theme setting no longer matches the theme it was built with.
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
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class FindBr3Activity extends AppCompatActivity {

    /**
     * Inclusive lower and upper bounds for the filter columns. Each pair feeds one col>=? AND
     * col<=? clause in onFind, and onPause persists each as a string.
     */
    private Double br3VrFrom;
    private Double br3VrTo;
    private Double br3IfaFrom;
    private Double br3IfaTo;
    private Double br3IfsmFrom;
    private Double br3IfsmTo;
    private Double br3VfFrom;
    private Double br3VfTo;
    private Double br3IrFrom;
    private Double br3IrTo;
    /**
     * Last trr range entered for the fast type. br3TrrFrom and br3TrrTo are forced to 0..0 for sil
     * and sch. These copies are what the fast radio button restores and what onPause saves, so the
     * user's trr range survives type switches and restarts.
     */
    private Double br3TrrFastFrom;
    private Double br3TrrFastTo;
    private Double br3TrrFrom;
    private Double br3TrrTo;
    /**
     * Diode type passed as the first query argument. The code handles sil, fast and sch, and
     * readprefs defaults it to sil when no value is stored.
     */
    private String br3Type;
    /**
     * Private diodeprefs store holding the saved search bounds. It is separate from prefs, the
     * default store read for the theme and screen settings.
     */
    private SharedPreferences mPreferences;
    private ListView mListViewFindBr3;
    /**
     * Database and cursor from the latest onFind. onFind closes the previous pair before opening
     * new ones, and onDestroy closes the last pair.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    private TextView mTextViewColsFound;
    private SharedPreferences prefs;
    private Boolean blackTheme;
    /**
     * Whether this instance was created with the dark theme. onResume compares it with the current
     * btheme setting to decide whether to restart.
     */
    private Boolean isBlack = false;

    /**
     * Loads every search bound from mPreferences and falls back to the hard-coded defaults when a
     * key is absent. On a first run this gives type sil, vr 0..2300, ifa 0..250, ifsm 0..2800, vf
     * 0..5.41, ir 0..15000 and trr 0..10000. Values are stored as strings, so Double.valueOf
     * parses what onPause wrote with String.valueOf.
     */
    private void readprefs() {
        if (mPreferences.contains("br3type")) {
            br3Type = mPreferences.getString("br3type", "sil");
        } else {
            br3Type = "sil";
        }
        if (mPreferences.contains("br3vrfrom")) {
            br3VrFrom = Double.valueOf(mPreferences.getString("br3vrfrom", "0.0"));
        } else {
            br3VrFrom = 0.0;
        }
        if (mPreferences.contains("br3vrto")) {
            br3VrTo = Double.valueOf(mPreferences.getString("br3vrto", "2300.0"));
        } else {
            br3VrTo = 2300.0;
        }
        if (mPreferences.contains("br3ifafrom")) {
            br3IfaFrom = Double.valueOf(mPreferences.getString("br3ifafrom", "0.0"));
        } else {
            br3IfaFrom = 0.0;
        }
        if (mPreferences.contains("br3ifato")) {
            br3IfaTo = Double.valueOf(mPreferences.getString("br3ifato", "250.0"));
        } else {
            br3IfaTo = 250.0;
        }
        if (mPreferences.contains("br3ifsmfrom")) {
            br3IfsmFrom = Double.valueOf(mPreferences.getString("br3ifsmfrom", "0.0"));
        } else {
            br3IfsmFrom = 0.0;
        }
        if (mPreferences.contains("br3ifsmto")) {
            br3IfsmTo = Double.valueOf(mPreferences.getString("br3ifsmto", "2800.0"));
        } else {
            br3IfsmTo = 2800.0;
        }
        if (mPreferences.contains("br3vffrom")) {
            br3VfFrom = Double.valueOf(mPreferences.getString("br3vffrom", "0.0"));
        } else {
            br3VfFrom = 0.0;
        }
        if (mPreferences.contains("br3vfto")) {
            br3VfTo = Double.valueOf(mPreferences.getString("br3vfto", "5.41"));
        } else {
            br3VfTo = 5.41;
        }
        if (mPreferences.contains("br3irfrom")) {
            br3IrFrom = Double.valueOf(mPreferences.getString("br3irfrom", "0.0"));
        } else {
            br3IrFrom = 0.0;
        }
        if (mPreferences.contains("br3irto")) {
            br3IrTo = Double.valueOf(mPreferences.getString("br3irto", "15000.0"));
        } else {
            br3IrTo = 15000.0;
        }
        if (mPreferences.contains("br3trrfrom")) {
            br3TrrFrom = Double.valueOf(mPreferences.getString("br3trrfrom", "0.0"));
        } else {
            br3TrrFrom = 0.0;
        }
        if (mPreferences.contains("br3trrto")) {
            br3TrrTo = Double.valueOf(mPreferences.getString("br3trrto", "10000.0"));
        } else {
            br3TrrTo = 10000.0;
        }
        //запоминаем параметры trr для быстрых и ультрабыстрых диодов
        br3TrrFastFrom = br3TrrFrom;
        br3TrrFastTo = br3TrrTo;
    }

    /**
     * Sets up the screen in a fixed order: theme, layout, window flags, ads, saved bounds, field
     * contents, type selection and first search. The listeners come last, so filling the fields
     * from code does not fire a search for each field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Чтение из настроек включен или выключен текущий режим: нормальный или ночной
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);

        // setTheme has to run before super.onCreate and setContentView so the inflated views use
        // the dark style. isBlack records that choice for onResume.
        if (blackTheme) {
            //если ночных режим устанавливаем тему
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_br3);

        // разрешим смену ориендации
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        //читаем настройки Экран нне выключать
        final boolean screenon = prefs.getBoolean("screenon", true);

        //выбираем не выключать экран если нужно
        if (screenon) {
            // Only adds the flag here; onResume also clears it when the setting is off.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

       // инициализация рекламы
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The ad is requested right after initialize starts. The completion callback is empty, so
        // nothing waits for initialization to finish.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdView adView = this.findViewById(R.id.adView);
        adView.loadAd(adRequest);

        // чтение сохраненных параметров поиска

        mPreferences = getSharedPreferences("diodeprefs", MODE_PRIVATE);

        // Must come before the setText calls below, which display the values it loads.
        this.readprefs();

        mListViewFindBr3 = findViewById(R.id.listViewFindBr3);
        mTextViewColsFound = findViewById(R.id.textViewColsFound);

        //поле ввода Vr
        final EditText editTextVrFromInput = findViewById(R.id.editTextVrFromInput);
        final EditText editTextVrToInput = findViewById(R.id.editTextVrToInput);
        //поле ввода Ifa
        final EditText editTextIfaFromInput = findViewById(R.id.editTextIfaFromInput);
        final EditText editTextIfaToInput = findViewById(R.id.editTextIfaToInput);
        //поле ввода Ifsm
        final EditText editTextIfsmFromInput = findViewById(R.id.editTextIfsmFromInput);
        final EditText editTextIfsmToInput = findViewById(R.id.editTextIfsmToInput);
        //поле ввода Vf
        final EditText editTextVfFromInput = findViewById(R.id.editTextVfFromInput);
        final EditText editTextVfToInput = findViewById(R.id.editTextVfToInput);
        //поле ввода Ir
        final EditText editTextIrFromInput = findViewById(R.id.editTextIrFromInput);
        final EditText editTextIrToInput = findViewById(R.id.editTextIrToInput);
        //поле ввода trr
        final EditText mEditTextTrrFrom = findViewById(R.id.editTextTrrFromInput);
        final EditText mEditTextTrrTo = findViewById(R.id.editTextTrrToInput);
        //радиокнопки
        final RadioButton mRadioButtonSil = findViewById(R.id.radioButtonSilInput);
        final RadioButton mRadioButtonFast = findViewById(R.id.radioButtonFastInput);
        final RadioButton mRadioButtonSch = findViewById(R.id.radioButtonSchInput);


        //задаем значения параметров в соорветсвующих полях ввода
        editTextVrFromInput.setText(String.valueOf(br3VrFrom));
        editTextVrToInput.setText(String.valueOf(br3VrTo));
        editTextIfaFromInput.setText(String.valueOf(br3IfaFrom));
        editTextIfaToInput.setText(String.valueOf(br3IfaTo));
        editTextIfsmFromInput.setText(String.valueOf(br3IfsmFrom));
        editTextIfsmToInput.setText(String.valueOf(br3IfsmTo));
        editTextVfFromInput.setText(String.valueOf(br3VfFrom));
        editTextVfToInput.setText(String.valueOf(br3VfTo));
        editTextIrFromInput.setText(String.valueOf(br3IrFrom));
        editTextIrToInput.setText(String.valueOf(br3IrTo));
        mEditTextTrrFrom.setText(String.valueOf(br3TrrFrom));
        mEditTextTrrTo.setText(String.valueOf(br3TrrTo));

        // Applies the stored type. sil and sch zero the trr bounds and disable the trr inputs, so
        // only rows whose trr is 0 pass trr>=0 AND trr<=0. fast restores the saved range and
        // enables the inputs. While disabled, the trr fields still show the saved fast range set
        // just above. A stored type other than these three matches no case and leaves the radio
        // states and trr bounds unchanged.
        switch(br3Type) {
            case "sil":
                mRadioButtonSil.setChecked(true);
                mRadioButtonFast.setChecked(false);
                mRadioButtonSch.setChecked(false);
                br3TrrFrom = 0.0;
                br3TrrTo = 0.0;
                mEditTextTrrFrom.setEnabled(false);
                mEditTextTrrTo.setEnabled(false);
                break;
            case "fast":
                mRadioButtonSil.setChecked(false);
                mRadioButtonFast.setChecked(true);
                mRadioButtonSch.setChecked(false);
                br3TrrFrom = br3TrrFastFrom;
                br3TrrTo = br3TrrFastTo;
                mEditTextTrrFrom.setEnabled(true);
                mEditTextTrrTo.setEnabled(true);
                break;
            case "sch":
                mRadioButtonSil.setChecked(false);
                mRadioButtonFast.setChecked(false);
                mRadioButtonSch.setChecked(true);
                br3TrrFrom = 0.0;
                br3TrrTo = 0.0;
                mEditTextTrrFrom.setEnabled(false);
                mEditTextTrrTo.setEnabled(false);
                break;
        }

        // First search with the loaded bounds, so the list and count are filled before any input
        // changes.
        onFind();

        editTextVrFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Parses the whole field text on every edit. If it is not a number, for example empty
            // or just '-', the exception is swallowed, the previous bound stays in effect and no
            // search runs. A valid value such as 400 replaces br3VrFrom and reruns onFind at once.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3VrFrom = Double.parseDouble(s.toString());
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Same parse-then-search handling, for the vr upper bound. Clearing the field keeps
            // the last valid upper limit rather than removing it.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3VrTo = Double.parseDouble(s.toString());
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Same handling for the lower ifa bound; unparsable text leaves br3IfaFrom as it was.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3IfaFrom = Double.parseDouble(s.toString());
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Same handling for the upper ifa bound.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3IfaTo = Double.parseDouble(s.toString());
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Same handling for the lower ifsm bound.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3IfsmFrom = Double.parseDouble(s.toString());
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Same handling for the upper ifsm bound.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3IfsmTo = Double.parseDouble(s.toString());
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Same handling for the lower vf bound. Decimal input such as 0.7 parses directly,
            // matching the fractional default upper bound.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3VfFrom = Double.parseDouble(s.toString());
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Same handling for the upper vf bound.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3VfTo = Double.parseDouble(s.toString());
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Same handling for the lower ir bound.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3IrFrom = Double.parseDouble(s.toString());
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Same handling for the upper ir bound.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3IrTo = Double.parseDouble(s.toString());
                    onFind();
                } catch (NumberFormatException e) {

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mEditTextTrrFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // Besides updating the live bound, copies it into br3TrrFastFrom so the value survives
            // a switch to sil or sch and is the one onPause saves. The input is disabled for sil
            // and sch, so this fires only while fast is selected, from typing or from the fast
            // button's setText.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3TrrFrom = Double.parseDouble(s.toString());
                    //запоминаем параметры trr для быстрых и ультрабыстрых диодов
                    br3TrrFastFrom = br3TrrFrom;
                    onFind();
                } catch (NumberFormatException e) {

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEditTextTrrTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            // Mirrors the lower trr watcher: the parsed value becomes both the live upper bound
            // and the saved fast copy before the search reruns.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    br3TrrTo = Double.parseDouble(s.toString());
                    //запоминаем параметры trr для быстрых и ультрабыстрых диодов
                    br3TrrFastTo = br3TrrTo;
                    onFind();
                } catch (NumberFormatException e) {

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //обработчик радиокнопок
        final View.OnClickListener radio_listener = new View.OnClickListener() {
            // Shared by all three radio buttons and dispatched on the clicked view's id. Each case
            // sets br3Type and the live trr bounds before the single onFind at the end. For fast,
            // setText on the trr inputs also fires their watchers, which store the same values and
            // each run onFind, so one click can search three times.
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.radioButtonSilInput:
                        // Кнопка SIL выбрана
                        br3Type = "sil";
                        br3TrrFrom = 0.0;
                        br3TrrTo = 0.0;
                        mEditTextTrrFrom.setEnabled(false);
                        mEditTextTrrTo.setEnabled(false);
                        break;
                    case R.id.radioButtonFastInput:
                        // Кнопка FAST выбрана
                        br3Type = "fast";
                        br3TrrFrom = br3TrrFastFrom;
                        br3TrrTo = br3TrrFastTo;
                        mEditTextTrrFrom.setText(String.valueOf(br3TrrFrom));
                        mEditTextTrrTo.setText(String.valueOf(br3TrrTo));
                        mEditTextTrrFrom.setEnabled(true);
                        mEditTextTrrTo.setEnabled(true);
                        break;
                    case R.id.radioButtonSchInput:
                        // Кнопка SCH выбрана
                        br3Type = "sch";
                        br3TrrFrom = 0.0;
                        br3TrrTo = 0.0;
                        mEditTextTrrFrom.setEnabled(false);
                        mEditTextTrrTo.setEnabled(false);
                        break;
                }
                //перезапускаем поиск и выводим список диодов удовлетворяющих условиям
                onFind();
            }
        };

        // присваиваем всем радиокнопкам обработчик
        mRadioButtonSil.setOnClickListener(radio_listener);
        mRadioButtonFast.setOnClickListener(radio_listener);
        mRadioButtonSch.setOnClickListener(radio_listener);
    }

    /**
     * Saves the current bounds whenever the screen loses focus, including before the restart in
     * onResume and when the preferences screen opens. The trr keys get the fast copies rather than
     * the live bounds, so choosing sil or sch never stores 0..0 over the user's trr range. apply
     * updates the in-memory store at once and writes to disk in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // сохранение настроек
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("br3type", br3Type);
        editor.putString("br3vrfrom", String.valueOf(br3VrFrom));
        editor.putString("br3vrto", String.valueOf(br3VrTo));
        editor.putString("br3ifafrom", String.valueOf(br3IfaFrom));
        editor.putString("br3ifato", String.valueOf(br3IfaTo));
        editor.putString("br3ifsmfrom", String.valueOf(br3IfsmFrom));
        editor.putString("br3ifsmto", String.valueOf(br3IfsmTo));
        editor.putString("br3vffrom", String.valueOf(br3VfFrom));
        editor.putString("br3vfto", String.valueOf(br3VfTo));
        editor.putString("br3irfrom", String.valueOf(br3IrFrom));
        editor.putString("br3irto", String.valueOf(br3IrTo));
        editor.putString("br3trrfrom", String.valueOf(br3TrrFastFrom));
        editor.putString("br3trrto", String.valueOf(br3TrrFastTo));

        editor.apply();
    }

    /**
     * Reapplies settings that may have changed on the preferences screen. It also runs right after
     * every onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Чтение из настроек темы приложения
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);

        //читаем настройки Экран нне выключать
        final boolean screenon = prefs.getBoolean("screenon", true);

        //выбираем не выключать экран если нужно
        if (screenon) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Clearing is needed here, unlike in onCreate, because the flag may still be set from
            // an earlier resume.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // True when exactly one of blackTheme and isBlack holds, that is, when the setting changed
        // since creation. For example, btheme now true with isBlack false gives (true & true) |
        // (false & false) = true. The activity then finishes and starts a fresh copy so that
        // onCreate can apply the other theme.
        if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            Intent intent = new Intent(this, getClass());
            finish();
            startActivity(intent);
        }

        // This reloads the saved filters into the fields. readprefs puts the saved "fast" trr range
        // into br3TrrFrom/br3TrrTo, so sil and sch get their 0..0 trr bounds back. It does not
        // update the text fields or rerun the search.
        this.readprefs();
        if (!br3Type.equals("fast")) {br3TrrFrom = 0.0; br3TrrTo = 0.0;}

    }

    /**
     * Releases the cursor and database held from the last onFind; the onFind call in onCreate sets
     * both.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        cursor.close();
        db.close();
    }

    /**
     * Runs the search and rebinds the list. Each call builds a new helper and opens a readable
     * database after closing the previous cursor and database, so at most one pair stays
     * referenced by the fields. The adapter reads the cursor directly, so the cursor has to stay
     * open while the list shows it.
     */
    public void onFind() {
        // from and to pair up by position: query column i is written into the view with id i in
        // each list_row_br3 row.
        String[] from = new String[] {"name", "vr", "ifa", "ifsm", "vf", "ir", "trr"};
        int[] to = new int[] {R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm,
                                                    R.id.textViewVf, R.id.textViewIr, R.id.textViewTrr};

        DBDiodesHelper dbDiodesHelper = new DBDiodesHelper(FindBr3Activity.this);
        try {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            db = dbDiodesHelper.getReadableDatabase();
            // Selects _id because SimpleCursorAdapter requires that column. The CASE expressions
            // show '-' for a stored '0' in the displayed columns, while the WHERE clause still
            // filters on the raw values. All bounds are inclusive and passed as strings, so 2300.0
            // becomes '2300.0'. The argument order must match the thirteen placeholders: type
            // first, then from and to for each column.
            cursor = db.rawQuery("SELECT _id, name, " +
                    "CASE vr WHEN '0' THEN '-' ELSE vr END vr, " +
                    "CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                    "CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, " +
                    "CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                    "CASE ir WHEN '0' THEN '-' ELSE ir END ir, " +
                    "CASE trr WHEN '0' THEN '-' ELSE trr END trr " +
                    "FROM br3 WHERE (type=?) " +
                    "AND (vr>=? AND vr<=?) " +
                    "AND (ifa>=? AND ifa<=?) " +
                    "AND (ifsm>=? AND ifsm<=?) " +
                    "AND (vf>=? AND vf<=?) " +
                    "AND (ir>=? AND ir<=?) " +
                    "AND (trr>=? AND trr<=?) " +
                    "ORDER BY name", new String[] {br3Type, String.valueOf(br3VrFrom), String.valueOf(br3VrTo),
                                                        String.valueOf(br3IfaFrom), String.valueOf(br3IfaTo),
                                                        String.valueOf(br3IfsmFrom), String.valueOf(br3IfsmTo),
                                                        String.valueOf(br3VfFrom), String.valueOf(br3VfTo),
                                                        String.valueOf(br3IrFrom), String.valueOf(br3IrTo),
                                                        String.valueOf(br3TrrFrom), String.valueOf(br3TrrTo)});

            // Shows the match count followed by the found string resource; for example, 12 rows
            // give 12, a space, then that text.
            String str = String.valueOf(cursor.getCount()) + " " + getResources().getString(R.string.found);
            mTextViewColsFound.setText(str);

            // создаем адаптер
            SimpleCursorAdapter scAdapter = new SimpleCursorAdapter(this, R.layout.list_row_br3, cursor, from, to, 0);
            // Flag 0 means the adapter neither requeries nor observes the cursor; each new search
            // replaces the adapter instead.
            mListViewFindBr3.setAdapter(scAdapter);

        } catch (SQLException e) {
            // Any SQLException is rethrown as an Error, which ordinary Exception handlers do not
            // catch.
            throw new Error("Database error");
        }

        // The id passed to Br3Activity is the _id of the clicked row, narrowed to int. The
        // listener is rebuilt and reattached on every search, replacing the previous one.
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(FindBr3Activity.this, Br3Activity.class);
                i.putExtra(Br3Activity.EXTRA_BR3ID, (int) id);
                startActivity(i);
            }
        };


        mListViewFindBr3.setOnItemClickListener(itemListener);
    }

    /**
     * Returning true makes the options menu from main_menu visible.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        // В методе onCreateOptionsMenu() мы указываем файл ресурсов menu.main_menu, в котором содержится разметка меню. Этого достаточно для создания меню.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Opens the preferences or about screen and returns true to mark the event handled; other
     * items go to the superclass. Coming back from the preferences screen runs onResume, which
     * applies any new theme or keep-screen-on setting.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        // по идентификатору получаем выбранный пункт
        switch(item.getItemId()){
            case R.id.menuPreferences:
                // открываем окно настроек
                startActivity(new Intent(FindBr3Activity.this, PreferencesActivity.class));

                return true;
            case R.id.menuAbout:
                // открываем окно о программе
                startActivity(new Intent(FindBr3Activity.this, AboutActivity.class));

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
