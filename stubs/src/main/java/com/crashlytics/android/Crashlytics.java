// Stand-in for the Crashlytics crash-report SDK, which no registry serves here: a logged
// exception is written to the device log instead of being reported to a service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
