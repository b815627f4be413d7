/*
 * Defines the SQLite schema for the app's local store: the tables Locations, tasks and
 * employeeStatus, created together on first open and dropped and rebuilt on a version change. Each
 * helper class in this package builds its own DbHelper and reaches the tables through
 * getWritableDatabase or getReadableDatabase. SQLiteOpenHelper runs onCreate or onUpgrade on the
 * first of those calls, so schema work happens lazily and not in the constructor.
 */
package com.lordevo.elmahy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "WiTuneWFM.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and that
     * discards every stored row in all three tables.
     */
    private static final int DATABASE_VERSION = 2;

    private final String CREATE_LOCATIONS_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "Locations ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "lat REAL, " +
            "lng REAL, " +
            "date TEXT, " +
            "batteryStatus Text, " +
            "gpsStatus TEXT, " +
            "speed REAL, " +
            "taskId TEXT " +
            " );";
    /**
     * Unlike the other two tables, _id here has no AUTOINCREMENT, so inserts supply it from the
     * task's own id.
     */
    private final String CREATE_TASKS_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "tasks ( _id INTEGER PRIMARY KEY, " +
            "title TEXT, " +
            "description TEXT, " +
            "scheduledAt TEXT, " +
            "employeeStatusOnJob TEXT " +
            " );";
    private final String CREATE_EMPLOYEE_STATUS_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "employeeStatus ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "taskId TEXT, " +
            "status TEXT, " +
            "time TEXT, " +
            "batteryStatus Text, " +
            "gpsStatus TEXT, " +
            "NetworkIsAvailable TEXT, " +
            "speed REAL, " +
            "lat REAL, " +
            "lng REAL, " +
            "distance TEXT " +
            " );";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LOCATIONS_TABLE);
        db.execSQL(CREATE_TASKS_TABLE);
        db.execSQL(CREATE_EMPLOYEE_STATUS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Locations");
        db.execSQL("DROP TABLE IF EXISTS tasks");
        db.execSQL("DROP TABLE IF EXISTS employeeStatus");
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so on that path
        // this holds and the drop-then-create order leaves three empty tables with the current
        // columns.
        if (newVersion > oldVersion) {
            db.execSQL(CREATE_LOCATIONS_TABLE);
            db.execSQL(CREATE_TASKS_TABLE);
            db.execSQL(CREATE_EMPLOYEE_STATUS_TABLE);
        }
    }
}
