/*
 * Detail screen for one diode from the "pin" table, chosen by the integer row id passed in
 * EXTRA_PINID. onCreate reads that row and shows each parameter, with "0" shown as "-". It then
 * reuses the cursor field for a second query that finds analogues whose values fall in ranges
 * derived from this diode, and binds it to a list; tapping a row opens another PinActivity for
 * that row's id. The database and the list cursor stay open while the activity lives and are
 * closed in onDestroy. onResume applies the screen-on preference and recreates the activity with
 * the same id if the theme preference changed.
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

public class PinActivity extends AppCompatActivity {

    /**
     * Intent extra key; callers must put an int row id of the "pin" table under it, since onCreate
     * and onResume read and unbox it without a check.
     */
    public static final String EXTRA_PINID = "pinId";
    private SharedPreferences prefs;
    private Boolean blackTheme;
    /**
     * Theme applied at creation, compared in onResume to detect a changed preference.
     */
    private Boolean isBlack = false;

    /**
     * Kept as fields because the list adapter reads from the cursor after onCreate returns; both
     * are closed only in onDestroy.
     */
    private SQLiteDatabase db;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Настройки
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Переключение темы, до super.onCreate(savedInstanceState)
        blackTheme = prefs.getBoolean("btheme", false);
        // Set before super.onCreate so the layout inflates with the chosen theme.
        if (blackTheme) {setTheme(R.style.AppThemeBlack); isBlack = true;}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Не гасить экран, если включено в настройках
        if(prefs.getBoolean("screenon",true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Реклама
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        TextView nameView = findViewById(R.id.nameView);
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

        // ListView list
        ListView pinList = findViewById(R.id.listViewPin);

        // SimpleCursorAdapter
        String[] from = new String[] {"name", "vr", "ifa", "vf", "ir", "tl", "rf"};
        // Pairs by position with from: name goes to textViewName, vr to textViewVr, and so on.
        int[] to = new int[] {R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewVf,
                R.id.textViewIr, R.id.textViewTl, R.id.textViewRf};

        // Словили Extra
        int pinId = (Integer)getIntent().getExtras().get(EXTRA_PINID);

        // Основной модуль
        try{
            // pinId is unboxed from the intent extra just above, so a missing extra fails before
            // the database is opened.
            SQLiteOpenHelper diodesDatabaseHelper = new DBDiodesHelper(this);
            db = diodesDatabaseHelper.getReadableDatabase();
            // Cursor column indexes follow this array: 1 name, 2 cat, 3 vr through 11 tj, 12 caps.
            cursor = db.query ("pin",
                    new String[] {"_id", "name", "cat", "vr", "ifa", "vf", "ir", "tl", "cj", "rf", "ls", "tj", "caps"},
                    "_id = ?",
                    new String[] {Integer.toString(pinId)},
                    null, null, null);
            // If no row has this id, the title, fields and list stay as the layout defines them.
            if (cursor.moveToFirst()){

                // Заголовок
                String title = getResources().getString(R.string.diode)+" "+cursor.getString(1);
                setTitle(title);
                nameView.setText(cursor.getString(1));

                // Тип диода
                String tstring = cursor.getString(2);
                // A category other than "PIN" or "RFSW" leaves typeView unchanged.
                switch(tstring) {
                    case "PIN": typeView.setText(getResources().getString(R.string.typePin)); break;
                    case "RFSW": typeView.setText(getResources().getString(R.string.typeRfsw)); break;
                }

                // Вывод значений диода 3-12
                if(cursor.getString(3).equals("0")) vrView.setText("-");
                else vrView.setText(cursor.getString(3));

                // As with vr, the database stores "0" for a parameter without a value, and it is
                // shown as "-".
                if(cursor.getString(4).equals("0")) ifaView.setText("-");
                else ifaView.setText(cursor.getString(4));

                if(cursor.getString(5).equals("0")) vfView.setText("-");
                else vfView.setText(cursor.getString(5));

                if(cursor.getString(6).equals("0")) irView.setText("-");
                else irView.setText(cursor.getString(6));

                if(cursor.getString(7).equals("0")) tlView.setText("-");
                else tlView.setText(cursor.getString(7));

                if(cursor.getString(8).equals("0")) cjView.setText("-");
                else cjView.setText(cursor.getString(8));

                if(cursor.getString(9).equals("0")) rfView.setText("-");
                else rfView.setText(cursor.getString(9));

                if(cursor.getString(10).equals("0")) lsView.setText("-");
                else lsView.setText(cursor.getString(10));

                if(cursor.getString(11).equals("0")) tjView.setText("-");
                else tjView.setText(cursor.getString(11));

                // caps is shown as stored, with no "0" replacement.
                capsView.setText(cursor.getString(12));

                // Вывод аналогичных 3-9
                String vr = cursor.getString(3);
                // For vr and ifa the analogue range runs from the diode's own value up to ten
                // times it. Example: vr "100" becomes 100.0*10, passed as "1000.0", so matches
                // need vr from 100 to 1000.0.
                String vrMax = String.valueOf(Double.valueOf(vr)*10);

                String ifa = cursor.getString(4);
                String ifaMax = String.valueOf(Double.valueOf(ifa)*10);

                String vf = cursor.getString(5);
                // For vf, ir and tl the range runs from a tenth of the value up to the value.
                // Example: vf "2" gives "0.2" as the lower bound.
                String vfMin = String.valueOf(Double.valueOf(vf)*0.1);

                String ir = cursor.getString(6);
                String irMin = String.valueOf(Double.valueOf(ir)*0.1);

                String tl = cursor.getString(7);
                String tlMin = String.valueOf(Double.valueOf(tl)*0.1);

                String cj = cursor.getString(8);
                // cj and rf use a fifth as the lower bound. Example: cj "10" gives "2.0", so
                // matches need cj from 2.0 to 10.
                String cjMin = String.valueOf(Double.valueOf(cj)*0.2);

                String rf = cursor.getString(9);
                String rfMin = String.valueOf(Double.valueOf(rf)*0.2);

                // The detail cursor is closed before the field is reassigned, because only the
                // last cursor is closed in onDestroy.
                cursor.close();
                // Строим запрос 1
                cursor = db.rawQuery("SELECT _id, name, " +
                        "CASE vr WHEN '0' THEN '-' ELSE vr END vr, " +
                        "CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                        "CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                        "CASE ir WHEN '0' THEN '-' ELSE ir END ir, " +
                        "CASE tl WHEN '0' THEN '-' ELSE tl END tl, " +
                        "CASE rf WHEN '0' THEN '-' ELSE rf END rf " +
                        "FROM pin " +
                        "WHERE (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (vf>=? AND vf<=?) " +
                              "AND (ir>=? AND ir<=?) AND (tl>=? AND tl<=?) AND (cj>=? AND cj<=?) " +
                              "AND (rf>=? AND rf<=?) " +
                        "ORDER BY name", new String[]{vr, vrMax, ifa, ifaMax, vfMin, vf, irMin,
                        ir, tlMin, tl, cjMin, cj, rfMin, rf});

                // Heading above the analogue list: the diode title plus the textChange string.
                TextView changedTextTitle = findViewById(R.id.changedTextView);
                changedTextTitle.setText(title + " " + getResources().getString(R.string.textChange));

                // Адаптер для списка аналогичных
                SimpleCursorAdapter listAdapter;
                // SimpleCursorAdapter needs the "_id" column. The CASE expressions keep their
                // column names through aliases, so the names in from still match, and "0" values
                // show as "-" as in the detail fields.
                listAdapter = new SimpleCursorAdapter(this, R.layout.list_row_pin, cursor, from, to, 0);
                pinList.setAdapter(listAdapter);
            }
        } catch (SQLException e) {
            throw new Error("Database error");
        }

        // По нажатию на список
        pinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long rectId) {
                // rectId is the clicked row's _id from the adapter, so each tap stacks a new
                // detail screen for that diode.
                Intent intent = new Intent(PinActivity.this, PinActivity.class);
                intent.putExtra(PinActivity.EXTRA_PINID, (int) rectId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);

        if(prefs.getBoolean("screenon",true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Показываем активити с новой темой, если изменилось
        if(blackTheme&!isBlack|!blackTheme&isBlack) {
            Intent intent = new Intent(this, getClass());
            // Carries the same diode id into the recreated activity so it shows the same record
            // under the new theme.
            intent.putExtra(PinActivity.EXTRA_PINID, (int)getIntent().getExtras().get(EXTRA_PINID));
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the analogue-list cursor and the database opened in onCreate.
        cursor.close();
        db.close();
    }

    // Заполнение меню
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    // Вызов активности по выбору пунктов меню
    public boolean onOptionsItemSelected(MenuItem item){
        // Same menu handling as on the main screen: About and Preferences open their activities,
        // everything else goes to the default handler.
        switch (item.getItemId()){
            case R.id.menuAbout:
                Intent intent1 = new Intent(this, AboutActivity.class);
                startActivity(intent1);
                return true;

            case R.id.menuPreferences:
                Intent intent2 = new Intent(this, PreferencesActivity.class);
                startActivity(intent2);
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }
}
