package ru.rallenex.diodes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Создание базы данных
class DBDiodesHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "DBdiodes.db";
    /**
     * onCreate below runs only when the database file has no schema yet. Changed statements reach
     * existing copies only through a higher DBVERSION and onUpgrade.
     */
    private static final int DBVERSION = 1;

    public DBDiodesHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
    }
    /**
     * Every table keys rows by _id. The detail queries filter on it, and the cursor-backed lists
     * use it as the item id. Column names must match the projections in the activities: br3 has
     * type and trr, fast has trr but no type.
     */
    public void onCreate(SQLiteDatabase db) {
        // Создание данных по диодам типа rect
        db.execSQL("CREATE TABLE rect (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "vr REAL, ifa REAL, " + "ifsm REAL, vf REAL, ir REAL, cj REAL, tj REAL, caps TEXT)");

        // Создание данных по диодам типа rect dual
        db.execSQL("CREATE TABLE rectdual (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "type TEXT, vr REAL, ifa REAL, " + "ifsm REAL, vf REAL, ir REAL, cj REAL, "
                + "tj REAL, caps TEXT)");

        // Создание данных по диодам типа fast
        db.execSQL("CREATE TABLE fast (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "vr REAL, ifa REAL, ifsm REAL, vf REAL, ir REAL, trr REAL, cj REAL, "
                + "tj REAL, caps TEXT)");

        // Создание данных по диодам типа fast dual
        db.execSQL("CREATE TABLE fastdual (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "type TEXT, vr REAL, ifa REAL, ifsm REAL, vf REAL, ir REAL, "
                + "trr REAL, cj REAL, tj REAL, caps TEXT)");

        // Создание данных по диодам типа sch
        db.execSQL("CREATE TABLE sch (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "vr REAL, ifa REAL, ifsm REAL, vf REAL, ir REAL, "
                + "cj REAL, tj REAL, caps TEXT)");

        // Создание данных по диодам типа sch dual
        db.execSQL("CREATE TABLE schdual (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "type TEXT, vr REAL, ifa REAL, ifsm REAL, vf REAL, ir REAL, "
                + "cj REAL, tj REAL, caps TEXT)");

        // Создание данных по диодам типа pin
        db.execSQL("CREATE TABLE pin (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "cat TEXT, vr REAL, ifa REAL, vf REAL, ir REAL, tl REAL, "
                + "cj REAL, rf REAL, ls REAL, tj REAL, caps TEXT)");

        // Создание данных по диодам типа pin dual
        db.execSQL("CREATE TABLE pindual (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "cat TEXT, type TEXT, vr REAL, ifa REAL, vf REAL, ir REAL, tl REAL, "
                + "cj REAL, rf REAL, ls REAL, tj REAL, caps TEXT)");

        // Создание данных по диодам типа ger
        db.execSQL("CREATE TABLE ger (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "vr REAL, ifm REAL, vf REAL, ir REAL, "
                + "trr REAL, tj REAL, caps TEXT)");

        // Создание данных по диодам типа br1
        db.execSQL("CREATE TABLE br1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "type TEXT, vr REAL, ifa REAL, ifsm REAL, "
                + "vf REAL, ir REAL, trr REAL, cj REAL, tj REAL, caps TEXT)");

        // Создание данных по диодам типа br3
        db.execSQL("CREATE TABLE br3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "type TEXT, vr REAL, ifa REAL, ifsm REAL, "
                + "vf REAL, ir REAL, trr REAL, cj REAL, tj REAL, caps TEXT)");

        // Создание данных по диодам типа zen
        db.execSQL("CREATE TABLE zen (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, pd REAL, vz REAL, izt REAL, zzt REAL, "
                + "ir REAL, vr REAL, izm REAL, tj REAL, caps TEXT)");

        // Создание данных типа byname
        db.execSQL("CREATE TABLE byname (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, type TEXT, idx INTEGER)");
    }

    /**
     * Runs when DBVERSION exceeds the version stored in the file. As written, it leaves existing
     * tables and rows unchanged.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
