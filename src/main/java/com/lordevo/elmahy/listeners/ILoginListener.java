/*
 * Callback contract for login: a trigger, loading hooks, and one success callback carrying the
 * Login data, AuthenticationResult, Data and Role together, or an error string.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.AuthenticationResult;
import com.lordevo.elmahy.models.Data;
import com.lordevo.elmahy.models.Login;
import com.lordevo.elmahy.models.Role;

public interface ILoginListener {

    void login();

    void startLoading();

    void setUserResponse(Login data, AuthenticationResult result, Data resultData,Role role);

    void setError(String error);

    void stopLoading();
}
