/*
 * Shows transport tasks grouped by date, together with company and rented car choices, and sends
 * either a chosen car or an unavailable-car mark for a task. getTasks and getTasksNotify ask
 * TaskController for tasks. The reply arrives in setTasksWithCars, which builds the groups, keeps
 * both car lists and gives the adapter only the car names. When a car is picked through
 * setCarToJob, its name is turned back into an id by searching the stored list for the chosen
 * mean. A broadcast received while the screen is resumed triggers getTasksNotify, and the refresh
 * menu item triggers getTasks.
 */
package com.lordevo.elmahy.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.adapters.TransMangerTasksAdapter;
import com.lordevo.elmahy.listeners.ITasksListener;
import com.lordevo.elmahy.listeners.ITransportationListener;
import com.lordevo.elmahy.models.Car;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.models.TaskCar;
import com.lordevo.elmahy.models.Tasks;
import com.lordevo.elmahy.presenters.TaskController;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransportationTasksActivity extends NavigationDrawerActivity implements
        ITasksListener, ITransportationListener {

    private ExpandableListView expListView;
    private TransMangerTasksAdapter adapter;

    private List<String> listDataHeader;
    private HashMap<String, List<Task>> listDataChild;

    /**
     * Kept from the last setTasksWithCars call so that car names coming from the adapter can be
     * mapped back to ids. Both are null until that first reply.
     */
    private ArrayList<Car> cars;
    private ArrayList<Car> rentedCars;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Any broadcast matching "unique_name" reloads through the notify variant of the
            // request.
            getTasksNotify();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transportation_tasks);
        expListView = (ExpandableListView) findViewById(R.id.elv_tans_tasks);
        getTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is only active between onResume
        // and onPause.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem itemAddTask = menu.findItem(R.id.action_add_task);
        // The shared task-list menu has an add-task item, which this screen hides.
        itemAddTask.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_task_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            getTasks();
        }
        // The item is still passed to the superclass after a refresh.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getTasks() {
        if (Utils.isNetworkAvailable(this)) {
            new TaskController(this).getCarHandlersTasks(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void getTasksNotify() {
        if (Utils.isNetworkAvailable(this)) {
            new TaskController(this).getCarHandlersTasksNotify(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void setTasks(final ArrayList<Tasks> tasksArray) {
        // not implemented
    }

    @Override
    public void setTasksWithCars(final ArrayList<Tasks> tasksArray,
                                 final ArrayList<Car> cars,
                                 final ArrayList<Car> rentedCars) {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        this.cars = cars;
        this.rentedCars = rentedCars;
        for (int i = 0; i < tasksArray.size(); i++) {
            listDataHeader.add(tasksArray.get(i).getDate());
            listDataChild.put(tasksArray.get(i).getDate(), tasksArray.get(i).getTasks());
        }

        // Both car lists reach the adapter as names only, in the same order as the stored Car
        // lists.
        adapter = new TransMangerTasksAdapter(this,
                this,
                listDataHeader,
                listDataChild,
                getCarsFromListener(cars),
                getCarsFromListener(rentedCars));

        expListView.setAdapter(adapter);
    }

    @Override
    public void setErrorTasks(final String errorMessage, final int errorCode) {
        // A 401 starts a logout. The generic error string is shown in every case instead of
        // errorMessage.
        if (errorCode == 401) {
            logout();
        }
        Utils.makeToast(getResources().getString(R.string.toast_error_get_tickets), this);
    }

    @Override
    public void setCarToJob(final String ticketID,
                            final String transportationItem,
                            final String mean) {
        TaskCar taskCar = new TaskCar();
        taskCar.setTaskId(ticketID);
        // Only these two mean strings pick a car list. Any other value leaves the car id unset,
        // while the request is still sent.
        if (mean.equals("Company Car")) {
            // getPositionCars returns the matching car's id, so the id is sent as text; for
            // example, a match with id 7 gives "7".
            taskCar.setCarId(String.valueOf(getPositionCars(transportationItem, cars)));
        } else if (mean.equals("Rented Car")) {
            taskCar.setCarId(String.valueOf(getPositionCars(transportationItem, rentedCars)));
        }

        if (Utils.isNetworkAvailable(this)) {
            new TaskController(this).sendTransportationMean(this, taskCar);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void setUnavailableCar(final String taskId) {
        if (Utils.isNetworkAvailable(this)) {
            new TaskController(this).setCarUnavailable(this, taskId);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    /**
     * Returns the id of the car whose name equals carName. The whole list is scanned, so the last
     * match wins. Returns 0 when nothing matches or the list is empty.
     */
    private int getPositionCars(final String carName, final ArrayList<Car> listOfCars) {
        int carId = 0;
        for (int i = 0; i < listOfCars.size(); i++) {
            if (listOfCars.get(i).getCarName().equals(carName)) {
                carId = listOfCars.get(i).getId();
            }
        }
        return carId;
    }

    /**
     * Maps each car to its name, keeping the list order.
     */
    private ArrayList<String> getCarsFromListener(final ArrayList<Car> listOfCars) {
        ArrayList<String> carNames = new ArrayList<>();
        for (int i = 0; i < listOfCars.size(); i++) {
            carNames.add(listOfCars.get(i).getCarName());
        }
        return carNames;
    }
}
