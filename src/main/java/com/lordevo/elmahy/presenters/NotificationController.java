/*
 * Registers the device's push token with the server. The constructor reads the access token once
 * and builds the notification service. sendToken posts the NotificationToken to the
 * updateGCMandIMEI action and forwards either the server's reply string or the error text to the
 * listener.
 */
package com.lordevo.elmahy.presenters;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.lordevo.elmahy.apis.IServices;
import com.lordevo.elmahy.apis.ServiceAuthentication;
import com.lordevo.elmahy.contract.ContractURLs;
import com.lordevo.elmahy.listeners.INotificationTokenListener;
import com.lordevo.elmahy.models.NotificationToken;
import com.lordevo.elmahy.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationController {
    private IServices.INotification notificationBuilder;
    private Context mContext;
    private ServiceAuthentication serviceBuilder;

    public NotificationController(Context mContext) {
        this.mContext = mContext;
        serviceBuilder = new ServiceAuthentication(ContractURLs.BASE_URL, Utils.getAccessToken(mContext));
        notificationBuilder = serviceBuilder.notificationBuilder();
    }

    public void sendToken(NotificationToken notificationToken, final INotificationTokenListener listener) {
        notificationBuilder.sendNotificationToken("employees", "updateGCMandIMEI", notificationToken, new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                listener.setTokenResponse(result);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures are logged to Crashlytics before the listener hears of them, so callers
                // with empty error handlers still leave a record.
                Crashlytics.logException(error);
                listener.setTokenError(error.toString());

            }
        });
    }

}
