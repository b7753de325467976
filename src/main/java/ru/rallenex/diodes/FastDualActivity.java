/*
 * Shows one dual fast diode from the "fastdual" table, chosen by an int id passed in the launching
 * Intent, and lists other diodes of the same type whose parameters fall in ranges derived from it.
 * onCreate applies the dark theme from preferences before inflating the layout, reads the diode
 * with a single-row query, then runs a range query whose cursor backs the list adapter. Tapping a
 * row starts a new instance of this same activity with that row's _id. onResume re-reads the
 * preferences and restarts the activity if the theme no longer matches. The db and cursor fields
 * are opened in onCreate and closed in onDestroy.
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

public class FastDualActivity extends AppCompatActivity {

    /**
     * Intent extra key for the diode id; onCreate and onResume cast its value to Integer, so
     * callers must put an int under it.
     */
    public static final String EXTRA_FASTDUALID = "fastDualId";
    private SQLiteDatabase db;
    private Cursor cursor;
    private SharedPreferences prefs;
    /**
     * Records which theme onCreate actually applied, so onResume can compare it with the current
     * preference.
     */
    private Boolean isBlack = false;
    private Boolean blackTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme has to run before super.onCreate and setContentView, or the inflated views
        // would not take the dark style.
        if (prefs.getBoolean("btheme", false)){
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_dual);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        blackTheme = prefs.getBoolean("btheme", false);
        // The screen-on preference defaults to true, so with nothing stored the screen is kept on.
        if (prefs.getBoolean("screenon", true)){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}

        // The completion listener is empty, so the ad request below is built and loaded without
        // waiting for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Get major elements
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

        final ListView listViewFastDual = findViewById(R.id.listViewFastDual);

        // Pairs with the next array by position, so "name" fills textViewName, "vr" fills
        // textViewVr and so on; every name here must be a column in the second query's cursor.
        String[] from = new String[] {"name","vr","ifa","ifsm","vf","ir","trr"};
        int[] to = new int[] { R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf, R.id.textViewIr, R.id.textViewTrr };

        //draw activity according to the selected diode
        int fastDualId = (Integer)getIntent().getExtras().get(EXTRA_FASTDUALID);

        //Read the diode from the database
        DBDiodesHelper dbDiodesHelper = new DBDiodesHelper(this);
        try {
            db = dbDiodesHelper.getReadableDatabase();
            // Projection order fixes the column indices used below: 1 name, 2 type, 3 vr, 4 ifa, 5
            // ifsm, 6 vf, 7 ir, 8 trr, 9 cj, 10 tj, 11 caps.
            cursor = db.query("fastdual",
                    new String[]{"_id", "name", "type", "vr", "ifa", "ifsm", "vf", "ir", "trr", "cj", "tj", "caps"},
                    "_id = ?",
                    new String[]{Integer.toString(fastDualId)},
                    null, null, null);
            // If no row has this id, the views keep their layout text and the list gets no
            // adapter.
            if (cursor.moveToFirst()) {
                //Title
                String title = getResources().getString(R.string.diodeDual) + " " + cursor.getString(1);
                setTitle(title);
                //Name
                nameView.setText(cursor.getString(1));
                //Type with description
                String typeText = getResources().getString(R.string.typeFastDual);
                // A type code other than A, C, S or N leaves only the base fast-dual text.
                switch (cursor.getString(2)) {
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
                //Properties
                //this condition checks if parameter is 0 and shows "-" instead
                if (cursor.getString(3).equals("0")) {vrView.setText("-");}else{vrView.setText(cursor.getString(3));};
                if (cursor.getString(4).equals("0")) {ifaView.setText("-");}else{ifaView.setText(cursor.getString(4));}
                if (cursor.getString(5).equals("0")) {ifsmView.setText("-");}else{ifsmView.setText(cursor.getString(5));}
                if (cursor.getString(6).equals("0")) {vfView.setText("-");}else{vfView.setText(cursor.getString(6));}
                if (cursor.getString(7).equals("0")) {irView.setText("-");}else{irView.setText(cursor.getString(7));}
                if (cursor.getString(8).equals("0")) {trrView.setText("-");}else{trrView.setText(cursor.getString(8));}
                if (cursor.getString(9).equals("0")) {cjView.setText("-");}else{cjView.setText(cursor.getString(9));}
                if (cursor.getString(10).equals("0")) {tjView.setText("-");}else{tjView.setText(cursor.getString(10));}
                // Unlike the fields above, caps is shown as stored, with no "0" to "-"
                // substitution.
                capsView.setText(cursor.getString(11));
                //Replacement diodes: same type, parameters within the given ranges
                String type = cursor.getString(2);
                String vr = cursor.getString(3);
                // vr, ifa and ifsm accept candidates from the diode's own value up to ten times
                // it, while vf, ir and trr accept from one tenth up to the own value; e.g. vr
                // "200" gives vrMax "2000.0" and vf "1.25" gives vfMin "0.125".
                String vrMax = String.valueOf(Double.valueOf(vr)*10);
                String ifa = cursor.getString(4);
                String ifaMax = String.valueOf(Double.valueOf(ifa)*10);
                String ifsm = cursor.getString(5);
                String ifsmMax = String.valueOf(Double.valueOf(ifsm)*10);
                String vf = cursor.getString(6);
                String vfMin = String.valueOf(Double.valueOf(vf)*0.1);
                String ir = cursor.getString(7);
                String irMin = String.valueOf(Double.valueOf(ir)*0.1);
                String trr = cursor.getString(8);
                String trrMin = String.valueOf(Double.valueOf(trr)*0.1);
                // The single-row cursor is closed before the field is reassigned; the new cursor
                // stays open as the adapter's data until onDestroy.
                cursor.close();
                // _id is selected because SimpleCursorAdapter needs that column, and each CASE
                // keeps its column's name so the from array still matches. The thirteen arguments
                // bind in order: type, then a low and high bound for each of the six parameters.
                cursor = db.rawQuery("SELECT _id, name, " +
                        "CASE vr WHEN '0' THEN '-' ELSE vr END vr, " +
                        "CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                        "CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, " +
                        "CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                        "CASE ir WHEN '0' THEN '-' ELSE ir END ir, " +
                        "CASE trr WHEN '0' THEN '-' ELSE trr END trr " +
                        "FROM fastdual " +
                        "WHERE (type=?) " +
                        "AND (vr>=? AND vr<=?) " +
                        "AND (ifa>=? AND ifa<=?) " +
                        "AND (ifsm>=? AND ifsm<=?) " +
                        "AND (vf>=? AND vf<=?) " +
                        "AND (ir>=? AND ir<=?) " +
                        "AND (trr>=? AND trr<=?) " +
                        "ORDER BY name",new String[]{type, vr, vrMax, ifa, ifaMax, ifsm, ifsmMax, vfMin, vf, irMin, ir, trrMin, trr});
                TextView changedTextView = findViewById(R.id.changedTextView);
                changedTextView.setText(title + " " + getResources().getString(R.string.textChange));
                // The adapter reads directly from the range cursor held in the field, so that
                // cursor must not be closed while the list is shown.
                SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(this, R.layout.list_row_fast_dual, cursor, from, to, 0);
                listViewFastDual.setAdapter(listAdapter);
            }
        } catch(SQLException e){
            // Any SQLException is turned into an Error, ending the app rather than showing a
            // partial screen.
            throw new Error("Database error");
        }

        listViewFastDual.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the clicked row's _id from the range query, cast to int so the new
                // instance can read it as EXTRA_FASTDUALID.
                Intent listIntent = new Intent(FastDualActivity.this, FastDualActivity.class);
                listIntent.putExtra(FastDualActivity.EXTRA_FASTDUALID, (int)id);
                FastDualActivity.this.startActivity(listIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // onResume also runs right after onCreate, where blackTheme equals isBlack, so no restart
        // happens on first display.
        blackTheme = prefs.getBoolean("btheme", false);
        if (prefs.getBoolean("screenon", true)){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
        else this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Проверка и пересоздание активити с новой темой
        if (blackTheme&!isBlack|!blackTheme&isBlack) {
            Intent restartIntent = new Intent(this, getClass());
            // Carries the same id forward so the recreated activity shows the same diode in the
            // new theme.
            int fastDualId = (Integer)getIntent().getExtras().get(EXTRA_FASTDUALID);
            restartIntent.putExtra(EXTRA_FASTDUALID, fastDualId);
            // finish comes before startActivity so the old instance is removed and only the
            // restarted one stays on the back stack.
            finish();
            startActivity(restartIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes whichever cursor the field holds last: the range cursor, or the single-row one if
        // no diode matched.
        cursor.close();
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the About and Preferences items are handled here; any other id is passed to the
        // superclass.
        switch (id){
            case R.id.menuAbout:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return true;
            case R.id.menuPreferences:
                Intent preferencesIntent = new Intent(this, PreferencesActivity.class);
                startActivity(preferencesIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
