/*
 * Displays one diode bridge from the br1 table, chosen by the _id passed in the intent, and lists
 * other bridges of the same type whose ratings and losses fall within fixed ranges of its own.
 * onCreate shows a banner ad, reads the bridge's row, fills the detail views, and then replaces
 * the single-row cursor with the replacement query, which backs the list adapter. The db and
 * cursor fields stay open for the adapter's lifetime and are closed in onDestroy. Tapping a list
 * row opens another Br1Activity for that bridge. Theme and keep-screen-on handling follow the same
 * onCreate/onResume pattern as the about screen.
 */
package ru.rallenex.diodes;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.content.Intent;
import android.content.SharedPreferences;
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

public class Br1Activity extends AppCompatActivity {

    /**
     * Intent extra key for the bridge's integer _id, used both by callers and by this activity
     * when it relaunches itself.
     */
    public static final String EXTRA_BR1ID = "br1Id";

    private SQLiteDatabase db;
    private Cursor cursor;

    private SharedPreferences prefs;
    private Boolean blackTheme;
    /**
     * Set only in onCreate when the black theme is applied; onResume compares it with the current
     * preference.
     */
    private Boolean isBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        blackTheme = prefs.getBoolean("btheme", false);
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_br1);

        this.setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED);

        if (prefs.getBoolean("screenon",true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The empty lambda ignores the initialization result; the ad request is built right after
        // regardless.
        MobileAds.initialize(this, initializationStatus -> {});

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
        TextView trrView = findViewById(R.id.trrView);
        TextView cjView = findViewById(R.id.cjView);
        TextView tjView = findViewById(R.id.tjView);
        TextView capsView = findViewById(R.id.capsView);

        ListView listView = findViewById(R.id.listViewBr1);

        // Column names of the replacement query, mapped position by position onto the row layout's
        // text views, so both arrays must keep the same order and length.
        final String[] fromMapKey = new String[]{"name", "vr", "ifa", "ifsm", "vf", "ir", "trr"};
        final int[] toLayoutId = new int[]{R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm, R.id.textViewVf, R.id.textViewIr, R.id.textViewTrr};

        // The extra is stored as an int, so it unboxes here to the _id used in the selection
        // below.
        int br1Id = (Integer)getIntent().getExtras().get(EXTRA_BR1ID);

        DBDiodesHelper dbHelper = new DBDiodesHelper(this);

        try {
            db = dbHelper.getReadableDatabase();

            // Selects by primary key, so the cursor holds at most one row, with columns in the
            // order given: index 1 is name, 2 is type, 3 to 10 are the numeric ratings, 11 is
            // caps.
            cursor = db.query ("br1",
                    new String[]{"_id", "name", "type", "vr", "ifa", "ifsm", "vf", "ir", "trr", "cj", "tj", "caps"},
                    "_id = ?",
                    new String[]{Integer.toString(br1Id)},
                    null, null, null);

            // If no row matches, the views keep their layout defaults, no list is shown, and this
            // cursor is closed in onDestroy.
            if (cursor.moveToFirst()){

                String strNavTitle = getResources().getString(R.string.diodeBridge) + " " + cursor.getString(1);

                this.setTitle(strNavTitle);
                nameView.setText(cursor.getString(1));

                String strBr1Type = getResources().getString(R.string.typeBr1);
                // Only the codes sil, fast and sch add a suffix; any other type leaves just the
                // base label.
                switch (cursor.getString(2)) {
                    case "sil": strBr1Type += " "+getResources().getString(R.string.typeBrSil);
                        break;
                    case "fast": strBr1Type += " "+getResources().getString(R.string.typeBrFast);
                        break;
                    case "sch": strBr1Type += " "+getResources().getString(R.string.typeBrSch);
                        break;
                }
                typeView.setText(strBr1Type);
                // A stored "0" means the value is absent and is shown as a dash; the same rule is
                // applied in SQL for the list rows.
                if (cursor.getString(3).equals("0")) {
                    vrView.setText("-");
                } else vrView.setText(cursor.getString(3));
                if (cursor.getString(4).equals("0")) {
                    ifaView.setText("-");
                } else ifaView.setText(cursor.getString(4));
                if (cursor.getString(5).equals("0")) {
                    ifsmView.setText("-");
                } else ifsmView.setText(cursor.getString(5));
                if (cursor.getString(6).equals("0")) {
                    vfView.setText("-");
                } else vfView.setText(cursor.getString(6));
                if (cursor.getString(7).equals("0")) {
                    irView.setText("-");
                } else irView.setText(cursor.getString(7));
                if (cursor.getString(8).equals("0")) {
                    trrView.setText("-");
                } else trrView.setText(cursor.getString(8));
                if (cursor.getString(9).equals("0")) {
                    cjView.setText("-");
                } else cjView.setText(cursor.getString(9));
                if (cursor.getString(10).equals("0")) {
                    tjView.setText("-");
                } else tjView.setText(cursor.getString(10));
                // Unlike the ratings above, caps is shown as stored, with no dash substitution.
                capsView.setText(cursor.getString(11));

                // Bounds for replacement bridges: same type, higher ratings, lower losses
                String strTypeDiode = cursor.getString(2);
                String strVr = cursor.getString(3);
                // Upper bounds are ten times the bridge's own value, e.g. vr "1000" gives
                // "10000.0", so a replacement may have from the same up to ten times the rating.
                String strVrMax = String.valueOf(Double.valueOf(strVr) * 10);
                String strIfa = cursor.getString(4);
                String strIfaMax = String.valueOf(Double.valueOf(strIfa) * 10);
                String strIfsm = cursor.getString(5);
                String strIfsmMax = String.valueOf(Double.valueOf(strIfsm) * 10);
                String strVf = cursor.getString(6);
                // Lower bounds for losses are one tenth of the bridge's value, e.g. vf "1.1" gives
                // about "0.11", so a replacement's losses must lie between that and the original.
                String strVfMin = String.valueOf(Double.valueOf(strVf) * 0.1);
                String strIr = cursor.getString(7);
                String strIrMin = String.valueOf(Double.valueOf(strIr) * 0.1);
                String strTrr = cursor.getString(8);
                String strTrrMin = String.valueOf(Double.valueOf(strTrr) * 0.1);

                // The CASE expressions keep the column names, so fromMapKey can bind them; _id is
                // selected because SimpleCursorAdapter requires that column. All ranges are
                // inclusive, and the arguments below follow the placeholder order, with each
                // loss's minimum before its original value.
                String strQuery = "SELECT _id, name, " +
                        "CASE vr WHEN '0' THEN '-' ELSE vr END vr, " +
                        "CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, " +
                        "CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, " +
                        "CASE vf WHEN '0' THEN '-' ELSE vf END vf, " +
                        "CASE ir WHEN '0' THEN '-' ELSE ir END ir, " +
                        "CASE trr WHEN '0' THEN '-' ELSE trr END trr " +
                        "FROM br1 WHERE (type=?) AND (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) AND (trr>=? AND trr<=?) ORDER BY name";
                // The detail cursor is no longer needed and is closed before the field is
                // reassigned, so only the list cursor remains for onDestroy to close.
                cursor.close();
                cursor = db.rawQuery(strQuery, new String[]{strTypeDiode, strVr, strVrMax, strIfa, strIfaMax, strIfsm, strIfsmMax, strVfMin, strVf, strIrMin, strIr, strTrrMin, strTrr});

                TextView changedTextView = findViewById(R.id.changedTextView);
                changedTextView.setText(strNavTitle+" "+getResources().getString(R.string.textChange));

                // Flag 0 sets no auto-requery, so the list shows the query result as it was when
                // the activity was created.
                SimpleCursorAdapter br1Adapter = new SimpleCursorAdapter(this, R.layout.list_row_br1, cursor, fromMapKey, toLayoutId, 0);
                listView.setAdapter(br1Adapter);
            }

        } catch (SQLException e) {
            // Any database failure here is rethrown as an Error, which ends the app instead of
            // showing a partial screen.
            throw new Error("Database error");
        }

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {

                Intent intent = new Intent(Br1Activity.this, Br1Activity.class);
                // The row id comes from the _id column, so the new activity shows the tapped
                // bridge and its own replacements.
                intent.putExtra(Br1Activity.EXTRA_BR1ID, (int) id);
                startActivity(intent);

            }
        };

        listView.setOnItemClickListener(itemClickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        blackTheme = prefs.getBoolean("btheme", false);
        if (prefs.getBoolean("screenon",true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Recreate the activity when the theme setting has changed
        if ((blackTheme&!isBlack) | (!blackTheme&isBlack)) {
            Intent intent = new Intent(this, getClass());
            // The same bridge id is carried over so the relaunched activity reopens the bridge on
            // screen instead of starting empty.
            intent.putExtra(Br1Activity.EXTRA_BR1ID, ((Integer)getIntent().getExtras().get(EXTRA_BR1ID)).intValue());
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database that produced it.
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
        // Handle item selection
        switch (item.getItemId()) {
            // Both menu entries open their screen on top of this one; when the user returns,
            // onResume applies any preference changes.
            case R.id.menuAbout:
                Intent menuAbout = new Intent(this, AboutActivity.class);
                startActivity(menuAbout);
                return true;
            case R.id.menuPreferences:
                Intent menuPrefs = new Intent(this, PreferencesActivity.class);
                startActivity(menuPrefs);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
