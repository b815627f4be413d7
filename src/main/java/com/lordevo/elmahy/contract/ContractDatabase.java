/*
 * Names the local database's tables and columns as string constants, grouped by table: tasks,
 * employee status and locations. Each group implements BaseColumns, so it also inherits the _ID
 * and _COUNT column names.
 */
package com.lordevo.elmahy.contract;

import android.provider.BaseColumns;

public class ContractDatabase {

    public class TableTask implements BaseColumns {
        public static final String TABLE_NAME = "tasks";
        public static final String KEY_TITLE = "title";
        public static final String KEY_DESCRIPTION = "description";
        public static final String KEY_SCHEDULED_AT = "scheduledAt";
        public static final String KEY_EMPLOYEE_STATUS_ON_JOB = "employeeStatusOnJob";
    }

    public class TableEmployeeStatus implements BaseColumns {
        public static final String TABLE_NAME = "employeeStatus";
        /**
         * The strings lat, lng, speed, batteryStatus, gpsStatus and taskId recur in TableLocation.
         * SQL that joins the two tables must therefore qualify these columns by table name.
         */
        public static final String KEY_LAT = "lat";
        public static final String KEY_LNG = "lng";
        public static final String KEY_TIME = "time";
        public static final String KEY_SPEED = "speed";
        public static final String KEY_STATUS = "status";
        public static final String KEY_BATTERY_STATUS = "batteryStatus";
        public static final String KEY_GPS_STATUS = "gpsStatus";
        /**
         * This column name starts with a capital letter, unlike the others. SQL that quotes it
         * must match it as written.
         */
        public static final String KEY_NETWORK_AVAILABLE = "NetworkIsAvailable";
        public static final String KEY_DISTANCE = "distance";
        public static final String KEY_TASK_ID = "taskId";


    }


    public class TableLocation implements BaseColumns {

        /**
         * This group names its table with TABLE_LOCATION, while the other two use TABLE_NAME.
         */
        public static final String TABLE_LOCATION = "Locations";
        public static final String KEY_LAT = "lat";
        public static final String KEY_LNG = "lng";
        /**
         * The constant is KEY_DATA, but the column it names is "date".
         */
        public static final String KEY_DATA = "date";
        public static final String KEY_SPEED = "speed";
        public static final String KEY_BATTERY_STATUS = "batteryStatus";
        public static final String KEY_GPS_STATUS = "gpsStatus";
        public static final String KEY_TASK_ID = "taskId";
    }
}
