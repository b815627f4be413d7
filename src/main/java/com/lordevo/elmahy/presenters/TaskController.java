/*
 * Wraps the authenticated Retrofit task service in one object whose methods each fire an
 * asynchronous request and report back through a listener passed in by the caller. The service is
 * built once in the constructor from the base URL and the stored access token, and every request
 * goes through it. Most methods call startLoading before the request and stopLoading in both
 * callbacks, while the Notify variants skip the loading calls for quiet refreshes. Paged methods
 * toggle loading only when their flag is set. Most failures are logged to Crashlytics and passed
 * on with the HTTP status, or 0 when no response came back. Two calls also write to the local task
 * store: fetching the user's own tasks and sending a status change.
 */
package com.lordevo.elmahy.presenters;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.lordevo.elmahy.apis.IServices;
import com.lordevo.elmahy.apis.ServiceAuthentication;
import com.lordevo.elmahy.contract.ContractURLs;
import com.lordevo.elmahy.database.SaveTasksAsyncTask;
import com.lordevo.elmahy.database.TaskDbHelper;
import com.lordevo.elmahy.listeners.IBranchesAndPOCListener;
import com.lordevo.elmahy.listeners.IBranchesListener;
import com.lordevo.elmahy.listeners.ICreateTaskListener;
import com.lordevo.elmahy.listeners.ICustomersListener;
import com.lordevo.elmahy.listeners.ITaskByIDListener;
import com.lordevo.elmahy.listeners.ITaskCancelListener;
import com.lordevo.elmahy.listeners.ITaskDataListener;
import com.lordevo.elmahy.listeners.ITaskListener;
import com.lordevo.elmahy.listeners.ITasksListener;
import com.lordevo.elmahy.listeners.ITasksPaginationListener;
import com.lordevo.elmahy.listeners.IUpdateOfflineStatusListener;
import com.lordevo.elmahy.listeners.IUpdateStatusListener;
import com.lordevo.elmahy.models.Branch;
import com.lordevo.elmahy.models.BranchesAndPOC;
import com.lordevo.elmahy.models.Cars;
import com.lordevo.elmahy.models.Customer;
import com.lordevo.elmahy.models.EmployeeStatus;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.models.TaskCar;
import com.lordevo.elmahy.models.TaskLists;
import com.lordevo.elmahy.models.Tasks;
import com.lordevo.elmahy.models.TasksPagination;
import com.lordevo.elmahy.models.Type;
import com.lordevo.elmahy.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Every request method returns at once; results arrive later in the Retrofit callback, so callers
 * must act on the listener methods and not on the return of the call.
 */
public class TaskController {
    /**
     * Service for all task, customer and car endpoints; the access token it uses is read a single
     * time, when the controller is built.
     */
    private IServices.ITask taskBuilder;
    /**
     * Used for the local database helper, the background save of tasks, and reading the user role
     * at the moment a search call is made.
     */
    private Context mContext;

    /**
     * Must run before any request method, since all of them go through taskBuilder; the token is
     * taken from the given context here and not read again by this class.
     */
    public TaskController(Context context) {
        mContext = context;
        taskBuilder = new ServiceAuthentication(ContractURLs.BASE_URL,
                Utils.getAccessToken(mContext)).taskBuilder();
    }

    /**
     * Loads the employee's own tasks from employees/myTasks with a loading indicator, and on
     * success also keeps a local copy before giving the list to the listener.
     */
    public void getUserTasks(final ITasksListener listener) {
        listener.startLoading();
        taskBuilder.getTasks("employees", "myTasks", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                // The save runs in the background while the listener gets the same list; this is
                // the only fetch in this class that writes the task list to local storage.
                new SaveTasksAsyncTask(mContext, tasks).execute();
                listener.setTasks(tasks);
                // Loading is cleared after setTasks, so the listener already holds the data when
                // the indicator goes away.
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                // The status comes from the HTTP response when there is one; a failure with no
                // response, such as no network, reports 0, so a listener can tell "no reply" apart
                // from a server code such as 401 or 500.
                listener.setErrorTasks(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Same request as getUserTasks but with no loading calls and no local save, so it can refresh
     * the list without showing progress.
     */
    public void getUserTasksNotify(final ITasksListener listener) {
        taskBuilder.getTasks("employees", "myTasks", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                listener.setTasks(tasks);
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
            }
        });
    }

    /**
     * Fetches from tasks/usersTasks instead of the employee's own list; unlike getUserTasks,
     * nothing is saved locally.
     */
    public void getUsersTasks(final ITasksListener listener) {
        listener.startLoading();
        taskBuilder.getTasks("tasks", "usersTasks", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                listener.setTasks(tasks);
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Quiet variant of getUsersTasks: same endpoint, no loading calls.
     */
    public void getUsersTasksNotify(final ITasksListener listener) {
        taskBuilder.getTasks("tasks", "usersTasks", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                listener.setTasks(tasks);
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
            }
        });
    }

    /**
     * Sends one status change for a task, then on success copies it into the local task table and
     * calls the listener method that matches the status text.
     */
    public void sendTasksStatus(final EmployeeStatus status, final IUpdateStatusListener statusListener) {
        statusListener.startLoading();
        taskBuilder.sendCheckStatus("employees", "updateEmployeeStatus", status, new Callback<String>() {

            @Override
            public void success(String message, Response response) {
                // The local record is updated before the listener is told, so a listener that
                // reloads from the database already sees the new status.
                TaskDbHelper db = new TaskDbHelper(mContext);
                // The task id is turned into text because the database helper takes the id as a
                // String.
                db.updateTaskEmployeeStatus(String.valueOf(status.getTaskId()), status.getStatus());
                // Matching is exact and case-sensitive, because compareTo returns 0 only for
                // identical strings: "CheckedIn" matches this branch but "checkedin" does not.
                // String.valueOf turns a null status into the text "null", which matches none of
                // the branches.
                if (String.valueOf(status.getStatus()).compareTo("CheckedIn") == 0) {
                    statusListener.setChangeStatusIn(message);
                    statusListener.stopLoading();
                } else if (String.valueOf(status.getStatus()).compareTo("CheckedOut") == 0) {
                    statusListener.setChangeStatusOut(message);
                    statusListener.stopLoading();
                } else if (String.valueOf(status.getStatus()).compareTo("OnWay") == 0) {
                    statusListener.setStartStatus(message);
                    statusListener.stopLoading();
                } else if (String.valueOf(status.getStatus()).compareTo("arrived") == 0) {
                    statusListener.setArrivedStatus(message);
                    statusListener.stopLoading();
                } else if (String.valueOf(status.getStatus()).compareTo("InWayBack") == 0) {
                    statusListener.setWayBackStatus(message);
                    statusListener.stopLoading();
                } else if (String.valueOf(status.getStatus()).compareTo("finish") == 0) {
                    statusListener.setFinishStatus(message);
                    statusListener.stopLoading();
                } else if (String.valueOf(status.getStatus()).compareTo("EndTrip") == 0) {
                    statusListener.setEndTripStatus(message);
                    statusListener.stopLoading();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                // Network errors carry no response, so there is no body to read
                String errorMsg = error.getResponse() != null
                        ? new String(((TypedByteArray)error.getResponse().getBody()).getBytes()) : "";
                // The listener gets the code (0 with no response), the status that was being sent,
                // and the raw error body, so it can tell which step of the trip failed and show
                // the server's text.
                statusListener.setErrorStatus(error.getResponse() != null ? error.getResponse().getStatus() : 0, status.getStatus(), errorMsg);
                statusListener.stopLoading();
            }
        });
    }

    /**
     * Sends a batch of statuses in one request with no loading indicator; the listener only learns
     * success or failure, with no message, code or error detail.
     */
    public void sendEmployeeStatus(ArrayList<EmployeeStatus> list, final IUpdateOfflineStatusListener statusListener) {

        taskBuilder.sendEmployeeStatus("employees", "updateEmployeeStatusOnTask", list, new Callback<String>() {

            @Override
            public void success(String message, Response response) {
                statusListener.setSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                statusListener.setErrorStatus();
            }
        });
    }

    /**
     * Loads the dropdown lists used when building a task and gives them to the listener as one
     * TaskLists object.
     */
    public void getTaskData(final ITaskDataListener listener) {
        listener.startLoading();
        taskBuilder.getTaskData("tasks", "dropdowns", new Callback<TaskLists>() {
            @Override
            public void success(TaskLists taskLists, Response response) {
                // setResponseTicketData can throw ParseException; catching it here lets
                // stopLoading below still run, so the indicator is cleared even if the data cannot
                // be parsed.
                try {
                    listener.setResponseTicketData(taskLists);
                } catch (ParseException e) {

                    e.printStackTrace();
                }
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTicketData(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Loads branches and contacts for one customer with no loading calls; the error text here is
     * error.toString(), not getMessage.
     */
    public void getBranchesAndPOCData(final IBranchesAndPOCListener listener, String customerId) {
        taskBuilder.getBranchesAndPOC("customers", "branchesandPOC", customerId, new Callback<BranchesAndPOC>() {
            @Override
            public void success(BranchesAndPOC data, Response response) {
                listener.setBranchesAndPOC(data);
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setBranchesAndPOCError(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
            }
        });
    }

    /**
     * Creates a task; in this method loading is cleared before the server message or error is
     * delivered to the listener.
     */
    public void postTask(final ICreateTaskListener listener, Task task){
        listener.startLoading();
        taskBuilder.postTask("tasks", task, new Callback<String>() {
            @Override
            public void success(String message, Response response) {
                listener.stopLoading();
                listener.setResponseCreateTask(message);
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.stopLoading();
                listener.setErrorCreateTask(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
            }
        });
    }

    /**
     * Updates an existing task through the same listener methods as postTask, so the callbacks
     * alone do not say whether a create or an update finished; loading is cleared after the result
     * here.
     */
    public void putTask(final ICreateTaskListener listener, Task task){
        listener.startLoading();
        taskBuilder.putTask("tasks", task, new Callback<String>() {
            @Override
            public void success(String message, Response response) {
                listener.setResponseCreateTask(message);
                listener.stopLoading();

            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorCreateTask(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();

            }
        });
    }

    /**
     * Chains two requests: first the tasks waiting for a car, then the company and rented car
     * lists, and hands all three to the listener together.
     */
    public void getCarHandlersTasks(final ITasksListener listener){
        listener.startLoading();
        taskBuilder.getTasks("tasks", "tasksWaitingCar", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(final ArrayList<Tasks> tasks, Response response) {
                // The cars request starts only after the tasks arrive; tasks is final so this
                // inner callback can pair it with the car lists. If this second request fails,
                // only the error reaches the listener and the fetched tasks are not passed on.
                taskBuilder.getCompanyCars("tasks", "cars", new Callback<Cars>() {
                    @Override
                    public void success(Cars cars, Response response) {
                        // The indicator stays on across both requests and is cleared once, here or
                        // in whichever failure branch runs.
                        listener.stopLoading();
                        listener.setTasksWithCars(tasks, cars.getCompanyCars(), cars.getRentedCars());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Crashlytics.logException(error);
                        listener.stopLoading();
                        listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Quiet variant of getCarHandlersTasks: the same two chained requests with no loading calls.
     */
    public void getCarHandlersTasksNotify(final ITasksListener listener){
        taskBuilder.getTasks("tasks", "tasksWaitingCar", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(final ArrayList<Tasks> tasks, Response response) {
                taskBuilder.getCompanyCars("tasks", "cars", new Callback<Cars>() {
                    @Override
                    public void success(Cars cars, Response response) {
                        listener.setTasksWithCars(tasks, cars.getCompanyCars(), cars.getRentedCars());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Crashlytics.logException(error);
                        listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
            }
        });
    }

    /**
     * Loads the tasks created by the dispatcher from tasks/dispatcherCreatedTasks, with a loading
     * indicator.
     */
    public void getDispatcherTasks(final ITasksListener listener){
        listener.startLoading();
        taskBuilder.getTasks("tasks", "dispatcherCreatedTasks", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                listener.setTasks(tasks);
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Quiet variant of getDispatcherTasks: same endpoint, no loading calls.
     */
    public void getDispatcherTasksNotify(final ITasksListener listener){
        taskBuilder.getTasks("tasks", "dispatcherCreatedTasks", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                listener.setTasks(tasks);
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
            }
        });
    }

    /**
     * Loads the user's pending tasks from tasks/myPendingTasks with a loading indicator.
     */
    public void getWaitingTasks(final ITasksListener listener){
        listener.startLoading();
        taskBuilder.getTasks("tasks", "myPendingTasks", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                listener.setTasks(tasks);
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Quiet variant of getWaitingTasks: same endpoint, no loading calls.
     */
    public void getWaitingTasksNotify(final ITasksListener listener){
        taskBuilder.getTasks("tasks", "myPendingTasks", new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                listener.setTasks(tasks);
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
            }
        });
    }

    /**
     * Assigns a car to a task; on success the listener is asked to reload its tasks through
     * getTasks instead of being given data, and no loading calls are made.
     */
    public void sendTransportationMean(final ITasksListener listener, TaskCar taskCar){
        taskBuilder.sendTransportationMean("tasks", "setCarToTask", taskCar, new Callback<String>() {
            @Override
            public void success(String message, Response response) {
                listener.getTasks();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
            }
        });
    }

    public void setCarUnavailable(final ITasksListener listener, String taskId){
       // The task id goes in as its own argument, separate from the action name; like
       // sendTransportationMean, success only triggers a reload through the listener.
       taskBuilder.setCarUnavailable("tasks", taskId, "carUnavailableForTask", new Type(), new Callback<String>() {
           @Override
           public void success(String message, Response response) {
               listener.getTasks();
           }

           @Override
           public void failure(RetrofitError error) {
               Crashlytics.logException(error);
               listener.setErrorTasks(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
           }
       });
    }

    /**
     * Loads one task by id; the listener's ParseException is caught so stopLoading still runs
     * after a parse failure.
     */
    public void getTaskById(final ITaskByIDListener listener, String taskId) {
        listener.startLoading();
        taskBuilder.getTaskByID("tasks", taskId, new Callback<Task>() {
            @Override
            public void success(Task taskDetails, Response response) {
                try {
                    listener.setResponseTask(taskDetails);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTask(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Loads the details of the most recently created task from tasks/lastTaskDetails.
     */
    public void getTask(final ITaskListener listener){
        listener.startLoading();
        taskBuilder.getLastTaskCreated("tasks", "lastTaskDetails", new Callback<Task>() {
            @Override
            public void success(Task task, Response response) {
                listener.setResponseTask(task);
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTask(error.toString(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Cancels a task with the given reason; a failure is reported only as error.toString(), with
     * no status code.
     */
    public void cancelTask(final ITaskCancelListener listener, String taskId, String reason){
        listener.startLoading();
        taskBuilder.cancelTask("tasks", "cancelTask", taskId, reason, new Type(), new Callback<String>() {
            @Override
            public void success(String message, Response response) {
                listener.setCancelResponse(message);
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setCancelErrorResponse(error.toString());
                listener.stopLoading();
            }
        });
    }

    /**
     * Searches past tasks for the key; the user role is read from the context on each call, so a
     * role change takes effect on the next search.
     */
    public void search(final ITasksListener listener, String searchKey){
        listener.startLoading();
        taskBuilder.search("tasks", "historicalSearch", searchKey, Utils.getUserRole(mContext), new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                listener.setTasks(tasks);
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Loads one page of search results; the loading flag controls both calls, so with loading
     * false neither startLoading nor stopLoading is called, on success or on failure.
     */
    public void searchPagination(final ITasksPaginationListener listener, String searchKey, int pageNum, final boolean loading){
        if (loading) {
            listener.startLoading();
        }
        taskBuilder.getPaginationTasks(searchKey, Utils.getUserRole(mContext), pageNum, new Callback<TasksPagination>() {
            @Override
            public void success(TasksPagination data, Response response) {
                // The current and next page numbers are passed on with the tasks, so the listener
                // can choose which page to ask for next.
                listener.setTasksPagination(data.getTasks(),data.getCurrentPage(),data.getNextPage());
                if (loading) {
                    listener.stopLoading();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasksPagination(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                if (loading) {
                    listener.stopLoading();
                }
            }
        });
    }

    /**
     * Runs the same historical search as search, with the key "all" in place of a user term.
     */
    public void historical(final ITasksListener listener){
        listener.startLoading();
        taskBuilder.search("tasks", "historicalSearch", "all", Utils.getUserRole(mContext), new Callback<ArrayList<Tasks>>() {
            @Override
            public void success(ArrayList<Tasks> tasks, Response response) {
                listener.setTasks(tasks);
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasks(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                listener.stopLoading();
            }
        });
    }

    /**
     * Paged form of historical: calls the same paging endpoint as searchPagination with the key
     * "all" and the user role.
     */
    public void historicalPagination(final ITasksPaginationListener listener, int pageNumber, final boolean loading){
        if (loading) {
            listener.startLoading();
        }
        taskBuilder.getPaginationTasks("all", Utils.getUserRole(mContext), pageNumber, new Callback<TasksPagination>() {
            @Override
            public void success(TasksPagination data, Response response) {
                listener.setTasksPagination(data.getTasks(),data.getCurrentPage(),data.getNextPage());
                if (loading) {
                    listener.stopLoading();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasksPagination(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                if (loading) {
                    listener.stopLoading();
                }
            }
        });
    }

    /**
     * Loads one page of admin tasks; only the page number is sent, with no search key or role, and
     * the loading flag works as in searchPagination.
     */
    public void adminTasksPagination(final ITasksPaginationListener listener, int pageNumber, final boolean loading){
        if (loading) {
            listener.startLoading();
        }
        taskBuilder.getAdminTasks(pageNumber, new Callback<TasksPagination>() {
            @Override
            public void success(TasksPagination data, Response response) {
                listener.setTasksPagination(data.getTasks(),data.getCurrentPage(),data.getNextPage());
                if (loading) {
                    listener.stopLoading();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasksPagination(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                if (loading) {
                    listener.stopLoading();
                }
            }
        });
    }

    /**
     * Loads one page of dispatcher tasks, with the loading flag handled as in the other paged
     * methods.
     */
    public void dispatcherPagination(final ITasksPaginationListener listener, int pageNumber, final boolean loading){
        if (loading) {
            listener.startLoading();
        }
        taskBuilder.getDispatcherTasks(pageNumber, new Callback<TasksPagination>() {
            @Override
            public void success(TasksPagination data, Response response) {
                listener.setTasksPagination(data.getTasks(),data.getCurrentPage(),data.getNextPage());
                if (loading) {
                    listener.stopLoading();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.logException(error);
                listener.setErrorTasksPagination(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                if (loading) {
                    listener.stopLoading();
                }
            }
        });
    }

    /**
     * Loads the customer list; a failure is passed on only as error.toString(), with no status
     * code and no Crashlytics log.
     */
    public void getCustomers(final ICustomersListener listener){
        listener.startLoading();
        taskBuilder.getCustomers(new Callback<ArrayList<Customer>>() {
            @Override
            public void success(ArrayList<Customer> data, Response response) {
                listener.setCustomers(data);
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                listener.setErrorCustomers(error.toString());
                listener.stopLoading();
            }
        });
    }

    /**
     * Loads the branches of one customer, reporting failures the same way as getCustomers, with
     * text only.
     */
    public void getBranchesById(final IBranchesListener listener, String customerId){
        listener.startLoading();
        taskBuilder.getBranchesByCustomerID(customerId, new Callback<ArrayList<Branch>>() {
            @Override
            public void success(ArrayList<Branch> data, Response response) {
                listener.setBranches(data);
                listener.stopLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                listener.setErrorBranches(error.toString());
                listener.stopLoading();
            }
        });
    }
}
