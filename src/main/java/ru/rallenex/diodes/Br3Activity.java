/*
 * Shows one row of the br3 table, chosen by the id in the launching intent, and below it a list of
 * br3 rows of the same type whose ratings fall within ranges built from that row. onCreate applies
 * the theme and fills the detail views from a single-row query. It then swaps the cursor field
 * over to the list query that feeds the adapter, and onDestroy closes that cursor and the
 * database. onResume re-reads the theme and keep-screen-on preferences, and it relaunches the
 * activity for the same id when the theme differs from the one applied at creation. Tapping a list
 * row opens this activity again for that row.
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

public class Br3Activity extends AppCompatActivity {

    /**
     * Intent key for the row id. Callers must put an int under it, because onCreate and onResume
     * read it back through an Integer cast, and a missing extra or bundle makes those reads throw.
     */
    public static final String EXTRA_BR3ID = "br3Id";

    /**
     * Opened in onCreate and kept open until onDestroy, because the list adapter reads from a
     * cursor on it for the activity's whole life.
     */
    private SQLiteDatabase db;
    /**
     * Holds the single-row cursor first and then the list cursor that the adapter uses. onDestroy
     * closes whichever one it holds last.
     */
    private Cursor cursor;
    private SharedPreferences prefs;
    /**
     * Latest value of the "btheme" preference, read again in both onCreate and onResume.
     */
    private Boolean blackTheme;
    /**
     * Records whether the black theme was applied when this instance was created. onResume
     * compares it with blackTheme to detect a change.
     */
    private Boolean isBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Установка черной темы, если включена в настройках
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        // setTheme only takes effect if it runs before super.onCreate and setContentView, so the
        // preference is read first.
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_br3);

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
            // The completion callback does nothing, so the banner request below does not wait for
            // initialization to finish.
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
        final ListView listView = findViewById(R.id.listViewBr3);
        // Columns are bound to list-row views by position: from[i] fills to[i], so both arrays must
        // keep the same length and order.
        String[] from = new String[] {"name", "vr", "ifa", "ifsm", "vf", "ir", "trr"};
        int[] to = new int[] {R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf, R.id.textViewIr, R.id.textViewTrr};

        // Получаем номер мостика из интента
        int br3Id = (Integer)getIntent().getExtras().get(EXTRA_BR3ID);

        // Получаем курсор с данными по id мостика
        SQLiteOpenHelper diodesDatabaseHelper = new DBDiodesHelper(this);
        // Any SQLException from opening or querying the database is rethrown as an Error instead
        // of being handled here.
        try {
            db = diodesDatabaseHelper.getReadableDatabase();
            // The column order fixes the indexes used below: 1 name, 2 type, 3 vr, 4 ifa, 5 ifsm,
            // 6 vf, 7 ir, 8 trr, 9 cj, 10 tj, 11 caps. The id is bound as text.
            cursor = db.query("br3", new String[] {"_id", "name", "type", "vr", "ifa", "ifsm", "vf", "ir", "trr", "cj", "tj", "caps"},
                    "_id = ?", new String[] {Integer.toString(br3Id)}, null, null, null);
            // Передаем данные на страницу
            if (cursor.moveToFirst()) {
                // Передаем данные по выборанному мостику
                String title = getResources().getString(R.string.diodeBridge) + " " + cursor.getString(1);
                setTitle(title);
                nameView.setText(cursor.getString(1));
                String typeString;
                // A switch on a null string throws, so the row must have a type. Only "sil",
                // "fast" and "sch" add a suffix; any other value shows just the base bridge type
                // text.
                switch (cursor.getString(2)) {
                    case "sil":
                        typeString = getResources().getString(R.string.typeBr3) + " " + getResources().getString(R.string.typeBrSil);
                        break;
                    case "fast":
                        typeString = getResources().getString(R.string.typeBr3) + " " + getResources().getString(R.string.typeBrFast);
                        break;
                    case "sch":
                        typeString = getResources().getString(R.string.typeBr3) + " " + getResources().getString(R.string.typeBrSch);
                        break;
                    default:
                        typeString = getResources().getString(R.string.typeBr3);
                        break;
                }
                typeView.setText(typeString);
                // A value whose text is exactly "0" is shown as a dash. The same rule covers each
                // rating through tj, while caps is shown as stored.
                if (cursor.getString(3).equals("0")) {
                    vrView.setText("-");
                } else {vrView.setText(cursor.getString(3));}
                if (cursor.getString(4).equals("0")) {
                    ifaView.setText("-");
                } else {ifaView.setText(cursor.getString(4));}
                if (cursor.getString(5).equals("0")) {
                    ifsmView.setText("-");
                } else {ifsmView.setText(cursor.getString(5));}
                if (cursor.getString(6).equals("0")) {
                    vfView.setText("-");
                } else {vfView.setText(cursor.getString(6));}
                if (cursor.getString(7).equals("0")) {
                    irView.setText("-");
                } else {irView.setText(cursor.getString(7));}
                if (cursor.getString(8).equals("0")) {
                    trrView.setText("-");
                } else {trrView.setText(cursor.getString(8));}
                if (cursor.getString(9).equals("0")) {
                    cjView.setText("-");
                } else {cjView.setText(cursor.getString(9));}
                if (cursor.getString(10).equals("0")) {
                    tjView.setText("-");
                } else {tjView.setText(cursor.getString(10));}
                capsView.setText(cursor.getString(11));

                // Выбираем мостики с аналогичными параметрами в списке
                String type = cursor.getString(2);
                String vr = cursor.getString(3);
                // vr, ifa and ifsm get the stored value as the lower bound and ten times it as the
                // upper, so vr "600" gives 600 to "6000.0". Each of the six values must parse as a
                // number, or Double.valueOf throws.
                String vrMax = String.valueOf(Double.valueOf(vr) * 10.0);
                String ifa = cursor.getString(4);
                String ifaMax = String.valueOf(Double.valueOf(ifa) * 10.0);
                String ifsm = cursor.getString(5);
                String ifsmMax = String.valueOf(Double.valueOf(ifsm) * 10.0);
                String vf = cursor.getString(6);
                // vf, ir and trr get the opposite range, from a tenth of the value up to the value
                // itself, so vf "2" gives "0.2" to 2. A stored 0 collapses either kind of range to
                // exactly 0.
                String vfMin = String.valueOf(Double.valueOf(vf) * 0.1);
                String ir = cursor.getString(7);
                String irMin = String.valueOf(Double.valueOf(ir) * 0.1);
                String trr = cursor.getString(8);
                String trrMin = String.valueOf(Double.valueOf(trr) * 0.1);
                // The single-row cursor is closed before the field is reused, which leaves only
                // the list cursor for onDestroy to close.
                cursor.close();
                // The bounds are bound as text, but SQLite applies the columns' REAL affinity to
                // them, so the range tests compare numbers. With non-negative values every range
                // includes the row's own value, so the shown bridge also appears in its own list.
                // _id is selected because SimpleCursorAdapter needs that column and passes it to
                // the click listener as the row id.
                cursor = db.rawQuery("SELECT _id, name, " +
                                "CASE vr WHEN '0' THEN '-' ELSE vr END vr, " +
                                "CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                                "CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, " +
                                "CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                                "CASE ir WHEN '0' THEN '-' ELSE ir END ir, " +
                                "CASE trr WHEN '0' THEN '-' ELSE trr END trr FROM br3 " +
                                "WHERE (type=?) AND (vr>=? AND vr<=?) AND " +
                                "(ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND " +
                                "(vf>=? AND vf<=?) AND (ir>=? AND ir<=?) AND " +
                                "(trr>=? AND trr<=?) ORDER BY name",
                        new String[] {type, vr, vrMax, ifa, ifaMax, ifsm, ifsmMax, vfMin, vf, irMin,
                                ir, trrMin, trr});
                final TextView changedTextView = findViewById(R.id.changedTextView);
                // The heading above the list is the page title followed by the textChange string.
                title = title.concat(" " + getResources().getString(R.string.textChange));
                changedTextView.setText(title);
                // The adapter keeps using the cursor, which stays open until onDestroy. If no row
                // was found, the list never gets an adapter and stays empty.
                SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(this,
                        R.layout.list_row_br3, cursor, from, to, 0);
                listView.setAdapter(listAdapter);
            }
        } catch(SQLException e) {
            throw new Error("Database error");
        }
        // The listener is attached even when no row was found. A tap starts this activity again
        // with the tapped row's _id, narrowed to int for the extra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                Intent intent = new Intent(Br3Activity.this, Br3Activity.class);
                intent.putExtra(EXTRA_BR3ID, (int) id);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs after onCreate and again on every return, for example from PreferencesActivity, so
     * changed preferences take effect here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Проверка изменения черной темы, включения отключения экрана и перезагрузка активы
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);

        // Включение отключение блокировки экрана при активности
        if (prefs.getBoolean("screenon", true)) {
            // Both branches act here, so turning the setting off clears a flag that an earlier
            // pass added.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // This test is an exclusive or, so a restart happens only when the preference and the
        // applied theme differ. Right after onCreate they match, so the first onResume never
        // restarts. With btheme now true and isBlack false, it gives true | false, which triggers
        // a restart.
        if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            Intent intent = new Intent(Br3Activity.this, getClass());
            // The new instance gets the same id so it shows the same row, and finish removes the
            // instance drawn in the old theme.
            intent.putExtra(EXTRA_BR3ID, ((Integer)getIntent().getExtras().get(EXTRA_BR3ID)).intValue());
            finish();
            startActivity(intent);
        }
    }

    /**
     * Closes the cursor the list adapter used, then the database it came from.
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
     * Preferences and About each open their own activity and report the item as handled; any other
     * item goes to the superclass.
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
