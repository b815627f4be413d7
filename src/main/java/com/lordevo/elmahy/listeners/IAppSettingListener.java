/*
 * Callback contract for fetching app settings, which answers with either an AppSettings object or
 * an error string.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.AppSettings;

public interface IAppSettingListener {
    void getAppSettings();

    void setError(String error);

    void setAppSettings(AppSettings data);
}
