/*
 * Shows one row of the rectdual table, chosen by the int extra under EXTRA_RECTDUALID, and below
 * it a list of rows of the same type whose ratings fall within a window built from that row's
 * values. onCreate applies the theme from preferences, loads a banner ad and fills the detail
 * views from a single-row query. It then reuses the cursor field for the candidate query that
 * backs the list. Tapping a list row starts another instance of this activity for that row's _id.
 * onResume reapplies the keep-screen-on setting and restarts the activity when the theme
 * preference no longer matches the theme it was built with; onDestroy closes the cursor and
 * database opened in onCreate.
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

public class RectDualActivity extends AppCompatActivity {
    /**
     * Intent extra key; the value must be an int row _id, since onCreate unboxes it through an
     * Integer cast and onResume copies it into the restart intent.
     */
    public static final String EXTRA_RECTDUALID = "rectDualId";
    /**
     * Opened in onCreate and kept open until onDestroy, because the list adapter reads from the
     * cursor while rows are shown.
     */
    private SQLiteDatabase db;
    /**
     * First holds the single detail row, then the candidate rows bound to the list; onDestroy
     * closes whichever is held last.
     */
    private Cursor cursor;
    private Boolean blackTheme;
    /**
     * Records the theme actually applied in onCreate; onResume compares it with the current
     * preference to decide whether to restart.
     */
    private Boolean isBlack = false;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme has to come before super.onCreate and setContentView so the layout is inflated
        // with the black theme.
        blackTheme = prefs.getBoolean("btheme",false);
        if(blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rect_dual);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Only adds the flag here; onResume both adds and clears it, so a change made in the
        // preferences screen takes effect on return.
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

        final ListView listView = findViewById(R.id.listViewRectDual);

        String[] from = new String[]{"name", "vr", "ifa", "ifsm", "vf", "ir"};
        int[] to = new int[]{R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf, R.id.textViewIr};

        // The extra must be present: getExtras() returns null when there are no extras, and a
        // missing key gives null, which fails when unboxed to int.
        int diodeID = (Integer)getIntent().getExtras().get(EXTRA_RECTDUALID);
        DBDiodesHelper dbDiodesHelper = new DBDiodesHelper(this);

        try {
            db = dbDiodesHelper.getReadableDatabase();
            cursor = db.query("rectdual",
                    new String[] {"_id", "name", "type", "vr", "ifa", "ifsm", "vf", "ir", "cj", "tj", "caps"},
                    "_id = ?",
                    new String[] {Integer.toString(diodeID)},
                    null, null, null);

            // When no row has this _id, the views keep their layout text, the list gets no
            // adapter, and the detail cursor stays in the field until onDestroy closes it.
            if (cursor.moveToFirst()) {
                // The same string becomes the title and, further down, the heading above the
                // candidate list.
                String str = getResources().getString(R.string.diodeDual) + " " + cursor.getString(1);
                this.setTitle(str);

                nameView.setText(cursor.getString(1));

                String typeStr = getResources().getString(R.string.typeRectDual);
                // Any type code other than A, C, S or N leaves typeStr as just the typeRectDual
                // string.
                switch (cursor.getString(2)) {
                    case "A" : typeStr += " " + getResources().getString(R.string.typeDualA); break;
                    case "C" : typeStr += " " + getResources().getString(R.string.typeDualC); break;
                    case "S" : typeStr += " " + getResources().getString(R.string.typeDualS); break;
                    case "N" : typeStr += " " + getResources().getString(R.string.typeDualN); break;
                }
                typeView.setText(typeStr);

                // Only the exact stored string "0" is shown as "-"; a value such as "0.0" would be
                // shown as is.
                if(cursor.getString(3).equals("0")){ vrView.setText("-"); }
                else { vrView.setText(cursor.getString(3)); }

                if(cursor.getString(4).equals("0")){ ifaView.setText("-"); }
                else { ifaView.setText(cursor.getString(4)); }

                if(cursor.getString(5).equals("0")){ ifsmView.setText("-"); }
                else { ifsmView.setText(cursor.getString(5)); }

                if(cursor.getString(6).equals("0")){ vfView.setText("-"); }
                else { vfView.setText(cursor.getString(6)); }

                if(cursor.getString(7).equals("0")){ irView.setText("-"); }
                else { irView.setText(cursor.getString(7)); }

                if(cursor.getString(8).equals("0")){ cjView.setText("-"); }
                else { cjView.setText(cursor.getString(8)); }

                if(cursor.getString(9).equals("0")){ tjView.setText("-"); }
                else { tjView.setText(cursor.getString(9)); }

                // caps is shown unchanged, without the zero-to-dash rule.
                capsView.setText(cursor.getString(10));

                // Replacement candidates: same type, ratings not worse than this diode's, up to tenfold
                String type = cursor.getString(2);
                String vrMin = cursor.getString(3);
                // Upper bounds are ten times the value, formatted by Double, so vr "400" gives 400
                // to "4000.0". A non-numeric rating throws NumberFormatException, which the
                // SQLException catch below does not catch.
                String vrMax = String.valueOf(Double.valueOf(cursor.getString(3)) * 10);
                String ifaMin = cursor.getString(4);
                String ifaMax = String.valueOf(Double.valueOf(cursor.getString(4)) * 10);
                String ifsmMin = cursor.getString(5);
                String ifsmMax = String.valueOf(Double.valueOf(cursor.getString(5)) * 10);
                // For vf and ir the window runs from a tenth of the value up to the value itself;
                // vf "0.5" gives "0.05" to "0.5".
                String vfMin = String.valueOf(Double.valueOf(cursor.getString(6)) * 0.1);
                String vfMax = cursor.getString(6);
                String irMin = String.valueOf(Double.valueOf(cursor.getString(7)) * 0.1);
                String irMax = cursor.getString(7);
                // Each CASE keeps its column alias so from still finds vr, ifa, ifsm, vf and ir,
                // and it repeats the zero-as-dash rule of the detail view. _id must be selected
                // because SimpleCursorAdapter requires it and hands it to onItemClick as the item
                // id.
                String sql = "SELECT _id, name, " +
                        "CASE vr WHEN '0' THEN '-' ELSE vr END vr, CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                        "CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                        "CASE ir WHEN '0' THEN '-' ELSE ir END ir FROM rectdual " +
                        "WHERE (type=?) AND " +
                        "(vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND " +
                        "(vf>=? AND vf<=?) AND (ir>=? AND ir<=?) ORDER BY name";

                // The detail values were already copied into Strings, so the detail cursor is
                // closed before the field is reassigned; onDestroy closes only the last cursor
                // held.
                cursor.close();
                // Parameters bind in placeholder order: type first, then a min and a max for each
                // of vr, ifa, ifsm, vf and ir.
                cursor = db.rawQuery(sql, new String[] {type, vrMin, vrMax, ifaMin, ifaMax, ifsmMin, ifsmMax,
                        vfMin, vfMax, irMin, irMax});

                TextView changedTextView = findViewById(R.id.changedTextView);
                changedTextView.setText(str + " " + getResources().getString(R.string.textChange));

                // The adapter keeps using this cursor while the list is shown, so it is left open
                // here; flags 0 register no auto-requery or content observer.
                listView.setAdapter(new SimpleCursorAdapter(this, R.layout.list_row_rect_dual, cursor, from, to, 0));

            }
        } catch(SQLException e) {
            // Any SQLException, including SQLiteException from opening the database, is rethrown
            // as an unchecked Error rather than handled.
            throw new Error("Database error");
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opens a new instance on top of this one, so Back returns to the diode that was
                // being viewed.
                Intent intent = new Intent(RectDualActivity.this, RectDualActivity.class);
                // id is the _id of the tapped row, supplied by the cursor adapter; narrowing it to
                // int matches the Integer cast in onCreate.
                intent.putExtra(RectDualActivity.EXTRA_RECTDUALID, (int)id);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read here because onResume also runs on return from PreferencesActivity, where either
        // setting may have changed.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);

        if(prefs.getBoolean("screenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // True exactly when the preference and the applied theme differ; on the first onResume
        // after onCreate both come from the same preference, so no restart happens.
        if((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
            // The restart carries over only the row id; the new instance rereads the preference in
            // onCreate and applies the matching theme.
            Intent intent = new Intent(this, this.getClass());
            intent.putExtra(RectDualActivity.EXTRA_RECTDUALID, (int) getIntent().getExtras().get(EXTRA_RECTDUALID));
            finish();
            startActivity(intent);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the candidate cursor, or the detail cursor when no row was found, before the
        // database it came from.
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
        // Both items start a separate activity and report the event as handled; other items go to
        // the superclass.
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
