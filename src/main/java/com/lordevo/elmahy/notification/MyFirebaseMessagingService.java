/*
 * Turns incoming data pushes into task notifications. onMessageReceived parses the code, message
 * and value fields, records the message text under the value as a task id, and asks TaskController
 * for that task. The answer arrives later in setResponseTask, which broadcasts an intent and, for
 * a non-null task, calls createNotification. The messages map is the state shared between the
 * receiving step and that asynchronous callback, and it links each task back to its text.
 */
package com.lordevo.elmahy.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lordevo.elmahy.R;
import com.lordevo.elmahy.activities.TaskDetailsActivity;
import com.lordevo.elmahy.activities.UserTasksActivity;
import com.lordevo.elmahy.listeners.ITaskByIDListener;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.presenters.TaskController;
import com.lordevo.elmahy.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements ITaskByIDListener {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These hold the last parsed payload. If parsing fails, they keep the previous message's
     * values, which start as "", and no task is looked up.
     */
    private String message = "", code = "", value = "";
    /** The latest message text for each task id looked up. */
    private final Map<String, String> messages = new ConcurrentHashMap<>();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "FROM:" + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String data = remoteMessage.getData().toString();
            Log.d(TAG, "Message data: " + remoteMessage.getData());
            // Drop the leading map key prefix and the trailing brace to get the JSON payload
            String pullData = data.substring(6, data.length() - 1);
            // getString throws JSONException for a missing field. Only the fields read before it
            // change, nothing is stored in messages and no task is fetched.
            try {
                JSONObject detail = new JSONObject(pullData);
                code = detail.getString("code");
                message = detail.getString("message");
                value = detail.getString("value");
                // The text is stored before the lookup so createNotification can find it once the
                // task arrives. A later push for the same id replaces the text.
                messages.put(value, message);
                getTaskByID(value);
            } catch (JSONException jse) {
                jse.printStackTrace();
            }
        }

    }

    @Override
    public void getTaskByID(String id) {
        // Without a network the push only produces a toast. No notification is shown, and the text
        // stays in the map.
        if (Utils.isNetworkAvailable(this)) {
            TaskController presenter = new TaskController(MyFirebaseMessagingService.this);
            presenter.getTaskById(this, id);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), MyFirebaseMessagingService.this);
        }
    }

    @Override
    public void setResponseTask(Task task) {
        // The broadcast goes out for every response, including a null task.
        Intent intent = new Intent("unique_name");
        intent.putExtra("message", "rtyuio");
        //send broadcast
        sendBroadcast(intent);

        if (task != null) {
            createNotification(task);
        }
    }

    /**
     * Tapping the notification opens UserTasksActivity on top of TaskDetailsActivity's declared
     * parent stack. Its action button opens TaskDetailsActivity with the task id in the bundle.
     */
    void createNotification(Task task) {
        Intent openTaskListIntent = new Intent(this, UserTasksActivity.class);
        Intent openTaskDetailIntent = new Intent(this, TaskDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TicketDetailFromList", task.getId());
        openTaskDetailIntent.putExtras(bundle);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(TaskDetailsActivity.class);
        stackBuilder.addNextIntent(openTaskListIntent);
        // Integer.valueOf needs a numeric id; a non-numeric one throws NumberFormatException here,
        // before anything is posted. FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with the
        // same request code, so its extras are replaced.
        PendingIntent pendingBackIntent =
                stackBuilder.getPendingIntent(Integer.valueOf(task.getId()), PendingIntent.FLAG_CANCEL_CURRENT);
        // The "open" action uses the task id as its request code too, so each task's action stays valid.
        PendingIntent openTaskDetailsPIntent = PendingIntent.getActivity(this, Integer.valueOf(task.getId()), openTaskDetailIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getResources().getString(R.string.app_name));
        // The text of the message that named this task.
        mBuilder.setContentText(messages.get(task.getId()));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentIntent(pendingBackIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // The pattern waits 100 ms, then vibrates for 1000 ms.
        mBuilder.setVibrate(new long[]{100, 1000});
        mBuilder.setLights(Color.GREEN, 400, 400);
        mBuilder.addAction(R.drawable.ic_open, getResources().getString(R.string.open_notification), openTaskDetailsPIntent);

        Notification Notification = mBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the task id as the notification id means a later push for the same task updates
        // the existing notification instead of adding a new one.
        notificationManager.notify(Integer.valueOf(task.getId()), Notification);

    }


    /**
     * Errors are ignored, so a failed lookup shows no notification and leaves its entry in
     * messages.
     */
    @Override
    public void setErrorTask(String error, int status) {

    }

    @Override
    public void startLoading() {

    }

    @Override
    public void stopLoading() {

    }
}
