/*
 * Callback pair that receives a notification token response string or an error string.
 */
package com.lordevo.elmahy.listeners;

public interface INotificationTokenListener {
    void setTokenResponse(String data);

    void setTokenError(String error);


}
