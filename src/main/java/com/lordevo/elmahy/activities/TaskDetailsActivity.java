/*
 * Shows one task fetched by its ID and drives the field employee's visit workflow for it through
 * the options menu. onResume fetches the task through TaskController. setResponseTask fills the
 * views, builds the site location and invalidates the menu, so onCreateOptionsMenu and
 * onPrepareOptionsMenu choose the menu and its visible actions from the task status, the
 * historical flag, the user role and the employee's status on the job. Workflow actions post an
 * EmployeeStatus through sendEmployeeStatus, and the controller answers through one of the
 * set*Status callbacks. Each callback updates the local task and invalidates the menu again, so
 * the menu steps through start, arrived, check-in, check-out, way back and end trip.
 */
package com.lordevo.elmahy.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lordevo.elmahy.R;
import com.lordevo.elmahy.listeners.ICreateTaskListener;
import com.lordevo.elmahy.listeners.ILogoutListener;
import com.lordevo.elmahy.listeners.ITaskByIDListener;
import com.lordevo.elmahy.listeners.ITaskCancelListener;
import com.lordevo.elmahy.listeners.IUpdateStatusListener;
import com.lordevo.elmahy.models.EmployeeStatus;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.models.Type;
import com.lordevo.elmahy.presenters.TaskController;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.Utils;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements five listener interfaces so that TaskController and UserController can hand the
 * results of status updates, task fetches, logout, cancel and edit requests back to this activity.
 */
public class TaskDetailsActivity extends AppCompatActivity implements IUpdateStatusListener, ITaskByIDListener, ILogoutListener, ITaskCancelListener, ICreateTaskListener {

    /**
     * True only when the activity was opened from dialogOpenTask to check out another task that
     * blocks a check-in. After that check-out succeeds, setChangeStatusOut closes the screen.
     */
    private boolean isCheckOut = false;
    /**
     * Read from the launching intent. It selects between the active-task menus and the historical
     * menus, and controls whether the distance rows are shown.
     */
    private boolean isHistorical = false;
    private Task task;
    /**
     * ID passed in under "TicketDetailFromList". It is re-fetched on every onResume and used again
     * for cancel requests and saveStart.
     */
    private String taskID;
    /**
     * Branch coordinates built in setResponseTask. It stays null when the branch or either
     * coordinate is missing, and the check-in distance test is then skipped.
     */
    private Location siteLocation;
    private Location userCurrentLocation;

    /**
     * When true, check-in is allowed only within MIN_DISTANCE of siteLocation. Both values are
     * read once in onCreate.
     */
    private boolean CHECK_IN_TOLERANCE;
    private int MIN_DISTANCE;

    private FloatingActionButton fabMap;
    private FloatingActionButton fabDistance;

    /**
     * These items are looked up in onPrepareOptionsMenu each time the menu is rebuilt. They only
     * refer to items of menu_task_details.
     */
    private MenuItem mStart;
    private MenuItem mArrived;
    private MenuItem mWayBack;
    private MenuItem mFinish;
    private MenuItem mEndTrip;

    private TextView tvID;
    private TextView tvDescription;
    private TextView tvType;
    private TextView tvCategory;
    private TextView tvServiceCall;
    private TextView tvSalesOpportunity;
    private TextView tvProject;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvCustomerName;
    private TextView tvCustomerAliasName;
    private TextView tvBranchName;
    private TextView tvAddress;
    private TextView tvContactName;
    private TextView tvMobile;
    private TextView tvEmail;
    private TextView tvTransportationMean;
    private TextView tvCar;
    private TextView tvGoDistance;
    private TextView tvReturnDistance;
    private TextView tvTotalDistance;
    private TableRow llGoDistance;
    private TableRow llReturnDistance;
    private TableRow llTotalDistance;

    private TableRow llCar;
    private TableRow llServiceCall;
    private TableRow llSalesOpportunity;

    /**
     * Exact status names compared with task.getStatus().getName() using equals. Case and spacing
     * must therefore match the stored names exactly, unlike the normalised comparisons in
     * onPrepareOptionsMenu.
     */
    private static final String cancelled = "cancelled";
    private static final String missed = "missed";
    private static final String assigned = "un visited";
    private static final String inProgress = "in progress";
    private static final String delayed = "delayed and un visited";
    private static final String visited = "visited";
    private static final String delayedVisited = "delayed and visited";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only wires up views and reads configuration here. The task itself is loaded in onResume,
        // so the views stay at their layout defaults until setResponseTask runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);

        // Shows the Up arrow. Its android.R.id.home click is handled in onOptionsItemSelected by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvID = (TextView) findViewById(R.id.tv_show_id);
        tvDescription = (TextView) findViewById(R.id.tv_show_description);
        tvType = (TextView) findViewById(R.id.tv_show_type);
        tvCategory = (TextView) findViewById(R.id.tv_show_category);
        tvServiceCall = (TextView) findViewById(R.id.tv_show_service_call);
        tvSalesOpportunity = (TextView) findViewById(R.id.tv_show_sales_opportunity);
        tvProject = (TextView) findViewById(R.id.tv_show_project);
        tvDate = (TextView) findViewById(R.id.tv_show_date);
        tvTime = (TextView) findViewById(R.id.tv_show_time);
        tvCustomerName = (TextView) findViewById(R.id.tv_show_customer_name);
        tvCustomerAliasName = (TextView) findViewById(R.id.tv_show_customer_alias_name);
        tvBranchName = (TextView) findViewById(R.id.tv_show_customer_branch);
        tvContactName = (TextView) findViewById(R.id.tv_show_contact_name);
        tvMobile = (TextView) findViewById(R.id.tv_show_mobile);
        tvEmail = (TextView) findViewById(R.id.tv_show_email);
        tvAddress = (TextView) findViewById(R.id.tv_show_address);
        tvTransportationMean = (TextView) findViewById(R.id.tv_show_transportation_mean);
        tvCar = (TextView) findViewById(R.id.tv_show_company_car);
        tvGoDistance = (TextView) findViewById(R.id.tv_show_go_distance);
        tvReturnDistance = (TextView) findViewById(R.id.tv_show_return_distance);
        tvTotalDistance = (TextView) findViewById(R.id.tv_show_total_distance);
        llCar = (TableRow) findViewById(R.id.ll_car);
        llServiceCall = (TableRow) findViewById(R.id.ll_service_call);
        llSalesOpportunity = (TableRow) findViewById(R.id.ll_sales_opportunity);
        llGoDistance = (TableRow) findViewById(R.id.ll_go_distance);
        llReturnDistance = (TableRow) findViewById(R.id.ll_return_distance);
        llTotalDistance = (TableRow) findViewById(R.id.ll_total_distance);
        fabMap = (FloatingActionButton) findViewById(R.id.fab_map);
        fabDistance = (FloatingActionButton) findViewById(R.id.fab_distance);

        // Check-in radius and tolerance flag come from Utils. They are read once, so a changed
        // setting applies only to newly created screens.
        MIN_DISTANCE = Utils.getCheckInDistance(this);
        CHECK_IN_TOLERANCE = Utils.getCheckInTolerance(this);

        // A missing bundle leaves taskID null and both flags false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            taskID = extras.getString("TicketDetailFromList");
            isHistorical = extras.getBoolean("isHistorical");
        }
        // The body runs only when the extra is true, so isCheckOut can only be switched on here,
        // never reset.
        if (extras != null && extras.getBoolean("isCheckOut")) {
            isCheckOut = extras.getBoolean("isCheckOut");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches on every resume, so edits made in CreateTasksActivity show when the user
        // comes back. The receiver registered here is paired with the unregister in onPause, which
        // keeps every register matched by one unregister.
        getTaskByID(taskID);
        // Listens for "checkoutService" broadcasts while the screen is in the foreground.
        // mMessageReceiver treats each such broadcast as a completed check-out.
        registerReceiver(mMessageReceiver, new IntentFilter("checkoutService"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registerReceiver call in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated while task is still null, so the menu stays empty until
        // setResponseTask stores the task and invalidates the menu. Active tasks get a
        // role-specific menu: menu_task_details for "user" and menu_edit_button for "dispatcher".
        // Any other role gets none.
        if (task != null && (task.getStatus().getName().equals(assigned) ||
                task.getStatus().getName().equals(delayed) ||
                task.getStatus().getName().equals(inProgress) ||
                task.getStatus().getName().equals(visited) ||
                task.getStatus().getName().equals(delayedVisited)) && !isHistorical) {

            if (Utils.getUserRole(TaskDetailsActivity.this).equals("user"))
                getMenuInflater().inflate(R.menu.menu_task_details, menu);
            else if (Utils.getUserRole(TaskDetailsActivity.this).equals("dispatcher"))
                getMenuInflater().inflate(R.menu.menu_edit_button, menu);

        } else if (task != null && (task.getStatus().getName().equals(visited) ||
                task.getStatus().getName().equals(missed) ||
                task.getStatus().getName().equals(delayedVisited) ||
                task.getStatus().getName().equals(cancelled)) && isHistorical) {
            // isCheckOut is only consulted for historical tasks. In the active branch above it has
            // no effect on which menu is inflated.
            if (isCheckOut)
                getMenuInflater().inflate(R.menu.menu_check_out, menu);
            else
                getMenuInflater().inflate(R.menu.menu_edit_historical, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs after onCreateOptionsMenu and again after every invalidateOptionsMenu. It sets which
     * workflow actions are visible for the employee's current step on the job.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Status names are compared ignoring case and whitespace
        if (Utils.getUserRole(TaskDetailsActivity.this).equals("user"))
            if (task != null && task.getStatus() != null && (task.getStatus().getName().equals(assigned) ||
                    task.getStatus().getName().equals(delayed) ||
                    task.getStatus().getName().equals(inProgress) ||
                    task.getStatus().getName().equals(visited) ||
                    task.getStatus().getName().equals(delayedVisited)) && !isHistorical) {

            MenuItem mCheckIn = menu.findItem(R.id.action_check_in);
            MenuItem mCheckOut = menu.findItem(R.id.action_check_out);
            MenuItem mCancel = menu.findItem(R.id.action_cancel);
            MenuItem mCreateReport = menu.findItem(R.id.action_create_report);
            MenuItem mUploadImage = menu.findItem(R.id.action_upload_image);
            mStart = menu.findItem(R.id.action_start);
            mArrived = menu.findItem(R.id.action_arrived);
            mWayBack = menu.findItem(R.id.action_way_back);
            mEndTrip = menu.findItem(R.id.action_end_trip);
            mFinish = menu.findItem(R.id.action_finish);


                // The step checks below are independent ifs, not else-ifs. When two of them match,
                // the later one wins. An employee status of "assigned" offers Start, Check in and
                // Cancel.
                if ( task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("assigned".trim().toLowerCase().replaceAll("\\s", ""))) {
                mCheckIn.setVisible(true);
                mCheckOut.setVisible(false);
                mCancel.setVisible(true);
                mCreateReport.setVisible(false);
                mUploadImage.setVisible(false);
                mStart.setVisible(true);
                mArrived.setVisible(false);
                mWayBack.setVisible(false);
                mFinish.setVisible(false);
                mEndTrip.setVisible(false);
            }
                // After Start the only next step is Arrived. Normalising "OnWay" gives "onway", so
                // a stored "On Way" matches as well.
                if(task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("OnWay".trim().toLowerCase().replaceAll("\\s", ""))){
                mCheckIn.setVisible(false);
                mCheckOut.setVisible(false);
                mCancel.setVisible(false);
                mCreateReport.setVisible(false);
                mUploadImage.setVisible(false);
                mStart.setVisible(false);
                mArrived.setVisible(true);
                mWayBack.setVisible(false);
                mFinish.setVisible(false);
                mEndTrip.setVisible(false);
            }

                // On arrival, Check in and Cancel are offered. If the task itself is already
                // cancelled, both stay hidden, and the combined check further down then shows Way
                // back and Finish instead.
                if( task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("arrived".trim().toLowerCase().replaceAll("\\s", ""))){
                if(task.getStatus().getName().trim().toLowerCase().replaceAll("\\s", "").equals("cancelled".trim().toLowerCase().replaceAll("\\s", ""))) {
                    mCheckIn.setVisible(false);
                    mCancel.setVisible(false);
                }else {
                    mCheckIn.setVisible(true);
                    mCancel.setVisible(true);
                }
                mCheckOut.setVisible(false);
                mCreateReport.setVisible(false);
                mUploadImage.setVisible(false);
                mStart.setVisible(false);
                mArrived.setVisible(false);
                mWayBack.setVisible(false);
                mFinish.setVisible(false);
                mEndTrip.setVisible(false);
            }

                // This line trims after removing whitespace rather than before. The result is the
                // same, because replaceAll has already removed every whitespace character. While
                // checked in, the employee can check out, create a report or upload images.
                if(task.getEmployeeStatusOnJob().toLowerCase().replaceAll("\\s", "").trim().equals("CheckedIn".trim().toLowerCase().replaceAll("\\s", ""))){
                mCheckIn.setVisible(false);
                mCheckOut.setVisible(true);
                mCancel.setVisible(false);
                mCreateReport.setVisible(true);
                mUploadImage.setVisible(true);
                mStart.setVisible(false);
                mArrived.setVisible(false);
                mWayBack.setVisible(false);
                mFinish.setVisible(false);
                mEndTrip.setVisible(false);
            }

                // After check-out, or when a cancelled task was reached with status arrived, the
                // employee picks either the way back or finish.
                if( task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("CheckedOut".trim().toLowerCase().replaceAll("\\s", ""))
                    || (task.getStatus().getName().trim().toLowerCase().replaceAll("\\s", "").equals("cancelled".trim().toLowerCase().replaceAll("\\s", ""))
                        && task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("arrived".trim().toLowerCase().replaceAll("\\s", "")))){

                mCheckIn.setVisible(false);
                mCheckOut.setVisible(false);
                mCancel.setVisible(false);
                mCreateReport.setVisible(false);
                mUploadImage.setVisible(false);
                mStart.setVisible(false);
                mArrived.setVisible(false);
                mWayBack.setVisible(true);
                mFinish.setVisible(true);
                mEndTrip.setVisible(false);
            }
                // On the way back only End trip remains.
                if(task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("InWayBack".trim().toLowerCase().replaceAll("\\s", ""))) {
                mCheckIn.setVisible(false);
                mCheckOut.setVisible(false);
                mCancel.setVisible(false);
                mCreateReport.setVisible(false);
                mUploadImage.setVisible(false);
                mStart.setVisible(false);
                mArrived.setVisible(false);
                mWayBack.setVisible(false);
                mFinish.setVisible(false);
                mEndTrip.setVisible(true);
            }
                // EndTrip and finish are terminal steps, and every workflow item is hidden for
                // them.
                if( task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("EndTrip".trim().toLowerCase().replaceAll("\\s", ""))) {
                mCheckIn.setVisible(false);
                mCheckOut.setVisible(false);
                mCancel.setVisible(false);
                mCreateReport.setVisible(false);
                mUploadImage.setVisible(false);
                mStart.setVisible(false);
                mArrived.setVisible(false);
                mWayBack.setVisible(false);
                mFinish.setVisible(false);
                mEndTrip.setVisible(false);
            }

                if( task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("finish".trim().toLowerCase().replaceAll("\\s", "")) ){
                mCheckIn.setVisible(false);
                mCheckOut.setVisible(false);
                mCancel.setVisible(false);
                mCreateReport.setVisible(false);
                mUploadImage.setVisible(false);
                mStart.setVisible(false);
                mArrived.setVisible(false);
                mWayBack.setVisible(false);
                mFinish.setVisible(false);
                mEndTrip.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks below are separate ifs with no early return, so every id also reaches
        // super.onOptionsItemSelected.
        int id = item.getItemId();

        //R.id.action_cancel && R.id.action_cancel2 They are the same function:
        if (id == R.id.action_cancel2 || id == R.id.action_cancel) {
            // Both cancel item ids open the same dialog. The cancel request is only sent after the
            // user enters a comment there.
            dialogCancelTask(this);
        }
        // action_edit opens the full task editor, while action_edit3 further down opens the quick
        // dialogEditTask.
        if (id == R.id.action_edit)
            openEditTask();

        if (id == R.id.action_create_report || id == R.id.action_create_report3)
            openCreateReport();

        if (id == R.id.action_upload_image)
            openUploadImage();

        if (id == R.id.action_check_in) {
            // Location.distanceTo returns metres, so MIN_DISTANCE acts as a radius in metres. For
            // example, with MIN_DISTANCE 200 a distance of 150 m sends CheckedIn, and 250 m only
            // shows the toast. If the tolerance is off or the branch has no coordinates, check-in
            // is sent without a distance test.
            if (CHECK_IN_TOLERANCE &&
                    siteLocation != null) {
                if (Utils.getCurrentLocation(this).distanceTo(siteLocation) < MIN_DISTANCE)
                    sendEmployeeStatus("CheckedIn");
                else
                    Utils.makeToast(getResources().getString(R.string.toast_check_in_message), TaskDetailsActivity.this);
            } else {
                sendEmployeeStatus("CheckedIn");
            }
        }

        // Both check-out ids send the same status. The success path ends in setChangeStatusOut.
        if (id == R.id.action_check_out || id == R.id.action_check_out2)
            sendEmployeeStatus("CheckedOut");

        // These strings must match the values onPrepareOptionsMenu compares after normalising.
        // Otherwise the menu would not advance after the server accepts the status.
        if (id == R.id.action_start) {
            sendEmployeeStatus("OnWay");
        }
        if (id == R.id.action_arrived) {
            sendEmployeeStatus("arrived");
        }
        if (id == R.id.action_way_back) {
            sendEmployeeStatus("InWayBack");
        }
        if (id == R.id.action_end_trip) {
            sendEmployeeStatus("EndTrip");
        }
        if (id == R.id.action_finish) {
            sendEmployeeStatus("finish");
        }

        if (id == R.id.action_edit3)
            dialogEditTask(this);

        if (id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called once the server accepts "CheckedIn". It marks the trip as no longer started for this
     * task and records the step locally. It then rebuilds the menu, so check-out, report and
     * upload become visible.
     */
    @Override
    public void setChangeStatusIn(String status) {
        Utils.saveStart(TaskDetailsActivity.this, false, taskID);
        task.setEmployeeStatusOnJob("CheckedIn");
        invalidateOptionsMenu();
        // With no last-known location the latitude call throws inside the try. The check-in
        // location is then not saved, while the success toast still shows.
        try {
            Location userLocation = Utils.getBestLastKnownLocation(this);
            Utils.saveCheckInStatus(
                    TaskDetailsActivity.this,
                    task.getId(),
                    String.valueOf(userLocation.getLatitude()),
                    String.valueOf(userLocation.getLongitude()));

        } catch (Exception e) {
        }
        Utils.makeToast(getResources().getString(R.string.toast_check_in_success), TaskDetailsActivity.this);
    }

    /**
     * Reached either through the controller callback or through the "checkoutService" broadcast.
     * It marks the task checked out, rebuilds the menu to offer way back and finish, and clears
     * the stored check-in status.
     */
    @Override
    public void setChangeStatusOut(String status) {
        task.setEmployeeStatusOnJob("CheckedOut");
        invalidateOptionsMenu();
        Utils.saveCheckIn(TaskDetailsActivity.this, true);
        Utils.deleteLastCheckInStatus(TaskDetailsActivity.this);
        Utils.makeToast(getResources().getString(R.string.toast_check_out_success), TaskDetailsActivity.this);
        // A screen opened only to check out a blocking task closes itself, which returns the user
        // to the task they were trying to check in to.
        if (isCheckOut) {
            isCheckOut = false;
            finish();
        }
    }

    /**
     * The two trip legs, OnWay here and InWayBack below, call saveStart with true and the task ID.
     * Arrived, finish and end trip call it with false and null.
     */
    @Override
    public void setStartStatus(String status) {
        Utils.saveStart(TaskDetailsActivity.this, true, taskID);
        task.setEmployeeStatusOnJob("OnWay");
        invalidateOptionsMenu();
        Utils.makeToast(getResources().getString(R.string.toast_start_success), this);

    }

    @Override
    public void setArrivedStatus(String status) {
        Utils.saveStart(this, false, null);
        task.setEmployeeStatusOnJob("arrived");
        invalidateOptionsMenu();
        Utils.makeToast(getResources().getString(R.string.toast_arrived_success), this);
    }

    @Override
    public void setWayBackStatus(String status) {
        Utils.saveStart(TaskDetailsActivity.this, true, taskID);
        task.setEmployeeStatusOnJob("InWayBack");
        invalidateOptionsMenu();
        Utils.makeToast(getResources().getString(R.string.toast_way_back_success), this);

    }

    /**
     * Records EndTrip locally like setEndTripStatus, then closes the screen, so the updated menu
     * is never shown.
     */
    @Override
    public void setFinishStatus(String status) {
        Utils.saveStart(this, false, null);
        task.setEmployeeStatusOnJob("EndTrip");
        invalidateOptionsMenu();
        Utils.makeToast(getResources().getString(R.string.toast_finish_success), this);
        finish();
    }

    @Override
    public void setEndTripStatus(String status) {
        Utils.saveStart(this, false, null);
        task.setEmployeeStatusOnJob("EndTrip");
        invalidateOptionsMenu();
        Utils.makeToast(getResources().getString(R.string.toast_end_trip_success), this);
        finish();
    }

    /**
     * A 401 logs the user out. A 400 answering a CheckedIn or OnWay request means another task
     * must be checked out first. The JSON "message" field of the response is taken as that task's
     * ID, so a response of {"message":"42"} offers to open task 42. Every other error only shows a
     * toast.
     */
    @Override
    public void setErrorStatus(int code, String status, String response) {
        if (code == 401) {
            logout();
        } else if (code == 400 && (status.equals("CheckedIn") || status.equals("OnWay"))) {
            Utils.makeToast(getResources().getString(R.string.toast_checkin_befor), this);
            String checkoutID = "";
            // If the body is not JSON or has no "message" field, checkoutID stays empty. The
            // dialog still opens, but without an ID to show.
            try {
                JSONObject jsonRootObject = new JSONObject(response);
                checkoutID = jsonRootObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialogOpenTask(checkoutID, TaskDetailsActivity.this);

        } else
            Utils.makeToast(getResources().getString(R.string.toast_error_send_status), this);
    }

    /**
     * Skips the request when offline. The result arrives in setResponseTask, and failures arrive
     * in setErrorTask.
     */
    @Override
    public void getTaskByID(String id) {
        if (Utils.isNetworkAvailable(this))
            new TaskController(this).getTaskById(TaskDetailsActivity.this, id);
        else
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), TaskDetailsActivity.this);
    }

    @Override
    public void setResponseTask(Task task) throws ParseException {
        // The menu is invalidated both before and after the task is stored. The final call at the
        // end of this method rebuilds it against the newly loaded status.
        invalidateOptionsMenu();
        this.task = task;
        // Coordinates are strings on the branch. They are parsed with Double.valueOf only when
        // both are present, and otherwise siteLocation keeps its previous value or stays null.
        if (this.task.getBranch() != null &&
                this.task.getBranch().getLatitude() != null &&
                this.task.getBranch().getLongitude() != null) {
            siteLocation = new Location("siteLocation");
            siteLocation.setLatitude(Double.valueOf(this.task.getBranch().getLatitude()));
            siteLocation.setLongitude(Double.valueOf(this.task.getBranch().getLongitude()));
        }

        // Distance rows appear only for historical tasks that were visited, missed or
        // delayed-and-visited and that have a working report. Any distance the report lacks is
        // shown as "0 KM". If such a task has no report, the rows keep their layout default.
        if (this.task != null &&
                (this.task.getStatus().getName().equals(visited) ||
                        this.task.getStatus().getName().equals(missed) ||
                        this.task.getStatus().getName().equals(delayedVisited)) && isHistorical) {
            if (task.getTaskWorkingReport() != null) {
                llGoDistance.setVisibility(View.VISIBLE);
                llReturnDistance.setVisibility(View.VISIBLE);
                llTotalDistance.setVisibility(View.VISIBLE);

                tvGoDistance.setText(task.getTaskWorkingReport().getGoingDistance() != null ? task.getTaskWorkingReport().getGoingDistance() : "0 KM");
                tvReturnDistance.setText(task.getTaskWorkingReport().getReturningDistance() != null ? task.getTaskWorkingReport().getReturningDistance() : "0 KM");
                tvTotalDistance.setText(task.getTaskWorkingReport().getTotalDistance() != null ? task.getTaskWorkingReport().getTotalDistance() : "0 KM");
            }
        } else {
            llGoDistance.setVisibility(View.GONE);
            llReturnDistance.setVisibility(View.GONE);
            llTotalDistance.setVisibility(View.GONE);
        }

        // The car row is only ever shown here, for "Company Car" or "Rented Car". It is never
        // hidden in this method.
        if (this.task.getTransportationMean() != null &&
                (this.task.getTransportationMean().getName().equals("Company Car") ||
                task.getTransportationMean().getName().equals("Rented Car"))) {
            llCar.setVisibility(View.VISIBLE);
        }

        userCurrentLocation = Utils.getBestLastKnownLocation(this);

        // Each field falls back to a string resource when its source object is null. Customer and
        // branch fall back only when the whole object is missing, not when a single field is null.
        setTitle(this.task.getType() != null ? this.task.getType().getName() : getResources().getString(R.string.no_type));
        tvID.setText(this.task.getId() != null ? this.task.getId() : getResources().getString(R.string.no_id));
        tvDescription.setText(this.task.getDescription() != null ? this.task.getDescription() : getResources().getString(R.string.no_description));
        tvType.setText(this.task.getType() != null ? this.task.getType().getName() : getResources().getString(R.string.no_type));
        tvCustomerName.setText(this.task.getCustomer() != null ? this.task.getCustomer().getName() : getResources().getString(R.string.no_customer_name));
        tvCustomerAliasName.setText(this.task.getCustomer() != null ? this.task.getCustomer().getAliasName() : getResources().getString(R.string.no_customer_name));
        tvBranchName.setText(this.task.getBranch() != null ? this.task.getBranch().getName() : getResources().getString(R.string.no_branch_name));
        tvAddress.setText(this.task.getBranch() != null ? this.task.getBranch().getAddress() : getResources().getString(R.string.no_address));
        tvCategory.setText(this.task.getCategory() != null ? this.task.getCategory().getName() : getResources().getString(R.string.no_category));
        tvProject.setText(this.task.getProject() != null ? this.task.getProject() : getResources().getString(R.string.no_project));
        tvTime.setText(this.task.getScheduleAt() != null ?
                Utils.getTimeFromDate(this.task.getScheduleAt()) :
                getResources().getString(R.string.no_time));
        tvDate.setText(this.task.getScheduleAt() != null ?
                Utils.getDateFromDate(this.task.getScheduleAt()) :
                getResources().getString(R.string.no_date));

        // The type name must match "Sales Oppurtunity" exactly as spelled, which is the same
        // spelling offered by the spinner in dialogEditTask. Any other type hides both rows.
        if (this.task.getType() != null && this.task.getType().getName().equals("Service Call")) {
            llServiceCall.setVisibility(View.VISIBLE);
            tvServiceCall.setText(this.task.getServiceCall());
        } else if (this.task.getType() != null && this.task.getType().getName().equals("Sales Oppurtunity")) {
            llSalesOpportunity.setVisibility(View.VISIBLE);
            tvSalesOpportunity.setText(this.task.getServiceOpportunity());
        } else {
            llSalesOpportunity.setVisibility(View.GONE);
            llServiceCall.setVisibility(View.GONE);
        }

        // Without a point of contact only phone and email get placeholders, and the contact name
        // keeps its layout text.
        if (this.task.getPointOfContact() != null) {
            tvContactName.setText(this.task.getPointOfContact() != null ? this.task.getPointOfContact().getName() : getResources().getString(R.string.no_contact_name));
            tvMobile.setText(this.task.getPointOfContact() != null ? this.task.getPointOfContact().getPhone() : getResources().getString(R.string.no_phone));
            tvEmail.setText(this.task.getPointOfContact() != null ? this.task.getPointOfContact().getEmail() : getResources().getString(R.string.no_email));
        } else {
            tvMobile.setText(getResources().getString(R.string.no_phone));
            tvEmail.setText(getResources().getString(R.string.no_email));
        }

        if (this.task.getTransportationMean() != null)
            tvTransportationMean.setText(this.task.getTransportationMean().getName());
        else
            tvTransportationMean.setText("no transportation yet");
        // The car name is set only when a company car exists, whether or not the car row is
        // visible.
        if (this.task.getCompanyCar() != null) {
            tvCar.setText(this.task.getCompanyCar().getCarName());
        }

        // Listeners are attached after the task loads, so the buttons do nothing before the first
        // successful fetch. They are reattached on every fetch.
        fabMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null siteLocation makes the coordinate calls throw. The exception is logged to
                // Crashlytics and the user sees the no-site-location toast.
                if (Utils.isNetworkAvailable(TaskDetailsActivity.this))
                    try {
                        Utils.openMap(
                                TaskDetailsActivity.this,
                                String.valueOf(siteLocation.getLatitude()),
                                String.valueOf(siteLocation.getLongitude()), "site");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Utils.makeToast(getResources().getString(R.string.no_site_location), TaskDetailsActivity.this);
                    }
                else
                    Utils.makeToast(getResources().getString(R.string.toast_check_connection), TaskDetailsActivity.this);
            }
        });

        // Converts metres to kilometres, so 2500 m is shown as "2.5 KM". A null current location
        // makes the call throw, which leads to the no-location toast and, if GPS is off, the
        // settings prompt.
        fabDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.makeToast(
                            String.valueOf(Utils.getBestLastKnownLocation(TaskDetailsActivity.this).distanceTo(siteLocation) / 1000F) + " KM",
                            TaskDetailsActivity.this
                    );
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Utils.makeToast(getResources().getString(R.string.toast_no_location), TaskDetailsActivity.this);
                    if (!Utils.isGPSEnable(TaskDetailsActivity.this)) {
                        openSittingGPS(TaskDetailsActivity.this);
                    }
                }
            }
        });

        // Rebuilds the menu now that task holds the fetched status and employee step.
        invalidateOptionsMenu();
    }

    @Override
    public void setErrorTask(String message, int code) {
        // The error toast appears for every failure code, and after the logout request has started
        // for a 401.
        if (code == 401) {
            logout();
        }
        Utils.makeToast(getResources().getString(R.string.toast_error_get_job), TaskDetailsActivity.this);
    }

    @Override
    public void logout() {
        // Logging out needs the network. When offline, the stored credentials stay in place and
        // only a toast is shown.
        if (Utils.isNetworkAvailable(this))
            new UserController(TaskDetailsActivity.this).logout(TaskDetailsActivity.this);
        else
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), TaskDetailsActivity.this);

    }

    /**
     * Removes the stored login values from "SharedPrefLoginTag", closes this screen and confirms.
     * apply() writes them asynchronously.
     */
    @Override
    public void setResponseLogout(String response) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("SharedPrefLoginTag", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("username");
        editor.remove("password");
        editor.remove("role");
        editor.remove("access_token");
        editor.remove("employeeID");
        editor.apply();
        finish();
        Utils.makeToast(getResources().getString(R.string.toast_logout_success), this);
    }

    @Override
    public void serErrorLogout(String message) {
        Utils.makeToast(getResources().getString(R.string.toast_logout_error), this);
    }

    /**
     * The server accepted the cancellation, so the screen is closed instead of being refreshed.
     */
    @Override
    public void setCancelResponse(String response) {
        Utils.makeToast(getResources().getString(R.string.toast_cancel_task_success), this);
        invalidateOptionsMenu();
        finish();
    }

    @Override
    public void setCancelErrorResponse(String message) {
        Utils.makeToast(getResources().getString(R.string.toast_cancet_failed), TaskDetailsActivity.this);
    }

    /**
     * Called after putTask from dialogEditTask succeeds. It refreshes the title and the service
     * call or sales opportunity rows from the locally edited task, without fetching it again.
     */
    @Override
    public void setResponseCreateTask(String response) {
        Utils.makeToast(getResources().getString(R.string.toast_edit_done), TaskDetailsActivity.this);
        setTitle(task.getType() != null ? task.getType().getName() : getResources().getString(R.string.no_type));
        if (task.getType() != null && task.getType().getName().equals("Service Call")) {
            llServiceCall.setVisibility(View.VISIBLE);
            tvServiceCall.setText(task.getServiceCall());
        } else if (task.getType() != null && task.getType().getName().equals("Sales Oppurtunity")) {
            llSalesOpportunity.setVisibility(View.VISIBLE);
            tvSalesOpportunity.setText(task.getServiceOpportunity());
        } else {
            llSalesOpportunity.setVisibility(View.GONE);
            llServiceCall.setVisibility(View.GONE);
        }
    }

    @Override
    public void setErrorCreateTask(String message, int code) {
        Utils.makeToast(getResources().getString(R.string.toast_edit_faile), TaskDetailsActivity.this);
    }

    /**
     * The controllers call this pair around their requests to show and hide a shared progress
     * dialog.
     */
    @Override
    public void startLoading() {
        Utils.startProgressDialog(this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }

    /**
     * Needs GPS enabled and a last-known location; otherwise it prompts for the GPS settings or
     * shows a toast. The status snapshot carries time, battery, connectivity, speed, position and
     * total distance. task.getId() must hold an integer string, or Integer.valueOf throws
     * NumberFormatException. The answer arrives in one of the set*Status callbacks or in
     * setErrorStatus.
     */
    private void sendEmployeeStatus(String status) {
        Location location = Utils.getBestLastKnownLocation(this);
        if (Utils.isGPSEnable(this)) {
            if (location != null) {
                EmployeeStatus employeeStatus = new EmployeeStatus();
                employeeStatus.setStatus(status);
                employeeStatus.setTime(Utils.getDate());
                employeeStatus.setTaskId(Integer.valueOf(task.getId()));
                employeeStatus.setBatteryStatus((int) Utils.getBatteryLevel(this));
                employeeStatus.setGPSIsOpened(Utils.isGPSEnable(this));
                employeeStatus.setNetworkIsAvailable(Utils.isNetworkAvailable(this));
                employeeStatus.setSpeed(Utils.getLastSpeed(this));
                employeeStatus.setLatitude(location.getLatitude());
                employeeStatus.setLongitude(location.getLongitude());
                // The total distance is cast to long, which drops the fraction, so 12.9 becomes
                // 12.
                employeeStatus.setDistanceInKM((long) Utils.getTotalDistance(this));

                if (Utils.isNetworkAvailable(this))
                    new TaskController(this).sendTasksStatus(employeeStatus, TaskDetailsActivity.this);
                else
                    Utils.makeToast(getResources().getString(R.string.toast_check_connection), TaskDetailsActivity.this);
            } else
                Utils.makeToast(getResources().getString(R.string.toast_no_location), TaskDetailsActivity.this);
        } else {
            openSittingGPS(TaskDetailsActivity.this);
        }
    }

    /**
     * Handles broadcasts whose action is "checkoutService" while the activity is resumed. The
     * "MessageValue" extra is passed along, but setChangeStatusOut does not use its argument.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("MessageValue");
            setChangeStatusOut(message);
        }
    };

    /**
     * The positive button resets the "not show" flag through Utils.saveNotShow and opens the
     * system location settings. The negative button only dismisses the dialog.
     */
    private void openSittingGPS(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(R.string.gps_network_not_enabled));
        builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Utils.saveNotShow(TaskDetailsActivity.this, false);
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    /**
     * Hands the whole Task to ReportActivity under the same "TicketDetailFromList" key that
     * otherwise carries an ID string. This screen then finishes, so going back does not return
     * here.
     */
    private void openCreateReport() {
        Intent intent = new Intent(TaskDetailsActivity.this, ReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TicketDetailFromList", task);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Passes the task to UploadImageActivity the same way as the report screen and also finishes
     * this screen.
     */
    private void openUploadImage() {
        Intent intent = new Intent(TaskDetailsActivity.this, UploadImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TicketDetailFromList", task);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the report and upload screens, this one stays in the back stack, so onResume
     * re-fetches the task when the editor closes.
     */
    private void openEditTask() {
        Intent intent = new Intent(TaskDetailsActivity.this, CreateTasksActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TicketDetailFromList", task);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens a new TaskDetailsActivity for the blocking task with isCheckOut set. After that task
     * is checked out, its setChangeStatusOut finishes it and returns here.
     */
    private void dialogOpenTask(final String checkoutID, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.action_check_in));
        builder.setMessage(getResources().getString(R.string.checkin_message) + " " + checkoutID + "\n" + getResources().getString(R.string.click_ok));

        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TaskDetailsActivity.this, TaskDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("TicketDetailFromList", checkoutID);
                        bundle.putBoolean("isCheckOut", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The dialog can't be dismissed by tapping outside it. Tapping yes with an empty comment only
     * shows a toast and closes the dialog, so the user must open it again. A non-empty comment
     * sends the cancel request for taskID, which ends in setCancelResponse or
     * setCancelErrorResponse.
     */
    private void dialogCancelTask(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.cancel_task));
        builder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.item_dialog_cancel, null);
        builder.setView(dialogLayout);
        final EditText etComment = (EditText) dialogLayout.findViewById(R.id.et_cancel_dialog_comment1);

        builder.setMessage("\n" + getResources().getString(R.string.cancel_message));

        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String comment = etComment.getText().toString();
                        if (comment.length() > 0)
                            new TaskController(TaskDetailsActivity.this).cancelTask(TaskDetailsActivity.this, taskID, comment);
                        else
                            Utils.makeToast(getResources().getString(R.string.comment_empty), TaskDetailsActivity.this);
                    }
                });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * After check-out, offers the final step of the trip. Finish sends "finish", while way back
     * sends "InWayBack" and starts the return leg.
     */
    private void dialogCheckoutTask(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.toast_check_out_success));
        builder.setMessage(getResources().getString(R.string.checkout_message));

        builder.setPositiveButton(getResources().getString(R.string.action_finish),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmployeeStatus("finish");
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.action_way_back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendEmployeeStatus("InWayBack");

            }
        });
        builder.show();
    }

    /**
     * Quick edit of type, service call, sales opportunity and project, saved through putTask. The
     * result arrives in setResponseCreateTask or setErrorCreateTask.
     */
    private void dialogEditTask(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.edit_task));

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.item_dialog_edit_task, null);
        builder.setView(dialogLayout);
        final EditText etServiceCall = (EditText) dialogLayout.findViewById(R.id.et_edit_dispatcher_service_call);
        final EditText etSalesOpportunity = (EditText) dialogLayout.findViewById(R.id.et_edit_dispatcher_sales_opportunity);
        final TextView tvServiceCall = (TextView) dialogLayout.findViewById(R.id.tv_edit_service_call);
        final TextView tvSalesOpportunity = (TextView) dialogLayout.findViewById(R.id.tv_edit_sales_opportunity);
        final SearchableSpinner spTaskType = (SearchableSpinner) dialogLayout.findViewById(R.id.sp_edit_dispatcher_type);
        final EditText etProject = (EditText) dialogLayout.findViewById(R.id.et_edit_dispatcher_project);

        // The first entry is the placeholder used to mean "keep the current type". "Sales
        // Oppurtunity" must stay spelled as setResponseTask and setResponseCreateTask compare it.
        String[] data = {getResources().getString(R.string.select), "Service Call", "Sales Oppurtunity", "Administration", "Other"};
        spTaskType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, data));
        spTaskType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the placeholder and Administration hide the extra fields. Choosing Service
                // Call and then Sales Oppurtunity leaves both visible, and "Other" leaves the
                // visibility unchanged.
                if (spTaskType.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
                    tvServiceCall.setVisibility(View.GONE);
                    etServiceCall.setVisibility(View.GONE);
                    tvSalesOpportunity.setVisibility(View.GONE);
                    etSalesOpportunity.setVisibility(View.GONE);
                } else if (spTaskType.getSelectedItem().toString().equals("Service Call")) {
                    tvServiceCall.setVisibility(View.VISIBLE);
                    etServiceCall.setVisibility(View.VISIBLE);
                } else if (spTaskType.getSelectedItem().toString().equals("Sales Oppurtunity")) {
                    tvSalesOpportunity.setVisibility(View.VISIBLE);
                    etSalesOpportunity.setVisibility(View.VISIBLE);
                } else if (spTaskType.getSelectedItem().toString().equals("Administration")) {
                    tvServiceCall.setVisibility(View.GONE);
                    etServiceCall.setVisibility(View.GONE);
                    tvSalesOpportunity.setVisibility(View.GONE);
                    etSalesOpportunity.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The type is replaced by a new Type that carries only the chosen name.
                        // When both extra fields are visible, only the sales opportunity text is
                        // saved.
                        if (!spTaskType.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
                            Type type = new Type();
                            type.setName(spTaskType.getSelectedItem().toString());
                            task.setType(type);

                            if (etSalesOpportunity.getVisibility() == View.VISIBLE)
                                task.setServiceOpportunity(etSalesOpportunity.getText().toString());
                            else if (etServiceCall.getVisibility() == View.VISIBLE) {
                                task.setServiceCall(etServiceCall.getText().toString());

                            }
                        }
                        // An empty project field keeps the existing project instead of clearing
                        // it.
                        if (etProject.getText().toString().length() > 0) {
                            task.setProject(etProject.getText().toString());
                        }

                        // The edited task is sent only when online. When offline, the local task
                        // already holds the edits, but the server copy does not.
                        if (Utils.isNetworkAvailable(TaskDetailsActivity.this)) {
                            new TaskController(TaskDetailsActivity.this).putTask(TaskDetailsActivity.this, task);
                        } else
                            Utils.makeToast(getResources().getString(R.string.toast_check_connection), TaskDetailsActivity.this);
                    }
                });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
