/*
 * Drives the field user's task screens through Robolectric against the shared stub server:
 * sign-in, opening a task, the status menu, cancelling, reporting and uploading photos, then
 * checks what the server stored. Static helpers set the phone state the screens read: location
 * providers, the odometer value saved through Utils, and a sticky battery broadcast sent before
 * each test. tapAndWait pairs a menu tap with waiting for its success toast, because server
 * answers arrive on the main looper. The tests rely on the server's seed data, which ServerTest
 * resets before each test, and FakeMedia stands in for the media provider so the gallery lists the
 * photos that photos() writes.
 */
package com.lordevo.elmahy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordevo.elmahy.activities.CustomPhotoGalleryActivity;
import com.lordevo.elmahy.activities.HistoricalActivity;
import com.lordevo.elmahy.activities.ReportActivity;
import com.lordevo.elmahy.activities.TaskDetailsActivity;
import com.lordevo.elmahy.activities.UploadImageActivity;
import com.lordevo.elmahy.activities.UserTasksActivity;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/** As the field user tech1: task details and the status flow, cancel, report, images. */
public class TaskDetailsTest extends ServerTest {
    /**
     * Latitude and longitude pairs; check-in succeeds for task 1 at BRANCH_11 and for task 3 at
     * BRANCH_31, and is refused for task 1 at FAR.
     */
    static final double[] BRANCH_11 = {29.9602, 31.2569}, BRANCH_31 = {29.8414, 31.3008}, FAR = {30.0444, 31.2357};

    // ------------------------------------------------------------------ helpers

    /** Signs in as tech1 and waits for the task list. */
    static UserTasksActivity openList() {
        // next fails unless the login screen started the task list.
        UserTasksActivity list = next(signIn("tech1", "tech1pass"), UserTasksActivity.class);
        // The adapter exists only once the task list has arrived, so its presence marks the load
        // as done.
        await(() -> listView(list).getExpandableListAdapter() != null);
        return list;
    }

    static ExpandableListView listView(UserTasksActivity list) {
        return list.findViewById(R.id.elv_tickets);
    }

    /** Taps the task's row in the list and waits for its details from the server. */
    static TaskDetailsActivity openTask(UserTasksActivity list, String id) {
        return openTask(list, listView(list), id);
    }

    /**
     * Shared by the task list and the history screen, which both show tasks in an
     * ExpandableListView.
     */
    static TaskDetailsActivity openTask(Activity list, ExpandableListView view, String id) {
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // Walks every group and child and clicks the built view of the row whose task id matches.
        // If no row matches, nothing is started and next fails on the missing intent.
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (id.equals(((Task) adapter.getChild(g, c)).getId()))
                    adapter.getChildView(g, c, false, null, view).performClick();
        return details(next(list, TaskDetailsActivity.class), id);
    }

    static TaskDetailsActivity details(TaskDetailsActivity d, String id) {
        // The id field is filled only when the details arrive, so matching it waits out the
        // request.
        await(() -> text(d, R.id.tv_show_id).equals(id));
        return d;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Puts the device (GPS and network providers) at the given place. */
    static void placeDevice(double[] at) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled and given the same fix, so the screen sees this place
        // whichever provider it reads.
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(p);
            l.setLatitude(at[0]);
            l.setLongitude(at[1]);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).setLastKnownLocation(p, l);
        }
    }

    /** The menu items the screen shows, built and prepared as the framework does. */
    static String shownMenu(Activity a) {
        // The PopupMenu only supplies an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        // Create and then prepare, as the framework does, so items the screen hides for the
        // current status are left out.
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) s.append(s.length() > 0 ? "," : "").append(menu.getItem(i).getTitle());
        return s.toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps a menu item and waits for the server's answer to land (the toast). */
    static void tapAndWait(Activity a, int item, int toast) {
        shadowOf(a).clickMenuItem(item);
        // The request counts as done only once the latest toast equals the given string resource.
        await(() -> str(toast).equals(toast()));
    }

    /** The device's distance counter, which each status request carries. */
    static void odometer(float km) {
        // Stored as a String: 12f is saved as "12.0".
        Utils.saveTotalDistance(RuntimeEnvironment.getApplication(), String.valueOf(km));
    }

    static String employeeStatus(String id) {
        // Read from the server's copy of the task, not from the screen.
        return server.task(id).get("employeeStatusOnJob").getAsString();
    }

    static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The cast throws ClassCastException if the latest dialog is not a support AlertDialog.
        return (AlertDialog) d;
    }

    /** Presses a dialog button; its listener runs from the main looper, as on a phone. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Running the queued main-looper work lets the listener, and anything it posts, finish
        // before the test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's sticky battery broadcast, which the status requests read. */
    @Before
    public void phone() {
        // JUnit 4 runs superclass @Before methods first, so this comes after
        // ServerTest.startServer.
        battery();
    }

    static void battery() {
        // Level 80 on scale 100, i.e. 80 percent; because the broadcast is sticky, a later
        // registration for this action receives it at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void detailsShowTheTaskAndTheStatusFlowReachesTheServer() {
        TaskDetailsActivity d = openTask(openList(), "1");
        assertEquals("Service Call", text(d, R.id.tv_show_type));
        assertEquals("Quarterly maintenance of the cold-room chiller", text(d, R.id.tv_show_description));
        assertEquals("Nile Foods Company S.A.E.", text(d, R.id.tv_show_customer_name));
        assertEquals("Maadi Plant", text(d, R.id.tv_show_customer_branch));
        assertEquals("Road 9, Maadi, Cairo", text(d, R.id.tv_show_address));
        assertEquals("Khaled Mostafa", text(d, R.id.tv_show_contact_name));
        assertEquals("09:00 AM", text(d, R.id.tv_show_time));
        assertEquals(server.task("1").get("scheduleAt").getAsString().substring(0, 10), text(d, R.id.tv_show_date));
        // An unstarted task offers these three items, and each later step checks that the menu
        // narrows to the next allowed actions.
        assertEquals("Start,Check in,Cancel task", shownMenu(d));

        // Starting at 0 km sets the base for the distances checked in the history.
        placeDevice(FAR);
        odometer(0);
        tapAndWait(d, R.id.action_start, R.string.toast_start_success);
        assertEquals("OnWay", employeeStatus("1"));
        assertEquals("in progress", server.task("1").getAsJsonObject("status").get("name").getAsString());
        assertEquals("Arrived", shownMenu(d));
        // 12 km at arrival becomes the going distance of 12 KM checked below.
        odometer(12);
        tapAndWait(d, R.id.action_arrived, R.string.toast_arrived_success);
        assertEquals("Check in,Cancel task", shownMenu(d));

        // Check-in rule on (300 m): too far from the branch gives a toast and no request.
        shadowOf(d).clickMenuItem(R.id.action_check_in);
        // Check-in at FAR is refused on the phone: the toast shows at once, the status stays
        // arrived and the server still holds only the two changes so far.
        assertEquals(str(R.string.toast_check_in_message), toast());
        assertEquals("arrived", employeeStatus("1"));
        assertEquals(2, server.statusChanges().size());

        placeDevice(BRANCH_11);
        tapAndWait(d, R.id.action_check_in, R.string.toast_check_in_success);
        assertEquals("CheckedIn", employeeStatus("1"));
        assertEquals("Check out,Create report,Upload images", shownMenu(d));
        tapAndWait(d, R.id.action_check_out, R.string.toast_check_out_success);
        assertEquals("Way back,Finish", shownMenu(d));
        tapAndWait(d, R.id.action_way_back, R.string.toast_way_back_success);
        assertEquals("End trip", shownMenu(d));
        // 19 km at end of trip: 19 − 12 = 7 KM returning and 19 KM in total.
        odometer(19);
        tapAndWait(d, R.id.action_end_trip, R.string.toast_end_trip_success);
        assertEquals("EndTrip", employeeStatus("1"));
        assertEquals("visited", server.task("1").getAsJsonObject("status").get("name").getAsString());
        assertTrue(d.isFinishing());
        // Every status request in order; the refused check-in left no entry.
        assertEquals(List.of("OnWay", "arrived", "CheckedIn", "CheckedOut", "InWayBack", "EndTrip"),
                server.statusChanges().stream().map(s -> s.get("Status").getAsString()).toList());

        // The finished task in the history shows its going and returning distances.
        HistoricalActivity history = Robolectric.buildActivity(HistoricalActivity.class).setup().get();
        // The history screen loads its own list, and openTask's second overload is reused with it.
        ExpandableListView historyList = history.findViewById(R.id.elv_historical);
        await(() -> historyList.getExpandableListAdapter() != null);
        TaskDetailsActivity done = openTask(history, historyList, "1");
        assertEquals("12 KM", text(done, R.id.tv_show_go_distance));
        assertEquals("7 KM", text(done, R.id.tv_show_return_distance));
        assertEquals("19 KM", text(done, R.id.tv_show_total_distance));
    }

    @Test
    public void checkingInWhileAnotherTaskIsCheckedInOpensThatTaskForCheckOut() {
        // A single list stays open, so both tasks are opened from it in turn.
        UserTasksActivity list = openList();
        placeDevice(BRANCH_11);
        TaskDetailsActivity one = openTask(list, "1");
        tapAndWait(one, R.id.action_check_in, R.string.toast_check_in_success);

        placeDevice(BRANCH_31);
        TaskDetailsActivity three = openTask(list, "3");
        // With task 1 still checked in, checking in to task 3 at its own branch is refused with a
        // toast and leaves task 3 assigned.
        tapAndWait(three, R.id.action_check_in, R.string.toast_checkin_befor);
        assertEquals("assigned", employeeStatus("3"));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog makes task 3's screen start a details screen.
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // That screen must show task 1, the task still checked in.
        TaskDetailsActivity again = details(next(three, TaskDetailsActivity.class), "1");
        tapAndWait(again, R.id.action_check_out, R.string.toast_check_out_success);
        assertTrue(again.isFinishing());
        assertEquals("CheckedOut", employeeStatus("1"));

        // The first details screen for task 1 is still open and can finish the task after the
        // check-out done from the other screen.
        tapAndWait(one, R.id.action_finish, R.string.toast_finish_success);
        assertEquals("finish", employeeStatus("1"));
    }

    @Test
    public void cancelNeedsAComment() {
        TaskDetailsActivity d = openTask(openList(), "4");
        shadowOf(d).clickMenuItem(R.id.action_cancel);
        // Confirming with an empty comment gives the comment_empty toast and leaves the task
        // unchanged on the server.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(str(R.string.comment_empty), toast());
        assertEquals("un visited", server.task("4").getAsJsonObject("status").get("name").getAsString());

        shadowOf(d).clickMenuItem(R.id.action_cancel);
        // The second tap shows a new dialog, so the comment field is looked up in that one.
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_cancel_dialog_comment1)).setText("Customer closed today");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        await(() -> str(R.string.toast_cancel_task_success).equals(toast()));
        JsonObject t = server.task("4");
        assertEquals("cancelled", t.getAsJsonObject("status").get("name").getAsString());
        assertEquals("Customer closed today", t.get("_cancelReason").getAsString());
        assertTrue(d.isFinishing());
    }

    @Test
    public void reportNeedsAStatusAndReachesTheServer() {
        placeDevice(BRANCH_11);
        TaskDetailsActivity d = openTask(openList(), "1");
        tapAndWait(d, R.id.action_check_in, R.string.toast_check_in_success);
        shadowOf(d).clickMenuItem(R.id.action_create_report);
        ReportActivity report = next(d, ReportActivity.class);

        // Sending with no status chosen is refused on the phone, and no report reaches the server.
        shadowOf(report).clickMenuItem(R.id.action_send);
        assertEquals(str(R.string.select_status), toast());
        assertTrue(server.reports().isEmpty());

        ((Spinner) report.findViewById(R.id.sp_status)).setSelection(1);
        ((EditText) report.findViewById(R.id.et_comment)).setText("Chiller serviced");
        ((EditText) report.findViewById(R.id.et_reimbursable_expenses)).setText("150");
        // After spinner position 1, a comment and expenses are entered, the send reaches the
        // server, where position 1 arrives as status Completed.
        tapAndWait(report, R.id.action_send, R.string.toast_send_report_success);
        JsonObject sent = server.reports().get(0);
        assertEquals(1, sent.get("jobId").getAsInt());
        assertEquals("Completed", sent.get("status").getAsString());
        assertEquals("Chiller serviced", sent.get("comment").getAsString());
        // The server marks task 1 as having a report.
        assertEquals(1, server.task("1").get("hasReport").getAsInt());
        // After sending, the report screen starts task 1's details again.
        details(next(report, TaskDetailsActivity.class), "1");
    }

    /** Three small photos on the device, listed by a fake MediaStore. */
    static void photos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // mkdirs returns false without failing when the folder already exists.
        dir.mkdirs();
        // Two columns: the image id and the file path.
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Widths 64, 65 and 66 pixels; each file is a real JPEG.
                Bitmap.createBitmap(64 + i, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Ids run 3, 2, 1 for photo0, photo1, photo2.
            rows.addRow(new Object[]{3 - i, f.getAbsolutePath()});
        }
        // Set before the provider is created, because FakeMedia.query returns this static field.
        FakeMedia.rows = rows;
        // Registers the fake under the authority "media", which MediaStore's image URIs use.
        Robolectric.buildContentProvider(FakeMedia.class).create("media");
    }

    /** Checked in to task 1, opens the upload screen from its menu. */
    static UploadImageActivity openUpload() throws Exception {
        photos();
        placeDevice(BRANCH_11);
        TaskDetailsActivity d = openTask(openList(), "1");
        // Upload is opened from the menu only after a successful check-in, the same path the
        // report test takes.
        tapAndWait(d, R.id.action_check_in, R.string.toast_check_in_success);
        shadowOf(d).clickMenuItem(R.id.action_upload_image);
        return next(d, UploadImageActivity.class);
    }

    /** Add → the gallery, ticks the first n photos, and waits until they are compressed and listed. */
    static RecyclerView addImages(UploadImageActivity upload, int n) {
        click(upload, R.id.BTaddImageActivity);
        // Add starts the gallery for a result, and the test builds the gallery from that same
        // intent.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        CustomPhotoGalleryActivity gallery = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, pick).setup().get();
        GridView grid = gallery.findViewById(R.id.gv_gallery);
        // The gallery lists all three rows of the fake provider.
        assertEquals(3, grid.getAdapter().getCount());
        // Builds each of the first n cells and ticks its checkbox.
        for (int i = 0; i < n; i++) grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_gallery).performClick();
        click(gallery, R.id.btn_gallery_select);
        assertTrue(gallery.isFinishing());
        // Hands the gallery's result back to the upload screen, as Android would once the gallery
        // finishes.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        RecyclerView images = upload.findViewById(R.id.rv_images);
        // Images are listed only after compression, so the test waits until the list holds n
        // items.
        await(() -> images.getAdapter().getItemCount() == n);
        return images;
    }

    @Test
    public void imagesArePickedCompressedAndUploaded() throws Exception {
        UploadImageActivity upload = openUpload();
        shadowOf(upload).clickMenuItem(R.id.action_send);
        // Sending with no images is refused with a toast.
        assertEquals(str(R.string.toast_add_images), toast());

        RecyclerView images = addImages(upload, 3);
        // Measuring and laying out create the row views, so getChildAt(0) has a row to tap.
        images.measure(0, 0);
        images.layout(0, 0, 1000, 3000);
        images.getChildAt(0).findViewById(R.id.img_delete).performClick();
        // Deleting the first of three photos leaves two.
        assertEquals(2, images.getAdapter().getItemCount());

        tapAndWait(upload, R.id.action_send, R.string.toast_upload_message_image);
        StubServer.Upload sent = server.images().get(0);
        assertEquals("1", sent.fields().get("jobId"));
        // Both remaining photos go in one upload, and the first has content.
        assertEquals(2, sent.files().size());
        assertTrue(sent.files().get(0).size() > 0);
        details(next(upload, TaskDetailsActivity.class), "1");
    }

    @Test
    public void uploadRefusedForAnEndedSessionLogsOut() throws Exception {
        UploadImageActivity upload = openUpload();
        addImages(upload, 1);
        server.reset();          // the server forgets every session
        shadowOf(upload).clickMenuItem(R.id.action_send);
        // The refused upload ends the screen, clears the saved access token and stores no image.
        await(upload::isFinishing);
        assertTrue(server.images().isEmpty());
        assertEquals(null, Utils.getAccessToken(upload));
    }

    /** MediaStore's images as a fake "media" provider: the rows a test puts in. */
    public static class FakeMedia extends ContentProvider {
        /**
         * Static, so the instance Robolectric creates returns the cursor the test set; every test
         * that calls photos() replaces it.
         */
        static MatrixCursor rows;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order, and returns the same cursor to every query.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
        /**
         * The remaining operations change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
