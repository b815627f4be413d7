/*
 * Wraps each subclass screen in a shared navigation drawer shell, with a toolbar, optional tabs, a
 * user header and menu entries set from the user's roles. A subclass calls setContentView with its
 * own layout; the shell is inflated instead and that layout is placed inside it. Drawer taps
 * either save a new role and open that role's task screen, open another screen, show the app
 * version, or start logout. Logout asks for confirmation, then sends a UserController request
 * whose callbacks come back to this activity. The saved role from Utils.getUserRole is
 * dereferenced directly, so it must be non-null before setContentView runs.
 */
package com.lordevo.elmahy.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordevo.elmahy.R;
import com.lordevo.elmahy.listeners.ILogoutListener;
import com.lordevo.elmahy.models.Data;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.Utils;

import java.lang.reflect.Type;

/**
 * Subclasses get the drawer, toolbar, app bar and tabs through the protected fields once their
 * setContentView call has run.
 */
public class NavigationDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ILogoutListener {

    /**
     * The protected view fields are assigned only in setContentView and stay null before it.
     */
    protected DrawerLayout drawer;
    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    protected TabLayout tabLayout;
    /**
     * True during the three seconds after a first back press; a second press inside that window
     * leaves the app.
     */
    private boolean exit = false;
    /**
     * Roles parsed from the access token in showRoles; it stays null when parsing fails, which
     * switches showRoles to its fallback branch.
     */
    private Data data;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout id passed in is not used here; the drawer shell is inflated first, and the
        // requested layout is added into its container at the end.
        super.setContentView(R.layout.activity_navigation_drawer);

        appBarLayout = (AppBarLayout) findViewById(R.id.ab_navigation_drawer);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs show only when the saved role is exactly "admin"; GONE hides them for any other
        // role and frees their space in the app bar.
        if (Utils.getUserRole(this).equals("admin")) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is the first and only header view of the NavigationView, and it shows the
        // stored user name and email.
        View headerView = navigationView.getHeaderView(0);
        TextView empName = (TextView) headerView.findViewById(R.id.tv_emp_name_header);
        TextView empEmail = (TextView) headerView.findViewById(R.id.tv_user_email);
        empName.setText(Utils.getUsername(this));
        empEmail.setText(Utils.getUserEmail(this));


        // Must run after the NavigationView is found, because it edits the same menu instance the
        // drawer displays.
        showRoles(navigationView.getMenu());


        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container_main);
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with no parent, so the container frame receives it as a plain child on the next
        // line.
        View newView = layoutInflater.inflate(layoutResID, null);
        frameLayout.addView(newView);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // Double-press exit. The first press shows a hint and arms exit, and the second
            // leaves. Example: press at 0 s shows the toast, and a press at 2 s leaves; a press at
            // 4 s shows the toast again.
            if (exit) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                // Starting the home screen from an activity context with FLAG_ACTIVITY_NEW_TASK
                // moves the user out of this task instead of only closing this screen.
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.toast_back_button_message), Toast.LENGTH_SHORT).show();
                exit = true;
                // Clears the flag after 3000 ms so a late second press counts as a new first
                // press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 3000);
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each role entry saves its role before opening that role's screen, so the new screen and
        // its drawer read the new role; this activity then finishes.
        if (id == R.id.action_dispatcher11) {
            Utils.saveRole(this, "dispatcher");
            Utils.changeActivity(this, DispatcherTasksActivity.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        } else if (id == R.id.action_car_handler11) {
            Utils.saveRole(this, "transportation manager");
            Utils.changeActivity(this, TransportationTasksActivity.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        } else if (id == R.id.action_admin11) {
            Utils.saveRole(this, "admin");
            Utils.changeActivity(this, AdminTasksActivity.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        } else if (id == R.id.action_user11) {
            Utils.saveRole(this, "user");
            Utils.changeActivity(this, UserTasksActivity.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        } else if (id == R.id.nav_waiting) {
            Utils.changeActivity(this, WaitingApproveActivity.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        } else if (id == R.id.nav_history) {
            Utils.changeActivity(this, HistoricalActivity.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        } else if (id == R.id.nav_manage) {
            // Only shows the version text; the screen stays open and the drawer still closes
            // below.
            Utils.makeToast(getResources().getString(R.string.app_ver), this);
        } else if (id == R.id.nav_logout) {

            // Logout is not immediate; it waits for the confirmation dialog's positive button.
            dialogLogout(this);

        }

        // Runs for every item, including those that already called finish.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected.
        return true;
    }

    @Override
    public void logout() {
        // Without a network, only a toast is shown and the stored login data is kept.
        if (Utils.isNetworkAvailable(this)) {
            new UserController(this).logout(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }


    @Override
    public void setResponseLogout(String message) {
        // Clears the login keys from the private "SharedPrefLoginTag" file; apply writes them in
        // the background, so the activity can finish right away.
        SharedPreferences preferences = getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("username");
        editor.remove("password");
        editor.remove("role");
        editor.remove("access_token");
        editor.remove("employeeID");
        editor.apply();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
        Utils.makeToast(getResources().getString(R.string.toast_logout_success), this);
    }

    @Override
    public void serErrorLogout(String message) {
        Utils.makeToast(getResources().getString(R.string.toast_logout_error), this);
    }

    @Override
    public void startLoading() {
        Utils.startProgressDialog(this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }

    /**
     * The waiting-approval entry is shown only for the "user" role. All four role entries are
     * hidden first, and then only those present in the token's role list are shown. The current
     * role's entry is checked and disabled so it cannot be chosen again.
     */
    private void showRoles(Menu menu) {
        MenuItem userMenu = menu.findItem(R.id.action_user11);
        MenuItem dispatcherMenu = menu.findItem(R.id.action_dispatcher11);
        MenuItem adminMenu = menu.findItem(R.id.action_admin11);
        MenuItem carHandlerMenu = menu.findItem(R.id.action_car_handler11);
        MenuItem waitingMenu = menu.findItem(R.id.nav_waiting);

        if (Utils.getUserRole(this).equals("user")) {
            waitingMenu.setVisible(true);
        } else {
            waitingMenu.setVisible(false);

        }


        userMenu.setVisible(false);
        dispatcherMenu.setVisible(false);
        adminMenu.setVisible(false);
        carHandlerMenu.setVisible(false);

        Gson gson = new Gson();
        Type type = new TypeToken<Data>() {
        }.getType();
        try {
            // Any exception from decoding or parsing is printed and swallowed, leaving data null
            // on a first call.
            data = gson.fromJson(Utils.decoded(Utils.getAccessToken(this)), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null) {
            // Example: roles ["user","admin"] with saved role "admin" shows both entries, with
            // admin checked and disabled. A repeated role only repeats the same calls, and an
            // unknown role matches no case.
            for (int i = 0; i < data.getRole().size(); i++) {
                switch (data.getRole().get(i)) {
                    case "dispatcher":

                        dispatcherMenu.setVisible(true);
                        if (Utils.getUserRole(this).equals("dispatcher")) {
                            dispatcherMenu.setEnabled(false);
                            dispatcherMenu.setCheckable(true);
                            dispatcherMenu.setChecked(true);
                        }
                        break;

                    case "transportation manager":
                        carHandlerMenu.setVisible(true);
                        if (Utils.getUserRole(this).equals("transportation manager")) {
                            carHandlerMenu.setEnabled(false);
                            carHandlerMenu.setCheckable(true);
                            carHandlerMenu.setChecked(true);
                        }
                        break;

                    case "admin":
                        adminMenu.setVisible(true);
                        if (Utils.getUserRole(this).equals("admin")) {
                            adminMenu.setEnabled(false);
                            adminMenu.setCheckable(true);
                            adminMenu.setChecked(true);
                        }
                        break;

                    case "user":
                        userMenu.setVisible(true);
                        if (Utils.getUserRole(this).equals("user")) {

                            userMenu.setEnabled(false);
                            userMenu.setCheckable(true);
                            userMenu.setChecked(true);
                        }
                        break;

                }
            }
        } else {
            // Fallback when the token gives no roles: only the saved role's entry is shown and
            // checked but left enabled. An unrecognised role leaves all four entries hidden.
            switch (Utils.getUserRole(this)) {
                case "dispatcher":

                    dispatcherMenu.setVisible(true);
                    dispatcherMenu.setCheckable(true);
                    dispatcherMenu.setChecked(true);
                    break;

                case "transportation manager":
                    carHandlerMenu.setVisible(true);
                    carHandlerMenu.setCheckable(true);
                    carHandlerMenu.setChecked(true);
                    break;

                case "admin":
                    adminMenu.setVisible(true);
                    adminMenu.setCheckable(true);
                    adminMenu.setChecked(true);
                    break;

                case "user":
                    userMenu.setVisible(true);
                    userMenu.setCheckable(true);
                    userMenu.setChecked(true);
                    break;

            }
        }
    }


    private void dialogLogout(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.action_logout));
        builder.setMessage(getResources().getString(R.string.logout_message));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });

        // The negative button does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    protected void getTasks() {


    }

    /**
     * Prompts the user to open location settings. The checkbox saves its state through
     * Utils.saveNotShow on every toggle, whichever button is pressed afterwards.
     */
    protected void closeSittingGPS(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(getResources().getString(R.string.gps_close));

        View checkBoxView = getLayoutInflater().inflate(R.layout.item_dont_show, null);
        builder.setView(checkBoxView);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.cb_not_show);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Utils.saveNotShow(NavigationDrawerActivity.this, isChecked);
            }
        });


        builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings on top of this screen without finishing it.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

}
