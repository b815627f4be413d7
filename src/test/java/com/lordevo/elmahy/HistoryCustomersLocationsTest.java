/*
 * Drives the field user's secondary screens against the stub server from ServerTest. Each UI test
 * signs in, opens a screen through the drawer, the toolbar menu or the search box, and waits with
 * await for the server's answer before asserting on the list adapter. The paging tests expect five
 * date groups on the first page and use the shared scrollToEnd helper to ask for the next page.
 * The location test skips the UI: it stores points through LocationDbHelper and sends them through
 * LocationController, with the nested Listener catching the callback. After server.reset, the
 * tests expect a closed screen or a 401 error instead of data.
 */
package com.lordevo.elmahy;

import static com.lordevo.elmahy.TransportationAdminTest.ids;
import static com.lordevo.elmahy.TransportationAdminTest.row;
import static com.lordevo.elmahy.TransportationAdminTest.scrollToEnd;
import static com.lordevo.elmahy.TransportationAdminTest.sorted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordevo.elmahy.activities.CustomerActivity;
import com.lordevo.elmahy.activities.HistoricalActivity;
import com.lordevo.elmahy.activities.SearchActivity;
import com.lordevo.elmahy.activities.TaskDetailsActivity;
import com.lordevo.elmahy.activities.UserTasksActivity;
import com.lordevo.elmahy.activities.WaitingApproveActivity;
import com.lordevo.elmahy.database.LocationDbHelper;
import com.lordevo.elmahy.listeners.ILocationResponseListener;
import com.lordevo.elmahy.models.EmployeeLocation;
import com.lordevo.elmahy.presenters.LocationController;
import com.lordevo.elmahy.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Waiting approval, history and search, customers, employee locations. */
public class HistoryCustomersLocationsTest extends ServerTest {

    @Test
    public void waitingApprovalOpensFromTheUsersDrawerWithThePendingTaskAndUpCloses() {
        // next hands back the activity that the given screen started, here the task list that a
        // plain user reaches after signing in.
        UserTasksActivity tasks = next(signIn("tech1", "tech1pass"), UserTasksActivity.class);
        MenuItem waiting = ((NavigationView) tasks.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_waiting);
        // The waiting list is offered to the field user; LoginTest checks that the same item is
        // hidden for a dispatcher.
        assertTrue(waiting.isVisible());
        ((NavigationView) tasks.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_waiting, 0);
        WaitingApproveActivity screen = next(tasks, WaitingApproveActivity.class);
        ExpandableListView list = screen.findViewById(R.id.elv_waiting_approve);
        // The adapter stays null until the server's answer is set, so a non-null adapter shows
        // that the load has finished.
        await(() -> list.getExpandableListAdapter() != null);
        assertEquals(List.of("15"), ids(list));
        // Groups are keyed by the date part of scheduleAt, its first ten characters: a value
        // shaped "YYYY-MM-DDThh:mm:ss" gives the group "YYYY-MM-DD".
        assertEquals(server.task("15").get("scheduleAt").getAsString().substring(0, 10), list.getExpandableListAdapter().getGroup(0));
        // android.R.id.home is the toolbar's up arrow, and handling it finishes this screen
        // without starting another.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void historyFromTheDrawerIsPagedAndOpensHistoricalDetails() {
        UserTasksActivity tasks = next(signIn("tech1", "tech1pass"), UserTasksActivity.class);
        ((NavigationView) tasks.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        HistoricalActivity history = next(tasks, HistoricalActivity.class);
        ExpandableListView list = history.findViewById(R.id.elv_historical);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        scrollToEnd(list);
        // The second page adds two date groups, seven in all. They hold eight tasks, so at least
        // one day has more than one task.
        await(() -> list.getExpandableListAdapter().getGroupCount() == 7);
        // The expected list compares the ids as sorted strings, which is why "10" to "14" come
        // before "7".
        assertEquals(List.of("10", "11", "12", "13", "14", "7", "8", "9"), sorted(ids(list)));

        row(list, "7").performClick();
        TaskDetailsActivity details = next(history, TaskDetailsActivity.class);
        assertTrue(details.getIntent().getBooleanExtra("isHistorical", false));
        // History stays open under the details screen, so going back returns to the list.
        assertFalse(history.isFinishing());
        TextView going = details.findViewById(R.id.tv_show_go_distance);
        await(() -> "12 KM".equals(going.getText().toString()));         // shown only on historical details
        // isShown also requires every ancestor to be visible, so this proves that the whole
        // go-distance row is on screen.
        assertTrue(details.findViewById(R.id.ll_go_distance).isShown());
    }

    @Test
    public void searchFromHistoryPagesTheMatchesAndAWordInNoneGivesNothing() {
        UserTasksActivity tasks = next(signIn("tech1", "tech1pass"), UserTasksActivity.class);
        ((NavigationView) tasks.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        HistoricalActivity history = next(tasks, HistoricalActivity.class);

        SearchActivity search = search(history, "the");
        ExpandableListView list = search.findViewById(R.id.elv_result_search);
        // The matches are paged like history: five date groups first, then a sixth once the end is
        // reached.
        await(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        scrollToEnd(list);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 6);
        assertEquals(List.of("10", "11", "13", "14", "7", "8", "9"), sorted(ids(list)));   // 12 has no "the"

        SearchActivity none = search(history, "zebra");
        // An empty answer gives no group count to wait on, so the latest dialog closing is taken
        // as the sign that the request finished.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ExpandableListView) none.findViewById(R.id.elv_result_search)).getExpandableListAdapter().getGroupCount());

        server.reset();                                                     // the session has ended on the server
        SearchActivity refused = search(history, "the");
        await(refused::isFinishing);
        // A refused search ends the session on the device too, clearing the stored access token.
        assertNull(Utils.getAccessToken(refused));
    }

    @Test
    public void customersItemOfTheUserListShowsTheServersCustomers() {
        UserTasksActivity tasks = next(signIn("tech1", "tech1pass"), UserTasksActivity.class);
        shadowOf(tasks).clickMenuItem(R.id.action_customer);
        CustomerActivity customers = next(tasks, CustomerActivity.class);
        RecyclerView rv = customers.findViewById(R.id.rv_customers);
        // The adapter is set only once the customers arrive from the server.
        await(() -> rv.getAdapter() != null);
        RecyclerView.Adapter adapter = rv.getAdapter();
        assertEquals(4, adapter.getItemCount());
        // Binding a holder by hand reads the second customer's row without relying on the
        // RecyclerView having laid out any children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("Delta Pharma", text(holder.itemView, R.id.tv_customer_en));
        assertEquals("Delta Pharmaceuticals Industries", text(holder.itemView, R.id.tv_customer_ar));
        assertEquals("DPH", text(holder.itemView, R.id.tv_customer_alis));
    }

    @Test
    public void locationsAreKeptLocallyAndSentAsOneBatch() {
        Context context = RuntimeEnvironment.getApplication();
        // The local store is used directly, with no screen involved.
        LocationDbHelper db = new LocationDbHelper(context);
        db.addLocation(location(30.0444, 31.2357, "2024-05-01 10:00:00"));
        db.addLocation(location(30.05, 31.24, "2024-05-01 10:05:00"));
        ArrayList<EmployeeLocation> stored = db.getAllLocations();
        assertEquals(2, db.getLocationsCount());
        // The latitude goes in as a double and comes back as the string "30.0444".
        assertEquals("30.0444", stored.get(0).getLat());
        assertEquals("2024-05-01 10:05:00", stored.get(1).getTime());
        // Battery, GPS state and task id come from the location helper and must survive the round
        // trip through the database.
        assertEquals(80, stored.get(1).getBatteryStatus());
        assertTrue(stored.get(1).isGPSIsOpened());
        assertEquals("7", stored.get(1).getTaskId());

        // Sending needs the access token that signing in stores.
        signIn("tech1", "tech1pass");
        Listener sent = send(context, stored);
        // The callback receives a list equal, element by element, to the batch that was sent.
        assertEquals(stored, sent.batch);
        List<JsonObject> received = server.locations();
        assertEquals(2, received.size());
        // Each received record carries the signed-in user's name alongside the point.
        assertEquals("tech1", received.get(0).get("username").getAsString());
        // The point's lng is sent under the key "Longitude" as a string.
        assertEquals("31.24", received.get(1).get("Longitude").getAsString());

        server.reset();                                                     // the session has ended on the server
        // With the token unknown to the server, the send fails with a 401 and the error callback
        // fires, not the batch one.
        Listener refused = send(context, stored);
        assertNull(refused.batch);
        assertTrue(refused.error, refused.error.contains("401"));
        assertTrue(server.locations().isEmpty());
        // Deleting is local only and empties the table whatever the server did.
        db.deleteAllLocations();
        assertEquals(0, db.getLocationsCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Types the word into history's search box and submits it. */
    private static SearchActivity search(HistoricalActivity history, String word) {
        MenuItem item = ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view must be expanded so that the SearchView exists before a query is put
        // into it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(word, true);
        return next(history, SearchActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Battery 80, GPS on and task 7 are fixed here, matching what the location test asserts after
     * reading the points back.
     */
    private static EmployeeLocation location(double lat, double lng, String time) {
        EmployeeLocation l = new EmployeeLocation();
        l.setLat(lat);
        l.setLng(lng);
        l.setTime(time);
        l.setBatteryStatus(80);
        l.setGPSIsOpened(true);
        l.setSpeed("12.5");
        l.setTaskId("7");
        return l;
    }

    private static Listener send(Context context, ArrayList<EmployeeLocation> batch) {
        Listener listener = new Listener();
        new LocationController(context).sendPhoneResponse(listener, batch);
        // Exactly one of the two callbacks is expected, so the wait ends on whichever one fills
        // its field first.
        await(() -> listener.batch != null || listener.error != null);
        return listener;
    }

    /**
     * Records what sendPhoneResponse reports: the batch on success or the error text on failure.
     */
    static class Listener implements ILocationResponseListener {
        ArrayList<EmployeeLocation> batch;
        String error;

        /**
         * Left empty, because send only waits for the batch and error callbacks.
         */
        @Override public void setResponseMessage(String data, EmployeeLocation location) { }

        /**
         * The data string and the context are ignored; only the list passed back is checked.
         */
        @Override public void setResponseMessage(String data, ArrayList<EmployeeLocation> locations, Context context) {
            batch = locations;
        }

        @Override public void setResponseError(String error) {
            this.error = error;
        }
    }
}
