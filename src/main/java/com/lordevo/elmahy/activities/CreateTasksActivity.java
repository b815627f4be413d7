/*
 * Lets a user create a new task, or edit one passed in through the intent, by filling a form whose
 * dropdowns are loaded from the server. onCreate wires the views and listeners and then asks
 * TaskController for the task lists. setResponseTicketData fills the spinners and, in edit mode,
 * preloads the form. Choosing a real customer sends a second request whose answer,
 * setBranchesAndPOC, fills the branch and point-of-contact spinners. The menu actions check the
 * fields in a fixed order, turn spinner text back into cached models, and post or put the task; a
 * 401 on the task-data, branch or create request starts logout, which clears the stored login
 * preferences.
 */
package com.lordevo.elmahy.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.fragments.DatePickerFragment;
import com.lordevo.elmahy.fragments.TimePickerFragment;
import com.lordevo.elmahy.listeners.IBranchesAndPOCListener;
import com.lordevo.elmahy.listeners.ICreateTaskListener;
import com.lordevo.elmahy.listeners.IDatePickerListener;
import com.lordevo.elmahy.listeners.ILogoutListener;
import com.lordevo.elmahy.listeners.ITaskDataListener;
import com.lordevo.elmahy.listeners.ITaskListener;
import com.lordevo.elmahy.listeners.ITimePickerListener;
import com.lordevo.elmahy.models.Branch;
import com.lordevo.elmahy.models.BranchesAndPOC;
import com.lordevo.elmahy.models.Category;
import com.lordevo.elmahy.models.Customer;
import com.lordevo.elmahy.models.Data;
import com.lordevo.elmahy.models.Employee;
import com.lordevo.elmahy.models.PointOfContact;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.models.TaskLists;
import com.lordevo.elmahy.models.Transportation;
import com.lordevo.elmahy.models.Type;
import com.lordevo.elmahy.presenters.TaskController;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.Utils;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.ParseException;
import java.util.ArrayList;

public class CreateTasksActivity extends AppCompatActivity implements ICreateTaskListener, ITaskDataListener, ITimePickerListener
        , IDatePickerListener, ILogoutListener, IBranchesAndPOCListener, ITaskListener {

    /**
     * The branch and point-of-contact spinners are refilled every time a new customer is chosen;
     * the customer and employee spinners are filled once, from the task-data response.
     */
    private SearchableSpinner spCustomer, spBranches, spPoints, spEmp;
    private EditText etDescription, etTitle, etDate, etTime;
    private EditText etDestinationName, etDestinationAddress, etContactName, etContactPhone, etProject, etSalesOpportunity, etServiceCall;
    private ImageView imgDate, imgTime, imgCurrentDate, imgCurrentTime;
    /**
     * These are the strings joined into scheduleAt on submit. They are kept apart from the field
     * text because setTime shows a 12-hour form while time holds the 24-hour value. Validation
     * reads the fields, not these strings.
     */
    private String date, time;
    /**
     * pos receives the latest position chosen in the customer spinner.
     */
    private int pos, empPos;
    /**
     * Customer models from the task-data response, used to turn the customer spinner's text back
     * into an id. The field is null until setResponseTicketData runs, so the customer listener
     * checks it before requesting branches.
     */
    private ArrayList<Customer> sites;
    /**
     * Technician models from the task-data response; the employee spinner's text is matched
     * against these on submit.
     */
    private ArrayList<Employee> users;
    /**
     * Filled by setBranchesAndPOC and null until the first branch request returns. While it is
     * null, submit leaves the branch off the task.
     */
    private ArrayList<Branch> branches;
    /**
     * Filled with branches; while null, submit leaves the point of contact off the task.
     */
    private ArrayList<PointOfContact> pointOfContacts;
    /**
     * Outcome of the latest validation pass. Every branch of the validation chain assigns it, so a
     * value left from an earlier press never carries over.
     */
    private boolean check = true;
    private TextView tvSalesOpportunity, tvServiceCall, tvEmployee, tvValidationCustomer, tvValidationBranch, tvValidationPoints,
            tvValidationEmp, tvValidationCategory, tvValidationType, tvValidationTran;
    /**
     * llViewsEntry holds the manual destination and contact fields shown for "NA Other";
     * llViewsSelection holds the branch and contact spinners shown for a listed customer. Their
     * visibility decides which checks run on submit.
     */
    private LinearLayout llViewsEntry, llViewsSelection;
    private SearchableSpinner spTransMean, spTaskType, spTaskCategory, spPriority;
    /**
     * Usernames only, with the placeholder at index 0, in the same order as the employee spinner's
     * entries.
     */
    private ArrayList<String> employeeList;
    /**
     * Customer names from getName, with the placeholder at index 0, in the same order as the
     * customer spinner's entries.
     */
    private ArrayList<String> customersList;
    private Data data;
    /**
     * The task being edited, taken from the intent extra or from the last-task request. When it is
     * non-null, the edit menu is used and the spinners are preselected from it as their data
     * arrives.
     */
    private Task task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task);
        // Keeps the soft keyboard hidden when the form opens, even though an EditText would
        // otherwise take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setSupportActionBar((Toolbar) findViewById(R.id.tb_dispatcher_activity));

        // An extra under "TicketDetailFromList" puts the screen in edit mode. Task is set here,
        // before the options menu is built from it.
        Bundle extrasTicketDetail = getIntent().getExtras();
        if (extrasTicketDetail != null) {
            task = (Task) extrasTicketDetail.getSerializable("TicketDetailFromList");
        }

        etDescription = (EditText) findViewById(R.id.et_dispatcher_description);
        etTitle = (EditText) findViewById(R.id.et_dispatcher_title);
        etDate = (EditText) findViewById(R.id.et_dispatcher_date);
        etTime = (EditText) findViewById(R.id.et_dispatcher_time);
        etDestinationName = (EditText) findViewById(R.id.et_dispatcher_destination_name);
        etDestinationAddress = (EditText) findViewById(R.id.et_dispatcher_destination_address);
        etContactName = (EditText) findViewById(R.id.et_dispatcher_contact_name);
        etContactPhone = (EditText) findViewById(R.id.et_dispatcher_contact_phone);
        etProject = (EditText) findViewById(R.id.et_dispatcher_project);
        etSalesOpportunity = (EditText) findViewById(R.id.et_dispatcher_sales_opportunity);
        etServiceCall = (EditText) findViewById(R.id.et_dispatcher_service_call);
        tvEmployee = (TextView) findViewById(R.id.tv_emp);
        tvSalesOpportunity = (TextView) findViewById(R.id.tv_sales_opportunity);
        tvServiceCall = (TextView) findViewById(R.id.tv_service_call);

        spCustomer = (SearchableSpinner) findViewById(R.id.sp_customer);
        spBranches = (SearchableSpinner) findViewById(R.id.sp_branches);
        spPoints = (SearchableSpinner) findViewById(R.id.sp_point_of_contact);
        spEmp = (SearchableSpinner) findViewById(R.id.sp_emp);
        spTaskType = (SearchableSpinner) findViewById(R.id.sp_dispatcher_type);
        spTaskCategory = (SearchableSpinner) findViewById(R.id.sp_dispatcher_category);
        spPriority = (SearchableSpinner) findViewById(R.id.sp_dispatcher_priority);
        spTransMean = (SearchableSpinner) findViewById(R.id.sp_dispatcher_trans_mean);
        imgDate = (ImageView) findViewById(R.id.img_dispatcher_date);
        imgTime = (ImageView) findViewById(R.id.img_dispatcher_time);

        imgCurrentDate = (ImageView) findViewById(R.id.img_current_date);
        imgCurrentTime = (ImageView) findViewById(R.id.img_current_time);

        tvValidationCustomer = (TextView) findViewById(R.id.tv_validation_customer);
        tvValidationBranch = (TextView) findViewById(R.id.tv_validation_branch);
        tvValidationPoints = (TextView) findViewById(R.id.tv_validation_point_of_contact);
        tvValidationCategory = (TextView) findViewById(R.id.tv_validation_category);
        tvValidationType = (TextView) findViewById(R.id.tv_validation_type);
        tvValidationTran = (TextView) findViewById(R.id.tv_validation_trans);
        tvValidationEmp = (TextView) findViewById(R.id.tv_validation_employee);

        llViewsEntry = (LinearLayout) findViewById(R.id.ll_views_entry);
        llViewsSelection = (LinearLayout) findViewById(R.id.ll_views_selection);

        // For the "user" role the employee picker is hidden. Submit then skips the employee check
        // because spEmp is not visible, and assigns the task to the stored user id.
        if ((Utils.getUserRole(CreateTasksActivity.this)).equals("user")) {
            spEmp.setVisibility(View.GONE);
            tvEmployee.setVisibility(View.GONE);
        }

        // Opens a DatePickerFragment that reports back through setDate, which fills both the field
        // and date.
        imgDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(CreateTasksActivity.this, R.anim.image_click));
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setIDatePickerListener(CreateTasksActivity.this);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        // Opens a TimePickerFragment that reports back through setTime, which fills the field in
        // 12-hour form and time in 24-hour form.
        imgTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(CreateTasksActivity.this, R.anim.image_click));
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.setITimePickerListener(CreateTasksActivity.this);
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        // Fills in today's date from Utils.getTextDate; the same string is shown and sent on
        // submit.
        imgCurrentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(CreateTasksActivity.this, R.anim.image_click));
                date = Utils.getTextDate();
                etDate.setText(date);
            }
        });
        // Fills in the current time from Utils.getTextTime; unlike setTime, the shown and stored
        // strings are the same here.
        imgCurrentTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(CreateTasksActivity.this, R.anim.image_click));
                time = Utils.getTextTime();
                etTime.setText(time);
            }
        });

        // Shows only the reference field that fits the task type. "Service Call" shows the
        // service-call field and "Sales Oppurtunity" shows the sales field; the placeholder and
        // "Administration" hide both. Any other type name leaves visibility as it was.
        spTaskType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spTaskType.getSelectedItem().toString().equals(CreateTasksActivity.this.getResources().getString(R.string.select))) {
                    tvServiceCall.setVisibility(View.GONE);
                    etServiceCall.setVisibility(View.GONE);
                    tvSalesOpportunity.setVisibility(View.GONE);
                    etSalesOpportunity.setVisibility(View.GONE);
                } else if (spTaskType.getSelectedItem().toString().equals("Service Call")) {
                    tvServiceCall.setVisibility(View.VISIBLE);
                    etServiceCall.setVisibility(View.VISIBLE);
                    tvSalesOpportunity.setVisibility(View.GONE);
                    etSalesOpportunity.setVisibility(View.GONE);
                } else if (spTaskType.getSelectedItem().toString().equals("Sales Oppurtunity")) {
                    tvServiceCall.setVisibility(View.GONE);
                    etServiceCall.setVisibility(View.GONE);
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

        // The customer choice decides which location section is shown. "NA Other" opens manual
        // entry, the placeholder hides both sections, and any other customer shows the branch and
        // contact spinners and asks for that customer's branches and contacts.
        spCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                if (spCustomer.getSelectedItem().toString().trim().equals("NA Other")) {
                    llViewsEntry.setVisibility(View.VISIBLE);
                    llViewsSelection.setVisibility(View.GONE);
                } else if (spCustomer.getSelectedItem().toString().trim().equals(CreateTasksActivity.this.getResources().getString(R.string.select))) {
                    llViewsEntry.setVisibility(View.GONE);
                    llViewsSelection.setVisibility(View.GONE);
                } else {
                    llViewsEntry.setVisibility(View.GONE);
                    llViewsSelection.setVisibility(View.VISIBLE);
                    if (sites != null) {
                        if (Utils.isNetworkAvailable(CreateTasksActivity.this)) {
                            // The customer id comes from matching the spinner text against sites
                            // with all whitespace removed. getPositionIdCustomer returns null if
                            // nothing matches, and that null is passed on to the request. The
                            // reply arrives in setBranchesAndPOC.
                            new TaskController(CreateTasksActivity.this).getBranchesAndPOCData(CreateTasksActivity.this,
                                    getPositionIdCustomer(spCustomer.getSelectedItem().toString(), sites));
                        } else {
                            Utils.makeToast(CreateTasksActivity.this.getResources().getString(R.string.toast_check_connection), CreateTasksActivity.this);
                        }
                    }
                    Utils.hideSoftKeyboard(CreateTasksActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // First request of the screen. Until setResponseTicketData handles its reply, every
        // spinner is without an adapter.
        new TaskController(CreateTasksActivity.this).getTaskData(CreateTasksActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A loaded task selects the edit menu, which carries action_edit2; otherwise the create
        // menu is used.
        if(task != null){
            getMenuInflater().inflate(R.menu.menu_edit_task, menu);
        } else
            getMenuInflater().inflate(R.menu.menu_create_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Create runs the checks in a fixed order and stops at the first failure, marking that
        // field and, except for the phone, showing a toast. For example, with both the title and
        // the date empty, only the title is flagged.
        if (id == R.id.action_create) {
            if (etTitle.getText().toString().trim().length() == 0) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.invalid_title), CreateTasksActivity.this);
                etTitle.setError(getResources().getString(R.string.invalid_title));
            } else if (llViewsEntry.getVisibility() == View.VISIBLE && etDestinationName.getText().toString().trim().length() == 0) {
                // Destination name, address and phone are required only while the manual entry
                // section is visible, that is, when the customer is "NA Other".
                check = false;
                Utils.makeToast(getResources().getString(R.string.invalid_destination_name), CreateTasksActivity.this);
                etDestinationName.setError(getResources().getString(R.string.invalid_destination_name));
            } else if (llViewsEntry.getVisibility() == View.VISIBLE && etDestinationAddress.getText().toString().trim().length() == 0) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.invalid_destination_address), CreateTasksActivity.this);
                etDestinationAddress.setError(getResources().getString(R.string.invalid_destination_address));
            } else if (llViewsEntry.getVisibility() == View.VISIBLE && (etContactPhone.getText().toString().trim().length() == 0
                    || !Utils.isNumeric(etContactPhone.getText().toString()))) {
                // The phone must be non-blank and must also pass Utils.isNumeric on the untrimmed
                // text. This is the only failure that shows no toast.
                check = false;
                etContactPhone.setError(getResources().getString(R.string.invalid_contact_phone));
            } else if (etDate.getText().toString().trim().length() == 0) {
                // Date and time are checked by the text in their fields. A field filled by the
                // current-date button or a picker passes; one cleared by setResponseTask fails.
                check = false;
                etDate.setError(getResources().getString(R.string.invalid_date));
                Utils.makeToast(getResources().getString(R.string.invalid_date), CreateTasksActivity.this);
            } else if (etTime.getText().toString().trim().length() == 0) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.invalid_time), CreateTasksActivity.this);
                etTime.setError(getResources().getString(R.string.invalid_time));
            } else if (spCustomer.getSelectedItem().toString().equals(getResources().getString(R.string.select))
                    || spCustomer.getSelectedItem().toString().length() < 1) {
                // A customer still on the placeholder, or an empty entry, is rejected.
                check = false;
                tvValidationCustomer.setError(getResources().getString(R.string.select_customer));
                Utils.makeToast(getResources().getString(R.string.select_customer), CreateTasksActivity.this);
            } else if (llViewsSelection.getVisibility() == View.VISIBLE && (spBranches.getSelectedItem() == null
                    || spBranches.getSelectedItem().toString().equals(getResources().getString(R.string.select))
                    || spBranches.getSelectedItem().toString().length() < 1)) {
                // The branch spinner gets an adapter only in setBranchesAndPOC, so until that
                // reply arrives getSelectedItem is null. That is why null is checked before
                // toString.
                check = false;
                tvValidationBranch.setError(getResources().getString(R.string.select_branch));
                Utils.makeToast(getResources().getString(R.string.select_branch), CreateTasksActivity.this);
            } else if (llViewsSelection.getVisibility() == View.VISIBLE && (spPoints.getSelectedItem().toString().equals(getResources().getString(R.string.select))
                    || spPoints.getSelectedItem().toString().length() < 1)) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.select_point_of_contact), CreateTasksActivity.this);
                tvValidationPoints.setError(getResources().getString(R.string.select_point_of_contact));
            } else if (spTaskCategory.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
                // Category, type and transport must each move off the placeholder. Priority is not
                // checked because a placeholder priority is sent as normal.
                check = false;
                tvValidationCategory.setError(getResources().getString(R.string.select_job_category));
                Utils.makeToast(getResources().getString(R.string.select_job_category), CreateTasksActivity.this);
            } else if (spTaskType.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
                check = false;
                tvValidationType.setError(getResources().getString(R.string.select_job_type));
                Utils.makeToast(getResources().getString(R.string.select_job_type), CreateTasksActivity.this);
            } else if (spTransMean.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
                check = false;
                tvValidationTran.setError(getResources().getString(R.string.select_trans_mean));
                Utils.makeToast(getResources().getString(R.string.select_trans_mean), CreateTasksActivity.this);
            } else if (spEmp.getVisibility() == View.VISIBLE && (spEmp.getSelectedItem().toString().equals(getResources().getString(R.string.select))
                    || spEmp.getSelectedItem().toString().length() < 1)) {
                // Employee is required only when the spinner is visible, which means any role
                // other than "user".
                check = false;
                tvValidationEmp.setError(getResources().getString(R.string.select_employee));
                Utils.makeToast(getResources().getString(R.string.select_employee), CreateTasksActivity.this);
            } else {
                // All checks passed, so the task is built below.
                check = true;
            }
            if (check) {
                Task task = new Task();
                task.setDescription(etDescription.getText().toString());
                task.setTitle(etTitle.getText().toString());
                Type type = new Type();
                type.setName(spTaskType.getSelectedItem().toString());
                task.setType(type);
                // getPositionCustomer returns a new Customer carrying only the matched name and
                // id, or an empty Customer when no listed customer matches.
                String customerFromSpinner = spCustomer.getSelectedItem().toString();
                task.setCustomer(getPositionCustomer(customerFromSpinner, sites));
                Category category = new Category();
                category.setName(spTaskCategory.getSelectedItem().toString());
                task.setCategory(category);
                task.setProject(etProject.getText().toString());
                task.setServiceCall(etServiceCall.getText().toString());
                task.setServiceOpportunity(etSalesOpportunity.getText().toString());
                Transportation transportation = new Transportation();
                transportation.setName(spTransMean.getSelectedItem().toString());
                task.setTransportationMean(transportation);
                // Joins the stored strings, for example a date from setDate in the form
                // year-month-day with the month already incremented, then a space, then time such
                // as "14:5".
                task.setScheduleAt(date + " " + time);
                // Branch and contact are attached only once setBranchesAndPOC has cached lists;
                // the text shown in each spinner is looked up in those lists.
                if (branches != null) {
                    String branchFromSpinner = spBranches.getSelectedItem().toString();
                    task.setBranch(getPositionBranches(branchFromSpinner, branches));
                }
                if (pointOfContacts != null) {
                    String pointFromSpinner = spPoints.getSelectedItem().toString();
                    // The matched contact is copied into a fresh object that carries only its name
                    // and its id converted to a String.
                    PointOfContact model = getPositionPointOfContacts(pointFromSpinner, pointOfContacts);
                    PointOfContact poc = new PointOfContact();
                    poc.setName(model.getName());
                    poc.setId(String.valueOf(model.getId()));
                    task.setPointOfContact(poc);
                }
                task.setDestinationName(etDestinationName.getText().toString());
                task.setDestinationAddress(etDestinationAddress.getText().toString());
                task.setContactName(etContactName.getText().toString());
                task.setContactPhone(etContactPhone.getText().toString());
                // A priority still on the placeholder is sent as the normal string resource.
                if (spPriority.getSelectedItem().toString().equals(getResources().getString(R.string.select)))
                    task.setPriority(getResources().getString(R.string.normal));
                else
                    task.setPriority(spPriority.getSelectedItem().toString());
                Employee employee = new Employee();
                // The "user" role sends its own stored id, parsed with Integer.valueOf. Other
                // roles resolve the spinner entry "username name " to a technician, and both the
                // name and the id are copied.
                if (Utils.getUserRole(CreateTasksActivity.this).equals("user"))
                    employee.setId(Integer.valueOf(Utils.getUserID(CreateTasksActivity.this)));
                else {
                    String userFromSpinner = spEmp.getSelectedItem().toString();
                    Employee chosenEmployee = getPositionChosenUser(userFromSpinner, users);
                    employee.setName(chosenEmployee.getName());
                    employee.setId(chosenEmployee.getId());
                }
                task.setEmployee(employee);
                // The task is sent only with a connection; otherwise a toast appears and the form
                // stays filled so it can be sent again.
                if (Utils.isNetworkAvailable(CreateTasksActivity.this)) {
                    new TaskController(CreateTasksActivity.this).postTask(CreateTasksActivity.this, task);
                } else {
                    Utils.makeToast(getResources().getString(R.string.toast_check_connection), CreateTasksActivity.this);
                }
            }
        }
        if (id == R.id.action_edit2) {
            // Edit runs the same check chain as create. The built task differs in keeping the
            // loaded task's id, in reusing the original branch and contact when the customer stays
            // "Other", and in being sent with putTask.
            if (etTitle.getText().toString().trim().length() == 0) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.invalid_title), CreateTasksActivity.this);
                etTitle.setError(getResources().getString(R.string.invalid_title));
            } else if (llViewsEntry.getVisibility() == View.VISIBLE && etDestinationName.getText().toString().trim().length() == 0) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.invalid_destination_name), CreateTasksActivity.this);
                etDestinationName.setError(getResources().getString(R.string.invalid_destination_name));
            } else if (llViewsEntry.getVisibility() == View.VISIBLE && etDestinationAddress.getText().toString().trim().length() == 0) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.invalid_destination_address), CreateTasksActivity.this);
                etDestinationAddress.setError(getResources().getString(R.string.invalid_destination_address));
            } else if (llViewsEntry.getVisibility() == View.VISIBLE && (etContactPhone.getText().toString().trim().length() == 0
                    || !Utils.isNumeric(etContactPhone.getText().toString()))) {
                check = false;
                etContactPhone.setError(getResources().getString(R.string.invalid_contact_phone));
            } else if (etDate.getText().toString().trim().length() == 0) {
                check = false;
                etDate.setError(getResources().getString(R.string.invalid_date));
                Utils.makeToast(getResources().getString(R.string.invalid_date), CreateTasksActivity.this);
            } else if (etTime.getText().toString().trim().length() == 0) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.invalid_time), CreateTasksActivity.this);
                etTime.setError(getResources().getString(R.string.invalid_time));
            } else if (spCustomer.getSelectedItem().toString().equals(getResources().getString(R.string.select))
                    || spCustomer.getSelectedItem().toString().length() < 1) {
                check = false;
                tvValidationCustomer.setError(getResources().getString(R.string.select_customer));
                Utils.makeToast(getResources().getString(R.string.select_customer), CreateTasksActivity.this);
            } else if (llViewsSelection.getVisibility() == View.VISIBLE && (spBranches.getSelectedItem() == null
                    || spBranches.getSelectedItem().toString().equals(getResources().getString(R.string.select))
                    || spBranches.getSelectedItem().toString().length() < 1)) {
                check = false;
                tvValidationBranch.setError(getResources().getString(R.string.select_branch));
                Utils.makeToast(getResources().getString(R.string.select_branch), CreateTasksActivity.this);
            } else if (llViewsSelection.getVisibility() == View.VISIBLE && (spPoints.getSelectedItem().toString().equals(getResources().getString(R.string.select))
                    || spPoints.getSelectedItem().toString().length() < 1)) {
                check = false;
                Utils.makeToast(getResources().getString(R.string.select_point_of_contact), CreateTasksActivity.this);
                tvValidationPoints.setError(getResources().getString(R.string.select_point_of_contact));
            } else if (spTaskCategory.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
                check = false;
                tvValidationCategory.setError(getResources().getString(R.string.select_job_category));
                Utils.makeToast(getResources().getString(R.string.select_job_category), CreateTasksActivity.this);
            } else if (spTaskType.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
                check = false;
                tvValidationType.setError(getResources().getString(R.string.select_job_type));
                Utils.makeToast(getResources().getString(R.string.select_job_type), CreateTasksActivity.this);
            } else if (spTransMean.getSelectedItem().toString().equals(getResources().getString(R.string.select))) {
                check = false;
                tvValidationTran.setError(getResources().getString(R.string.select_trans_mean));
                Utils.makeToast(getResources().getString(R.string.select_trans_mean), CreateTasksActivity.this);
            } else if (spEmp.getVisibility() == View.VISIBLE && (spEmp.getSelectedItem().toString().equals(getResources().getString(R.string.select))
                    || spEmp.getSelectedItem().toString().length() < 1)) {
                check = false;
                tvValidationEmp.setError(getResources().getString(R.string.select_employee));
                Utils.makeToast(getResources().getString(R.string.select_employee), CreateTasksActivity.this);
            } else {
                check = true;
            }
            if (check) {
                Task task = new Task();
                // The local task shadows the field, so this.task refers to the loaded task whose
                // id is kept. This is safe only because the edit menu appears only when task is
                // non-null.
                task.setId(this.task.getId());
                task.setDescription(etDescription.getText().toString());
                task.setTitle(etTitle.getText().toString());
                Type type = new Type();
                type.setName(spTaskType.getSelectedItem().toString());
                task.setType(type);
                String customerFromSpinner = spCustomer.getSelectedItem().toString();
                task.setCustomer(getPositionCustomer(customerFromSpinner, sites));
                Category category = new Category();
                category.setName(spTaskCategory.getSelectedItem().toString());
                task.setCategory(category);
                task.setProject(etProject.getText().toString());
                task.setServiceCall(etServiceCall.getText().toString());
                task.setServiceOpportunity(etSalesOpportunity.getText().toString());
                Transportation transportation = new Transportation();
                transportation.setName(spTransMean.getSelectedItem().toString());
                task.setTransportationMean(transportation);
                task.setScheduleAt(date + " " + time);
                // When both the original and the chosen customer report the name "Other", no
                // spinner lookup is done. New objects carrying only the original branch and
                // contact ids are attached, and the manual fields below are still sent.
                if (this.task.getCustomer().getName().equals("Other") && task.getCustomer().getName().equals("Other")) {
                    Branch branch = new Branch();
                    branch.setId(this.task.getBranch().getId());
                    task.setBranch(branch);
                    PointOfContact poc = new PointOfContact();
                    poc.setId(this.task.getPointOfContact().getId());
                    task.setPointOfContact(poc);
                } else {
                    // A customer that changed, or one other than "Other", takes its branch and
                    // contact from the spinners as in create.
                    if (branches != null) {
                        String branchFromSpinner = spBranches.getSelectedItem().toString();
                        task.setBranch(getPositionBranches(branchFromSpinner, branches));
                    }
                    if (pointOfContacts != null) {
                        String pointFromSpinner = spPoints.getSelectedItem().toString();
                        PointOfContact model = getPositionPointOfContacts(pointFromSpinner, pointOfContacts);
                        PointOfContact poc = new PointOfContact();
                        poc.setName(model.getName());
                        poc.setId(String.valueOf(model.getId()));
                        task.setPointOfContact(poc);
                    }
                }
                task.setDestinationName(etDestinationName.getText().toString());
                task.setDestinationAddress(etDestinationAddress.getText().toString());
                task.setContactName(etContactName.getText().toString());
                task.setContactPhone(etContactPhone.getText().toString());
                if (spPriority.getSelectedItem().toString().equals(getResources().getString(R.string.select)))
                    task.setPriority(getResources().getString(R.string.normal));
                else
                    task.setPriority(spPriority.getSelectedItem().toString());
                Employee employee = new Employee();
                if (Utils.getUserRole(CreateTasksActivity.this).equals("user"))
                    employee.setId(Integer.valueOf(Utils.getUserID(CreateTasksActivity.this)));
                else {
                    String userFromSpinner = spEmp.getSelectedItem().toString();
                    Employee chosenEmployee = getPositionChosenUser(userFromSpinner, users);
                    employee.setName(chosenEmployee.getName());
                    employee.setId(chosenEmployee.getId());
                }
                task.setEmployee(employee);
                // Updates are sent with putTask, but only when a connection is available.
                if (Utils.isNetworkAvailable(CreateTasksActivity.this)) {
                    new TaskController(CreateTasksActivity.this).putTask(CreateTasksActivity.this, task);
                } else {
                    Utils.makeToast(getResources().getString(R.string.toast_check_connection), CreateTasksActivity.this);
                }
            }
        }
        // Fetches the most recent task to prefill the form; the reply arrives in setResponseTask.
        if(id == R.id.action_last_task_info){
            getTask();
        }
        // Home opens the dispatcher's task list for the "dispatcher" role and the user task list
        // for every other role.
        if (id == android.R.id.home) {
            if (Utils.getUserRole(CreateTasksActivity.this).equals("dispatcher")) {
                Utils.changeActivity(CreateTasksActivity.this, DispatcherTasksActivity.class);
            } else {
                Utils.changeActivity(CreateTasksActivity.this, UserTasksActivity.class);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then the role's list screen is opened, with
        // "dispatcher" going to DispatcherTasksActivity and any other role to UserTasksActivity,
        // and this screen is finished.
        super.onBackPressed();
        if (Utils.getUserRole(CreateTasksActivity.this).equals("dispatcher")) {
            Utils.changeActivity(CreateTasksActivity.this, DispatcherTasksActivity.class);
        } else {
            Utils.changeActivity(CreateTasksActivity.this, UserTasksActivity.class);
        }
        finish();
    }

    @Override
    public void setResponseCreateTask(String message) {
        // The screen closes after success only for the "user" and "dispatcher" roles; any other
        // role stays on the form after the toast.
        Utils.makeToast(getResources().getString(R.string.toast_success_create_ticket), CreateTasksActivity.this);
        if (Utils.getUserRole(CreateTasksActivity.this).equals("user")) {
            finish();
        } else if (Utils.getUserRole(CreateTasksActivity.this).equals("dispatcher")) {
            finish();
        }
    }

    @Override
    public void setErrorCreateTask(String message, int statusCode) {
        // A 401 starts logout, and the generic send-error toast is still shown afterwards.
        if (statusCode == 401) {
            logout();
        }
        Utils.makeToast(getResources().getString(R.string.toast_error_send_ticket), CreateTasksActivity.this);
    }

    @Override
    public void setResponseTicketData(TaskLists lists) throws ParseException {
        // Priorities are built locally: placeholder, high, then normal. Submit maps the
        // placeholder to normal.
        ArrayList<String> priorities = new ArrayList<>();
        priorities.add(getResources().getString(R.string.select));
        priorities.add(getResources().getString(R.string.high));
        priorities.add(getResources().getString(R.string.normal));
        // The models are cached before any adapter is set, so the customer listener and submit can
        // turn spinner text back into ids.
        this.users = lists.getTechnicians();
        this.sites = lists.getCustomers();
        // Display entries take the form "alias enName", the same text that getPositionIdCustomer
        // and getPositionCustomer rebuild and compare with whitespace removed. For example, "AB"
        // and "Co Ltd" become "AB Co Ltd" and are compared as "ABCoLtd".
        ArrayList<String> customers = getCustomerFromList(lists.getCustomers());
        // The placeholder goes first, so spinner index i maps to customer i - 1. Validation
        // rejects index 0.
        customers.add(0, getResources().getString(R.string.select));
        customersList = getCustomerFromListener(lists.getCustomers());
        customersList.add(0, getResources().getString(R.string.select));
        ArrayAdapter<String> adapterCustomer = new ArrayAdapter<>(CreateTasksActivity.this, android.R.layout
                .simple_expandable_list_item_1, customers);
        ArrayList<String> types = lists.getJobType();
        types.add(0, getResources().getString(R.string.select));
        ArrayAdapter<String> adapterType = new ArrayAdapter<>(CreateTasksActivity.this, android.R.layout
                .simple_dropdown_item_1line, types);
        ArrayList<String> categories = lists.getJobCategory();
        categories.add(0, getResources().getString(R.string.select));
        ArrayAdapter<String> adapterCategory = new ArrayAdapter<>(CreateTasksActivity.this, android.R.layout.simple_dropdown_item_1line, categories);

        ArrayList<String> trans = lists.getTransList();
        trans.add(0, getResources().getString(R.string.select));
        ArrayAdapter<String> adapterTrans = new ArrayAdapter<>(CreateTasksActivity.this, android.R.layout
                .simple_dropdown_item_1line, trans);

        // Employee entries take the form "username name " with a trailing space; preselection
        // builds the same string, and getPositionChosenUser strips all whitespace before matching.
        ArrayList<String> employees = getUsersFromList(lists.getTechnicians());
        employees.add(0, getResources().getString(R.string.select));
        employeeList = getUsersFromListener(lists.getTechnicians());
        employeeList.add(0, getResources().getString(R.string.select));
        ArrayAdapter<String> adapterUsers = new ArrayAdapter<>(CreateTasksActivity.this, android.R.layout
                .simple_expandable_list_item_1, employees);
        ArrayAdapter<String> adapterPriority = new ArrayAdapter<>(CreateTasksActivity.this, android.R.layout.simple_dropdown_item_1line, priorities);
        spTransMean.setAdapter(adapterTrans);
        spTaskType.setAdapter(adapterType);
        spTaskCategory.setAdapter(adapterCategory);
        spPriority.setAdapter(adapterPriority);
        spCustomer.setAdapter(adapterCustomer);
        // For the "user" role spEmp never gets an adapter; submit reads spEmp only for other
        // roles.
        if (spEmp.getVisibility() == View.VISIBLE)
            spEmp.setAdapter(adapterUsers);

        // In edit mode the form is prefilled. A customer named "Other" fills the manual fields
        // from the task's branch and contact. Any other customer requests its branches and
        // contacts, which setBranchesAndPOC then preselects from task.
        if(task != null){
            if (task.getCustomer().getName().equals("Other")) {
                etDestinationName.setText(task.getBranch().getName());
                etDestinationAddress.setText(task.getBranch().getAddress());
                etContactName.setText(task.getPointOfContact().getName());
                etContactPhone.setText(task.getPointOfContact().getPhone());
            } else if (Utils.isNetworkAvailable(CreateTasksActivity.this)) {
                new TaskController(CreateTasksActivity.this).getBranchesAndPOCData(CreateTasksActivity.this,
                        getPositionIdCustomer(task.getCustomer().getAliasName() + " " + task.getCustomer().getEnName(), sites));
            } else {
                Utils.makeToast(getResources().getString(R.string.toast_check_connection), CreateTasksActivity.this);
            }
            // The customer is selected by the same "alias enName" text used for the spinner
            // entries.
            setTextToSpinner(spCustomer, task.getCustomer().getAliasName() + " " + task.getCustomer().getEnName());
            if (spEmp.getVisibility() == View.VISIBLE)
                setTextToSpinner(spEmp, task.getEmployee().getUsername() + " " + task.getEmployee().getName() + " ");
            setTextToSpinner(spPriority, task.getPriority());
            if (task.getType() != null)
                setTextToSpinner(spTaskType, task.getType().getName());
            setTextToSpinner(spTaskCategory, task.getCategory().getName());
            setTextToSpinner(spTransMean, task.getTransportationMean().getName());
            // The type-specific field is shown and filled here directly, because the saved value
            // has to be written into it as well.
            if (task.getType() != null && task.getType().getName().equals("Service Call")) {
                tvServiceCall.setVisibility(View.VISIBLE);
                etServiceCall.setVisibility(View.VISIBLE);
                etServiceCall.setText(task.getServiceCall());
            } else if (task.getType() != null && task.getType().getName().equals("Sales Oppurtunity")) {
                tvSalesOpportunity.setVisibility(View.VISIBLE);
                etSalesOpportunity.setVisibility(View.VISIBLE);
                etSalesOpportunity.setText(task.getServiceOpportunity());
            } else if (task.getType() != null && task.getType().getName().equals("Administration")) {
                tvServiceCall.setVisibility(View.GONE);
                etServiceCall.setVisibility(View.GONE);
                tvSalesOpportunity.setVisibility(View.GONE);
                etSalesOpportunity.setVisibility(View.GONE);
            }
            // The fields show Utils' date and time formats. The stored time comes from
            // getTimeDigitFromDate, so the text shown and the value submitted can differ in form.
            etDate.setText(Utils.getDateFromDate(task.getScheduleAt()));
            etTime.setText(Utils.getTimeFromDate(task.getScheduleAt()));
            date = Utils.getDateFromDate(task.getScheduleAt());
            time = Utils.getTimeDigitFromDate(task.getScheduleAt());
            etTitle.setText(task.getTitle());
            etDescription.setText(task.getDescription());
            etProject.setText(task.getProject());
        }

        // Hides the keyboard again after the fields have been filled programmatically.
        Utils.hideSoftKeyboard(CreateTasksActivity.this);
    }

    @Override
    public void setErrorTicketData(String message, int statusCode) {
        // Only 401 is handled. On any other error the spinners stay without adapters and nothing
        // is shown.
        if (statusCode == 401) {
            logout();
        }
    }

    @Override
    public void logout() {
        // Asks the server to log out; the local session is cleared only in setResponseLogout.
        // Without a connection only a toast appears and the stored login remains.
        if (Utils.isNetworkAvailable(CreateTasksActivity.this)) {
            new UserController(CreateTasksActivity.this).logout(CreateTasksActivity.this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), CreateTasksActivity.this);
        }
    }

    @Override
    public void setResponseLogout(String message) {
        // Removes the stored username, password, role, access token and employee id from the
        // "SharedPrefLoginTag" preferences. apply writes them in the background, and the screen
        // then closes.
        SharedPreferences.Editor editor = CreateTasksActivity.this.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE).edit();
        editor.remove("username");
        editor.remove("password");
        editor.remove("role");
        editor.remove("access_token");
        editor.remove("employeeID");

        editor.apply();
        finish();
        Utils.makeToast(getResources().getString(R.string.toast_logout_success), CreateTasksActivity.this);

    }

    @Override
    public void serErrorLogout(String message) {
        // Only a toast is shown; the stored login preferences are left in place.
        Utils.makeToast(getResources().getString(R.string.toast_logout_error), CreateTasksActivity.this);
    }

    @Override
    public void setBranchesAndPOC(BranchesAndPOC branchesAndPOC) {
        // The models are cached for the submit lookup. The display lists drop null entries, and
        // each gets the placeholder at index 0.
        this.branches = branchesAndPOC.getBranches();
        this.pointOfContacts = branchesAndPOC.getPointOfContacts();
        ArrayList<String> branches = getBranchesFromListener(branchesAndPOC.getBranches());
        branches.add(0, getResources().getString(R.string.select));
        ArrayAdapter<String> adapterBranches = new ArrayAdapter<>(CreateTasksActivity.this, android.R.layout.simple_dropdown_item_1line, branches);
        ArrayList<String> pocs = getPointOfContactsFromListener(branchesAndPOC.getPointOfContacts());
        pocs.add(0, getResources().getString(R.string.select));
        ArrayAdapter<String> adapterPoC = new ArrayAdapter<>(CreateTasksActivity.this, android.R.layout.simple_dropdown_item_1line, pocs);
        spBranches.setAdapter(adapterBranches);
        spPoints.setAdapter(adapterPoC);

        // In edit mode the original branch and contact are preselected by name, using the
        // substring match in setTextToSpinner.
        if(task != null) {
            setTextToSpinner(spBranches, task.getBranch().getName());
            setTextToSpinner(spPoints, task.getPointOfContact().getName());
        }
    }

    @Override
    public void setBranchesAndPOCError(String message, int statusCode) {
        if (statusCode == 401) {
            logout();
        }
    }

    @Override
    public void setResponseTask(Task task) {
        // Replaces the loaded task with the server's last task. From then on, later
        // setBranchesAndPOC calls preselect from it, while the menu chosen earlier stays as it
        // was.
        this.task = task;
        if(task != null) {
            // The prefill follows setResponseTicketData: "Other" fills the manual fields, and any
            // other customer requests its branches and contacts.
            if (task.getCustomer().getName().equals("Other")) {
                etDestinationName.setText(task.getBranch().getName());
                etDestinationAddress.setText(task.getBranch().getAddress());
                etContactName.setText(task.getPointOfContact().getName());
                etContactPhone.setText(task.getPointOfContact().getPhone());
            } else if (Utils.isNetworkAvailable(CreateTasksActivity.this)) {
                new TaskController(CreateTasksActivity.this).getBranchesAndPOCData(CreateTasksActivity.this,
                        getPositionIdCustomer(task.getCustomer().getAliasName() + " " + task.getCustomer().getEnName(), sites));
            } else {
                Utils.makeToast(getResources().getString(R.string.toast_check_connection), CreateTasksActivity.this);
            }
            setTextToSpinner(spCustomer, task.getCustomer().getAliasName() + " " + task.getCustomer().getEnName());
            setTextToSpinner(spPriority, task.getPriority());
            if (task.getType() != null)
                setTextToSpinner(spTaskType, task.getType().getName());
            setTextToSpinner(spTaskCategory, task.getCategory().getName());
            setTextToSpinner(spTransMean, task.getTransportationMean().getName());
            if (spEmp.getVisibility() == View.VISIBLE)
                setTextToSpinner(spEmp, task.getEmployee().getUsername() + " " + task.getEmployee().getName() + " ");
            if (task.getType() != null && task.getType().getName().equals("Service Call")) {
                tvServiceCall.setVisibility(View.VISIBLE);
                etServiceCall.setVisibility(View.VISIBLE);
                etServiceCall.setText(task.getServiceCall());
            } else if (task.getType() != null && task.getType().getName().equals("Sales Oppurtunity")) {
                tvSalesOpportunity.setVisibility(View.VISIBLE);
                etSalesOpportunity.setVisibility(View.VISIBLE);
                etSalesOpportunity.setText(task.getServiceOpportunity());
            } else if (task.getType() != null && task.getType().getName().equals("Administration")) {
                tvServiceCall.setVisibility(View.GONE);
                etServiceCall.setVisibility(View.GONE);
                tvSalesOpportunity.setVisibility(View.GONE);
                etSalesOpportunity.setVisibility(View.GONE);
            }
            // Date and time are cleared, so the copied task needs a new schedule before it passes
            // validation. The date and time strings are overwritten once a picker or a
            // current-value button is used.
            etDate.setText(null);
            etTime.setText(null);
            etTitle.setText(task.getTitle());
            etDescription.setText(task.getDescription());
            etProject.setText(task.getProject());
        }
        Utils.hideSoftKeyboard(CreateTasksActivity.this);
    }

    @Override
    public void setErrorTask(String message, int statusCode) {
    }

    @Override
    public void getTask() {
        // The request runs only with a connection; its reply goes to setResponseTask.
        if(Utils.isNetworkAvailable(CreateTasksActivity.this)){
            new TaskController(CreateTasksActivity.this).getTask(CreateTasksActivity.this);
        } else{
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), CreateTasksActivity.this);
        }
    }

    @Override
    public void startLoading() {
        // Shows the progress dialog held by Utils; stopLoading closes it through Utils as well.
        Utils.startProgressDialog(CreateTasksActivity.this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }

    @Override
    public void setDate(int year, int month, int day) {
        // The picker's month is zero-based, so one is added. No zero padding is applied, so month
        // 0 and day 5 give "year-1-5".
        date = year + "-" + (month + 1) + "-" + day;
        etDate.setText(date);
    }

    // Stores the 24-hour time and shows it in 12-hour form with AM/PM
    @Override
    public void setTime(int hour, int minute) {
        int displayHour;
        String format;
        // Midnight is shown as 12 AM; hour 0 gives 12.
        if (hour == 0) {
            displayHour = hour + 12;
            format = "AM";
        } else if (hour == 12) {
            // Noon keeps 12 and switches to PM.
            format = "PM";
            displayHour = hour;
        } else if (hour > 12) {
            // Afternoon hours drop by 12; for example, 15 is shown as 3 PM.
            displayHour = hour - 12;
            format = "PM";
        } else {
            // Hours 1 to 11 are shown unchanged as AM.
            format = "AM";
            displayHour = hour;
        }
        // Neither value is padded. For example, 9 and 5 store "9:5" and show "9 : 5 AM".
        time = hour + ":" + minute;
        etTime.setText(displayHour + " : " + minute + " " + format);
    }

    private void setTextToSpinner(Spinner spinner, String value) {
        // Selects the first entry, including the placeholder at index 0, whose text contains value
        // as a substring. A short value can therefore match an earlier, longer entry. If nothing
        // matches, the selection is left as it was. value must be non-null for String.contains.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().contains(value)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Removes all whitespace from both the spinner text and each technician's username plus name
     * before comparing, so "tech1 Field Tech " matches username "tech1" with name "Field Tech".
     * The first match is returned; with no match, an empty Employee is returned.
     */
    private Employee getPositionChosenUser(String user, ArrayList<Employee> list) {
        Employee employee = new Employee();
        user = user.replace(" ", "");
        for (Employee model : list) {
            if ((model.getUsername() + model.getName()).trim().replaceAll("\\s", "").equals(user.trim().replaceAll("\\s", ""))) {
                employee = model;
                break;
            }
        }
        return employee;
    }

    /**
     * Usernames only, in list order, with no placeholder; the caller adds it.
     */
    private ArrayList<String> getUsersFromListener(ArrayList<Employee> employees) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < employees.size(); i++) {
            list.add(employees.get(i).getUsername());
        }
        return list;
    }

    /**
     * Builds the employee spinner entries as "username name " with a trailing space, the same form
     * the preselection code builds.
     */
    private ArrayList<String> getUsersFromList(ArrayList<Employee> employees) {
        ArrayList<String> users = new ArrayList<>();
        for (Employee employee : employees) {
            users.add(employee.getUsername() + " " + employee.getName() + " ");
        }
        return users;
    }

    /**
     * Rebuilds "alias enName" for each customer and compares it with the whitespace-stripped
     * input. The first match's id is returned, or null when none match.
     */
    private String getPositionIdCustomer(String customer, ArrayList<Customer> customerList) {
        customer = customer.trim().replaceAll("\\s", "");
        for (Customer listedCustomer : customerList) {
            if ((listedCustomer.getAliasName() + " " + listedCustomer.getEnName()).trim().replaceAll("\\s", "").equals(customer)) {
                return listedCustomer.getId();
            }
        }
        return null;
    }

    /**
     * Uses the same whitespace-free match as getPositionIdCustomer, but returns a new Customer
     * holding only the name and id; with no match, the returned Customer is empty.
     */
    private Customer getPositionCustomer(String customer, ArrayList<Customer> customerList) {
        Customer customerPositionModel = new Customer();
        customer = customer.trim().replaceAll("\\s", "");
        for (Customer listedCustomer : customerList) {
            if ((listedCustomer.getAliasName() + " " + listedCustomer.getEnName()).trim().replaceAll("\\s", "").equals(customer)) {
                customerPositionModel.setName(listedCustomer.getName());
                customerPositionModel.setId(listedCustomer.getId());
                break;
            }
        }
        return customerPositionModel;
    }

    /**
     * Customer names from getName, in list order; setResponseTicketData adds the placeholder
     * afterwards.
     */
    private ArrayList<String> getCustomerFromListener(ArrayList<Customer> customers) {
        ArrayList<String> list = new ArrayList<>();
        for (Customer customer : customers) {
            list.add(customer.getName());
        }
        return list;
    }

    /**
     * Builds the customer spinner entries as "alias enName", the form that the lookups and the
     * preselection rebuild.
     */
    private ArrayList<String> getCustomerFromList(ArrayList<Customer> customers) {
        ArrayList<String> list = new ArrayList<>();
        for (Customer customer : customers) {
            list.add(customer.getAliasName() + " " + customer.getEnName());
        }
        return list;
    }

    /**
     * Matches the branch name exactly, without removing whitespace as the contact lookup does. The
     * cached model itself is returned, or an empty Branch when none match.
     */
    private Branch getPositionBranches(String name, ArrayList<Branch> branchList) {
        Branch branch = new Branch();
        for (Branch branch1 : branchList) {
            if (branch1.getName().equals(name)) {
                branch = branch1;
                break;
            }
        }
        return branch;
    }

    /**
     * Branch names in list order, with null branches left out so the adapter holds only real
     * names.
     */
    private ArrayList<String> getBranchesFromListener(ArrayList<Branch> branches) {
        ArrayList<String> list = new ArrayList<>();
        for (Branch branch : branches) {
            if (branch != null)
                list.add(branch.getName());
        }
        return list;
    }

    /**
     * Compares names with all whitespace removed on both sides and returns the cached model.
     * Submit copies the name and id out of it rather than sending this object.
     */
    private PointOfContact getPositionPointOfContacts(String name, ArrayList<PointOfContact> pointOfContacts) {
        PointOfContact contact = new PointOfContact();
        for (PointOfContact pointOfContact : pointOfContacts) {
            if (pointOfContact.getName().trim().replaceAll("\\s", "").equals(name.trim().replaceAll("\\s", ""))) {
                contact = pointOfContact;
                break;
            }
        }
        return contact;
    }

    /**
     * Contact names in list order, with null entries left out, and the placeholder is added by
     * setBranchesAndPOC.
     */
    private ArrayList<String> getPointOfContactsFromListener(ArrayList<PointOfContact> pointOfContacts) {
        ArrayList<String> list = new ArrayList<>();
        for (PointOfContact pointOfContact : pointOfContacts) {
            if (pointOfContact != null)
                list.add(pointOfContact.getName());
        }
        return list;
    }
}
