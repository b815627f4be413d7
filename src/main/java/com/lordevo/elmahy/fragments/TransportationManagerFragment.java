/*
 * Loads date-grouped tasks together with company and rented car lists through TaskController, and
 * shows them in an expandable list whose adapter is given this fragment as its
 * ITransportationListener. Results arrive through the ITasksListener callbacks, chiefly
 * setTasksWithCars, which rebuilds the headers, the children and the adapter on every load. Car
 * assignment and unavailability requests go back through TaskController, with the chosen car name
 * turned back into an id. A broadcast with action "unique_name" triggers a refresh only while the
 * fragment is resumed. Each server call is skipped with a toast when there is no network, and a
 * 401 error logs the user out.
 */
package com.lordevo.elmahy.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.adapters.TransMangerTasksAdapter;
import com.lordevo.elmahy.listeners.ILogoutListener;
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

public class TransportationManagerFragment extends Fragment implements ITasksListener, ITransportationListener{

    private ExpandableListView expListView;
    /**
     * Dates in the order the server sent them, each also a key in listDataChild; if two groups
     * share a date, the header repeats and the map keeps the later group's tasks.
     */
    private List<String> listDataHeader;
    private HashMap<String, List<Task>> listDataChild;
    /**
     * Full Car objects from the last load are kept so that setCarToJob can map a selected name
     * back to its id, because the adapter receives only names.
     */
    private ArrayList<Car> cars;
    private ArrayList<Car> rentedCars;
    /**
     * Must be set before a 401 error arrives, since setErrorTasks calls it unchecked.
     */
    private ILogoutListener listener;
    private TransMangerTasksAdapter adapter;

    public TransportationManagerFragment() {
    }

    public void setLogoutListener(ILogoutListener listener){
        this.listener = listener;
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts refresh the list only
     * while the fragment is in the foreground.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getTasksNotify();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transportation_manager, container, false);
        expListView = (ExpandableListView) view.findViewById(R.id.elv_admin_tans_tasks);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
        // Runs on every resume, so returning to this screen always reloads tasks and cars.
        getTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void getTasks() {
        if (Utils.isNetworkAvailable(getContext())) {
            TaskController presenter = new TaskController(getContext());
            presenter.getCarHandlersTasks(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), getContext());
        }
    }

    @Override
    public void getTasksNotify() {
        if (Utils.isNetworkAvailable(getContext())) {
            TaskController presenter = new TaskController(getContext());
            presenter.getCarHandlersTasksNotify(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), getContext());
        }
    }

    @Override
    public void setTasks(ArrayList<Tasks> tasksList) {
    }

    @Override
    public void setTasksWithCars(ArrayList<Tasks> tasksList, ArrayList<Car> carsList, ArrayList<Car> rentedCarsList) {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        cars = carsList;
        rentedCars = rentedCarsList;
        // Each Tasks group becomes one header, its date, with that group's task list as the
        // header's children.
        for (int i = 0; i < tasksList.size(); i++){
            listDataHeader.add(tasksList.get(i).getDate());
            listDataChild.put(tasksList.get(i).getDate(), tasksList.get(i).getTasks());
        }
        // Names keep the order of their Car lists; the ids are looked up again by name when a car
        // is chosen.
        adapter = new TransMangerTasksAdapter(getActivity(), this,listDataHeader,listDataChild,getCarsFromListener(carsList),getCarsFromListener(rentedCarsList));
        expListView.setAdapter(adapter);
    }

    @Override
    public void setErrorTasks(String errorMsg, int errorCode) {
        // A 401 logs the user out, and the generic error toast is still shown in every case.
        if (errorCode == 401) {
            listener.logout();
        }
        Utils.makeToast(getResources().getString(R.string.toast_error_get_tickets), getContext());
    }

    @Override
    public void setCarToJob(String jobId, String carName, String transportationType) {
        TaskCar taskCar = new TaskCar();
        taskCar.setTaskId(jobId);
        // Only the exact strings "Company Car" and "Rented Car" set a car id; any other type
        // leaves it unset.
        if(transportationType.equals("Company Car")){
            taskCar.setCarId(String.valueOf(getPositionCars(carName, cars)));
        } else if(transportationType.equals("Rented Car")){
            taskCar.setCarId(String.valueOf(getPositionCars(carName, rentedCars)));
        }
        if (Utils.isNetworkAvailable(getContext())) {
            TaskController presenter = new TaskController(getContext());
            presenter.sendTransportationMean(this, taskCar);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), getContext());
        }
    }

    @Override
    public void setUnavailableCar(String taskId) {
        if (Utils.isNetworkAvailable(getContext())) {
            TaskController presenter = new TaskController(getContext());
            presenter.setCarUnavailable(this, taskId);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), getContext());
        }
    }

    /**
     * Matches by name, not by position. Returns the id of the last car whose name equals carName,
     * or 0 if none does; for example, a car named "A" with id 7 gives 7.
     */
    private int getPositionCars(String carName, ArrayList<Car> listCars) {
        int result = 0;
        for (int i = 0; i < listCars.size(); i++) {
            if (listCars.get(i).getCarName().equals(carName)) {
                result = listCars.get(i).getId();
            }
        }
        return result;
    }

    /**
     * Returns names in the same order as carsInfo, so index i of the result matches
     * carsInfo.get(i).
     */
    private ArrayList<String> getCarsFromListener(ArrayList<Car> carsInfo){

        ArrayList<String> carsNames = new ArrayList<>();
        for (int i = 0; i < carsInfo.size(); i++){
            carsNames.add(carsInfo.get(i).getCarName());
        }

        return carsNames;

    }

    /**
     * Both loading hooks are empty, so no progress indicator appears during these requests.
     */
    @Override
    public void startLoading() {

    }

    @Override
    public void stopLoading() {

    }
}
