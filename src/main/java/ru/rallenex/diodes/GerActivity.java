/*
 * Shows one row of the ger table, chosen by the _id in the EXTRA_GERID extra, and then lists the
 * ger rows whose vr, ifm, vf and ir fall in ranges worked out from that row. Tapping a listed row
 * opens another GerActivity for it. onCreate runs both queries on one database handle and replaces
 * the first cursor with the second, and onDestroy closes both. Theme and keep-screen-on follow the
 * default preferences, and onResume restarts the activity, passing the same id, when the theme
 * setting changes.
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

public class GerActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value has to be an int _id, since onCreate and onResume cast it to
     * Integer.
     */
    public static final String EXTRA_GERID = "gerId";

    private SQLiteDatabase db;

    private Cursor cursor;

    private SharedPreferences prefs;

    private Boolean blackTheme;

    /**
     * True when onCreate applied the black theme; onResume compares it with the current
     * preference.
     */
    private Boolean isBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        if (blackTheme) {
            // Set before super.onCreate so that the inflated views use this theme.
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ger);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        MobileAds.initialize(this, initializationStatus -> {});
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        TextView nameView = findViewById(R.id.nameView);
        TextView typeView = findViewById(R.id.typeView);
        TextView vrView = findViewById(R.id.vrView);
        TextView ifmView = findViewById(R.id.ifmView);
        TextView vfView = findViewById(R.id.vfView);
        TextView irView = findViewById(R.id.irView);
        TextView trrView = findViewById(R.id.trrView);
        TextView tjView = findViewById(R.id.tjView);
        TextView capsView = findViewById(R.id.capsView);
        ListView listViewGer = findViewById(R.id.listViewGer);
        String colName = "name";
        String colVr = "vr";
        String colIfm = "ifm";
        String colVf = "vf";
        String colIr = "ir";
        String colTrr = "trr";
        // List columns mapped by position onto the row views of list_row_ger; tj and caps appear
        // only in the detail views.
        String[] proj = new String[] {colName, colVr, colIfm, colVf, colIr, colTrr};
        int[] to = new int[] {R.id.textViewName, R.id.textViewVr, R.id.textViewIfm, R.id.textViewVf, R.id.textViewIr, R.id.textViewTrr};

        // Needs the extra to be present: a missing key gives null, and unboxing null to int throws
        // NullPointerException.
        int gerId = (Integer) getIntent().getExtras().get(EXTRA_GERID);
        SQLiteOpenHelper diodesDatabaseHelper = new DBDiodesHelper(this);
        try {
            db = diodesDatabaseHelper.getReadableDatabase();
            // Selects the single row with that _id; the indexes 1 to 8 used below follow this
            // column order.
            cursor = db.query("ger",
                    new String[]{"_id", colName, colVr, colIfm, colVf, colIr, colTrr, "tj", "caps"},
                    "_id = ?",
                    new String[]{Integer.toString(gerId)},
                    null, null, null);

            // When no row matches, the detail views stay unset and the list gets no adapter, so
            // the list query below never runs.
            if (cursor.moveToFirst()) {
                String diodeName = cursor.getString(1);
                String diode = getResources().getString(R.string.diode);
                String nameText = diode + " " + diodeName;
                String typeText = getResources().getString(R.string.typeGer);
                String changedDiode = getResources().getString(R.string.textChange);
                setTitle(nameText);
                nameView.setText(cursor.getString(1));
                typeView.setText(typeText);
                // Each value shows "-" when it is stored as "0", which matches the CASE in the
                // list query; caps is shown as stored.
                String vr = "-";
                if (!cursor.getString(2).equals("0")){
                    vr = cursor.getString(2);
                }
                vrView.setText(vr);
                String ifm = "-";
                if (!cursor.getString(3).equals("0")){
                    ifm = cursor.getString(3);
                }
                ifmView.setText(ifm);
                String vf = "-";
                if (!cursor.getString(4).equals("0")){
                    vf = cursor.getString(4);
                }
                vfView.setText(vf);
                String ir = "-";
                if (!cursor.getString(5).equals("0")){
                    ir = cursor.getString(5);
                }
                irView.setText(ir);
                String trr = "-";
                if (!cursor.getString(6).equals("0")){
                    trr = cursor.getString(6);
                }
                trrView.setText(trr);
                String tj = "-";
                if (!cursor.getString(7).equals("0")){
                    tj = cursor.getString(7);
                }
                tjView.setText(tj);
                capsView.setText(cursor.getString(8));

                // The search window takes vr and ifm from the stored value up to ten times it, and
                // vf and ir from a tenth of it up to the value. For a vr of "100" that gives "100"
                // and "1000.0". Each of these four values has to parse as a number, because
                // Double.valueOf throws otherwise.
                String vrColChecked = cursor.getString(2);
                String vrColCheckedMax = String.valueOf(Double.valueOf(vrColChecked) * 10.0);
                String ifmColChecked = cursor.getString(3);
                String ifmColCheckedMax = String.valueOf(Double.valueOf(ifmColChecked) * 10.0);
                String vfColChecked = cursor.getString(4);
                String vfColCheckedMin = String.valueOf(Double.valueOf(vfColChecked) * 0.1);
                String irColChecked = cursor.getString(5);
                String irColCheckedMin = String.valueOf(Double.valueOf(irColChecked) * 0.1);

                // Listed pairwise as lower and then upper bound, in the same order as the
                // placeholders in the WHERE clause.
                String[] conditionals = {vrColChecked, vrColCheckedMax,
                        ifmColChecked, ifmColCheckedMax,
                        vfColCheckedMin, vfColChecked,
                        irColCheckedMin, irColChecked};

                // Same CASE display and _id rules as the find screen; the bounds are inclusive and
                // the rows are sorted by name.
                String SQL_querry = "SELECT _id, " + colName +
                        ", CASE " + colVr + " WHEN '0' THEN '-' ELSE " + colVr + " END " + colVr +
                        ", CASE " + colIfm + " WHEN '0' THEN '-' ELSE " + colIfm + " END " + colIfm +
                        ", CASE " + colVf + " WHEN '0' THEN '-' ELSE " + colVf + " END " + colVf +
                        ", CASE " + colIr + " WHEN '0' THEN '-' ELSE " + colIr + " END " + colIr +
                        ", CASE " + colTrr + " WHEN '0' THEN '-' ELSE " + colTrr + " END " + colTrr +
                        " FROM ger WHERE (" +
                        colVr + ">=? AND " + colVr + "<=?) AND (" +
                        colIfm + ">=? AND " + colIfm + "<=?) AND (" +
                        colVf + ">=? AND " + colVf + "<=?) AND (" +
                        colIr + ">=? AND " + colIr + "<=?) ORDER BY " + colName;
                // The detail cursor is closed before the field is reused, so only the list cursor
                // is left for onDestroy to close.
                cursor.close();
                cursor = db.rawQuery(SQL_querry, conditionals);

                TextView changedTextView = findViewById(R.id.changedTextView);
                String textView = nameText + " " + changedDiode;
                changedTextView.setText(textView);

                SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(this,
                        R.layout.list_row_ger, cursor, proj, to, 0);
                listViewGer.setAdapter(simpleCursorAdapter);
            }
        } catch (SQLException e){
            // An SQLException is rethrown as an unchecked Error, which nothing here catches.
            throw new Error("Database error");
        }

        // Tapping a row starts a new GerActivity for that row's _id on top of this one, so the
        // back button returns here.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                Intent gerIntent = new Intent(GerActivity.this, GerActivity.class);
                gerIntent.putExtra(GerActivity.EXTRA_GERID, (int) id);
                startActivity(gerIntent);
            }
        };
        listViewGer.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // True exactly when the btheme preference differs from the theme applied in onCreate,
        // because & binds tighter than |.
        if (blackTheme & !isBlack | !blackTheme & isBlack) {
            Intent refresh = new Intent(this, this.getClass());
            // Copies the current id so that the restarted activity shows the same row.
            refresh.putExtra(GerActivity.EXTRA_GERID, (int) getIntent().getExtras().get(EXTRA_GERID));
            finish();
            startActivity(refresh);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the list cursor, or the detail cursor when no row matched, and then the database.
        cursor.close();
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
