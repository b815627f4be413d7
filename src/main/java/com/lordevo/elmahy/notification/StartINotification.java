/*
 * Uploads this device's current Firebase token on demand, together with the IME value and username
 * given to the constructor. sendTokenToServer builds a NotificationToken and passes it to
 * NotificationController with this object as the listener. The listener's callbacks ignore the
 * result.
 */
package com.lordevo.elmahy.notification;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lordevo.elmahy.listeners.INotificationTokenListener;
import com.lordevo.elmahy.models.NotificationToken;
import com.lordevo.elmahy.presenters.NotificationController;

public class StartINotification implements INotificationTokenListener {
    String ime, username, token;
    Context context;

    public StartINotification(String ime, String username, Context context) {
        this.username = username;
        this.ime = ime;
        this.context = context;

    }

    public void sendTokenToServer()
    {
        // This can be null if no token has been issued yet, and it is sent unchanged.
        token = FirebaseInstanceId.getInstance().getToken();
        Log.v("StartINotification", "token received");
        Log.v("StartINotification", "ime= " + ime);
        NotificationToken tokenObject = new NotificationToken();
        tokenObject.setIMEI(ime);
        tokenObject.setGCMKey(token);
        tokenObject.setUsername(username);
        NotificationController controller = new NotificationController(context);
        controller.sendToken(tokenObject, this);
    }


    @Override
    public void setTokenResponse(String result) {

    }

    @Override
    public void setTokenError(String error) {

    }
}
