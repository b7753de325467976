/*
 * Displays one row of the sch table picked by the int extra under EXTRA_SCHID, followed by a list
 * of sch rows whose ratings lie in a window derived from it. onCreate applies the theme
 * preference, requests a banner ad and fills the detail views from a one-row query. It then
 * replaces that cursor with the candidate query that feeds the list adapter. Choosing a list entry
 * opens a new instance of the activity for that entry. onResume keeps the keep-screen-on flag and
 * the theme in line with the preferences, restarting when the theme changed, and onDestroy
 * releases the cursor and database.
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

public class SchActivity extends AppCompatActivity {
    /**
     * Key for the row _id extra; callers must put an int, which onCreate reads through an Integer
     * cast and onResume copies into the restart intent.
     */
    public static final String EXTRA_SCHID = "schId";
    /**
     * Held open until onDestroy because the list adapter keeps reading the candidate cursor as
     * rows are bound.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    private Boolean blackTheme;
    /**
     * Records whether onCreate applied the black theme, for comparison with the preference in
     * onResume.
     */
    private Boolean isBlack = false;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);
        // Must precede super.onCreate and setContentView, otherwise the layout is inflated with
        // the default theme.
        if(blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if(prefs.getBoolean("screenon", true)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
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
        final TextView cjView = findViewById(R.id.cjView);
        final TextView tjView = findViewById(R.id.tjView);
        final TextView capsView = findViewById(R.id.capsView);

        final ListView listView = findViewById(R.id.listViewSch);

        String[] from = new String[]{"name", "vr", "ifa", "ifsm", "vf", "ir"};
        int[] to = new int[]{R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf, R.id.textViewIr};

        // Fails with an exception if the intent carries no extras or no value for the key, because
        // the result is unboxed without a check.
        int diodeID = (Integer)getIntent().getExtras().get(EXTRA_SCHID);
        DBDiodesHelper dbDiodesHelper = new DBDiodesHelper(this);

        try {
            db = dbDiodesHelper.getReadableDatabase();
            // No type column is requested, since the type label below is a fixed string, so name
            // is index 1 and the ratings start at index 2.
            cursor = db.query("sch",
                    new String[] {"_id", "name", "vr", "ifa", "ifsm", "vf", "ir", "cj", "tj", "caps"},
                    "_id = ?",
                    new String[] {Integer.toString(diodeID)},
                    null, null, null);

            // With no matching row nothing is filled in, no adapter is set, and the detail cursor
            // remains in the field for onDestroy to close.
            if (cursor.moveToFirst()) {
                String str = getResources().getString(R.string.diode) + " " + cursor.getString(1);
                this.setTitle(str);

                nameView.setText(cursor.getString(1));

                typeView.setText(getResources().getString(R.string.typeSch));

                // Only the exact string "0" becomes "-".
                if(cursor.getString(2).equals("0")){ vrView.setText("-"); }
                else { vrView.setText(cursor.getString(2)); }

                if(cursor.getString(3).equals("0")){ ifaView.setText("-"); }
                else { ifaView.setText(cursor.getString(3)); }

                if(cursor.getString(4).equals("0")){ ifsmView.setText("-"); }
                else { ifsmView.setText(cursor.getString(4)); }

                if(cursor.getString(5).equals("0")){ vfView.setText("-"); }
                else { vfView.setText(cursor.getString(5)); }

                if(cursor.getString(6).equals("0")){ irView.setText("-"); }
                else { irView.setText(cursor.getString(6)); }

                if(cursor.getString(7).equals("0")){ cjView.setText("-"); }
                else { cjView.setText(cursor.getString(7)); }

                if(cursor.getString(8).equals("0")){ tjView.setText("-"); }
                else { tjView.setText(cursor.getString(8)); }

                // caps is displayed as stored, with no dash substitution.
                capsView.setText(cursor.getString(9));

                // Replacement candidates: ratings not worse than this diode's, up to tenfold
                String vrMin = cursor.getString(2);
                // The upper bound is ten times the value, converted through Double, so vr "40"
                // gives "40" to "400.0". A value that is not a number throws
                // NumberFormatException, which is not an SQLException and escapes the catch below.
                String vrMax = String.valueOf(Double.valueOf(cursor.getString(2)) * 10);
                String ifaMin = cursor.getString(3);
                String ifaMax = String.valueOf(Double.valueOf(cursor.getString(3)) * 10);
                String ifsmMin = cursor.getString(4);
                String ifsmMax = String.valueOf(Double.valueOf(cursor.getString(4)) * 10);
                // For vf and ir the window runs from a tenth of the value up to the value, the
                // reverse of the others; ir "10" gives "1.0" to "10".
                String vfMin = String.valueOf(Double.valueOf(cursor.getString(5)) * 0.1);
                String vfMax = cursor.getString(5);
                String irMin = String.valueOf(Double.valueOf(cursor.getString(6)) * 0.1);
                String irMax = cursor.getString(6);

                // The CASE aliases keep the names that from expects and show "0" as "-", as the
                // detail view does. _id is required by SimpleCursorAdapter and becomes the item
                // id.
                String sql = "SELECT _id, name, " +
                        "CASE vr WHEN '0' THEN '-' ELSE vr END vr, CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                        "CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                        "CASE ir WHEN '0' THEN '-' ELSE ir END ir FROM sch " +
                        "WHERE (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND " +
                        "(vf>=? AND vf<=?) AND (ir>=? AND ir<=?) ORDER BY name";

                // Its values are already copied into the bound strings; closing it before
                // reassignment keeps it from staying open, since onDestroy closes only the last
                // cursor held.
                cursor.close();
                // Ten parameters, a lower and an upper bound per rating in the order vr, ifa,
                // ifsm, vf, ir; this query has no type filter.
                cursor = db.rawQuery(sql, new String[] {vrMin, vrMax, ifaMin, ifaMax, ifsmMin, ifsmMax,
                                                        vfMin, vfMax, irMin, irMax});

                TextView changedTextView = findViewById(R.id.changedTextView);
                changedTextView.setText(str + " " + getResources().getString(R.string.textChange));

                // The cursor stays open for the adapter and is closed in onDestroy.
                listView.setAdapter(new SimpleCursorAdapter(this, R.layout.list_row_sch, cursor, from, to, 0));

            }
        } catch(SQLException e) {
            // Rethrows any SQLException, including SQLiteException from opening the database, as
            // an unchecked Error.
            throw new Error("Database error");
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Starts another instance rather than reusing this one, so each viewed diode stays
                // on the back stack.
                Intent intent = new Intent(SchActivity.this, SchActivity.class);
                // id is the row's _id from the adapter, cast from long to int to match the Integer
                // read in onCreate.
                intent.putExtra(SchActivity.EXTRA_SCHID, (int)id);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rereading covers returning from PreferencesActivity, where the screen and theme settings
        // can be changed.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);

        // Unlike onCreate, this also clears the flag when the setting is off.
        if(prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The non-short-circuit operators on unboxed Booleans form an exclusive or: true only when
        // the stored preference and the theme in use differ.
        if((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            // Finishes and starts a copy with the same id; the copy's onCreate picks the theme
            // from the preference.
            Intent intent = new Intent(this, this.getClass());
            intent.putExtra(SchActivity.EXTRA_SCHID, (int) getIntent().getExtras().get(EXTRA_SCHID));
            finish();
            startActivity(intent);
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
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About and Preferences each start their activity and return true; any other item is left
        // to the superclass.
        switch(item.getItemId()) {
            case R.id.menuAbout:
                Intent intent1 = new Intent(this, AboutActivity.class);
                startActivity(intent1);
                return true;
            case R.id.menuPreferences:
                Intent intent2 = new Intent(this, PreferencesActivity.class);
                startActivity(intent2);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
