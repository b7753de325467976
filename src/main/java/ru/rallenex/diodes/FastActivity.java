/*
 * Shows one row of the fast table, picked by the id in the launching intent, and lists fast rows
 * whose ratings lie within ranges built from that row. onCreate applies the theme and fills the
 * detail views from a single-row query. It then replaces the cursor field with the list query that
 * is handed to the adapter, and onDestroy closes that cursor and the database. onResume re-reads
 * the theme and keep-screen-on preferences, and it relaunches the activity for the same id when
 * the theme changed since creation. A tap on a list row opens this activity for that row.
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
import android.view.MenuInflater;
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

public class FastActivity extends AppCompatActivity {

    /**
     * Intent key for the diode id. Callers must put an int under it, since onCreate and onResume
     * read it through an Integer cast, and a missing extra or bundle makes those reads throw.
     */
    public static final String EXTRA_FASTID = "fastId";

    /**
     * Stays open from onCreate until onDestroy, because the adapter's cursor reads from it for the
     * whole life of the activity.
     */
    private SQLiteDatabase db;
    /**
     * Holds the single-row cursor first and later the list cursor given to the adapter. onDestroy
     * closes whichever one it holds last.
     */
    private Cursor cursor;
    private SharedPreferences prefs;
    /**
     * Latest value of the "btheme" preference, read again in both onCreate and onResume.
     */
    private Boolean blackTheme;
    /**
     * Records whether the black theme was applied at creation; onResume compares it with
     * blackTheme.
     */
    private Boolean isBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Установка черной темы, если включена в настройках
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        // The theme must be chosen before super.onCreate and setContentView, or setTheme has no
        // effect on the layout.
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast);

        // Разрешаем переворот экрана
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Включение отдключение блокировщика экрана при активности
        if (prefs.getBoolean("screenon", true)) {
            // With the setting off, the new window simply never receives the flag; onResume adds
            // or clears it again on every return.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Загрузка баннера AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The completion callback does nothing, so the banner is requested without waiting for
            // initialization.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        final TextView nameView = findViewById(R.id.nameView);
        final TextView typeView = findViewById(R.id.typeView);
        final TextView vrView = findViewById(R.id.vrView);
        final TextView ifaView = findViewById(R.id.ifaView);
        final TextView ifsmView = findViewById(R.id.ifsmView);
        final TextView vfView = findViewById(R.id.vfView);
        final TextView irView = findViewById(R.id.irView);
        final TextView trrView = findViewById(R.id.trrView);
        final TextView cjView = findViewById(R.id.cjView);
        final TextView tjView = findViewById(R.id.tjView);
        final TextView capsView = findViewById(R.id.capsView);
        final ListView listView = findViewById(R.id.listViewFast);
        // from[i] fills to[i], so both arrays must keep the same length and order.
        String[] from = new String[] {"name", "vr", "ifa", "ifsm", "vf", "ir", "trr"};
        int[] to = new int[] {R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf, R.id.textViewIr, R.id.textViewTrr};

        // Получаем номер диода из интента
        int fastId = (Integer)getIntent().getExtras().get(EXTRA_FASTID);

        // Получаем курсор с данными по id диода
        SQLiteOpenHelper diodesDatabaseHelper = new DBDiodesHelper(this);
        // Any SQLException from opening or querying is rethrown as an Error instead of being
        // handled.
        try {
            db = diodesDatabaseHelper.getReadableDatabase();
            // The column order fixes the indexes used below: 1 name, 2 vr, 3 ifa, 4 ifsm, 5 vf, 6
            // ir, 7 trr, 8 cj, 9 tj, 10 caps.
            cursor = db.query("fast", new String[] {"_id", "name", "vr", "ifa", "ifsm", "vf", "ir", "trr", "cj", "tj", "caps"},
                    "_id = ?", new String[] {Integer.toString(fastId)}, null, null, null);
            // Передаем данные на страницу
            if (cursor.moveToFirst()) {
                // Передаем данные по выборанному диоду
                String title = getResources().getString(R.string.diode) + " " + cursor.getString(1);
                setTitle(title);
                nameView.setText(cursor.getString(1));
                // The type line is always the fixed fast-diode string, because this query reads no
                // type column.
                typeView.setText(getResources().getString(R.string.typeFast));
                // A value whose text is exactly "0" shows as a dash; the same rule runs through
                // tj, and caps is shown as stored.
                if (cursor.getString(2).equals("0")) {
                    vrView.setText("-");
                } else {vrView.setText(cursor.getString(2));}
                if (cursor.getString(3).equals("0")) {
                    ifaView.setText("-");
                } else {ifaView.setText(cursor.getString(3));}
                if (cursor.getString(4).equals("0")) {
                    ifsmView.setText("-");
                } else {ifsmView.setText(cursor.getString(4));}
                if (cursor.getString(5).equals("0")) {
                    vfView.setText("-");
                } else {vfView.setText(cursor.getString(5));}
                if (cursor.getString(6).equals("0")) {
                    irView.setText("-");
                } else {irView.setText(cursor.getString(6));}
                if (cursor.getString(7).equals("0")) {
                    trrView.setText("-");
                } else {trrView.setText(cursor.getString(7));}
                if (cursor.getString(8).equals("0")) {
                    cjView.setText("-");
                } else {cjView.setText(cursor.getString(8));}
                if (cursor.getString(9).equals("0")) {
                    tjView.setText("-");
                } else {tjView.setText(cursor.getString(9));}
                capsView.setText(cursor.getString(10));

                // Выбираем диоды с аналогичными параметрами в списке
                String vr = cursor.getString(2);
                // vr, ifa and ifsm range from the stored value up to ten times it, so ifa "3"
                // gives 3 to "30.0". Each value must parse as a number, or Double.valueOf throws.
                String vrMax = String.valueOf(Double.valueOf(vr) * 10.0);
                String ifa = cursor.getString(3);
                String ifaMax = String.valueOf(Double.valueOf(ifa) * 10.0);
                String ifsm = cursor.getString(4);
                String ifsmMax = String.valueOf(Double.valueOf(ifsm) * 10.0);
                String vf = cursor.getString(5);
                // vf, ir and trr range from a tenth of the value up to the value, so ir "5" gives
                // "0.5" to 5. A stored 0 narrows either kind of range to exactly 0.
                String vfMin = String.valueOf(Double.valueOf(vf) * 0.1);
                String ir = cursor.getString(6);
                String irMin = String.valueOf(Double.valueOf(ir) * 0.1);
                String trr = cursor.getString(7);
                String trrMin = String.valueOf(Double.valueOf(trr) * 0.1);
                // The first cursor is closed before the field is overwritten, so only the list
                // cursor remains for onDestroy.
                cursor.close();
                // Nothing filters by type, so candidates come from the whole fast table. SQLite's
                // REAL affinity turns the text bounds into numbers for the comparisons. With
                // non-negative values the diode itself always passes its own bounds and is listed.
                // _id is selected because SimpleCursorAdapter requires it and passes it on as the
                // clicked row's id.
                cursor = db.rawQuery("SELECT _id, name, " +
                                "CASE vr WHEN '0' THEN '-' ELSE vr END vr, " +
                                "CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                                "CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, " +
                                "CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                                "CASE ir WHEN '0' THEN '-' ELSE ir END ir, " +
                                "CASE trr WHEN '0' THEN '-' ELSE trr END trr FROM fast " +
                                "WHERE (vr>=? AND vr<=?) AND " +
                                "(ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND " +
                                "(vf>=? AND vf<=?) AND (ir>=? AND ir<=?) AND " +
                                "(trr>=? AND trr<=?) ORDER BY name",
                        new String[] {vr, vrMax, ifa, ifaMax, ifsm, ifsmMax, vfMin, vf, irMin,
                                ir, trrMin, trr});
                final TextView changedTextView = findViewById(R.id.changedTextView);
                // The heading above the list is the page title followed by the textChange string.
                title = title.concat(" " + getResources().getString(R.string.textChange));
                changedTextView.setText(title);
                // The adapter keeps reading this cursor until onDestroy closes it. With no
                // matching row, no adapter is set and the list stays empty.
                SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(this,
                        R.layout.list_row_fast, cursor, from, to, 0);
                listView.setAdapter(listAdapter);
            }
        } catch(SQLException e) {
            throw new Error("Database error");
        }
        // The listener is attached even when the row was missing. A tap reopens this activity for
        // the tapped row's _id, cast to int for the extra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                Intent intent = new Intent(FastActivity.this, FastActivity.class);
                intent.putExtra(EXTRA_FASTID, (int) id);
                startActivity(intent);
            }
        });
    }

    /**
     * Also runs whenever the activity returns to the foreground, for example after the preferences
     * screen, so changed settings apply without a manual reload.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Проверка изменения черной темы, включения отключения экрана и перезагрузка активы
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);

        // Включение отключение блокировки экрана при активности
        if (prefs.getBoolean("screenon", true)) {
            // Both branches act here, so switching the setting off clears a flag that was set
            // earlier.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // An exclusive or of the two flags: the activity restarts only when they differ. With
        // btheme false and isBlack true, it evaluates to false | true, so the activity restarts
        // without the black theme.
        if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            Intent intent = new Intent(FastActivity.this, getClass());
            // The same id goes into the new intent so the same diode is shown, and finish removes
            // the instance styled with the old theme.
            intent.putExtra(EXTRA_FASTID, ((Integer) getIntent().getExtras().get(EXTRA_FASTID)).intValue());
            finish();
            startActivity(intent);
        }
    }

    /**
     * Closes the list cursor first, then the database it was read from.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
        db.close();
    }

    /**
     * Inflates main_menu; returning true makes the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Preferences and About each start their own activity and report the item as handled; other
     * items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuPreferences:
                Intent intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                return true;
            case R.id.menuAbout:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
