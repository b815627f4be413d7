/*
 * Handles sign-in and routes the user to a task screen based on their role. On start it reads the
 * saved username and role from the "SharedPrefLoginTag" preferences. If both are present, it
 * starts the notification service and opens that role's screen directly. Otherwise the login
 * button runs a chain of checks (Google Play services version, non-empty fields, runtime
 * permission, network) before passing a Login request to UserController. setUserResponse stores
 * the session settings, starts the notification service, picks one role and opens its screen,
 * while setError shows the server's error_description.
 */
package com.lordevo.elmahy.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.lordevo.elmahy.R;
import com.lordevo.elmahy.listeners.ILoginListener;
import com.lordevo.elmahy.models.AuthenticationResult;
import com.lordevo.elmahy.models.Data;
import com.lordevo.elmahy.models.Login;
import com.lordevo.elmahy.models.Role;
import com.lordevo.elmahy.notification.StartINotification;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.Utils;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Implements ILoginListener so that this activity itself can be handed to UserController in
 * login().
 */
public class LoginActivity extends AppCompatActivity implements ILoginListener {

    //login components
    private EditText etUsername, etPassword;
    private TextView tvForgotPassword;
    private ImageView imgShowPassword;
    /**
     * True while the password is masked and the eye icon offers to reveal it; each click flips it
     * together with the icon and the input type.
     */
    private boolean showPassword = true;
    private Button btnLogin;
    //app info
    protected SharedPreferences.Editor SharedPrefLoginDataEditor;
    /**
     * Store page that openGooglePlayServiceInStore opens with an ACTION_VIEW intent.
     */
    private final static String GOOGLE_PLAY_SERVICES_URL = "https://play.google.com/store/apps/details?id=com.google.android.gms";
    private final static String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The debugging bridge and crash reporting are initialised before the layout is inflated,
        // once per creation of this activity.
        super.onCreate(savedInstanceState);
        //stetho
        Stetho.initializeWithDefaults(this);

        //crashlytics
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_login);

        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);


        imgShowPassword = (ImageView) findViewById(R.id.img_show_password);
        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        btnLogin = (Button) findViewById(R.id.btn_Login);


        // show and hide password
        imgShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.image_click));

                // The caret position is read before the input type changes and restored
                // afterwards, so toggling visibility leaves the cursor where the user placed it.
                int cursorPosition = etPassword.getSelectionStart();
                if (showPassword) {
                    showPassword = false;
                    imgShowPassword.setImageResource(R.drawable.ic_hide_password);
                    // The visible-password variation shows plain characters but keeps the field a
                    // text field; the else branch switches back to the masked password variation.
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    showPassword = true;
                    imgShowPassword.setImageResource(R.drawable.ic_show_password);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                etPassword.setSelection(cursorPosition);

            }
        });


        // login button click
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order. An outdated Play services install sends the user to
                // the store and nothing else happens. An empty username or password only shows a
                // toast. Then, on API 23 and above (SDK_INT greater than 22), login waits for the
                // runtime permission, while older versions log in directly.
                v.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.image_click));
                //check if google play service need to update or not
                if (!isGooglePlayServiceShouldUpdate()) {
                    // if username and password empty
                    if (etUsername.getText().toString().equals("") || etPassword.getText().toString().equals("")) {
                        //toast to let user know that can't left username and password empty
                        Utils.makeToast(getResources().getString(R.string.toast_ckeck_username_password), LoginActivity.this);
                    } else {
                        //if os >= M request for permissions
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            //if user already have permissions
                            if (Utils.checkIfAlreadyHavePermission(LoginActivity.this)) {
                                //do login processing
                                login();
                            }
                            //if user not have permissions
                            else {
                                //request for permissions
                                Utils.requestForSpecificPermission(LoginActivity.this);
                            }
                        }
                        // if os < M just do your work
                        else
                            //do login processing
                            login();
                    }
                    //if google play services need to update
                } else {
                    //open google play services link
                    openGooglePlayServiceInStore();

                }
            }
        });

        //forgot password button
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password recovery screen and finishes this one, so this screen is not
                // left on the back stack.
                Utils.changeActivity(LoginActivity.this, ForgotPasswordActivity.class);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Auto-login path: it needs both a saved username and a saved role, read from the same
        // preferences file that saveAppSettings writes.
        SharedPreferences prefs;
        prefs = getSharedPreferences("SharedPrefLoginTag", MODE_PRIVATE);
        String username = prefs.getString("username", null);
        String role = prefs.getString("role", null);

        // If either key is missing, getString returns the null default and the screen stays open
        // for manual login.
        if (username != null && role != null) {
            startServices();
            //switch to select which activity to open by the saved role
            //1-transportation manager
            //2-dispatcher
            //3-user
            //4-admin
            switch (role) {
                // Saved role strings must match exactly, including case and spaces; any other
                // value matches no case and leaves the user on this screen.
                case "transportation manager":
                    Utils.changeActivity(LoginActivity.this, TransportationTasksActivity.class);
                    break;
                case "dispatcher":
                    Utils.changeActivity(LoginActivity.this, DispatcherTasksActivity.class);
                    break;
                case "user":
                    Utils.changeActivity(LoginActivity.this, UserTasksActivity.class);
                    break;
                case "admin":
                    Utils.changeActivity(LoginActivity.this, AdminTasksActivity.class);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 101 is handled here; other codes go to the superclass. Only the first
        // grant result is checked, so the decision rests on the first permission in the request.
        switch (requestCode) {
            case 101:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // after user allow permission do login
                    login();
                } else {
                    //after user not allow permission
                    //send toast to let user know that permission required
                    Utils.makeToast(getResources().getString(R.string.toast_allow_permission), this);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Called from the button handler when the permission is already held or not needed, and from
     * onRequestPermissionsResult once it is granted.
     */
    @Override
    public void login() {
        // Builds a password-grant request: username and password from the fields, a fixed client
        // id and grant_type "password".
        final Login login = new Login();
        login.setUsername(etUsername.getText().toString());
        login.setPassword(etPassword.getText().toString());
        login.setClient_id("YOUR_CLIENT_ID");
        login.setGrant_type("password");

        // Connectivity is checked before the request is sent; when offline only a toast is shown
        // and the controller is never used.
        UserController userController = new UserController(this);
        // check if no internet connection
        if (Utils.isNetworkAvailable(this)) {
            //send request for login
            userController.login(this, login);
        } else {
            //toast to let user know that there is no internet connection
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    /**
     * Settings are saved and the notification service started before the role is examined, so both
     * happen even when the role later turns out to be unsupported.
     */
    @Override
    public void setUserResponse(Login login, AuthenticationResult authenticationResult, Data data, Role role) {

        //edit and save in sharedPreferences to let user not need to enter username and password another time
        saveAppSettings(login, authenticationResult);

        //start notifications service after login success
        startServices();


        //switch to select which activity to open by the user role
        //1-transportation manager
        //2-dispatcher
        //3-user
        //4-admin
        if (data == null && role == null) {

            // This message appears only when data and role are both null, and the method returns
            // before the success toast.
            Utils.makeToast("this user not support any role for android", LoginActivity.this);
            return;
        } else {

            // A role count of exactly "1" (a string comparison) uses the single Role object; any
            // other count uses the role list carried in data.
            if (authenticationResult.getRoleCount().equals("1")) {

                switch (role.getRole()) {

                    case "transportation manager":
                        Utils.changeActivity(LoginActivity.this, TransportationTasksActivity.class);
                        Utils.saveRole(this, role.getRole());
                        break;
                    case "dispatcher":
                        Utils.changeActivity(LoginActivity.this, DispatcherTasksActivity.class);
                        Utils.saveRole(this, role.getRole());
                        break;
                    case "user":
                        Utils.changeActivity(LoginActivity.this, UserTasksActivity.class);
                        Utils.saveRole(this, role.getRole());
                        break;
                    case "admin":
                        Utils.changeActivity(LoginActivity.this, AdminTasksActivity.class);
                        Utils.saveRole(this, role.getRole());
                        break;
                    default:
                        Utils.makeToast("this role not supported", LoginActivity.this);
                        return;
                }
            } else {

                // Example: if filterRoles returns ["dispatcher", "user"], only "dispatcher" is
                // used and the dispatcher screen opens. An empty list gives "", which falls
                // through to the default case.
                ArrayList<String> filteredRoles = Utils.filterRoles(data.getRole());
                String filteredRole = filteredRoles.isEmpty() ? "" : filteredRoles.get(0);

                switch (filteredRole) {

                    case "transportation manager":
                        Utils.saveRole(this, filteredRole);
                        Utils.changeActivity(LoginActivity.this, TransportationTasksActivity.class);
                        break;
                    case "dispatcher":
                        Utils.saveRole(this, filteredRole);
                        Utils.changeActivity(LoginActivity.this, DispatcherTasksActivity.class);
                        break;
                    case "user":
                        Utils.saveRole(this, filteredRole);
                        Utils.changeActivity(LoginActivity.this, UserTasksActivity.class);

                        break;
                    case "admin":
                        Utils.saveRole(this, filteredRole);
                        Utils.changeActivity(LoginActivity.this, AdminTasksActivity.class);
                        break;

                    // Unsupported roles return early, so no role is saved and the success toast is
                    // not shown.
                    default:
                        Utils.makeToast("this role not supported", LoginActivity.this);

                        return;
                }
            }

        }


        //make toast to let user know that login success
        Utils.makeToast(getResources().getString(R.string.toast_login_success), this);


    }


    @Override
    public void setError(String errorJson) {
        JSONObject reader = null;
        try {
            // Expects a JSON object with an "error_description" string; for example,
            // {"error_description":"Invalid password"} shows "Invalid password" as a toast.
            reader = new JSONObject(errorJson);
            String error_description = reader.getString("error_description");
            //make toast to show error as user response
            Utils.makeToast(error_description, LoginActivity.this);

        } catch (JSONException e) {
            // Text that is not JSON, or JSON without "error_description", throws JSONException and
            // falls back to the generic login-failure message.
            e.printStackTrace();
            Utils.makeToast(getResources().getString(R.string.toast_login_fail), LoginActivity.this);

        }
    }

    /**
     * Shows a progress dialog through Utils; stopLoading closes it again.
     */
    @Override
    public void startLoading() {
        Utils.startProgressDialog(LoginActivity.this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }


    //check if google play services need to update or not
    protected boolean isGooglePlayServiceShouldUpdate() {
        // Returns true when the installed Play services version code is below a fixed target. For
        // example, any installed code lower than 11746230 makes the login button open the store
        // instead of logging in.
        try {
            //get version information from Googleplayservice package
            int and_install_version = this.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
            // specify your target version
            int gms_target_version = 11746230;
            return and_install_version < gms_target_version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the Play services package is not installed, the check returns false, so login is
            // not blocked.
            return false;
        }
    }

    //ask user to update google play services
    private void checkGooglePlayServiceUpdate() {
        // Asks the user whether to update; yes opens the store page, and no only dismisses the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.should_update_info_msg))
                .setTitle(getString(R.string.update_info_title))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //open google play service in google store
                        openGooglePlayServiceInStore();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * open google play service in google store
     */
    protected void openGooglePlayServiceInStore() {
        // An ACTION_VIEW intent with an https URL lets the system pick an app able to show the
        // store page.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(GOOGLE_PLAY_SERVICES_URL));
        startActivity(i);

    }


    //use to save login data to next open of app
    public void saveAppSettings(Login login, AuthenticationResult authenticationResult) {
        SharedPreferences prefs;
        prefs = getSharedPreferences("SharedPrefLoginTag", MODE_PRIVATE);
        // The editor is kept in the field, and a new one is taken from the preferences on each
        // call.
        SharedPrefLoginDataEditor = prefs.edit();
        SharedPrefLoginDataEditor.putString("username", login.getUsername());
        // Deletes any stored "password" entry, so after a login only the username is kept for
        // auto-login.
        SharedPrefLoginDataEditor.remove("password");
        SharedPrefLoginDataEditor.putString("email", authenticationResult.getEmail());
        SharedPrefLoginDataEditor.putString("access_token", authenticationResult.getAccess_token());
        SharedPrefLoginDataEditor.putString("employeeID", authenticationResult.getEmployeeId());
        SharedPrefLoginDataEditor.putString("IME", Utils.getIME(this));
        // Each of these three values must be a decimal integer string. Otherwise Integer.valueOf
        // throws NumberFormatException, apply() is never reached, and none of these edits are
        // written.
        SharedPrefLoginDataEditor.putInt("TAG_LOCATION_DISTANCE", Integer.valueOf(authenticationResult.getNewLocationDistance()));
        SharedPrefLoginDataEditor.putInt("TAG_CHECK_IN_DISTANCE", Integer.valueOf(authenticationResult.getCheckinTolerance()));
        SharedPrefLoginDataEditor.putInt("TAG_TIME_TO_SEND_LOCATIONS", Integer.valueOf(authenticationResult.getTimeToSendLocation()));
        // Boolean.valueOf yields true only for "true" in any letter case; null or any other text
        // stores false.
        SharedPrefLoginDataEditor.putBoolean("TAG_CHECK_IN_TOLERANCE", Boolean.valueOf(authenticationResult.getIsApplyingCheckinValidation()));
        SharedPrefLoginDataEditor.putBoolean("TAG_SIGN_OUT_TOLERANCE", Boolean.valueOf(authenticationResult.getAutoSignout()));
        SharedPrefLoginDataEditor.putString("TAG_EMP_LAT", authenticationResult.getEmpLatitude());
        SharedPrefLoginDataEditor.putString("TAG_EMP_LONG", authenticationResult.getEmpLongitude());
        // apply() commits all the entries above together and writes them to disk in the
        // background.
        SharedPrefLoginDataEditor.apply();

    }

    //start notifications service
    private void startServices() {
        // Reads the device identifier and username through Utils. In setUserResponse this runs
        // right after saveAppSettings has written the username entry.
        StartINotification startINotification = new StartINotification(Utils.getIME(this), Utils.getUsername(this), this);
        // Sends the notification token to the server so the service can reach this device.
        startINotification.sendTokenToServer();
    }

}
