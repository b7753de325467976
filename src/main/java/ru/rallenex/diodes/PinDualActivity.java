/*
 * Shows one dual PIN or RFSW diode from the pindual table and, below it, a list of diodes of the
 * same type whose parameters fall in ranges built from this one. onCreate reads the diode id from
 * the launching intent, loads that row and fills the text views. It then replaces the cursor field
 * with a second query that feeds the list adapter; the database and that cursor stay open until
 * onDestroy. isBlack records which theme onCreate applied, so onResume can restart the screen when
 * the dark-theme preference has changed. Tapping a list row opens another instance of this
 * activity for that row's id.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Класс описывает активность для отображения параметров сдвоенных PIN и
 * RFSW диодов.
 */
public class PinDualActivity extends AppCompatActivity {
    /**
     * Переменные для хранения экстра информации.
     */
    public static final String EXTRA_PINDUALID = "pinDualId";

    /**
     * Переменные для работы с базой данных.
     */
    private SQLiteDatabase db;
    /**
     * Holds the single-diode cursor first, then the similar-diode cursor that backs the list
     * adapter; whichever one it holds last is closed in onDestroy.
     */
    private Cursor cursor;

    /**
     * Переменные для работы с общими настройками приложения.
     */
    private SharedPreferences prefs;
    private Boolean blackTheme;
    // При старте активности выставляется состояние isBlack
    // при возобновлении активности выполняется проверка переключения цветовой
    // схемы в настройках и если условие выполняется, то рестартится активность.
    private Boolean isBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Создание настроек.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        // setTheme only takes effect when called before super.onCreate and setContentView inflate
        // the layout, which is why the preference is read first.
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_dual);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The screen stays on unless the screenon preference is explicitly false; onResume applies
        // this again when the user returns from the preferences screen.
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Инициализация рекламы
        AdView mAdView;
        // The empty listener ignores the result, and the ad request below is built and loaded
        // without waiting for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Получение элементов экрана.
        final TextView nameView = findViewById(R.id.nameView);
        TextView typeView = findViewById(R.id.typeView);
        TextView vrView = findViewById(R.id.vrView);
        TextView ifaView = findViewById(R.id.ifaView);
        TextView vfView = findViewById(R.id.vfView);
        TextView irView = findViewById(R.id.irView);
        TextView tlView = findViewById(R.id.tlView);
        TextView cjView = findViewById(R.id.cjView);
        TextView rfView = findViewById(R.id.rfView);
        TextView lsView = findViewById(R.id.lsView);
        TextView tjView = findViewById(R.id.tjView);
        TextView capsView = findViewById(R.id.capsView);
        ListView listView = findViewById(R.id.listViewPinDual);

        // Отображение параметров для диодов.
        final String[] from = new String[]{"name", "vr", "ifa", "vf", "ir", "tl", "rf"};
        // Each entry pairs by position with from: name fills textViewName, vr fills textViewVr,
        // and so on. The keys in from must match the column aliases of the similar-diode query.
        final int[] to = new int[]{R.id.textViewName, R.id.textViewVr, R.id.textViewIfa,
                R.id.textViewVf, R.id.textViewIr, R.id.textViewTl, R.id.textViewRf};

        // Получение ID диода.
        int pinDualId = (int) getIntent().getExtras().get(EXTRA_PINDUALID);

        // Получение параметров диода.
        SQLiteOpenHelper diodesDatabaseHelper = new DBDiodesHelper(this);
        // Any SQLException from opening or querying the database is rethrown as an Error below,
        // which nothing here catches.
        try {
            db = diodesDatabaseHelper.getReadableDatabase();
            // Column positions used below are 1 name, 2 cat, 3 type, 4 vr, 5 ifa, 6 vf, 7 ir, 8
            // tl, 9 cj, 10 rf, 11 ls, 12 tj and 13 caps. The launching intent must carry the id as
            // an int extra, or the unboxing cast above fails.
            cursor = db.query("pindual",
                    new String[]{"_id", "name", "cat", "type", "vr", "ifa", "vf", "ir", "tl", "cj", "rf", "ls", "tj", "caps"},
                    "_id = ?",
                    new String[]{Integer.toString(pinDualId)},
                    null, null, null);

            // When no row has this id, the title, fields and list stay empty, and the empty cursor
            // stays in the field until onDestroy.
            if (cursor.moveToFirst()) {

                // Обработка заголовков.
                String diodeTitle = getResources().getString(R.string.diodeDual) + " " + cursor.getString(1);
                setTitle(diodeTitle);
                nameView.setText(cursor.getString(1));

                // Отображение типа диода
                String typeText = "";
                // cat picks the PIN or RFSW wording; any other value leaves typeText empty, so
                // only the configuration word is shown.
                switch (cursor.getString(2))
                {
                    case "PIN":
                        typeText = getResources().getString(R.string.typePinDual);
                        break;
                    case "RFSW":
                        typeText = getResources().getString(R.string.typeRfswDual);
                        break;
                }
                // type appends the configuration word for A, C, S or N; any other value appends
                // nothing.
                switch (cursor.getString(3))
                {
                    case "A":
                        typeText = typeText + " " + getResources().getString(R.string.typeDualA);
                        break;
                    case "C":
                        typeText = typeText + " " + getResources().getString(R.string.typeDualC);
                        break;
                    case "S":
                        typeText = typeText + " " + getResources().getString(R.string.typeDualS);
                        break;
                    case "N":
                        typeText = typeText + " " + getResources().getString(R.string.typeDualN);
                        break;
                }

                typeView.setText(typeText);

                // Отображение остальных параметров диода.
                if (cursor.getString(4).equals("0")) {
                    vrView.setText("-");
                } else {
                    vrView.setText(cursor.getString(4));
                }
                // For each parameter, from vr above down to tj, the stored string "0" marks a
                // missing value and is shown as a dash; any other string is shown unchanged.
                if (cursor.getString(5).equals("0")) {
                    ifaView.setText("-");
                } else {
                    ifaView.setText(cursor.getString(5));
                }
                if (cursor.getString(6).equals("0")) {
                    vfView.setText("-");
                } else {
                    vfView.setText(cursor.getString(6));
                }
                if (cursor.getString(7).equals("0")) {
                    irView.setText("-");
                } else {
                    irView.setText(cursor.getString(7));
                }
                if (cursor.getString(8).equals("0")) {
                    tlView.setText("-");
                } else {
                    tlView.setText(cursor.getString(8));
                }
                if (cursor.getString(9).equals("0")) {
                    cjView.setText("-");
                } else {
                    cjView.setText(cursor.getString(9));
                }
                if (cursor.getString(10).equals("0")) {
                    rfView.setText("-");
                } else {
                    rfView.setText(cursor.getString(10));
                }
                if (cursor.getString(11).equals("0")) {
                    lsView.setText("-");
                } else {
                    lsView.setText(cursor.getString(11));
                }
                if (cursor.getString(12).equals("0")) {
                    tjView.setText("-");
                } else {
                    tjView.setText(cursor.getString(12));
                }
                // caps is shown as stored, without the dash substitution.
                capsView.setText(cursor.getString(13));

                // Only the configuration letter filters the list, not cat, so PIN and RFSW parts
                // of the same type can both appear.
                String type = cursor.getString(3);

                // Переменные для запроса в базу данных.
                String vrMin = cursor.getString(4);
                // vr and ifa may be equal or up to ten times larger: vr "50" gives vrMin "50" and
                // vrMax "500.0". Double.valueOf throws NumberFormatException if the stored text is
                // not a number.
                String vrMax = String.valueOf(Double.valueOf(cursor.getString(4)) * 10);
                String ifaMin = cursor.getString(5);
                String ifaMax = String.valueOf(Double.valueOf(cursor.getString(5)) * 10);
                String vfMax = cursor.getString(6);
                // vf, ir and tl may be equal or smaller, down to a tenth, so vf "1" is matched from
                // 0.1 to 1.
                String vfMin = String.valueOf(Double.valueOf(cursor.getString(6)) * 0.1);
                String irMax = cursor.getString(7);
                String irMin = String.valueOf(Double.valueOf(cursor.getString(7)) * 0.1);
                String tlMax = cursor.getString(8);
                String tlMin = String.valueOf(Double.valueOf(cursor.getString(8)) * 0.1);
                String cjMax = cursor.getString(9);
                // cj and rf use a fifth: cj "10" is matched from 2.0
                // to 10. cj filters the list but is not shown in it.
                String cjMin = String.valueOf(Double.valueOf(cursor.getString(9)) * 0.2);
                String rfMax = cursor.getString(10);
                String rfMin = String.valueOf(Double.valueOf(cursor.getString(10)) * 0.2);

                // The single-diode cursor is closed before the field is reused. The new query
                // selects _id, which SimpleCursorAdapter requires, and uses CASE to turn each "0"
                // into a dash so list rows match the detail fields. The bound values follow the
                // placeholder order: type, then min and max for vr, ifa, vf, ir, tl, cj and rf.
                cursor.close();
                // Запрос диодов, параметры которых схожи с параметрами исходного.
                cursor = db.rawQuery("SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr, CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, CASE vf WHEN '0' THEN '-' ELSE vf END vf, CASE ir WHEN '0' THEN '-' ELSE ir END ir, CASE tl WHEN '0' THEN '-' ELSE tl END tl, CASE rf WHEN '0' THEN '-' ELSE rf END rf FROM pindual WHERE (type=?) AND (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) AND (tl>=? AND tl<=?) AND (cj>=? AND cj<=?) AND (rf>=? AND rf<=?) ORDER BY name",
                        new String[] {type, vrMin, vrMax, ifaMin, ifaMax, vfMin, vfMax, irMin, irMax, tlMin, tlMax, cjMin, cjMax, rfMin, rfMax});

                // Обработка и отображение надписи под списком.
                TextView changedText = findViewById(R.id.changedTextView);
                // The caption under the list reuses the title built from the diode name.
                changedText.setText(diodeTitle + " " + getResources().getString(R.string.textChange));

                // Создание и отображение списка похожих диодов.
                SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(this, R.layout.list_row_pin_dual,
                        cursor, from, to, 0);
                // The adapter reads rows from the cursor as the list scrolls, so the cursor and db
                // must stay open while the activity lives.
                listView.setAdapter(listAdapter);
            }
        }
        catch (SQLException e)
        {
            // Ошибка при работе с базой данных.
            throw new Error("Database error");
        }

        // Вызов новый активности при нажатии на элемент списка.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // id is the _id of the tapped row, supplied by the cursor adapter; it is narrowed to
            // int to match the extra that onCreate reads.
            @Override
            public void onItemClick(AdapterView<?> listView, View v,
                                    int position, long id) {

                Intent diodeIntent = new Intent(PinDualActivity.this, PinDualActivity.class);
                diodeIntent.putExtra(PinDualActivity.EXTRA_PINDUALID, (int) id);
                startActivity(diodeIntent);
            }
        });
    }

    /**
     * Runs after onCreate and on every return to the screen, for example from the preferences
     * screen, to apply the screen-on flag again and check the theme.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Создание настроек.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Clearing is needed here because onCreate only ever adds the flag.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Проверка на переключение цветовой гаммы.
        if (blackTheme & !isBlack | !blackTheme & isBlack)
        {
            // Reached when blackTheme differs from isBlack, for example when the screen started
            // dark (isBlack true) and btheme is now false. The activity is recreated with the same
            // diode id so that onCreate applies the new theme.
            Intent diodeIntent = new Intent(this, getClass());
            diodeIntent.putExtra(PinDualActivity.EXTRA_PINDUALID,
                    (int) getIntent().getExtras().get(EXTRA_PINDUALID));
            finish();
            startActivity(diodeIntent);
        }
    }

    /**
     * Closes the last cursor the field holds, then the database both cursors were read from.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Инициализация меню.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Запуск активности для нажатого элемента меню.
        switch (item.getItemId()) {
            // About and Preferences each start their activity and report the item as handled; any
            // other item goes to the superclass.
            case R.id.menuAbout:
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                return true;
            case R.id.menuPreferences:
                Intent intentPreferences = new Intent(this, PreferencesActivity.class);
                startActivity(intentPreferences);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
