/*
 * Builds a fresh Retrofit service for each request and answers through the listener the caller
 * passes in. The controller itself keeps only the Context, which it uses to read the location, the
 * device identifiers, and the stored username and access token. Every failure is logged to
 * Crashlytics before the listener hears of it. Where an error text is given, the server's response
 * body is preferred over Retrofit's own message.
 */
package com.lordevo.elmahy.presenters;

import android.content.Context;
import android.location.Location;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.lordevo.elmahy.apis.ServiceAuthentication;
import com.lordevo.elmahy.apis.ServiceBuilder;
import com.lordevo.elmahy.contract.ContractURLs;
import com.lordevo.elmahy.listeners.ILoginListener;
import com.lordevo.elmahy.listeners.ILogoutListener;
import com.lordevo.elmahy.listeners.IPassword;
import com.lordevo.elmahy.models.AuthenticationResult;
import com.lordevo.elmahy.models.Data;
import com.lordevo.elmahy.models.Email;
import com.lordevo.elmahy.models.Login;
import com.lordevo.elmahy.models.Logout;
import com.lordevo.elmahy.models.NewPassword;
import com.lordevo.elmahy.models.Role;
import com.lordevo.elmahy.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Account calls: login through /Token (no token yet), logout with the stored token, and the forgot
 * and reset password requests. Each call pairs startLoading with stopLoading, and the indicator stops
 * before the result is delivered because every result here may leave the screen.
 */
public class UserController {
    /**
     * Used only to reach Utils for the location, SIM serial, IME value, stored username and access
     * token.
     */
    private Context mContext;

    public UserController(Context context) {
        mContext = context;
    }

    /**
     * Sends the credentials with the SIM serial, the IME value and the last known position to the
     * token endpoint, which has its own base URL. The listener then gets the original Login along
     * with the result and the decoded role data.
     */
    public void login(final ILoginListener listener, final Login login) {
        listener.startLoading();
        Location location = Utils.getBestLastKnownLocation(mContext);
        // With no known location the login still goes ahead and sends 0 for both latitude and
        // longitude.
        double lat = location != null ? location.getLatitude() : 0;
        double lng = location != null ? location.getLongitude() : 0;
        new ServiceBuilder(ContractURLs.BASE_URL_TOKEN).userBuilder().logIn(ContractURLs.TOKEN,
                login.getUsername(),
                login.getPassword(),
                login.getClient_id(),
                login.getGrant_type(),
                Utils.getSerialSIMCard(mContext),
                "true",
                Utils.getIME(mContext),
                lat,
                lng,
                new Callback<AuthenticationResult>() {
                    @Override
                    public void success(AuthenticationResult result, Response response) {
                        // The role claim is a single string when RoleCount is "1" and a list
                        // otherwise. A token that can't be decoded leaves both null.
                        Data data = null;
                        Role role = null;
                        try {
                            String json = Utils.decoded(result.getAccess_token());
                            // Comparing the literal first keeps this null-safe: a missing
                            // RoleCount does not throw and is read as a multi-role Data.
                            if ("1".equals(result.getRoleCount())) {
                                role = new Gson().fromJson(json, Role.class);
                            } else {
                                data = new Gson().fromJson(json, Data.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listener.stopLoading();
                        // After a successful decode at most one of data and role is set, chosen by
                        // RoleCount.
                        listener.setUserResponse(login, result, data, role);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Crashlytics.logException(error);
                        listener.stopLoading();
                        // The body carries error_description, which LoginActivity reads.
                        String body = getErrorBody(error);
                        // Falls back to Retrofit's message when there is no readable body, for
                        // example after a network failure with no response.
                        listener.setError(body != null ? body : error.getMessage());
                    }
                });
    }

    /**
     * Reports to the server that this user is signing out, with autoSignOut false and the stored
     * username. The request is authorised with the stored access token.
     */
    public void logout(final ILogoutListener listener) {
        listener.startLoading();
        Logout logout = new Logout();
        logout.setUsername(Utils.getUsername(mContext));
        logout.setAutoSignOut(false);
        Location location = Utils.getBestLastKnownLocation(mContext);
        // Latitude and longitude are set only when a location is known; otherwise they keep
        // whatever Logout starts with.
        if (location != null) {
            logout.setLatitude(location.getLatitude());
            logout.setLongitude(location.getLongitude());
        }
        new ServiceAuthentication(ContractURLs.BASE_URL, Utils.getAccessToken(mContext)).userBuilder()
                .logOut(ContractURLs.ACCOUNT, ContractURLs.LOGOUT, logout, new Callback<String>() {
                    @Override
                    public void success(String message, Response response) {
                        listener.stopLoading();
                        listener.setResponseLogout(message);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Crashlytics.logException(error);
                        listener.stopLoading();
                        // A 401 means the server no longer knows this token, so the session is
                        // over there already and the stored login is cleared all the same.
                        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            listener.setResponseLogout(error.getMessage());
                        } else {
                            // Any other failure, including one with no response at all, goes to
                            // the error path, so the stored login is not cleared there.
                            listener.serErrorLogout(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Both password requests share passwordCallback, so the same two listener methods answer them.
     */
    public void forgotPassword(final IPassword listener, Email email) {
        listener.startLoading();
        new ServiceBuilder(ContractURLs.BASE_URL).userBuilder()
                .forgetPassword(ContractURLs.ACCOUNT, ContractURLs.FORGOT_PASSWORD, email, passwordCallback(listener));
    }

    public void resetPassword(final IPassword listener, NewPassword newPassword) {
        listener.startLoading();
        new ServiceBuilder(ContractURLs.BASE_URL).userBuilder()
                .resetPassword(ContractURLs.ACCOUNT, ContractURLs.RESET_PASSWORD, newPassword, passwordCallback(listener));
    }

    /**
     * Builds the callback shared by the forgot and reset requests.
     */
    private Callback<String> passwordCallback(final IPassword listener) {
        return new Callback<String>() {
            @Override
            public void success(String message, Response response) {
                listener.stopLoading();
                listener.setPasswordResponse(message);
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.stopLoading();
                String body = getErrorBody(error);
                // An empty body counts as missing: a body of "" falls back to error.getMessage().
                listener.setPasswordError(body != null && body.length() > 0 ? body : error.getMessage());
            }
        };
    }

    /**
     * Retrofit reads an error response's body into a TypedByteArray. Null when there was no
     * response (a network failure) or the reply had no body.
     */
    private static String getErrorBody(RetrofitError error) {
        if (error.getResponse() == null || !(error.getResponse().getBody() instanceof TypedByteArray)) {
            return null;
        }
        // The bytes are decoded with the platform's default charset.
        return new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
    }
}
