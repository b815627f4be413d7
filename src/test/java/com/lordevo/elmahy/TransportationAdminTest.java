/*
 * Robolectric tests that sign in as transport1 or admin1 and check the car-assignment lists and
 * the admin's two tabs against the server's stored tasks. Each test drives real adapters: it
 * builds rows through getChildView and clicks their buttons. It then waits for the list to change
 * before reading task state back through server.task. The static helpers read task ids, group
 * headers and spinner items out of the list adapters. scrollToEnd imitates the end of a scroll by
 * calling the list's own scroll listener through reflection, which is how the paging tests ask for
 * the next page.
 */
package com.lordevo.elmahy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordevo.elmahy.activities.AdminTasksActivity;
import com.lordevo.elmahy.activities.TransportationTasksActivity;
import com.lordevo.elmahy.adapters.TransMangerTasksAdapter;
import com.lordevo.elmahy.fragments.TransportationManagerFragment;
import com.lordevo.elmahy.fragments.UserJobsFragment;
import com.lordevo.elmahy.models.Task;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The transportation manager's car assignment and the admin's tabs. */
public class TransportationAdminTest extends ServerTest {

    @Test
    public void transportationManagerAssignsCarsAndMarksOneUnavailable() {
        // transport1's sign-in has to lead to the transportation task screen, or the typed next
        // call fails before any list check.
        TransportationTasksActivity screen = next(signIn("transport1", "transport1pass"), TransportationTasksActivity.class);
        ExpandableListView list = screen.findViewById(R.id.elv_tans_tasks);
        // The adapter is only set once the tasks have arrived, so every read of the list waits for
        // it first.
        await(() -> list.getExpandableListAdapter() != null);
        // The ids are sorted as strings, so "17" sorts before "5" and "6". The check ignores how
        // the tasks are spread over date groups.
        assertEquals(List.of("17", "5", "6"), sorted(ids(list)));
        // A task's group header must be the yyyy-MM-dd prefix of its scheduleAt, for example
        // "2024-05-07" from "2024-05-07T09:30:00".
        assertEquals(server.task("17").get("scheduleAt").getAsString().substring(0, 10), headerOf(list, "17"));
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The transportation manager may refresh but not add tasks, so the add item stays in the
        // menu but is hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_add_task).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_refresh).isVisible());

        // The row is a fresh view built by the adapter, not the one on screen. Its button clicks
        // still run the adapter's handlers.
        View row = row(list, "5");
        Spinner cars = row.findViewById(R.id.sp_trans_cars_types);
        // Task 5 offers the three company cars and task 17 the two rented ones. items compares
        // each entry's String.valueOf, so these strings are the car items' text.
        assertEquals(List.of("Toyota Corolla ABC 123", "Hyundai Elantra XYZ 789", "Nissan Sunny KLM 456"), items(cars.getAdapter()));
        assertEquals(List.of("Kia Cerato (rented) RNT 111", "Chevrolet Optra (rented) RNT 222"),
                items(((Spinner) row(list, "17").findViewById(R.id.sp_trans_cars_types)).getAdapter()));
        // Position 1 selects the second car in the list. The server check below expects that car
        // to have id 2.
        cars.setSelection(1);
        row.findViewById(R.id.fab_selected).performClick();
        // Once a car is assigned the task leaves this list. Reading the server before this wait
        // could see the old state.
        await(() -> !ids(list).contains("5"));
        assertEquals(2, server.task("5").getAsJsonObject("companyCar").get("id").getAsInt());
        // With a car assigned, the task moves on from waiting for a car to "un visited".
        assertEquals("un visited", status("5"));

        // The old adapter is kept so the wait below can see the list being rebuilt with a new one.
        ExpandableListAdapter before = list.getExpandableListAdapter();
        row(list, "17").findViewById(R.id.fab_unavailable).performClick();
        // Marking a car unavailable reloads the list rather than removing the row, so the test
        // waits for a new adapter instead of a missing id.
        await(() -> list.getExpandableListAdapter() != before);
        assertEquals("car unavailable", status("17"));
        // Task 17 stays in the list while its car is unavailable. Only task 5, which now has a
        // car, is gone.
        assertEquals(List.of("17", "6"), sorted(ids(list)));
    }

    @Test
    public void adminPagesAllUsersTasksAndAssignsCarsInTheOtherTab() {
        // admin1 lands on the tabbed admin screen, not on a single list.
        AdminTasksActivity screen = next(signIn("admin1", "admin1pass"), AdminTasksActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        // The first tab's fragment sits in fl_admin_container when the screen opens.
        assertTrue(fragment(screen) instanceof UserJobsFragment);

        ExpandableListView jobs = screen.findViewById(R.id.elv_admin_tasks);
        // The first page holds five date groups. The wait ends only when exactly five have
        // arrived.
        await(() -> jobs.getExpandableListAdapter().getGroupCount() == 5);
        assertTrue(ids(jobs).containsAll(List.of("1", "16", "22")));         // tech1's, tech2's and multi1's
        // Reaching the last row asks for the next page. The count of seven below shows that page 2
        // was added to the five groups already shown.
        scrollToEnd(jobs);
        await(() -> jobs.getExpandableListAdapter().getGroupCount() == 7);   // page 2: the last two dates
        assertTrue(ids(jobs).containsAll(List.of("19", "24")));
        assertFalse(ids(jobs).contains("15"));                               // still waiting for approval
        scrollToEnd(jobs);
        // Running the main looper lets any late page load finish before the count is read. A count
        // that stays at 7 means nothing more was loaded.
        shadowIdle();
        assertEquals(7, jobs.getExpandableListAdapter().getGroupCount());  // no page 3

        // Selecting the second tab replaces the fragment. The looper run lets that swap take place
        // before the container is read.
        tabs.getTabAt(1).select();
        shadowIdle();
        assertTrue(fragment(screen) instanceof TransportationManagerFragment);
        ExpandableListView cars = screen.findViewById(R.id.elv_admin_tans_tasks);
        await(() -> cars.getExpandableListAdapter() != null);
        // The admin's car tab lists the same three tasks that transport1 sees.
        assertEquals(List.of("17", "5", "6"), sorted(ids(cars)));
        View row = row(cars, "6");
        ((Spinner) row.findViewById(R.id.sp_trans_cars_types)).setSelection(1);
        row.findViewById(R.id.fab_selected).performClick();
        await(() -> !ids(cars).contains("6"));
        // Position 1 in task 6's spinner is expected to be the car with id 102. An admin's
        // assignment is stored just like a transportation manager's.
        assertEquals(102, server.task("6").getAsJsonObject("companyCar").get("id").getAsInt());
        assertEquals("un visited", status("6"));
    }

    @Test
    public void aTaskWithoutTransportationMeanIsListedAndItsDoneSendsNoCar() {
        TransportationTasksActivity screen = next(signIn("transport1", "transport1pass"), TransportationTasksActivity.class);
        ExpandableListView list = screen.findViewById(R.id.elv_tans_tasks);
        await(() -> list.getExpandableListAdapter() != null);
        // A hand-built adapter shows a single task 17 with transportationMean removed, under one
        // group named "day". This exercises a case the server data does not contain.
        TransMangerTasksAdapter adapter = new TransMangerTasksAdapter(screen, screen, List.of("day"),
                new HashMap<>(Map.of("day", List.of(task("17", "transportationMean", null)))), new ArrayList<>(), new ArrayList<>());
        // A null convertView makes the adapter inflate a new row for group 0, child 0.
        View row = adapter.getChildView(0, 0, false, null, list);
        // With no transportation mean, the row shows the no_trans string in its place.
        assertEquals(TaskDetailsTest.str(R.string.no_trans), ((TextView) row.findViewById(R.id.tv_trans_mean)).getText().toString());
        row.findViewById(R.id.fab_selected).performClick();      // the spinner has no car to choose
        shadowIdle();
        // The click sends no car, so task 17 keeps its "waiting car" status on the server.
        assertEquals("waiting car", status("17"));
    }

    @Test
    public void afterAPushRefreshTheAdminListLoadsNoPageItAlreadyShows() {
        AdminTasksActivity screen = next(signIn("admin1", "admin1pass"), AdminTasksActivity.class);
        ExpandableListView jobs = screen.findViewById(R.id.elv_admin_tasks);
        await(() -> jobs.getExpandableListAdapter().getGroupCount() == 5);
        // The broadcast action "unique_name" is what makes the admin list reload. The test expects
        // all seven dates back at once.
        screen.sendBroadcast(new Intent("unique_name"));
        await(() -> jobs.getExpandableListAdapter().getGroupCount() == 7);   // the refresh brings every date
        // Dialogs shown so far are counted. A page request made by the scroll below would raise
        // this number.
        int dialogs = ShadowDialog.getShownDialogs().size();
        scrollToEnd(jobs);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());      // no page asked for
        shadowIdle();
        // The refresh already brought every date, so the list still has seven groups after the
        // scroll.
        assertEquals(7, jobs.getExpandableListAdapter().getGroupCount());
    }

    // ---------------------------------------------------------------- helpers

    /** The task as the app reads it from the server, with one field given another value (null: absent). */
    static Task task(String id, String field, String value) {
        JsonObject t = server.task(id);
        // The field is removed first, so a null value leaves it absent instead of setting it to
        // JSON null.
        t.remove(field);
        if (value != null) t.addProperty(field, value);
        // Gson turns the changed JSON into the same Task model the app reads, so every other field
        // keeps the server's data.
        return new Gson().fromJson(t, Task.class);
    }

    static String status(String id) {
        // The status is an object, and its name field holds the text such as "waiting car".
        return server.task(id).getAsJsonObject("status").get("name").getAsString();
    }

    static void shadowIdle() {
        // Runs everything queued on the main looper now. Clicks and tab changes whose effects are
        // posted would otherwise not have happened yet.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static android.support.v4.app.Fragment fragment(AdminTasksActivity screen) {
        // The fragment is looked up at each call, so the result follows the selected tab.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fl_admin_container);
    }

    /** The ids of the tasks in the list, group after group. */
    static List<String> ids(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> ids = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++) ids.add(((Task) a.getChild(g, c)).getId());
        return ids;
    }

    static List<String> sorted(List<String> ids) {
        // The list is copied first so the caller's list is left unsorted. sort(null) uses the
        // natural String order, so "17" comes before "5".
        List<String> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }

    static String headerOf(ExpandableListView list, String id) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((Task) a.getChild(g, c)).getId().equals(id)) return (String) a.getGroup(g);
        return null;
    }

    /** The row the list shows for the task, as its adapter builds it. */
    static View row(ExpandableListView list, String id) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((Task) a.getChild(g, c)).getId().equals(id)) return a.getChildView(g, c, false, null, list);
        // A missing task fails the test and names the id, instead of producing a null view to
        // click on.
        throw new AssertionError("no row for task " + id);
    }

    static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    /** Scrolls the list to its last row and lets the scrolling stop there, as a finger would. */
    static void scrollToEnd(AbsListView list) {
        // Selecting the last row moves the list's position to its end.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fixed 480x800 measure and layout place the rows, so the selection takes effect before
        // the listener runs.
        list.layout(0, 0, 480, 800);
        try {
            // The screen's scroll listener is kept in AbsListView's private mOnScrollListener.
            // Calling it with SCROLL_STATE_IDLE imitates a scroll that has just stopped.
            Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be read, the test fails here rather than passing without a
            // scroll having happened.
            throw new AssertionError(e);
        }
    }
}
