/*
 * Collects a status, reimbursable expenses and a comment for the task passed in the intent extras,
 * and sends them as a Report through ReportController. On success, it reopens TaskDetailsActivity
 * for the same task id and finishes. A 401 error also starts a logout through UserController,
 * whose callbacks clear the stored login keys and close this screen. startLoading and stopLoading
 * show and hide the shared progress dialog.
 */
package com.lordevo.elmahy.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.listeners.ILogoutListener;
import com.lordevo.elmahy.listeners.IReportListener;
import com.lordevo.elmahy.models.Report;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.presenters.ReportController;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.Utils;

public class ReportActivity extends AppCompatActivity implements
        IReportListener, ILogoutListener {

    private Spinner spStatus;
    private EditText etReimbursableExpenses, etComment;
    /**
     * Whether the chosen status passes the placeholder check; it is recomputed on each send tap.
     */
    private boolean check = true;
    private Task task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        spStatus = (Spinner) findViewById(R.id.sp_status);
        etReimbursableExpenses = (EditText) findViewById(R.id.et_reimbursable_expenses);
        etComment = (EditText) findViewById(R.id.et_comment);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The task arrives as a Serializable under "TicketDetailFromList". The title line uses
            // it without a null check, so the extra must be present.
            task = (Task) extras.getSerializable("TicketDetailFromList");
        }
        // The title falls back to the no_type string when the task has no type.
        setTitle(task.getType() != null ? task.getType().getName() : getResources().getString(R.string.no_type));


        // Status choices come from R.array.status; the entry equal to R.string.select acts as the
        // "nothing chosen" placeholder.
        String[] data = getResources().getStringArray(R.array.status);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, data);
        spStatus.setAdapter(arrayAdapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            // Sending is blocked while the spinner still shows the placeholder text.
            if (spStatus.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.select_status), this);
            } else {
                check = true;
            }

            if (check) {
                Report report = new Report();
                report.setComment(etComment.getText().toString());
                report.setReimbursableExpenses(etReimbursableExpenses.getText().toString());
                report.setStatus(spStatus.getSelectedItem().toString());
                // The task id is stored as a String and parsed here, so a non-numeric id throws
                // NumberFormatException.
                report.setJobId(Integer.valueOf(task.getId()));
                // The time is taken at send time from Utils.getDate, not from the task.
                report.setTime(Utils.getDate());

                ReportController controller = new ReportController(this);
                if (Utils.isNetworkAvailable(this)) {
                    controller.sendReport(report, this);
                } else {
                    Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
                }
            }
        }
        // Up navigation just finishes, returning to the previous screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setReport(String message) {
        Utils.makeToast(getResources().getString(R.string.toast_send_report_success), this);
        Intent intent = new Intent(ReportActivity.this, TaskDetailsActivity.class);

        Bundle extras = new Bundle();
        // The same key now carries only the task id as a String, whereas this screen reads a Task
        // object under it.
        extras.putString("TicketDetailFromList", task.getId());

        intent.putExtras(extras); // add the extras
        startActivity(intent); // call the activity
        finish();
    }

    @Override
    public void setReportError(String message, int errorCode) {
        // A 401 status starts a logout, and the error toast is still shown.
        if (errorCode == 401) {
            logout();
        }
        Utils.makeToast(getResources().getString(R.string.toast_error_send_report), this);
    }


    @Override
    public void logout() {
        if (Utils.isNetworkAvailable(this)) {
            new UserController(this).logout(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }


    @Override
    public void setResponseLogout(String message) {
        SharedPreferences preferences = getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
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

    @Override
    public void startLoading() {
        Utils.startProgressDialog(this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }
}
