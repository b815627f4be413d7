/*
 * Declares the app's REST endpoints as Retrofit 1 interfaces, grouped into tasks, reports, phone
 * locations, notification tokens and user account calls. Every method returns void and delivers
 * its result asynchronously to the Callback passed last. Many paths are assembled from
 * caller-supplied segments such as {controller} and {service}, so the actual URL is decided at
 * each call site. Request bodies go through Retrofit's configured converter, except the first
 * logIn, which sends form fields.
 */
package com.lordevo.elmahy.apis;

import com.lordevo.elmahy.models.AppSettings;
import com.lordevo.elmahy.models.AuthenticationResult;
import com.lordevo.elmahy.models.Branch;
import com.lordevo.elmahy.models.BranchesAndPOC;
import com.lordevo.elmahy.models.Cars;
import com.lordevo.elmahy.models.Customer;
import com.lordevo.elmahy.models.Email;
import com.lordevo.elmahy.models.Employee;
import com.lordevo.elmahy.models.EmployeeLocation;
import com.lordevo.elmahy.models.EmployeeStatus;
import com.lordevo.elmahy.models.LoginResult;
import com.lordevo.elmahy.models.Logout;
import com.lordevo.elmahy.models.NewPassword;
import com.lordevo.elmahy.models.NotificationToken;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.models.TaskCar;
import com.lordevo.elmahy.models.TaskLists;
import com.lordevo.elmahy.models.Tasks;
import com.lordevo.elmahy.models.TasksPagination;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface IServices {

    /**
     * Task listing, lookup, creation, search, status reporting, car assignment and cancellation
     * calls.
     */
    interface ITask {

        @GET("/{controller}/{service}")
        void getTasks(
                @Path("controller") String controller,
                @Path("service") String service,
                Callback<ArrayList<Tasks>> response);

        /**
         * Retrofit binds path values by name, not by argument order. The call (controller,
         * service, username) therefore requests /controller/username/service.
         */
        @GET("/{controller}/{username}/{service}")
        void getTasks(@Path("controller") String controller,
                      @Path("service") String service,
                      @Path("username") String username,
                      Callback<ArrayList<Tasks>> response);

        /**
         * Same path template as getTasks, but the response is parsed as a single TaskLists object
         * instead of a list.
         */
        @GET("/{controller}/{service}")
        void getTaskData(
                @Path("controller") String controller,
                @Path("service") String service,
                Callback<TaskLists> response);

        @GET("/customers")
        void getCustomers(Callback<ArrayList<Customer>> customers);

        @GET("/branches/allbranches/{customerId}")
        void getBranchesByCustomerID(@Path("customerId") String customerId,
                                     Callback<ArrayList<Branch>> branches);

        @GET("/{controller}/{service}")
        void getCompanyCars(@Path("controller") String controller,
                            @Path("service") String service,
                            Callback<Cars> response);

        @GET("/{controller}/{service}")
        void getLastTaskCreated(@Path("controller") String controller, @Path("service") String service, Callback<Task> response);

        /**
         * Create and update share one path and differ only in the HTTP method, POST or PUT, both
         * sending the whole Task as the body.
         */
        @POST("/{controller}")
        void postTask(@Path("controller") String controller, @Body Task task, Callback<String> response);

        @PUT("/{controller}")
        void putTask(@Path("controller") String controller, @Body Task task, Callback<String> response);

        @GET("/{controller}/{jobID}")
        void getTaskByID(@Path("controller") String controller, @Path("jobID") String ticketID, Callback<Task> response);

        /**
         * All four segments come from the caller in path order service/controller/key/role. The
         * key is placed in a path segment rather than a query.
         */
        @GET("/{service}/{controller}/{key}/{role}")
        void search(@Path("service") String service,
                    @Path("controller") String controller,
                    @Path("key") String key,
                    @Path("role") String role,
                    Callback<ArrayList<Tasks>> response);

        @POST("/{controller}/{service}/")
        void sendEmployeeStatus(@Path("controller") String controller,
                                @Path("service") String service,
                                @Body ArrayList<EmployeeStatus> employeeStatuses,
                                Callback<String> response);

        /**
         * Uses the same template as sendEmployeeStatus, including the trailing slash, but sends
         * one EmployeeStatus instead of a list.
         */
        @POST("/{controller}/{service}/")
        void sendCheckStatus(@Path("controller") String controller,
                                @Path("service") String service,
                                @Body EmployeeStatus employeeStatus,
                                Callback<String> response);
        @GET("/{controller}/{service}/{siteID}")
        void getBranchesAndPOC(@Path("controller") String controller,
                               @Path("service") String service,
                               @Path("siteID") String siteId,
                               Callback<BranchesAndPOC> response);

        /**
         * The search key, role and page number all travel as path segments. The int page number
         * becomes its decimal text, e.g. page 3 gives /tasks/historicalSearch/key/role/3.
         */
        @GET("/tasks/historicalSearch/{key}/{role}/{pageNo}")
        void getPaginationTasks( @Path("key") String key,@Path("role") String role,@Path("pageNo") int pageNo, Callback<TasksPagination> taskData);

        /**
         * These two paged listings take only a page number, with fixed paths, and are parsed into
         * TasksPagination like the historical search.
         */
        @GET("/tasks/dispatcherTasks/{pageNo}")
        void getDispatcherTasks( @Path("pageNo") int pageNo, Callback<TasksPagination> taskData);

        @GET("/tasks/usersTasks/{pageNo}")
        void getAdminTasks( @Path("pageNo") int pageNo, Callback<TasksPagination> taskData);

        @PUT("/{controller}/{service}")
        void sendTransportationMean(@Path("controller") String controller,
                                    @Path("service") String service,
                                    @Body TaskCar taskCar,
                                    Callback<String> response);

        /**
         * The body is typed as Object, so any value the converter can serialize is sent. The job
         * id sits between controller and service in the path.
         */
        @PUT("/{controller}/{jobId}/{service}")
        void setCarUnavailable(@Path("controller") String controller,
                               @Path("jobId") String jobId,
                               @Path("service") String service,
                               @Body Object object,
                               Callback<String> response);

        /**
         * Argument order (service, controller, taskId, comment) differs from path order
         * service/taskId/controller/comment. Binding is by name, so the id lands in the second
         * segment and the cancellation text in the last.
         */
        @PUT("/{service}/{taskId}/{controller}/{comment}")
        void cancelTask(@Path("service") String service,
                        @Path("controller") String controller,
                        @Path("taskId") String taskId,
                        @Path("comment") String cancellationResaon,
                        @Body Object object,
                        Callback<String> response);

    }


    /**
     * Report payload is typed as Object and posted to the caller-named controller.
     */
    interface IReport {
        @POST("/{controller}")
        void sendReport(@Path("controller") String controller, @Body Object postData, Callback<String> response);
    }


    interface IPhoneStatus {

        /**
         * Posts a batch of location records under the username segment. The trailing slash is part
         * of the template.
         */
        @POST("/{controller}/{username}/{service}/")
        void sendPhoneLocationsStatus(@Path("controller") String controller,
                                      @Path("username") String username,
                                      @Path("service") String service,
                                      @Body ArrayList<EmployeeLocation> employeeLocations,
                                      Callback<String> response);
    }

    interface INotification {
        /**
         * Registers the device's notification token with PUT on a path built from two
         * caller-supplied segments.
         */
        @PUT("/{type}/{path}/")
        void sendNotificationToken(@Path("type") String type,
                                   @Path("path") String path,
                                   @Body NotificationToken notificationToken,
                                   Callback<String> response);
    }

    interface IUser {
        /**
         * Logout is a PUT with a Logout body. Its path template matches the token call.
         */
        @PUT("/{type}/{path}")
        void logOut(@Path("type") String type,
                                    @Path("path") String path,
                        @Body Logout logout,
                                   Callback<String> response);

        /**
         * forgetPassword and resetPassword share one template and differ only in their body types,
         * Email and NewPassword.
         */
        @POST("/{service}/{controller}/")
        void forgetPassword(@Path("service") String service,
                            @Path("controller") String controller,
                            @Body Email email,
                            Callback<String> response);

        @POST("/{service}/{controller}/")
        void resetPassword(@Path("service") String service,
                           @Path("controller") String controller,
                           @Body NewPassword newPassword,
                           Callback<String> response);

        /**
         * Form-encoded login: every argument after the controller becomes a named form field. The
         * doubles Latitude and Longitude are sent as their text form. The result is parsed as
         * AuthenticationResult.
         */
        @FormUrlEncoded
        @POST("/{controller}")
        void logIn(@Path("controller") String controller,
                   @Field("userName") String username,
                   @Field("password") String password,
                   @Field("client_id") String clientID,
                   @Field("grant_type") String grantType,
                   @Field("SerialSIMCard") String serialSimCard,
                   @Field("isappuser") String isAppUser,
                   @Field("IMEICode") String imeiCode,
                   @Field("Latitude") double lat,
                   @Field("Longitude") double lng,
                   Callback<AuthenticationResult> auth);


        /**
         * Second logIn overload, told apart by parameter types. It posts an Employee as the body
         * and expects LoginResult.
         */
        @POST("/{controller}/{service}/")
        void logIn(@Path("controller") String controller, @Path("service") String service,
                   @Body Employee employee, Callback<LoginResult> response);

        /**
         * Fetches AppSettings from a caller-built controller/service path.
         */
        @GET("/{controller}/{service}")
        void getAppSettings(@Path("controller") String controller, @Path("service") String service, Callback<AppSettings> appSettings);
    }




}
