/*
 * Static helpers for an Android client: screen and map navigation, device state checks (network,
 * GPS, battery, phone identifiers, location), one shared progress dialog, conversions between date
 * strings, JWT payload decoding, role filtering, and typed getters and setters over four
 * SharedPreferences files. Every method is static and works only on the Context, Activity or
 * strings passed in, apart from the single static dialog field. The preference helpers come in
 * pairs that share a file name and key, so a value written by one is read back by its partner, for
 * example saveStart with isStartEnable and getStartTaskId. startProgressDialog has to run before
 * stopProgressDialog, because both use that one field.
 */
package com.lordevo.elmahy.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.client.OkClient;

public class Utils {

    /**
     * Holds only the most recently started dialog; a second startProgressDialog replaces the
     * reference, so stopProgressDialog then dismisses only the newer dialog.
     */
    static ProgressDialog progressDialog;


    public static void changeActivity(Context context, Class classNeedGo) {
        Intent intent = new Intent(context, classNeedGo);
        context.startActivity(intent);
    }

    public static void openMap(Context context, String lat, String lng, String phone) {

        // All of context, lat and lng must be non-null, or nothing happens; phone is not used in
        // the body.
        if (context != null && lat != null && lng != null) {

            try {
                // The navigation query is built as "lat ,lng" from the raw strings, so callers
                // must pass plain decimal coordinates.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + " ," + lng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // Resolving first means no activity is started when the maps package named above
                // is not installed, instead of an ActivityNotFoundException being thrown; any
                // other exception is swallowed by the empty catch.
                if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(mapIntent);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as in airplane mode, yields false rather than an exception.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isGPSEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public static void startProgressDialog(Context context) {

        // Needs an Activity-backed context, since the dialog is shown in a window; it is not
        // cancelable, so only stopProgressDialog removes it.
        progressDialog = new ProgressDialog(context);

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("please wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();


    }

    public static void stopProgressDialog() {

        // Throws NullPointerException if startProgressDialog was never called, because the field
        // starts as null.
        progressDialog.dismiss();

    }

    public static String getDate() {
        // Locale.ENGLISH keeps digits and AM/PM text in ASCII whatever the device language, while
        // the time zone is still the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        return sdf.format(calendar.getTime());
    }

    public static String getTextDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        return sdf.format(calendar.getTime());
    }

    public static String getTextTime() {

        // HH is the 24-hour clock but aa still appends a marker, so 2:05 in the afternoon prints
        // as "14:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        return sdf.format(calendar.getTime());
    }


    public static String addTwoHoursInDate(String indate) throws ParseException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Replacing 'T' lets ISO-style input such as "...T10:15:00" parse; parse reads only a
        // leading match, so trailing fractional seconds or a zone suffix are ignored, while a
        // string without seconds throws ParseException.
        Date date = dateFormat.parse(indate.replace('T', ' '));
        // Two hours is 2 * 60 * 60 * 1000 = 7,200,000 ms; 10:15:00 becomes 12:15:00, and 23:30:00
        // rolls to 01:30:00 on the next day because the date is adjusted too.
        long timeInMilliSecond = date.getTime() + (2 * 60 * 60 * 1000);
        date.setTime(timeInMilliSecond);

        return dateFormat.format(date);
    }

    public static String formatTime(int hour, int minute) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // Only the hour and minute are set on today's calendar; formatTime(9, 5) gives "09:05".
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        return dateFormat.format(cal.getTime());
    }


    public static void makeToast(String message, Context context) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }


    public static float getBatteryLevel(Context context) {
        // Passing a null receiver returns the sticky battery broadcast at once without registering
        // anything, so nothing needs unregistering.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50% when level or scale is unavailable
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        // Level is scaled to a percentage: level 45 with scale 100 gives 45.0, and level 3 with
        // scale 4 gives 75.0.
        return ((float) level / (float) scale) * 100.0f;
    }


    public static String getIME(Context context) {
        TelephonyManager managerIME = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // Returns the platform device ID from TelephonyManager, which can be null on devices
        // without telephony.
        return managerIME.getDeviceId();
    }


    public static boolean isNumeric(String str) {
        try {
            // Double.parseDouble accepts forms such as "1e3", " 12 " (surrounding whitespace is
            // trimmed) and "NaN", so these return true; null input raises NullPointerException,
            // which is not caught here.
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }


    public static String getSerialSIMCard(Context context) {
        TelephonyManager teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return teleMan.getSimSerialNumber();
    }



    public static Location getBestLastKnownLocation(Context context) {

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Keep the most recent non-null fix across all providers
        for (String provider : mLocationManager.getAllProviders()) {
            Location currentLocation = mLocationManager.getLastKnownLocation(provider);
            if (bestLocation == null || (currentLocation != null &&
                    bestLocation.getTime() < currentLocation.getTime())) {
                bestLocation = currentLocation;
            }
        }

        return bestLocation;
    }


    public static Location getCurrentLocation(Context context) {

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Fallback value: a Location with provider name "location" and latitude and longitude both
        // 0.
        Location bestLocation = new Location("location");
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }

        try {
            boolean enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (enabled) {
                // This last known fix can itself be null even when the network provider is
                // enabled, so callers must handle null as well as the zeroed fallback.
                return mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return bestLocation;
        } catch (Exception e) {
            return bestLocation;
        }


    }


    public static void clearBackStack(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            // Popping to the oldest entry with POP_BACK_STACK_INCLUSIVE removes that entry and
            // everything above it, so the whole back stack is emptied; an empty stack is left
            // untouched.
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void deleteImagesPath() {
        // The folder sits under the external storage root, so writing there depends on the storage
        // permissions requested in requestForSpecificPermission.
        File folder = new File(Environment.getExternalStorageDirectory(), "MAG_FMS/Images");

        if (folder.isDirectory()) {
            for (String file : folder.list()) {
                // Deletes only the entries directly inside the folder; a non-empty subdirectory is
                // not removed, since File.delete returns false for it and that result is ignored.
                new File(folder, file).delete();
            }
        }
    }


    public static boolean checkIfAlreadyHavePermission(Activity activity) {
        // Checks GET_ACCOUNTS only, which is not among the permissions requested by
        // requestForSpecificPermission.
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestForSpecificPermission(Activity activity) {

        // The request is asynchronous; the user's answers reach the activity's
        // onRequestPermissionsResult with request code 101.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED}, 101);
    }


    public static OkClient getOkClient() {

        // Each call builds a new OkHttpClient, so clients from separate calls share no connection
        // pool or cache.
        return new OkClient(new OkHttpClient());

    }

    public static String decoded(String JWTEncoded) throws Exception {
        String json = null;
        try {
            // A JWT has the form header.payload.signature, so index 1 is the payload; a token with
            // no dot throws ArrayIndexOutOfBoundsException, which escapes to the caller because
            // only UnsupportedEncodingException is caught.
            String[] split = JWTEncoded.split("\\.");
            json = Utils.getJson(split[1]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decoding expects the '-' and '_' alphabet that JWT segments use; missing
        // padding at the end is accepted, but illegal characters raise IllegalArgumentException.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    public static ArrayList<String> filterRoles(ArrayList<String> roles) {

        ArrayList<String> userRoles = new ArrayList<>();
        for (int i = 0; i < roles.size(); i++) {
            String role = roles.get(i);

            // The match is exact and case-sensitive, and input order and duplicates are kept:
            // ["admin", "Admin", "driver", "user"] gives ["admin", "user"]. A null element throws
            // NullPointerException.
            if (role.equals("user") || role.equals("dispatcher") || role.equals("admin") || role.equals("transportation manager")) {
                userRoles.add(role);
            }
        }

        return userRoles;

    }

    public static Date convertStringToDate(String strDate) throws ParseException {
        // Uses the device default locale and time zone; seconds after the minutes, as in
        // "...T14:05:30", are ignored because only a leading match is parsed.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        return format.parse(strDate);
    }

    public static Date convertStringToDate2(String strDate) throws ParseException {
        // Same as convertStringToDate, except that a space rather than 'T' separates the date from
        // the time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.parse(strDate);
    }

    public static String getTimeFromDate(String timeStr) throws ParseException {

        Date date = convertStringToDate(timeStr);
        // Converts to a 12-hour clock, so an input time of 14:05 gives "02:05 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        return dateFormat.format(date);
    }

    public static String getDateTimeFromDate(String dateTimeStr) {
        Date date = new Date();
        try {
            date = convertStringToDate(dateTimeStr);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparseable string is returned unchanged, so display code receives the raw text
            // instead of an exception.
            return dateTimeStr;
        }
        // An input time of 14:05 is printed as day/month/year followed by "02:05 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
        return dateFormat.format(date);
    }

    public static String getTimeDigitFromDate(String timeStr) throws ParseException {

        Date date = convertStringToDate(timeStr);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }


    public static String getDateFromDate(String timeAndDateStr) throws ParseException {

        Date date = convertStringToDate(timeAndDateStr);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }


    /*
     **************************************** These methods About Common data in the clients ********************************************
     */
    public static String getUsername(Context context) {

        // "SharedPrefLoginTag" holds the login data (username, email, employeeID, access_token,
        // role, employee coordinates) and the settings flags below; each getter returns null when
        // its key has never been written.
        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getString("username", null);
    }

    public static String getUserEmail(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getString("email", null);
    }

    public static String getUserID(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getString("employeeID", null);
    }

    public static String getAccessToken(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getString("access_token", null);

    }


    public static float getTotalDistance(Context context) {


        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefDistance", Context.MODE_PRIVATE);

        // Reads 0 when no distance has been saved yet.
        return sharedPref.getFloat("totalDistance", 0);


    }

    public static void saveTotalDistance(Context context, String distance) {


        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefDistance", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        // Float.valueOf throws NumberFormatException for text that is not a number and
        // NullPointerException for null; "12.5" is stored as 12.5f. apply() updates the in-memory
        // value at once and writes to disk later.
        edit.putFloat("totalDistance", Float.valueOf(distance));
        edit.apply();
    }


    public static String getUserRole(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getString("role", null);
    }



    public static void saveRole(Context context, String role) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString("role", role);
        edit.apply();
    }


    public static void saveCheckIn(Context context, boolean checkIn) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefCheckInTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("checkIn", checkIn);
        edit.apply();
    }

    public static boolean isCheckIn(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefCheckInTag", Context.MODE_PRIVATE);

        // Defaults to true, so a user with no saved value counts as checked in.
        return sharedPref.getBoolean("checkIn", true);
    }




    public static void saveLastSpeed(Context context, float speed) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefDistance", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        // The speed is stored under the key "checkIn" in the distance file, which is a separate
        // file from the boolean in SharedPrefCheckInTag, so the two do not overwrite each other.
        edit.putFloat("checkIn", speed);
        edit.apply();
    }


    public static float getLastSpeed(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefDistance", Context.MODE_PRIVATE);

        return sharedPref.getFloat("checkIn", 0);
    }


    public static void saveCheckInStatus(Context context, String id, String lat, String lng) {

        // The ticket ID and the site coordinates are written in one editor commit, so they are
        // updated together and read back by getLastTaskIdCheckIn and getLastTaskLocationCheckIn.
        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefCheckOutTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString("TICKET_ID_TAG", id);
        edit.putString("LAT", lat);
        edit.putString("LNG", lng);
        edit.apply();

    }

    public static Location getLastTaskLocationCheckIn(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefCheckOutTag", Context.MODE_PRIVATE);
        Location location = new Location("siteLocation");

        String lat = sharedPref.getString("LAT", null);
        String lng = sharedPref.getString("LNG", null);
        // With either coordinate missing, the location keeps latitude and longitude 0; a stored
        // value that is not a number makes Double.valueOf throw NumberFormatException.
        if (lat != null && lng != null) {

            location.setLatitude(Double.valueOf(lat));
            location.setLongitude(Double.valueOf(lng));
        }
        return location;
    }

    public static Location getEmployeeLocation(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);
        Location location = new Location("employeeLocation");

        // Reads the employee coordinates, which no setter in this class writes; they are handled
        // the same way as the check-in site coordinates.
        String lat = sharedPref.getString("TAG_EMP_LAT", null);
        String lng = sharedPref.getString("TAG_EMP_LONG", null);
        if (lat != null && lng != null) {

            location.setLatitude(Double.valueOf(lat));
            location.setLongitude(Double.valueOf(lng));
        }
        return location;
    }

    public static String getLastTaskIdCheckIn(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefCheckOutTag", Context.MODE_PRIVATE);

        return sharedPref.getString("TICKET_ID_TAG", null);

    }


    public static void saveStart(Context context, boolean start, String taskId) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefDistance", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        // The flag and the task ID are saved together, so isStartEnable and getStartTaskId always
        // reflect the same call.
        edit.putBoolean("startDistance", start);
        edit.putString("TASK_ID_TAG", taskId);
        edit.apply();

    }


    public static void saveNotShow(Context context, boolean notShow) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("TAG_NOT_SHOW", notShow);
        edit.apply();
    }

    public static void saveAppSettings(Context context, int locationDistance) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        // Writes only TAG_LOCATION_DISTANCE; the other TAG_ keys read below have no setter in this
        // class and return their defaults (0 or false) until written elsewhere.
        edit.putInt("TAG_LOCATION_DISTANCE", locationDistance);
        edit.apply();
    }

    public static int getLocationDistance(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getInt("TAG_LOCATION_DISTANCE", 0);
    }


    public static int getCheckInDistance(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getInt("TAG_CHECK_IN_DISTANCE", 0);
    }


    public static int getTimeToSendLocation(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getInt("TAG_TIME_TO_SEND_LOCATIONS", 0);
    }

    public static boolean getCheckInTolerance(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getBoolean("TAG_CHECK_IN_TOLERANCE", false);
    }

    public static boolean getSignOutTolerance(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getBoolean("TAG_SIGN_OUT_TOLERANCE", false);
    }

    public static boolean isNotShow(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);

        return sharedPref.getBoolean("TAG_NOT_SHOW", false);
    }


    public static boolean isStartEnable(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefDistance", Context.MODE_PRIVATE);

        return sharedPref.getBoolean("startDistance", false);
    }


    public static String getStartTaskId(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefDistance", Context.MODE_PRIVATE);

        return sharedPref.getString("TASK_ID_TAG", null);
    }


    public static void deleteLastCheckInStatus(Context context) {


        SharedPreferences sharedPref = context.getSharedPreferences("SharedPrefCheckOutTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        // Removes exactly the three keys written by saveCheckInStatus; afterwards
        // getLastTaskIdCheckIn returns null and getLastTaskLocationCheckIn returns a location at
        // 0, 0.
        edit.remove("LNG");
        edit.remove("LAT");
        edit.remove("TICKET_ID_TAG");
        edit.apply();
    }

    /*
     **************************************** End Common data in the clients ******************************************************
     */

    public static void hideSoftKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // With no focused view there is no window token to pass to the input manager, so the call
        // becomes a no-op.
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }


}
