/*
 * Callback contract for an image upload: loading hooks around a single string response.
 */
package com.lordevo.elmahy.listeners;

public interface IUploadImageListener {
    void startLoading();

    void setResponse(String data);

    void stopLoading();
}
