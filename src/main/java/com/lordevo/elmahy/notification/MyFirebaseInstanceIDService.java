/*
 * Keeps the server's copy of this device's push token current. When the Firebase instance ID token
 * changes, onTokenRefresh reads the stored IME value from private preferences and puts it in a
 * NotificationToken with the new token and the current username. It then hands that object to
 * NotificationController, with itself as the listener. Both listener callbacks are empty, so the
 * result of the upload is ignored.
 */
package com.lordevo.elmahy.notification;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lordevo.elmahy.listeners.INotificationTokenListener;
import com.lordevo.elmahy.models.NotificationToken;
import com.lordevo.elmahy.presenters.NotificationController;
import com.lordevo.elmahy.utils.Utils;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements INotificationTokenListener {

    private static final String TAG = "MyFirebaseInsIDService";

    /**
     * Called when the InstanceID token is updated; sends the new token to the server.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "New token received");
        SharedPreferences sharedPreferencess = getSharedPreferences("SharedPrefLoginTag", MODE_PRIVATE);
        // This is null when nothing was stored under the IME key, and the null goes to setIMEI
        // unchanged.
        String ime = sharedPreferencess.getString("IME", null);
        NotificationToken tokenObject = new NotificationToken();
        tokenObject.setGCMKey(refreshedToken);
        tokenObject.setIMEI(ime);
        tokenObject.setUsername(Utils.getUsername(MyFirebaseInstanceIDService.this));
        NotificationController controller = new NotificationController(MyFirebaseInstanceIDService.this);
        controller.sendToken(tokenObject, this);
    }

    @Override
    public void setTokenResponse(String result) {

    }

    @Override
    public void setTokenError(String error) {

    }
}
