/*
 * Callback contract for logout: a trigger, loading hooks, and a string response or an error
 * through serErrorLogout.
 */
package com.lordevo.elmahy.listeners;

public interface ILogoutListener {
    void logout();

    void startLoading();

    void setResponseLogout(String data);

    void serErrorLogout(String error);

    void stopLoading();
}
