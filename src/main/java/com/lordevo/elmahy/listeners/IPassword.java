/*
 * Callback contract for a password request: loading hooks and either a string response or an
 * error.
 */
package com.lordevo.elmahy.listeners;

public interface IPassword {
    void startLoading();

    void setPasswordResponse(String data);

    void setPasswordError(String error);

    void stopLoading();
}
