/*
 * Gathers shared string constants: names of stored preference groups, keys for stored and passed
 * values, task status strings and HTTP-style status codes held as text. Some constants share one
 * value, so code using them reads and writes the same entry.
 */
package com.lordevo.elmahy.contract;

public class ContractTags {
    public static final String TAG_LOCATION_DISTANCE = "TAG_LOCATION_DISTANCE";
    public static final String TAG_SHARED_PREFERENCE_LOCATION_DISTANCE = "SharedPrefDistance";
    public static final String TAG_TIME_TO_SEND_LOCATIONS = "TAG_TIME_TO_SEND_LOCATIONS";
    public static final String TAG_USERNAME = "username";
    public static final String TAG_PASSWORD = "password";
    /**
     * The values of the TAG_SHARED_PREFERENCE constants name stores on the device. Changing one
     * leaves data saved under the old name where code no longer looks.
     */
    public static final String TAG_SHARED_PREFERENCE_LOGIN = "SharedPrefLoginTag";
    public static final String TAG_USER_ID = "employeeID";
    public static final String TAG_STATUS = "status";
    public static final String TAG_LAT = "LAT";
    public static final String TAG_LNG = "LNG";
    /**
     * The status values OnWay, CheckedIn, arrived, EndTrip, InWayBack and CheckedOut mix letter
     * case. Comparisons must use these exact strings.
     */
    public static final String TAG_ON_WAY_STATUS = "OnWay";
    public static final String TAG_TASK_ID = "TASK_ID_TAG";
    public static final String TAG_CHECK_IN_STATUS = "CheckedIn";
    public static final String TAG_CHECK_IN_TOLERANCE = "TAG_CHECK_IN_TOLERANCE";
    public static final String TAG_CHECK_IN_DISTANCE = "TAG_CHECK_IN_DISTANCE";
    /**
     * The value is "TICKET_ID_TAG", not the constant's name, and code that matches on the text
     * must use this value.
     */
    public static final String TAG_JOB_ID = "TICKET_ID_TAG";
    public static final String TAG_ARRIVED_STATUS = "arrived";
    public static final String TAG_END_TRIP_STATUS = "EndTrip";
    public static final String TAG_ON_WAY_BACK_STATUS = "InWayBack";
    public static final String TAG_CHECK_OUT_STATUS = "CheckedOut";
    public static final String TAG_SHARED_PREFERENCE_CHECK_IN = "SharedPrefCheckInTag";
    public static final String TAG_CHECK_IN = "checkIn";
    public static final String TAG_TASK_CHECK_OUT = "checkoutService";
    public static final String TAG_IS_HISTORICAL = "isHistorical";
    public static final String TAG_TASK = "TicketDetailFromList";
    public static final String TAG_CUSTOMER_ID = "TAG_CUSTOMER_ID";
    public static final String TAG_TIME = "time";
    public static final String TAG_NOT_SHOW = "TAG_NOT_SHOW";
    public static final String TAG_IS_CHECK_OUT = "isCheckOut";
    public static final String TAG_ACCESS_TOKEN = "access_token";
    /**
     * TAG_FAILED and TAG_UNAUTHORIZED both hold "500", so a check against either matches the same
     * code. TAG_SUCCESS holds "200".
     */
    public static final String TAG_FAILED = "500";
    public static final String TAG_ROLE = "role";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_IME = "ime";
    public static final String TAG_TOTAL_DISTANCE = "totalDistance";
    public static final String TAG_TASK_STARTED = "started";
    public static final String TAG_RENTED_CAR = "Rented Car";
    public static final String TAG_COMPANY_CAR = "Company Car";
    public static final String TAG_TASK_VISITED = "visited";
    public static final String TAG_RECONNECT_NETWORK = "ReconnectToNetwork";
    public static final String TAG_FINISH_STATUS = "finish";
    public static final String TAG_ASSIGNED_STATUS = "assigned";
    public static final String TAG_UNIQUE_BROAD_CAST = "unique_name";

    public static final String TAG_EMP_LAT = "TAG_EMP_LAT";
    public static final String TAG_EMP_LONG = "TAG_EMP_LONG";

    public static final String TAG_DISTANCE = "TAG_DISTANCE";
    /**
     * This has the same value as TAG_SHARED_PREFERENCE_LOCATION_DISTANCE, so both constants refer
     * to one store and share its keys.
     */
    public static final String TAG_SHARED_PREFERENCE_DISTANCE = "SharedPrefDistance";

    public static final String TAG_SIGN_OUT_TOLERANCE = "TAG_SIGN_OUT_TOLERANCE";
    public static final String TAG_START_DISTANCE = "startDistance";
    public static final String TAG_SHARED_PREFERENCE_CHECK_OUT = "SharedPrefCheckOutTag";
    public static final String TAG_SUCCESS = "200";
    /**
     * This holds the same string as TAG_CHECK_IN, so a value stored under one constant is read
     * back under the other.
     */
    public static final String TAG_LAST_SPEED = "checkIn";
    public static final String TAG_UNAUTHORIZED = "500";

}
