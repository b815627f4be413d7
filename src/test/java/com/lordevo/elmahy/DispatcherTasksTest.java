package com.lordevo.elmahy;

import static com.lordevo.elmahy.TransportationAdminTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lordevo.elmahy.activities.CreateTasksActivity;
import com.lordevo.elmahy.activities.DispatcherTasksActivity;
import com.lordevo.elmahy.adapters.UserTasksAdapter;
import com.lordevo.elmahy.models.Task;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The dispatcher's tasks, paged, refreshed, and the way to the create screen. */
public class DispatcherTasksTest extends ServerTest {

    @Test
    public void dispatcherPagesRefreshesAndOpensCreate() {
        DispatcherTasksActivity list = next(signIn("dispatcher1", "dispatcher1pass"), DispatcherTasksActivity.class);
        ExpandableListView view = list.findViewById(R.id.elv_dispatcher_tasks);

        // Page 1: the first five dates, today first, each holding the dispatcher's tasks of that day.
        await(() -> groups(view) == StubServer.GROUPS_PER_PAGE);
        assertEquals(LocalDate.now().toString(), view.getExpandableListAdapter().getGroup(0));
        assertEquals("Chiller maintenance", titleOf(view, LocalDate.now().toString(), "1"));

        // Scrolling to the end asks for page 2, which is appended; the server says there is no more.
        scrollStops(view);
        await(() -> groups(view) == 6);
        assertEquals(LocalDate.now().plusDays(6).toString(), view.getExpandableListAdapter().getGroup(5));
        // Stopping at the end again asks for nothing more.
        scrollStops(view);
        long until = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > until);
        assertEquals(6, groups(view));

        // Refresh and the refresh broadcast each load the list again from the server.
        ExpandableListAdapter before = view.getExpandableListAdapter();
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        await(() -> view.getExpandableListAdapter() != before);
        assertEquals(6, groups(view));
        ExpandableListAdapter refreshed = view.getExpandableListAdapter();
        list.sendBroadcast(new Intent("unique_name"));
        await(() -> view.getExpandableListAdapter() != refreshed);
        assertNotSame(refreshed, view.getExpandableListAdapter());

        // The add item opens the create screen in place of the list.
        shadowOf(list).clickMenuItem(R.id.action_add_task);
        assertTrue(list.isFinishing());
        next(list, CreateTasksActivity.class);
    }

    @Test
    public void aRecycledRowKeepsNoCheckInNorEmployeeStatusOfTheTaskBefore() {
        DispatcherTasksActivity list = next(signIn("dispatcher1", "dispatcher1pass"), DispatcherTasksActivity.class);
        ExpandableListView view = list.findViewById(R.id.elv_dispatcher_tasks);
        UserTasksAdapter adapter = new UserTasksAdapter(list, List.of("day"), new HashMap<>(Map.of("day",
                List.of(task("2", "employeeStatusOnJob", "CheckedIn"), task("4", "employeeStatusOnJob", null)))));
        View row = adapter.getChildView(0, 0, false, null, view);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_check_in).getVisibility());
        adapter.getChildView(0, 1, false, row, view);      // the row scrolled away shows the next task
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.img_check_in).getVisibility());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_emp_status)).getText().toString());
    }

    private static int groups(ExpandableListView view) {
        return view.getExpandableListAdapter().getGroupCount();
    }

    private static String titleOf(ExpandableListView view, String date, String id) {
        ExpandableListAdapter a = view.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            if (a.getGroup(g).equals(date))
                for (int c = 0; c < a.getChildrenCount(g); c++)
                    if (id.equals(((Task) a.getChild(g, c)).getId())) return ((Task) a.getChild(g, c)).getTitle();
        return null;
    }

    /** The list stops scrolling with its last row on screen, as after a fling to the end. */
    static void scrollStops(AbsListView view) {
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(view, "mOnScrollListener");
        view.setSelection(view.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        l.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
