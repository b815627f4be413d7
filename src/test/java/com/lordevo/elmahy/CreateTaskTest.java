/*
 * Drives the create-task form end to end under Robolectric, using the sign-in, screen-following,
 * waiting and server helpers it inherits from ServerTest. Each test opens the form from a list,
 * from task details or from a built Intent, presses create or save, then reads the stored task
 * back with server.task. The save helper clears the toast record before each press and waits for
 * one named toast, so each step checks the message the form gives in that exact state. The other
 * helpers read spinners and text fields by id, pick entries by their shown text, and run the main
 * looper so that network answers land.
 */
package com.lordevo.elmahy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordevo.elmahy.activities.CreateTasksActivity;
import com.lordevo.elmahy.activities.DispatcherTasksActivity;
import com.lordevo.elmahy.activities.HistoricalActivity;
import com.lordevo.elmahy.activities.ReportActivity;
import com.lordevo.elmahy.activities.TaskDetailsActivity;
import com.lordevo.elmahy.activities.UploadImageActivity;
import com.lordevo.elmahy.activities.UserTasksActivity;
import com.lordevo.elmahy.models.Task;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Create a task, fill it from the last task, edit a task. */
public class CreateTaskTest extends ServerTest {

    /**
     * Presses create after each field is filled and checks that the next missing field is
     * reported, then saves and checks every value on the server.
     */
    @Test
    public void dispatcherCreatesTaskPastEachCheckInOrder() {
        DispatcherTasksActivity list = next(signIn("dispatcher1", "dispatcher1pass"), DispatcherTasksActivity.class);
        shadowOf(list).clickMenuItem(R.id.action_add_task);
        CreateTasksActivity form = next(list, CreateTasksActivity.class);

        // The dropdowns come from the server, each under the "Select" placeholder.
        await(() -> spinner(form, R.id.sp_customer).getCount() == 5);
        // Five entries: the "Select" placeholder plus four customers, which is the count awaited
        // above.
        assertEquals(Arrays.asList("Select", "NFC Nile Foods", "DPH Delta Pharma", "CST Cairo Steel", "NA Other"), items(form, R.id.sp_customer));
        // Employee labels end with a space, so choose must be given the same trailing space to
        // match.
        assertEquals(Arrays.asList("Select", "tech1 Ahmed Hassan ", "tech2 Mona Adel ", "multi1 Hany Samir "), items(form, R.id.sp_emp));
        assertEquals(Arrays.asList("Select", "Service Call", "Sales Oppurtunity", "Administration", "Other"), items(form, R.id.sp_dispatcher_type));
        assertEquals(Arrays.asList("Select", "Installation", "Maintenance", "Inspection", "Training"), items(form, R.id.sp_dispatcher_category));
        assertEquals(Arrays.asList("Select", "Company Car", "Rented Car", "Own Car", "Public Transport"), items(form, R.id.sp_dispatcher_trans_mean));
        assertEquals(Arrays.asList("Select", "High", "Normal"), items(form, R.id.sp_dispatcher_priority));

        // Each press of create tells the first thing missing, in the order the code checks them.
        save(form, R.string.invalid_title);
        assertEquals(str(R.string.invalid_title), ((EditText) form.findViewById(R.id.et_dispatcher_title)).getError());
        type(form, R.id.et_dispatcher_title, "Cold room check");
        save(form, R.string.invalid_date);
        // Fills today's date, which the final check on scheduleAt relies on.
        click(form, R.id.img_current_date);
        save(form, R.string.invalid_time);
        click(form, R.id.img_current_time);
        save(form, R.string.select_customer);
        // A customer picked offline gets no branches, so create asks for a branch.
        ConnectivityManager net = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so it can be put back right after the offline pick.
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the form can't fetch the customer's branches, leaving the branch
        // spinner with nothing to pick.
        shadowOf(net).setActiveNetworkInfo(null);
        choose(form, R.id.sp_customer, "NFC Nile Foods");
        shadowOf(net).setActiveNetworkInfo(online);
        // The branch check comes after the customer check, so a customer without branches stops
        // here.
        save(form, R.string.select_branch);
        choose(form, R.id.sp_customer, "DPH Delta Pharma");
        // Waiting on the contact spinner, three entries with the placeholder, means the second
        // customer's lookups have answered before the branches are read.
        await(() -> spinner(form, R.id.sp_point_of_contact).getCount() == 3);
        assertEquals(Arrays.asList("Select", "Tanta Factory", "Giza Lab"), items(form, R.id.sp_branches));
        // A listed customer shows the branch and contact spinners and hides the typed entry
        // fields, the reverse of the "other" customer in the next test.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_views_selection).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_views_entry).getVisibility());
        save(form, R.string.select_branch);
        choose(form, R.id.sp_branches, "Giza Lab");
        save(form, R.string.select_point_of_contact);
        choose(form, R.id.sp_point_of_contact, "Nour Ibrahim");
        save(form, R.string.select_job_category);
        // The category is checked before the type; the assertion also fixes the message's wording.
        assertEquals("Please select a category", str(R.string.select_job_category));
        choose(form, R.id.sp_dispatcher_category, "Inspection");
        save(form, R.string.select_job_type);
        assertEquals("Please select a task type", str(R.string.select_job_type));
        // Each of the two types shows its own field.
        choose(form, R.id.sp_dispatcher_type, "Sales Oppurtunity");
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_dispatcher_sales_opportunity).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.et_dispatcher_service_call).getVisibility());
        choose(form, R.id.sp_dispatcher_type, "Service Call");
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_dispatcher_service_call).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.et_dispatcher_sales_opportunity).getVisibility());
        type(form, R.id.et_dispatcher_service_call, "SC-2001");
        // Once the service call field is filled, transport is the next missing field.
        save(form, R.string.select_trans_mean);
        choose(form, R.id.sp_dispatcher_trans_mean, "Own Car");
        // Employee comes last, and only for a dispatcher, since a user's form hides this spinner.
        save(form, R.string.select_employee);
        choose(form, R.id.sp_emp, "tech2 Mona Adel ");

        // Filled in: the task reaches the server for the chosen employee and the screen closes.
        save(form, R.string.toast_success_create_ticket);
        assertTrue(form.isFinishing());
        // The new task is read back under id 25 in the server's data.
        JsonObject t = server.task("25");
        assertEquals("Cold room check", t.get("title").getAsString());
        assertEquals("tech2", t.getAsJsonObject("employee").get("username").getAsString());
        assertEquals("Giza Lab", t.getAsJsonObject("branch").get("name").getAsString());
        assertEquals("Nour Ibrahim", t.getAsJsonObject("pointOfContact").get("name").getAsString());
        assertEquals("Inspection", t.getAsJsonObject("category").get("name").getAsString());
        assertEquals("SC-2001", t.get("serviceCall").getAsString());
        // Priority was never chosen, yet "Normal" reached the server.
        assertEquals("Normal", t.get("priority").getAsString());
        // Only the date part is checked, because the time was the current time.
        assertTrue(t.get("scheduleAt").getAsString().startsWith(LocalDate.now().toString()));
    }

    /**
     * A user's form hides the employee choice, and the task created is assigned to that user.
     */
    @Test
    public void userCreatesOtherPlaceTaskForHimselfWithPickers() {
        UserTasksActivity list = next(signIn("tech1", "tech1pass"), UserTasksActivity.class);
        shadowOf(list).clickMenuItem(R.id.action_add_task);
        CreateTasksActivity form = next(list, CreateTasksActivity.class);
        await(() -> spinner(form, R.id.sp_customer).getCount() == 5);
        assertEquals(View.GONE, form.findViewById(R.id.sp_emp).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tv_emp).getVisibility());

        type(form, R.id.et_dispatcher_title, "Clinic follow-up");
        // Two days ahead, so the pickers must be used instead of the current-date button.
        LocalDate day = LocalDate.now().plusDays(2);
        click(form, R.id.img_dispatcher_date);
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so May, month value 5, is passed as 4.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(form, R.id.img_dispatcher_time);
        await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 15:45 is shown in 12-hour form as "3 : 45 PM" but stored as "T15:45:00", as checked
        // below.
        time.updateTime(15, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("3 : 45 PM", text(form, R.id.et_dispatcher_time));

        // "NA Other" swaps the branch and contact spinners for typed fields, which must be filled.
        choose(form, R.id.sp_customer, "NA Other");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_views_entry).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_views_selection).getVisibility());
        // With the "other" customer, the destination name is checked first, then the address.
        save(form, R.string.invalid_destination_name);
        type(form, R.id.et_dispatcher_destination_name, "Heliopolis Clinic");
        save(form, R.string.invalid_destination_address);
        type(form, R.id.et_dispatcher_destination_address, "Merghany St, Heliopolis");
        type(form, R.id.et_dispatcher_contact_name, "Dr. Hala");
        EditText phone = form.findViewById(R.id.et_dispatcher_contact_phone);
        // Both an empty phone and plain words are refused with an error on the phone field.
        for (String refused : new String[]{"", "reception desk"}) {
            phone.setText(refused);
            // Clearing the error first means the error read after the press was set by this press.
            phone.setError(null);
            // The refusal is read from the field's error, so create is pressed without waiting for
            // a toast.
            shadowOf(form).clickMenuItem(R.id.action_create);
            assertEquals(str(R.string.invalid_contact_phone), String.valueOf(phone.getError()));
        }
        // Digits only are accepted.
        phone.setText("01001112223");
        choose(form, R.id.sp_dispatcher_category, "Maintenance");
        choose(form, R.id.sp_dispatcher_type, "Administration");
        choose(form, R.id.sp_dispatcher_trans_mean, "Public Transport");
        choose(form, R.id.sp_dispatcher_priority, "High");

        save(form, R.string.toast_success_create_ticket);
        assertTrue(form.isFinishing());
        JsonObject t = server.task("25");
        assertEquals("tech1", t.getAsJsonObject("employee").get("username").getAsString());
        // The picked day joined with the picked time, e.g. two days ahead at 15:45 gives that date
        // followed by "T15:45:00".
        assertEquals(day + "T15:45:00", t.get("scheduleAt").getAsString());
        // The typed destination and contact come back as the task's branch and point of contact.
        assertEquals("Heliopolis Clinic", t.getAsJsonObject("branch").get("name").getAsString());
        assertEquals("Dr. Hala", t.getAsJsonObject("pointOfContact").get("name").getAsString());
        assertEquals("01001112223", t.getAsJsonObject("pointOfContact").get("phone").getAsString());
        assertEquals("High", t.get("priority").getAsString());
    }

    /**
     * The last-task menu item fills the form from the dispatcher's last task on the server,
     * leaving the schedule blank.
     */
    @Test
    public void lastTaskInfoFillsTheForm() {
        DispatcherTasksActivity list = next(signIn("dispatcher1", "dispatcher1pass"), DispatcherTasksActivity.class);
        shadowOf(list).clickMenuItem(R.id.action_add_task);
        CreateTasksActivity form = next(list, CreateTasksActivity.class);
        await(() -> spinner(form, R.id.sp_customer).getCount() == 5);

        // The dispatcher's last task on the server is 24, "Depot lighting" for tech2 at Cairo Steel.
        shadowOf(form).clickMenuItem(R.id.action_last_task_info);
        await(() -> text(form, R.id.et_dispatcher_title).equals("Depot lighting"));
        // The branch is selected only after the customer's branches arrive, so this wait comes
        // after the title's.
        await(() -> spinner(form, R.id.sp_branches).getSelectedItemPosition() > 0);
        JsonObject last = server.task("24");
        // Customer and employee are compared to fixed labels; the other spinners are compared to
        // what the server stores for task 24.
        assertEquals("CST Cairo Steel", selected(form, R.id.sp_customer));
        assertEquals("tech2 Mona Adel ", selected(form, R.id.sp_emp));
        assertEquals(last.getAsJsonObject("branch").get("name").getAsString(), selected(form, R.id.sp_branches));
        assertEquals(last.getAsJsonObject("pointOfContact").get("name").getAsString(), selected(form, R.id.sp_point_of_contact));
        assertEquals(last.getAsJsonObject("type").get("name").getAsString(), selected(form, R.id.sp_dispatcher_type));
        assertEquals(last.getAsJsonObject("category").get("name").getAsString(), selected(form, R.id.sp_dispatcher_category));
        assertEquals(last.getAsJsonObject("transportationMean").get("name").getAsString(), selected(form, R.id.sp_dispatcher_trans_mean));
        // The date and time are left for a new choice.
        assertEquals("", text(form, R.id.et_dispatcher_date));
        // Because the date was left blank, create stops at the date once the filled title passes.
        save(form, R.string.invalid_date);
    }

    /**
     * Opens task 1 from the dispatcher's list, edits it in the form and checks that the save
     * reaches the server.
     */
    @Test
    public void dispatcherEditsTaskFromDetails() {
        DispatcherTasksActivity list = next(signIn("dispatcher1", "dispatcher1pass"), DispatcherTasksActivity.class);
        ExpandableListView view = list.findViewById(R.id.elv_dispatcher_tasks);
        await(() -> view.getExpandableListAdapter().getGroupCount() > 0);
        TaskDetailsActivity details = openRow(list, view, "1");
        // The edit item appears in the details menu only after a wait, so the test waits for it
        // before clicking.
        await(() -> menuHas(details, R.id.action_edit));

        shadowOf(details).clickMenuItem(R.id.action_edit);
        // The edit opens the same form, filled from the task.
        CreateTasksActivity form = next(details, CreateTasksActivity.class);
        await(() -> spinner(form, R.id.sp_branches).getSelectedItemPosition() > 0);
        settle(500); // the customer's second branch request is answered before a branch is picked
        assertEquals("Chiller maintenance", text(form, R.id.et_dispatcher_title));
        assertEquals("NFC Nile Foods", selected(form, R.id.sp_customer));
        assertEquals("Maadi Plant", selected(form, R.id.sp_branches));
        assertEquals("tech1 Ahmed Hassan ", selected(form, R.id.sp_emp));
        // Task 1 is scheduled today, and the date field shows it in ISO form.
        assertEquals(LocalDate.now().toString(), text(form, R.id.et_dispatcher_date));

        type(form, R.id.et_dispatcher_title, "Chiller and freezer maintenance");
        choose(form, R.id.sp_branches, "Nasr City Warehouse");
        // Editing saves through action_edit2, not the create item.
        shadowOf(form).clickMenuItem(R.id.action_edit2);
        await(() -> form.isFinishing());
        JsonObject t = server.task("1");
        assertEquals("Chiller and freezer maintenance", t.get("title").getAsString());
        assertEquals("Nasr City Warehouse", t.getAsJsonObject("branch").get("name").getAsString());
        assertEquals("tech1", t.getAsJsonObject("employee").get("username").getAsString());
        // Only the title and branch changed, so the schedule stays today at 09:00.
        assertEquals(LocalDate.now() + "T09:00:00", t.get("scheduleAt").getAsString());
    }

    /**
     * Opens the form directly with the list's own Task object under the "TicketDetailFromList"
     * extra, which works because Task is Serializable.
     */
    @Test
    public void userOpensHisTaskForEditing() {
        UserTasksActivity list = next(signIn("tech1", "tech1pass"), UserTasksActivity.class);
        ExpandableListView view = list.findViewById(R.id.elv_tickets);
        await(() -> view.getExpandableListAdapter() != null && view.getExpandableListAdapter().getGroupCount() > 0);
        Intent edit = new Intent(list, CreateTasksActivity.class).putExtra("TicketDetailFromList", task(view, "1"));
        CreateTasksActivity form = Robolectric.buildActivity(CreateTasksActivity.class, edit).setup().get();
        await(() -> spinner(form, R.id.sp_branches).getSelectedItemPosition() > 0);
        assertEquals("Chiller maintenance", text(form, R.id.et_dispatcher_title));

        type(form, R.id.et_dispatcher_title, "Chiller check");
        shadowOf(form).clickMenuItem(R.id.action_edit2);
        // The save ends by closing the form, so finishing marks the edit as sent.
        await(form::isFinishing);
        assertEquals("Chiller check", server.task("1").get("title").getAsString());
    }

    /**
     * Changes a historical task's type, opportunity and project through the details screen's edit
     * dialog.
     */
    @Test
    public void historicalTaskEditDialogReachesServer() {
        TaskDetailsActivity details = historicalDetails("7");
        shadowOf(details).clickMenuItem(R.id.action_edit3);
        // The edit item shows its dialog at once, so the latest dialog is it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner type = dialog.findViewById(R.id.sp_edit_dispatcher_type);
        type.setSelection(2);       // "Sales Oppurtunity"
        // The opportunity field appears only once the type's selection has been handled, so the
        // test waits for it.
        await(() -> dialog.findViewById(R.id.et_edit_dispatcher_sales_opportunity).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.et_edit_dispatcher_sales_opportunity)).setText("SO-77");
        ((EditText) dialog.findViewById(R.id.et_edit_dispatcher_project)).setText("Boilers 2025");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast marks the edit as saved, so the server is read only after it.
        await(() -> str(R.string.toast_edit_done).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JsonObject t = server.task("7");
        assertEquals("Sales Oppurtunity", t.getAsJsonObject("type").get("name").getAsString());
        assertEquals("SO-77", t.get("serviceOpportunity").getAsString());
        assertEquals("Boilers 2025", t.get("project").getAsString());
    }

    /**
     * A task without a type shows the no-type text, can still take a project, and passes through
     * the report, image and edit screens.
     */
    @Test
    public void taskWithoutTypeShowsTakesAProjectAndOpensItsScreens() {
        TaskDetailsActivity details = historicalDetails("20");          // task 20 has no type
        assertEquals(str(R.string.no_type), text(details, R.id.tv_show_type));
        shadowOf(details).clickMenuItem(R.id.action_edit3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_dispatcher_project)).setText("Mixers 2025");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> str(R.string.toast_edit_done).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Mixers 2025", server.task("20").get("project").getAsString());
        // The type is still missing after the edit, so the title keeps the no-type text.
        assertEquals(str(R.string.no_type), details.getTitle().toString());

        // The report, image and edit screens take the task as the details screen passes it.
        shadowOf(details).clickMenuItem(R.id.action_create_report3);
        ReportActivity report = next(details, ReportActivity.class);
        assertEquals(str(R.string.no_type), report.getTitle().toString());
        // The report screen's Intent still carries the task, so copies of it open the other
        // screens with the same extras.
        Intent withTask = report.getIntent();
        assertEquals(str(R.string.no_type), Robolectric.buildActivity(UploadImageActivity.class,
                new Intent(withTask).setClass(report, UploadImageActivity.class)).setup().get().getTitle().toString());
        CreateTasksActivity form = Robolectric.buildActivity(CreateTasksActivity.class,
                new Intent(withTask).setClass(report, CreateTasksActivity.class)).setup().get();
        await(() -> spinner(form, R.id.sp_branches).getSelectedItemPosition() > 0);
        assertEquals("Mixer repair", text(form, R.id.et_dispatcher_title));
        // With no type, the type spinner stays on the placeholder.
        assertEquals(str(R.string.select), selected(form, R.id.sp_dispatcher_type));
    }

    // ------------------------------------------------------------------ helpers

    private static String str(int id) {
        // Reads a string resource from the test application.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Spinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing selection into "null" instead of throwing.
     */
    private static String selected(Activity a, int id) {
        return String.valueOf(spinner(a, id).getSelectedItem());
    }

    /**
     * Lists every entry as shown, the placeholder included at position 0.
     */
    private static List<String> items(Activity a, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < spinner(a, id).getCount(); i++) l.add(String.valueOf(spinner(a, id).getItemAtPosition(i)));
        return l;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks the entry with the given text, as a user would from the list; its listener then runs. */
    private static void choose(Activity a, int id, String entry) {
        // Matches the exact shown text, trailing spaces included.
        int i = items(a, id).indexOf(entry);
        // On a miss, the failure message lists the entries the spinner does have.
        assertTrue(entry + " not in " + items(a, id), i >= 0);
        spinner(a, id).setSelection(i);
        // Robolectric tells the listener at once and again at the next layout; the customer's
        // second branch request must be answered before a branch is picked.
        settle(id == R.id.sp_customer ? 500 : 0);
    }

    /** Runs the main looper for the given time, so that answers still on their way land. */
    private static void settle(long ms) {
        // The time when waiting ends, in milliseconds.
        long settled = System.currentTimeMillis() + ms;
        // The looper runs at least once even for 0 ms, so a non-customer pick still lets its
        // listener run.
        do await(() -> true); while (System.currentTimeMillis() < settled);
    }

    /** Presses create and waits for the toast it should give. */
    private static void save(CreateTasksActivity form, int toast) {
        // Clearing old toasts stops an earlier identical message from satisfying the wait.
        ShadowToast.reset();
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(() -> str(toast).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Signs in as dispatcher1 and opens the task from the history, once its edit item shows. */
    private static TaskDetailsActivity historicalDetails(String id) {
        DispatcherTasksActivity list = next(signIn("dispatcher1", "dispatcher1pass"), DispatcherTasksActivity.class);
        NavigationView nav = list.findViewById(R.id.nav_view);
        // Selects the history entry by calling the activity's handler directly rather than opening
        // the drawer.
        list.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_history));
        HistoricalActivity history = next(list, HistoricalActivity.class);
        ExpandableListView view = history.findViewById(R.id.elv_historical);
        // The adapter is set only once the history loads, so it is checked for null before use.
        await(() -> view.getExpandableListAdapter() != null && view.getExpandableListAdapter().getGroupCount() > 0);
        TaskDetailsActivity details = openRow(history, view, id);
        await(() -> menuHas(details, R.id.action_edit3));
        return details;
    }

    /** The task as the list holds it. */
    private static Task task(ExpandableListView view, String id) {
        // Scans every group and child and returns the first task whose id matches; a missing id
        // fails the test.
        ExpandableListAdapter a = view.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (id.equals(((Task) a.getChild(g, c)).getId())) return (Task) a.getChild(g, c);
        throw new AssertionError("task " + id + " not listed");
    }

    /** Taps the row of the given task, as the list shows it, and opens the details it starts. */
    private static TaskDetailsActivity openRow(Activity host, ExpandableListView view, String id) {
        ExpandableListAdapter a = view.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (id.equals(((Task) a.getChild(g, c)).getId())) {
                    // Builds a new row view for the task and clicks it, which starts the details
                    // screen.
                    a.getChildView(g, c, false, null, view).performClick();
                    return next(host, TaskDetailsActivity.class);
                }
        throw new AssertionError("task " + id + " not listed");
    }

    /**
     * The options menu is null until it is created, so that is checked first.
     */
    private static boolean menuHas(Activity a, int item) {
        return shadowOf(a).getOptionsMenu() != null && shadowOf(a).getOptionsMenu().findItem(item) != null;
    }
}
