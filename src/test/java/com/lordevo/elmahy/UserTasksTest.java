/*
 * Robolectric tests that act as the field user tech1 on the task list, the offline task screen and
 * push messages, checking the server's records and the app's local databases. Network loss is
 * imitated through the shadow ConnectivityManager. The network info present at setup is kept in
 * online and put back by network(true). The offline test goes offline, works through the status
 * buttons and checks that nothing reaches the server, then comes back online and checks that every
 * stored step arrives in one batch. Shared helpers come from TaskDetailsTest and
 * TransportationAdminTest.
 */
package com.lordevo.elmahy;

import static com.lordevo.elmahy.TaskDetailsTest.details;
import static com.lordevo.elmahy.TaskDetailsTest.listView;
import static com.lordevo.elmahy.TaskDetailsTest.openList;
import static com.lordevo.elmahy.TaskDetailsTest.str;
import static com.lordevo.elmahy.TaskDetailsTest.toast;
import static com.lordevo.elmahy.TransportationAdminTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.lordevo.elmahy.activities.CreateTasksActivity;
import com.lordevo.elmahy.activities.CustomerActivity;
import com.lordevo.elmahy.activities.TaskDetailsActivity;
import com.lordevo.elmahy.activities.TasksOfflineActivity;
import com.lordevo.elmahy.activities.UserTasksActivity;
import com.lordevo.elmahy.adapters.TaskOfflineAdapter;
import com.lordevo.elmahy.database.EmployeeStatusDbHelper;
import com.lordevo.elmahy.database.TaskDbHelper;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.notification.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** As the field user tech1: the task list, offline work, push. */
public class UserTasksTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network info that was active before any test changed it, kept so the connection can be
     * restored later.
     */
    private NetworkInfo online;

    @Before
    public void phone() {
        TaskDetailsTest.battery();
        // This runs before each test, so online is read while the connection is still on.
        online = connectivity.getActiveNetworkInfo();
    }

    private void network(boolean on) {
        // A null active network makes the app see no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(on ? online : null);
    }

    private static boolean shown(android.app.Activity a, int id) {
        // The view must exist on the screen, otherwise this throws instead of returning false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsTheTasksUnderTheirDatesAndStoresThem() {
        UserTasksActivity list = openList();
        ExpandableListAdapter adapter = listView(list).getExpandableListAdapter();
        TreeSet<String> ids = new TreeSet<>();
        List<String> dates = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            dates.add((String) adapter.getGroup(g));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Task t = (Task) adapter.getChild(g, c);
                ids.add(t.getId());
                // Each task must sit under the group whose header is its own date, the first ten
                // characters of scheduleAt.
                assertEquals(adapter.getGroup(g), t.getScheduleAt().substring(0, 10));
            }
        }
        assertEquals(new TreeSet<>(List.of("1", "2", "3", "4", "5", "6")), ids);
        assertEquals(4, dates.size());
        // Comparing the dates with their sorted set checks two things: they are in ascending
        // order, and no date repeats.
        assertEquals(new TreeSet<>(dates).stream().toList(), dates);
        // The tasks reach the local database after the list is shown, so the test waits until all
        // six are stored.
        await(() -> new TaskDbHelper(app).getTasksSize() == 6);

        shadowOf(list).clickMenuItem(R.id.action_refresh);
        // A refresh swaps in a new adapter, and that swap is what the wait detects.
        await(() -> listView(list).getExpandableListAdapter() != adapter);

        shadowOf(list).clickMenuItem(R.id.action_customer);
        // getNextStartedActivity takes the intent out of the queue, so the next check sees only
        // the activity started by add task.
        assertEquals(CustomerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.action_add_task);
        assertEquals(CreateTasksActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineActionsAreStoredAndSentLaterInOneBatch() {
        UserTasksActivity list = openList();
        // The offline screen reads the stored tasks, so all six have to be saved before the
        // connection goes.
        await(() -> new TaskDbHelper(app).getTasksSize() == 6);

        network(false);
        // GPS is turned on while the network is off. Each status recorded from here on carries
        // those two flags.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        // Without a connection, a refresh hides the list and offers the offline tasks button.
        assertTrue(shown(list, R.id.btn_offline_tasks) && !shown(list, R.id.elv_tickets));
        click(list, R.id.btn_offline_tasks);
        TasksOfflineActivity offline = next(list, TasksOfflineActivity.class);
        RecyclerView rows = offline.findViewById(R.id.rv_tasks);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 6);
        // Each pair is the button to press and the button that should appear next. Together they
        // take row 0 through start, arrived, check in, check out and finish.
        for (int[] step : new int[][]{{R.id.btn_start, R.id.btn_arrived}, {R.id.btn_arrived, R.id.btn_check_in},
                {R.id.btn_check_in, R.id.btn_check_out}, {R.id.btn_check_out, R.id.btn_finish}}) {
            View row = row(rows, 0);
            row.findViewById(step[0]).performClick();
            await(() -> row.findViewById(step[1]).getVisibility() == View.VISIBLE);
            rows.getAdapter().notifyItemChanged(0);                   // bound again, as after scrolling
            // The next button must survive a rebind, so the step has to be kept in the adapter's
            // data, not only in the row view.
            assertEquals(View.VISIBLE, row(rows, 0).findViewById(step[1]).getVisibility());
        }
        row(rows, 0).findViewById(R.id.btn_finish).performClick();
        // Finishing removes the task from the offline list, which drops from six rows to five.
        await(() -> rows.getAdapter().getItemCount() == 5);
        // Five statuses are stored locally, one for each button pressed.
        assertEquals(5, new EmployeeStatusDbHelper(app).getEmployeeStatusSize());
        // While offline, nothing has been sent to the server yet.
        assertTrue(server.statusChanges().isEmpty());

        network(true);
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        // Back online, the refresh offers to send the stored statuses before showing the list
        // again.
        assertTrue(shown(list, R.id.btn_offline_status) && !shown(list, R.id.elv_tickets));
        ExpandableListAdapter before = listView(list).getExpandableListAdapter();
        click(list, R.id.btn_offline_status);
        await(() -> listView(list).getExpandableListAdapter() != before);
        assertEquals("Success Sending Offline Actions", toast());
        assertTrue(shown(list, R.id.elv_tickets) && !shown(list, R.id.btn_offline_status));
        // After a successful send, the local store of statuses is empty.
        assertEquals(0, new EmployeeStatusDbHelper(app).getEmployeeStatusSize());
        assertEquals(List.of("OnWay", "arrived", "CheckedIn", "CheckedOut", "finish"),
                server.statusChanges().stream().map(s -> s.get("Status").getAsString()).toList());
        // All five arrived in one batch. Each still carries the GPS-on, network-off state recorded
        // when it was made offline.
        assertTrue(server.statusChanges().stream().allMatch(s -> s.get("source").getAsString().equals("batch")
                && s.get("GPSIsOpened").getAsBoolean() && !s.get("NetworkIsAvailable").getAsBoolean()));
        // The finish step made task 1 visited on the server.
        assertEquals("visited", server.task("1").getAsJsonObject("status").get("name").getAsString());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void offlineRowOfATaskWithoutEmployeeStatusOffersNoStep() {
        TasksOfflineActivity offline = Robolectric.buildActivity(TasksOfflineActivity.class).setup().get();
        RecyclerView.Adapter adapter = new TaskOfflineAdapter(offline, offline,
                new ArrayList<>(List.of(task("1", "employeeStatusOnJob", "assigned"), task("4", "employeeStatusOnJob", null))));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(offline.findViewById(R.id.rv_tasks), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(str(R.string.no_employee_status), ((TextView) holder.itemView.findViewById(R.id.tv_employee_status)).getText().toString());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.btn_start).getVisibility());
    }

    private static View row(RecyclerView rows, int position) {
        // A zero measure spec is UNSPECIFIED. The large layout area then makes the RecyclerView
        // create holders for its rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        // A position with no holder after layout gives null here, and the test then fails with a
        // NullPointerException.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void offlineWithNothingStoredAsksToCheckTheConnection() {
        android.app.Activity login = signIn("tech1", "tech1pass");
        // The connection goes off after sign-in but before the list opens, so the list loads with
        // no network and no stored tasks.
        network(false);
        UserTasksActivity list = next(login, UserTasksActivity.class);
        assertEquals(str(R.string.toast_check_connection), toast());
        // With nothing stored, no offline tasks button is offered.
        assertTrue(!shown(list, R.id.btn_offline_tasks));
    }

    @Test
    public void pushRefreshesTheListAndNotifiesWithTheTask() {
        UserTasksActivity list = openList();
        ExpandableListAdapter before = listView(list).getExpandableListAdapter();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The push carries a JSON string under "data". Its message becomes the notification text,
        // and its value, "4", is the task that the notification opens.
        service.onMessageReceived(new RemoteMessage("server",
                Map.of("data", "{\"code\":\"1\",\"message\":\"Task 4 was changed\",\"value\":\"4\"}")));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // The push also reloads the open list, so a new adapter is expected alongside the
        // notification.
        await(() -> listView(list).getExpandableListAdapter() != before);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Task 4 was changed", shadowOf(n).getContentText().toString());
        // The first action's PendingIntent wraps the intent that opens the task. Robolectric keeps
        // it, so the test can read it back.
        Intent open = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(TaskDetailsActivity.class.getName(), open.getComponent().getClassName());
        // Opening the details screen with that intent must show task 4.
        details(Robolectric.buildActivity(TaskDetailsActivity.class, open).setup().get(), "4");
    }
}
