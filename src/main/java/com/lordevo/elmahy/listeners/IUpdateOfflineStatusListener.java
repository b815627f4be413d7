/*
 * Callback pair signalling success or failure of an offline status update, with no payload.
 */
package com.lordevo.elmahy.listeners;

public interface IUpdateOfflineStatusListener {
    void setSuccess();

    void setErrorStatus();
}
