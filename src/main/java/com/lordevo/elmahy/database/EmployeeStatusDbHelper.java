/*
 * Saves and reads EmployeeStatus records in the employeeStatus table, turning each record into a
 * row and back through two private mappers. Those mappers must stay in step with the column names
 * defined in DbHelper. Booleans are saved as the text "true" or "false" and read back with
 * Boolean.valueOf. The size method loads every row and does not count in SQL.
 */
package com.lordevo.elmahy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.elmahy.models.EmployeeStatus;

import java.util.ArrayList;

public class EmployeeStatusDbHelper {

    private DbHelper dbHelper;

    public EmployeeStatusDbHelper(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * Returns the status text it was given, not the row id, so the caller gets the same value
     * whether or not the insert succeeded; SQLiteDatabase.insert logs a constraint failure and
     * returns -1 rather than throwing.
     */
    public String addEmployeeStatus(EmployeeStatus status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = employeeStatusToValue(status);
        try {
            db.insert("employeeStatus", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status.getStatus();
    }

    public ArrayList<EmployeeStatus> getEmployeeStatuses() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<EmployeeStatus> employeeStatuses = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM employeeStatus",null);
        // The count check is needed because the do-while reads the current row before it moves; on
        // an empty table moveToFirst would fail and the first read would throw.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                employeeStatuses.add(cursorToEmployeeStatus(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return employeeStatuses;
    }

    /**
     * Builds the full list of mapped rows only to measure it, so the cost grows with the size of
     * the table.
     */
    public int getEmployeeStatusSize() {
        return getEmployeeStatuses().size();
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public void deleteAllEmployeeStatus() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("employeeStatus", null, null);
        if (db.isOpen())
            db.isOpen();
    }

    private EmployeeStatus cursorToEmployeeStatus(Cursor cursor) {
        EmployeeStatus employeeStatus = new EmployeeStatus();
        // taskId is stored as TEXT but read back with getInt; SQLite converts numeric text, so
        // "42" comes back as 42.
        employeeStatus.setTaskId(cursor.getInt(cursor.getColumnIndex("taskId")));
        employeeStatus.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        employeeStatus.setTime(cursor.getString(cursor.getColumnIndex("time")));
        employeeStatus.setBatteryStatus(cursor.getInt(cursor.getColumnIndex("batteryStatus")));
        // Boolean.valueOf gives true only for the text "true" in any case, so a null or any other
        // stored value reads back as false.
        employeeStatus.setGPSIsOpened(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("gpsStatus"))));
        employeeStatus.setNetworkIsAvailable(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("NetworkIsAvailable"))));
        employeeStatus.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
        employeeStatus.setDistanceInKM(cursor.getLong(cursor.getColumnIndex("distance")));
        employeeStatus.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
        employeeStatus.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
        return employeeStatus;
    }

    private ContentValues employeeStatusToValue(EmployeeStatus employeeStatus) {
        ContentValues cv = new ContentValues();
        cv.put("taskId", employeeStatus.getTaskId());
        cv.put("time", employeeStatus.getTime());
        cv.put("status", employeeStatus.getStatus());
        cv.put("batteryStatus", employeeStatus.getBatteryStatus());
        cv.put("speed", employeeStatus.getSpeed());
        cv.put("distance", employeeStatus.getDistanceInKM());
        // Stored through String.valueOf so the column holds "true" or "false", which is the form
        // the Boolean.valueOf parsing in cursorToEmployeeStatus expects.
        cv.put("NetworkIsAvailable", String.valueOf(employeeStatus.isNetworkIsAvailable()));
        cv.put("gpsStatus", String.valueOf(employeeStatus.isGPSIsOpened()));
        cv.put("lat",employeeStatus.getLatitude());
        cv.put("lng",employeeStatus.getLongitude());

        return cv;
    }

}
