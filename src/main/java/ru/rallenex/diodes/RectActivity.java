/*
 * Shows one rectifier diode from the rect table and lists rect diodes whose parameters fall in
 * ranges built from it. onCreate reads the diode id from the intent and loads that row into the
 * text views. It then replaces the cursor field with a second query that backs the list; the
 * database and that cursor stay open until onDestroy. isBlack remembers the theme applied in
 * onCreate, so onResume can restart the screen after the dark-theme preference changes. Tapping a
 * row opens another instance of this activity for that diode.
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
 * Класс описывает активность для подбора параметров выпрямительных диодов.
 */
public class RectActivity extends AppCompatActivity {
    /**
     * Переменная для хранения экстра информации.
     */
    public static final String EXTRA_RECTID = "rectId";

    /**
     * Переменные для работы с базой данных.
     */
    private SQLiteDatabase db;
    /**
     * Holds the single-diode cursor first, then the similar-diode cursor owned by the list
     * adapter; the last one assigned is closed in onDestroy.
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
        // The theme must be set before super.onCreate and setContentView inflate the views, or it
        // would not apply to this screen.
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rect);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The flag is added unless screenon is explicitly false; onResume adds or clears it again
        // on every return.
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Инициализация рекламы
        AdView mAdView;
        // The result of initialization is ignored; the ad below loads without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Получение элементов экрана.
        final TextView nameView = findViewById(R.id.nameView);
        TextView typeView = findViewById(R.id.typeView);
        TextView vrView = findViewById(R.id.vrView);
        TextView ifaView = findViewById(R.id.ifaView);
        TextView ifsmView = findViewById(R.id.ifsmView);
        TextView vfView = findViewById(R.id.vfView);
        TextView irView = findViewById(R.id.irView);
        TextView cjView = findViewById(R.id.cjView);
        TextView tjView = findViewById(R.id.tjView);
        TextView capsView = findViewById(R.id.capsView);
        ListView listView = findViewById(R.id.listViewRect);

        // Отображение параметров для диодов.
        final String[] from = new String[]{"name", "vr", "ifa", "ifsm", "vf", "ir"};
        // Paired by position with from, whose keys must equal the column aliases of the
        // similar-diode query so each value lands in its row view.
        final int[] to = new int[]{R.id.textViewName, R.id.textViewVr, R.id.textViewIfa,
                R.id.textViewIfsm, R.id.textViewVf,  R.id.textViewIr};

        // Получение ID диода.
        int rectId = (int) getIntent().getExtras().get(EXTRA_RECTID);

        // Получение параметров диода.
        SQLiteOpenHelper diodesDatabaseHelper = new DBDiodesHelper(this);
        // A SQLException from opening or querying the database is rethrown as an Error, which
        // nothing here catches.
        try {
            db = diodesDatabaseHelper.getReadableDatabase();
            // Column positions used below are 1 name, 2 vr, 3 ifa, 4 ifsm, 5 vf, 6 ir, 7 cj, 8 tj
            // and 9 caps. The id extra must be present as an int for the cast above to succeed.
            cursor = db.query("rect",
                    new String[]{"_id", "name", "vr", "ifa", "ifsm", "vf", "ir", "cj", "tj", "caps"},
                    "_id = ?",
                    new String[]{Integer.toString(rectId)},
                    null, null, null);
            // If no row matches the id, the fields and list stay empty, and the empty cursor
            // remains in the field until onDestroy closes it.
            if (cursor.moveToFirst()) {

                // Обработка заголовков.
                String diodeTitle = getResources().getString(R.string.diode) + " " + cursor.getString(1);
                setTitle(diodeTitle);
                nameView.setText(cursor.getString(1));

                // Отображение типа диода.
                typeView.setText(getResources().getString(R.string.typeRect));

                // Отображение остальных параметров диода.
                if (cursor.getString(2).equals("0")) {
                    vrView.setText("-");
                } else {
                    vrView.setText(cursor.getString(2));
                }
                // As with vr above and the fields below, the stored string "0" marks a missing
                // value and is shown as a dash.
                if (cursor.getString(3).equals("0")) {
                    ifaView.setText("-");
                } else {
                    ifaView.setText(cursor.getString(3));
                }
                if (cursor.getString(4).equals("0")) {
                    ifsmView.setText("-");
                } else {
                    ifsmView.setText(cursor.getString(4));
                }
                if (cursor.getString(5).equals("0")) {
                    vfView.setText("-");
                } else {
                    vfView.setText(cursor.getString(5));
                }
                if (cursor.getString(6).equals("0")) {
                    irView.setText("-");
                } else {
                    irView.setText(cursor.getString(6));
                }
                if (cursor.getString(7).equals("0")) {
                    cjView.setText("-");
                } else {
                    cjView.setText(cursor.getString(7));
                }
                if (cursor.getString(8).equals("0")) {
                    tjView.setText("-");
                } else {
                    tjView.setText(cursor.getString(8));
                }
                // caps is shown exactly as stored, with no dash substitution.
                capsView.setText(cursor.getString(9));

                // Переменные для запроса в базу данных.
                String vrMin = cursor.getString(2);
                // vr, ifa and ifsm may be equal or up to ten times larger: ifa "3" gives ifaMin
                // "3" and ifaMax "30.0". Non-numeric stored text makes Double.valueOf throw
                // NumberFormatException.
                String vrMax = String.valueOf(Double.valueOf(cursor.getString(2)) * 10);
                String ifaMin = cursor.getString(3);
                String ifaMax = String.valueOf(Double.valueOf(cursor.getString(3)) * 10);
                String ifsmMin = cursor.getString(4);
                String ifsmMax = String.valueOf(Double.valueOf(cursor.getString(4)) * 10);
                String vfMax = cursor.getString(5);
                // vf and ir may be equal or smaller, down to a tenth, so vf "1" is matched from 0.1
                // to 1. cj and tj are not filtered.
                String vfMin = String.valueOf(Double.valueOf(cursor.getString(5)) * 0.1);
                String irMax = cursor.getString(6);
                String irMin = String.valueOf(Double.valueOf(cursor.getString(6)) * 0.1);

                // The detail cursor is closed before the field is reused for the list query.
                // Unlike the dual-diode screen, there is no type condition here, so every rect row
                // is checked against the ranges. The query keeps _id for the adapter and uses CASE
                // to show "0" as a dash. The bound values follow the placeholders as min then max
                // for vr, ifa, ifsm, vf and ir.
                cursor.close();
                // Запрос диодов, параметры которых схожи с параметрами исходного.
                cursor = db.rawQuery("SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr, CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, CASE vf WHEN '0' THEN '-' ELSE vf END vf, CASE ir WHEN '0' THEN '-' ELSE ir END ir FROM rect WHERE (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) ORDER BY name",
                        new String[] {vrMin, vrMax, ifaMin, ifaMax, ifsmMin, ifsmMax, vfMin, vfMax, irMin, irMax});

                // Обработка и отображение надписи под списком.
                TextView changedText = findViewById(R.id.changedTextView);
                // The caption under the list is built from the same title as the screen.
                changedText.setText(diodeTitle + " " + getResources().getString(R.string.textChange));
                // Создание и отображение списка похожих диодов.
                SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(this, R.layout.list_row_rect,
                        cursor, from, to, 0);
                // The adapter pulls rows from the cursor on demand, which is why the cursor and db
                // stay open until onDestroy.
                listView.setAdapter(listAdapter);
            }

        } catch(SQLException e) {
            // Ошибка при работе с базой данных.
            throw new Error("Database error");
        }
        // Вызов новый активности при нажатии на элемент списка.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The id passed in is the tapped row's _id from the cursor adapter, narrowed to int
            // for the extra that onCreate reads.
            @Override
            public void onItemClick(AdapterView<?> listView, View v,
                                    int position, long id) {

                Intent diodeIntent = new Intent(RectActivity.this, RectActivity.class);
                diodeIntent.putExtra(RectActivity.EXTRA_RECTID, (int) id);
                startActivity(diodeIntent);
            }
        });
    }

    /**
     * Runs on every return to the screen, so changes made on the preferences screen take effect
     * without reopening it.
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
            // Needed because onCreate only adds the flag and never removes it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Проверка на переключение цветовой гаммы.
        if (blackTheme & !isBlack | !blackTheme & isBlack) {
            // True only when the saved preference and the applied theme differ, for example btheme
            // true while isBlack is false. The activity restarts with the same rect id so onCreate
            // applies the other theme.
            Intent diodeIntent = new Intent(this, getClass());
            diodeIntent.putExtra(EXTRA_RECTID,
                    (int) getIntent().getExtras().get(EXTRA_RECTID));
            finish();
            startActivity(diodeIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor the field holds last, then the database it came from.
        cursor.close();
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Инициализация меню.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true displays the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Запуск активности для нажатого элемента меню.
        switch (item.getItemId()) {
            // About and Preferences start their activity and return true; other items fall through
            // to the superclass.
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
