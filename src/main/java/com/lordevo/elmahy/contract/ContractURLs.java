/*
 * Holds the server roots and the path segments that requests join to them. BASE_URL adds api/ to
 * the root, while BASE_URL_TOKEN stops at the root. A path joined to BASE_URL_TOKEN, such as TOKEN
 * giving ".../Token", therefore lands outside api/.
 */
package com.lordevo.elmahy.contract;

public class ContractURLs {

    /**
     * Ends with "/" so that the relative paths below join to it without a separator. Example:
     * BASE_URL + EMPLOYEE gives ".../api/employees". The system property elmahy.server, when set,
     * names the server's root in place of https://api.example/ (both URLs follow it).
     */
    public static final String BASE_URL = System.getProperty("elmahy.server", "https://api.example/") + "api/";
    /**
     * This reads the same property as BASE_URL. Both are static finals fixed when the class loads,
     * so the property must be set before ContractURLs is first touched. Setting it later changes
     * neither URL.
     */
    public static final String BASE_URL_TOKEN = System.getProperty("elmahy.server", "https://api.example/");
    public static final String TOKEN = "Token";
    public static final String EMPLOYEE = "employees";
    public static final String TASK_Dispatcher = "dispatcherCreatedTasks";
    public static final String PHONES_REGISTER_KEY = "updateGCMandIMEI";
    public static final String MY_TASKS = "myTasks";
    public static final String ALL_DRIVERS_VISIT = "alldrivervisits";
    public static final String ALL_USERS_VISIT = "usersTasks";
    public static final String TASK_WAITING = "myPendingTasks";
    public static final String ALL_HISTORICAL = "all";
    public static final String SEARCH_HISTORICAL = "historicalSearch";
    public static final String SET_TRANSPORTATION_MEAN = "setCarToTask";
    public static final String EMPLOYEES_SEND_STATUS = "updateEmployeeStatus";
    public static final String EMPLOYEES_OFFLINE_SEND_STATUS = "updateEmployeeStatusOnTask";
    public static final String CANCEL_TASK = "cancelTask";
    public static final String EMPLOYEES_SEND_LOCATIONS = "Locations";
    public static final String LOGOUT = "logout";
    public static final String APP_SETTINGS = "getAppSettings";
    /**
     * This is the only path here that starts with "/". All the others carry no leading separator.
     */
    public static final String UPLOAD_IMAGE = "/PostImage";
    public static final String RESET_PASSWORD = "ResetPassword";
    public static final String CARS = "cars";
    public static final String UNAVAILABLE_CAR = "carUnavailableForTask";
    public static final String FORGOT_PASSWORD = "ForgotPassword";
    public static final String REPORT_CONTROLLER = "reports";
    public static final String TICKET_DATA = "dropdowns";
    public static final String CUSTOMERS_CONTROLLER = "customers";
    public static final String BRANCHES_POC = "branchesandPOC";
    public static final String ACCOUNT = "Account";
    public static final String TASK_TRANSPORTATION = "tasksWaitingCar";

    /**
     * URL paths are case-sensitive, and this set mixes forms such as Account, ResetPassword and
     * lowercase tasks. Keep each string exactly as the server expects it.
     */
    public static final String LAST_TASK = "lastTaskDetails";

    public static final String TASKS = "tasks";

}
