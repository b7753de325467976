/*
 * Shows the full record of one row of the schdual table, picked by the _id in the launching
 * intent, and under it a list of rows of the same type whose parameters fall in ranges built from
 * that row. onCreate applies the saved theme, fills the detail views, builds the range query and
 * binds the resulting cursor to the list. onResume re-reads the preferences and relaunches the
 * activity with the same _id when the theme choice no longer matches the one applied. The db and
 * cursor fields stay open for the list adapter until onDestroy closes them. Tapping a list row
 * opens this activity again for that row.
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

/**
 * Both extras and list clicks pass the id as an int, because onCreate and onResume cast the extra
 * to Integer.
 */
public class SchDualActivity extends AppCompatActivity {

    /**
     * Intent extra key for the row _id.
     */
    public static final String EXTRA_SCHDUALID = "schDualId";

    /**
     * isBlack records the theme actually applied in onCreate, while blackTheme is re-read from
     * preferences in onResume, so comparing the two detects a theme change made elsewhere.
     */
    private Boolean blackTheme, isBlack = false;
    private SQLiteDatabase db;
    /**
     * After onCreate this holds the list query cursor, not the detail cursor, because the adapter
     * reads from it for as long as the activity lives.
     */
    private Cursor cursor;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme must run before super.onCreate and setContentView so the black theme is in
        // effect when the layout is inflated.
        if((blackTheme = prefs.getBoolean("btheme", false))) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_dual);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // Авто поворот

        // Вкл. не гасить экран
        if (prefs.getBoolean("screenon", true)) {
            // onCreate only adds the flag, and onResume later either adds or clears it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The initialization callback is empty, and the banner request is made straight away
        // without waiting for it.
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        TextView nameView = findViewById(R.id.nameView);
        TextView typeView = findViewById(R.id.typeView);
        TextView vrView = findViewById(R.id.vrView);
        TextView ifaView = findViewById(R.id.ifaView);
        TextView ifsmView = findViewById(R.id.ifsmView);
        TextView vfView = findViewById(R.id.vfView);
        TextView irView = findViewById(R.id.irView);
        TextView cjView = findViewById(R.id.cjView);
        TextView tjView = findViewById(R.id.tjView);
        TextView capsView = findViewById(R.id.capsView);

        ListView listView = findViewById(R.id.listViewSchDual);

        // Each name in from fills the view id at the same index of to, and the names must match
        // the column aliases of the list query below.
        String[] from = new String[] {"name", "vr", "ifa", "ifsm", "vf", "ir"};
        int[] to = new int[] {R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf, R.id.textViewIr};

        // Throws if the extra is absent, because getExtras() returns null then and the cast also
        // needs an Integer value.
        int diodeId = (Integer) getIntent().getExtras().get(EXTRA_SCHDUALID);

        SQLiteOpenHelper diodesDatabaseHelper = new DBDiodesHelper(this);
        try {
            db = diodesDatabaseHelper.getReadableDatabase();
            // The projection order fixes the getString indices used below: 1 name, 2 type, 3 vr, 4
            // ifa, 5 ifsm, 6 vf, 7 ir, 8 cj, 9 tj, 10 caps.
            cursor = db.query ("schdual",
                    new String[] {"_id", "name", "type", "vr", "ifa", "ifsm", "vf", "ir", "cj", "tj", "caps"},
                    "_id = ?",
                    new String[] {Integer.toString(diodeId)},
                    null, null, null);

            // If no row has this _id, the title, detail views and list adapter are left unset, but
            // the click listener is still attached.
            if (cursor.moveToFirst()) {
                String info = getResources().getString(R.string.diodeDual) + " " + cursor.getString(1);
                setTitle(info);
                nameView.setText(cursor.getString(1));
                String type = getResources().getString(R.string.typeSchDual);
                // Only the codes A, C, S and N add a suffix, and any other code leaves just the
                // base type text.
                switch (cursor.getString(2)) {
                    case "A":
                        type = type + " " + getResources().getString(R.string.typeDualA);
                        break;
                    case "C":
                        type = type + " " + getResources().getString(R.string.typeDualC);
                        break;
                    case "S":
                        type = type + " " + getResources().getString(R.string.typeDualS);
                        break;
                    case "N":
                        type = type + " " + getResources().getString(R.string.typeDualN);
                        break;
                }
                typeView.setText(type);
                // A stored value of "0" is shown as "-", and the same rule is applied to the list
                // columns by the CASE expressions in the query below.
                if (cursor.getString(3).equals("0")) {
                    vrView.setText("-");
                } else {
                    vrView.setText(cursor.getString(3));
                }
                if (cursor.getString(4).equals("0")) {
                    ifaView.setText("-");
                } else {
                    ifaView.setText(cursor.getString(4));
                }
                if (cursor.getString(5).equals("0")) {
                    ifsmView.setText("-");
                } else {
                    ifsmView.setText(cursor.getString(5));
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
                    cjView.setText("-");
                } else {
                    cjView.setText(cursor.getString(8));
                }
                if (cursor.getString(9).equals("0")) {
                    tjView.setText("-");
                } else {
                    tjView.setText(cursor.getString(9));
                }
                // caps is shown as stored, with no "0" to "-" substitution.
                capsView.setText(cursor.getString(10));

                String typeId = cursor.getString(2);  //тип диодной сборки
                // The upper bounds are ten times the shown value, for example vr "40" gives vrMax
                // "400.0". Double.valueOf throws NumberFormatException on non-numeric text, and
                // that is not caught by the SQLException handler.
                String vrMax = String.valueOf(Double.valueOf(cursor.getString(3)) * 10);  //uобр max
                String ifaMax = String.valueOf(Double.valueOf(cursor.getString(4)) * 10);
                String ifsmMax = String.valueOf(Double.valueOf(cursor.getString(5)) * 10);
                // vf and ir are bounded from below, for example vf "1" gives vfMin "0.1" and the
                // range 0.1 to 1. A zero value gives zero for both of its bounds.
                String vfMin = String.valueOf(Double.valueOf(cursor.getString(6)) * 0.1);
                String irMin = String.valueOf(Double.valueOf(cursor.getString(7)) * 0.1);

                String sqlQuery;
                // Selecting _id is needed because the cursor adapter requires a column with that
                // name. The CASE aliases keep the original column names, so the from array still
                // matches.
                sqlQuery = "SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr, " +
                        "CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                        "CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, " +
                        "CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                        "CASE ir WHEN '0' THEN '-' ELSE ir END ir " +
                        "FROM schdual WHERE (type=?) AND " +
                        "(vr>=? AND vr<=?) AND " +
                        "(ifa>=? AND ifa<=?) AND " +
                        "(ifsm>=? AND ifsm<=?) AND " +
                        "(vf>=? AND vf<=?) AND " +
                        "(ir>=? AND ir<=?) " +
                        "ORDER BY name";
                // The argument order must follow the placeholders: type, then a lower and an upper
                // bound for each of vr, ifa, ifsm, vf and ir.
                String[] selectionArgs = new String[]{typeId,
                        cursor.getString(3), vrMax,
                        cursor.getString(4), ifaMax,
                        cursor.getString(5), ifsmMax,
                        vfMin, cursor.getString(6),
                        irMin, cursor.getString(7)};
                // The detail cursor is closed only after every value the arguments need has been
                // read from it.
                cursor.close();
                cursor = db.rawQuery(sqlQuery, selectionArgs);
                TextView changedTextView = findViewById(R.id.changedTextView);
                String changedText = info + " " + getResources().getString(R.string.textChange);
                changedTextView.setText(changedText);
                // The adapter uses the field cursor directly, which is why it is left open here
                // and closed in onDestroy.
                listView.setAdapter(new SimpleCursorAdapter(this, R.layout.list_row_sch_dual, cursor, from, to, 0));

            }
        } catch (SQLException e) {
            // Any SQLException is rethrown as an Error with a fixed message, which nothing in this
            // activity catches.
            throw new Error("Database error");
        }

        // For a cursor-backed list the id argument is the row's _id, narrowed to int to match the
        // cast in onCreate.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Create an intent
                Intent intent = new Intent(SchDualActivity.this, SchDualActivity.class);
                //Pass the diode id to SchDualActivity
                intent.putExtra(SchDualActivity.EXTRA_SCHDUALID, (int) id);
                //Start SchDualActivity
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Picks up a theme change made in PreferencesActivity while this activity was paused.
        blackTheme = prefs.getBoolean("btheme", false);
        // Вкл. не гасить экран
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Clearing here makes turning the option off take effect on return, which onCreate
            // alone would not do.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // This is a true XOR of the saved preference and the applied theme. The activity finishes
        // and restarts with the same _id so that onCreate applies the new theme.
        if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            Intent intent = new Intent(this, getClass());
            intent.putExtra(SchDualActivity.EXTRA_SCHDUALID, (int)getIntent().getExtras().get(EXTRA_SCHDUALID));
            finish();
            startActivity(intent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the list cursor that the adapter was reading, then the database opened in
        // onCreate.
        cursor.close();
        db.close();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuAbout:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.menuPreferences:
                startActivity(new Intent(this, PreferencesActivity.class));
                return true;
        }
        // Items other than About and Preferences fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
