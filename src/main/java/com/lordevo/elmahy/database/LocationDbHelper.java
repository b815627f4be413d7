/*
 * Writes and reads employee location samples in the Locations table. Each row holds coordinates, a
 * time text, battery and GPS state, speed and a task id. All methods share one DbHelper, and the
 * read and delete methods overwrite a field that keeps the database handle they opened. The GPS
 * flag is stored as the text "true" or "false" and parsed back with Boolean.valueOf, so any other
 * stored value reads as false.
 */
package com.lordevo.elmahy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.elmahy.models.EmployeeLocation;

import java.util.ArrayList;

public class LocationDbHelper {
    private DbHelper dbHelper;
    /**
     * Reassigned by each read or delete method to the handle it opened.
     */
    private SQLiteDatabase database;

    public LocationDbHelper(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure; the handle is
     * closed afterwards and the next call reopens it.
     */
    public long addLocation(EmployeeLocation location) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lat", location.getLat());
        values.put("lng", location.getLng());
        values.put("date", location.getTime());
        values.put("batteryStatus", location.getBatteryStatus());
        values.put("gpsStatus", String.valueOf(location.isGPSIsOpened()));
        values.put("speed", location.getSpeed());
        values.put("taskId", location.getTaskId());


        long rowId = db.insert("Locations", null, values);
        db.close();
        return rowId;
    }

    EmployeeLocation getLocation(int locationId) {
        database = dbHelper.getReadableDatabase();
        // Selects by the AUTOINCREMENT _id, so at most one row matches; the order of columns
        // listed here fixes the indexes 0 to 6 read below.
        Cursor cursor = database.query("Locations", new String[]{"lat",
                        "lng", "date", "batteryStatus", "gpsStatus", "speed", "taskId"}, "_id=?",
                new String[]{String.valueOf(locationId)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        // lat, lng and speed are read as strings even though their columns are REAL; SQLite
        // converts each number to its text form.
        EmployeeLocation location = new EmployeeLocation(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getInt(3),
                Boolean.valueOf(cursor.getString(4)),
                cursor.getString(5),
                cursor.getString(6)
        );
        cursor.close();
        return location;

    }

    /**
     * Reads every row into a list and returns the last one the cursor yields, or null when the
     * table is empty; only lat, lng and time are filled in.
     */
    EmployeeLocation getLastLocation() {
        database = dbHelper.getReadableDatabase();
        ArrayList<EmployeeLocation> locations = new ArrayList<EmployeeLocation>();
        Cursor cursor = database.rawQuery("SELECT * FROM Locations", null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                EmployeeLocation location = new EmployeeLocation();
                location.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                location.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                location.setTime(cursor.getString(cursor.getColumnIndex("date")));

                locations.add(location);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // With three rows, positionLast is 3 and the element at index 2 is returned.
        int positionLast = locations.size();
        if (positionLast >= 1)
            return locations.get(positionLast - 1);
        else return null;

    }

    /**
     * Unlike getLastLocation, this fills every stored field of each sample; speed and taskId are
     * read back as strings.
     */
    public ArrayList<EmployeeLocation> getAllLocations() {
        database = dbHelper.getReadableDatabase();
        ArrayList<EmployeeLocation> locations = new ArrayList<EmployeeLocation>();

        Cursor cursor = database.rawQuery("SELECT * FROM Locations", null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                EmployeeLocation location = new EmployeeLocation();
                location.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                location.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                location.setTime(cursor.getString(cursor.getColumnIndex("date")));
                location.setBatteryStatus(cursor.getInt(cursor.getColumnIndex("batteryStatus")));
                location.setGPSIsOpened(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("gpsStatus"))));
                location.setSpeed(cursor.getString(cursor.getColumnIndex("speed")));
                location.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));

                locations.add(location);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if(database.isOpen())
            database.isOpen();
        return locations;
    }

    /**
     * A null where clause removes every stored sample.
     */
    public void deleteAllLocations() {
        database = dbHelper.getWritableDatabase();
        database.delete("Locations", null, null);
        if(database.isOpen())
            database.isOpen();
    }

    /**
     * Counts the rows by loading and mapping all of them.
     */
    public int getLocationsCount() {
        return getAllLocations().size();
    }

}
