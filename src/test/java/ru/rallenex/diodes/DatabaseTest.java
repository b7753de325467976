/*
 * Launches the app so that its first start creates the database, then opens that database through
 * DBDiodesHelper. It checks three things in order. First, each of the twelve diode tables holds at
 * least three rows. Second, the byname index has as many rows as those tables hold together, and
 * each index row points at a diode of the same name. Third, the dual and bridge tables contain
 * every type value that their search screens filter on.
 */
package ru.rallenex.diodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database that the first start copies from res/raw/dbdiodes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void firstStartFillsEveryTableAndTypeAndBynameLeadsToEachDiode() throws Exception {
        // Only the launch matters here, because the helper below must find the database that the
        // first start has already put in place.
        AppStartTest.launch();
        SQLiteDatabase db = new DBDiodesHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        String[] tables = {"rect", "rectdual", "fast", "fastdual", "sch", "schdual", "pin", "pindual",
                "ger", "zen", "br1", "br3"};
        int diodes = 0;
        for (String table : tables) {
            Cursor rows = db.rawQuery("SELECT count(*) FROM " + table, null);
            rows.moveToFirst();
            assertTrue(table + " is empty", rows.getInt(0) >= 3);
            diodes += rows.getInt(0);
            rows.close();
        }
        Cursor byname = db.rawQuery("SELECT name, type, idx FROM byname", null);
        assertEquals(diodes, byname.getCount());
        while (byname.moveToNext()) {
            // Index rows of type rfsw are looked up in the pin table. Every other type value is
            // used directly as a table name.
            String table = byname.getString(1).replace("rfsw", "pin");
            Cursor row = db.rawQuery("SELECT name FROM " + table + " WHERE _id = ?",
                    new String[]{byname.getString(2)});
            assertTrue(byname.getString(0) + " leads nowhere", row.moveToFirst());
            assertEquals(byname.getString(0), row.getString(0));
            row.close();
        }
        byname.close();
        String[][] types = {{"rectdual", "A", "C", "S", "N"}, {"fastdual", "A", "C", "S", "N"},
                {"schdual", "A", "C", "S", "N"}, {"pindual", "A", "C", "S", "N"},
                {"br1", "sil", "fast", "sch"}, {"br3", "sil", "fast", "sch"}};
        for (String[] table : types) {
            for (int i = 1; i < table.length; i++) {
                Cursor rows = db.rawQuery("SELECT name FROM " + table[0] + " WHERE type = ?", new String[]{table[i]});
                assertTrue(table[0] + " has no type " + table[i], rows.getCount() > 0);
                rows.close();
            }
        }
        db.close();
    }
}
