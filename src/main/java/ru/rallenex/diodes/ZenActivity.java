/*
 * Shows the full record of one row of the zen table, picked by the _id in the launching intent,
 * and under it a list of zen rows whose parameters fall in ranges built from that row. onCreate
 * applies the saved theme, fills the detail views, builds the range query and binds the resulting
 * cursor to the list. onResume re-reads the preferences and relaunches the activity with the same
 * _id when the theme choice differs from the applied one. The db and cursor fields stay open for
 * the adapter until onDestroy. Tapping a list row reopens this activity for that row.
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
public class ZenActivity extends AppCompatActivity {

    /**
     * Intent extra key for the row _id.
     */
    public static final String EXTRA_ZENID = "zenId";

    /**
     * isBlack is the theme applied in onCreate and blackTheme the current preference, and onResume
     * compares the two.
     */
    private Boolean blackTheme, isBlack = false;
    private SQLiteDatabase db;
    /**
     * Ends up holding the list query cursor, which the adapter reads until onDestroy closes it.
     */
    private Cursor cursor;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme has to be set before super.onCreate so that it applies when the layout is
        // inflated.
        if((blackTheme = prefs.getBoolean("btheme", false))) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // Авто поворот

        // Вкл. не гасить экран
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The banner is requested at once, and the empty callback ignores the initialization
        // result.
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        TextView nameView = findViewById(R.id.nameView);
        TextView typeView = findViewById(R.id.typeView);
        TextView pdView = findViewById(R.id.pdView);
        TextView vzView = findViewById(R.id.vzView);
        TextView iztView = findViewById(R.id.iztView);
        TextView zztView = findViewById(R.id.zztView);
        TextView irView = findViewById(R.id.irView);
        TextView vrView = findViewById(R.id.vrView);
        TextView izmView = findViewById(R.id.izmView);
        TextView tjView = findViewById(R.id.tjView);
        TextView capsView = findViewById(R.id.capsView);

        ListView listView = findViewById(R.id.listViewZen);

        // The names are matched by index to the view ids in to. ir and vr take part in the filter
        // but are not shown in the list.
        String[] from = new String[] {"name", "pd", "vz", "izt", "zzt", "izm"};
        int[] to = new int[] {R.id.textViewName, R.id.textViewPd, R.id.textViewVz, R.id.textViewIzt, R.id.textViewZzt, R.id.textViewIzm};

        // Requires an int extra under EXTRA_ZENID, otherwise getExtras() or the cast fails.
        int diodeId = (Integer) getIntent().getExtras().get(EXTRA_ZENID);

        SQLiteOpenHelper diodesDatabaseHelper = new DBDiodesHelper(this);
        try {
            db = diodesDatabaseHelper.getReadableDatabase();
            // The projection order gives the indices used below: 1 name, 2 pd, 3 vz, 4 izt, 5 zzt,
            // 6 ir, 7 vr, 8 izm, 9 tj, 10 caps.
            cursor = db.query ("zen",
                    new String[] {"_id", "name", "pd", "vz", "izt", "zzt", "ir", "vr", "izm", "tj", "caps"},
                    "_id = ?",
                    new String[] {Integer.toString(diodeId)},
                    null, null, null);

            // When the _id matches no row, only the click listener is set up and the list stays
            // without an adapter.
            if (cursor.moveToFirst()) {
                String info = getResources().getString(R.string.diodeZener) + " " + cursor.getString(1);
                setTitle(info);
                nameView.setText(cursor.getString(1));
                // The type line is fixed here, because this table's query has no type column.
                typeView.setText(getResources().getString(R.string.typeZen));
                // "0" is displayed as "-", matching the CASE substitution in the list query.
                if (cursor.getString(2).equals("0")) {
                    pdView.setText("-");
                } else {
                    pdView.setText(cursor.getString(2));
                }
                if (cursor.getString(3).equals("0")) {
                    vzView.setText("-");
                } else {
                    vzView.setText(cursor.getString(3));
                }
                if (cursor.getString(4).equals("0")) {
                    iztView.setText("-");
                } else {
                    iztView.setText(cursor.getString(4));
                }
                if (cursor.getString(5).equals("0")) {
                    zztView.setText("-");
                } else {
                    zztView.setText(cursor.getString(5));
                }
                if (cursor.getString(6).equals("0")) {
                    irView.setText("-");
                } else {
                    irView.setText(cursor.getString(6));
                }
                if (cursor.getString(7).equals("0")) {
                    vrView.setText("-");
                } else {
                    vrView.setText(cursor.getString(7));
                }
                if (cursor.getString(8).equals("0")) {
                    izmView.setText("-");
                } else {
                    izmView.setText(cursor.getString(8));
                }
                if (cursor.getString(9).equals("0")) {
                    tjView.setText("-");
                } else {
                    tjView.setText(cursor.getString(9));
                }
                capsView.setText(cursor.getString(10));

                // pd, izt, zzt and izm get upper bounds of twice the shown value, for example pd
                // "0.5" gives "1.0". Non-numeric text makes Double.valueOf throw an exception that
                // the SQLException handler does not catch.
                String pdMax = String.valueOf(Double.valueOf(cursor.getString(2)) * 2);
                // vz is used as both bounds, so only rows with the same zener voltage are listed.
                String vz = cursor.getString(3);
                String iztMax = String.valueOf(Double.valueOf(cursor.getString(4)) * 2);
                String zztMax = String.valueOf(Double.valueOf(cursor.getString(5)) * 2);
                // ir and vr get lower bounds of a fifth of the shown value, for example ir "5"
                // gives irMin "1.0" and the range 1 to 5.
                String irMin = String.valueOf(Double.valueOf(cursor.getString(6)) * 0.2);
                String vrMin = String.valueOf(Double.valueOf(cursor.getString(7)) * 0.2);
                String izmMax = String.valueOf(Double.valueOf(cursor.getString(8)) * 2);

                String sqlQuery;
                // There is no type filter, unlike the dual-diode query. _id is selected because
                // the cursor adapter needs it.
                sqlQuery = "SELECT _id, name, CASE pd WHEN '0' THEN '-' ELSE pd END pd, " +
                        "CASE vz WHEN '0' THEN '-' ELSE vz END vz, " +
                        "CASE izt WHEN '0' THEN '-' ELSE izt END izt, " +
                        "CASE zzt WHEN '0' THEN '-' ELSE zzt END zzt, " +
                        "CASE izm WHEN '0' THEN '-' ELSE izm END izm " +
                        "FROM zen WHERE (pd>=? AND pd<=?) AND " +
                        "(vz>=? AND vz<=?) AND " +
                        "(izt>=? AND izt<=?) AND " +
                        "(zzt>=? AND zzt<=?) AND " +
                        "(ir>=? AND ir<=?) AND " +
                        "(vr>=? AND vr<=?) AND " +
                        "(izm>=? AND izm<=?) " +
                        "ORDER BY name";
                // Pairs of lower and upper bounds, in the order of the placeholders: pd, vz, izt,
                // zzt, ir, vr, izm.
                String[] selectionArgs = new String[]{cursor.getString(2), pdMax,
                        cursor.getString(3), vz,
                        cursor.getString(4), iztMax,
                        cursor.getString(5), zztMax,
                        irMin, cursor.getString(6),
                        vrMin, cursor.getString(7),
                        cursor.getString(8), izmMax};
                // Safe to close only now, because the arguments above still read from this cursor.
                cursor.close();
                cursor = db.rawQuery(sqlQuery, selectionArgs);
                TextView changedTextView = findViewById(R.id.changedTextView);
                String changedText = info + " " + getResources().getString(R.string.textChange);
                changedTextView.setText(changedText);
                // The list keeps reading from the field cursor, so it must not be closed before
                // onDestroy.
                listView.setAdapter(new SimpleCursorAdapter(this, R.layout.list_row_zen, cursor, from, to, 0));
            }
        } catch (SQLException e) {
            // Turns a database failure into an Error, which ends the activity.
            throw new Error("Database error");
        }

        // The id is the clicked row's _id, cast to int as onCreate expects.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Create an intent
                Intent intent = new Intent(ZenActivity.this, ZenActivity.class);
                //Pass the diode id to ZenActivity
                intent.putExtra(ZenActivity.EXTRA_ZENID, (int) id);
                //Start ZenActivity
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Re-read so that a change made in the preferences screen is noticed on return.
        blackTheme = prefs.getBoolean("btheme", false);
        // Вкл. не гасить экран
        if (prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Clearing the flag is what lets switching the option off work after onCreate has set
            // it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Evaluates to true only when the preference and the applied theme differ. Finishing and
        // restarting with the same _id lets onCreate set the new theme before inflation.
        if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            Intent intent = new Intent(this, getClass());
            intent.putExtra(ZenActivity.EXTRA_ZENID, (int)getIntent().getExtras().get(EXTRA_ZENID));
            finish();
            startActivity(intent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's cursor and the database opened in onCreate are released here.
        cursor.close();
        db.close();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // true is needed for the menu to be shown.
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
        // Other menu items are left to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
