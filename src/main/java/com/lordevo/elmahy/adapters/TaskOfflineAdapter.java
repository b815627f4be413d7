/*
 * Shows offline tasks in a RecyclerView, one row per Task, with buttons that move the employee
 * through a fixed sequence of trip steps. Binding picks which buttons are visible from the task's
 * current employee status. A click records a status snapshot with location, battery, GPS and
 * network state and passes it to UpdateTaskStatusAsyncTask, with the row's holder as listener. The
 * holder's callbacks then switch the buttons to the next step, or, for the finish and end-trip
 * results, ask the IRemoveClickListener to drop the row. The adapter and its holders share the
 * tasks list, which clicks update in place.
 */
package com.lordevo.elmahy.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.database.UpdateTaskStatusAsyncTask;
import com.lordevo.elmahy.listeners.IRemoveClickListener;
import com.lordevo.elmahy.listeners.IUpdateStatusListener;
import com.lordevo.elmahy.models.EmployeeStatus;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;

public class TaskOfflineAdapter extends RecyclerView.Adapter<TaskOfflineAdapter.TaskOfflineViewHolder> {

    private Context context;
    /**
     * Stored as passed in, not copied, so the caller and this adapter see the same Task objects,
     * and status clicks write back into them. Row count and positions follow this list, so any
     * change to it needs a matching notify call before the RecyclerView redraws.
     */
    private ArrayList<Task> tasks;
    /**
     * Receives removal requests for rows whose task reached a final step; nothing in this adapter
     * removes entries from tasks itself.
     */
    private IRemoveClickListener listener;

    public TaskOfflineAdapter(Context context, IRemoveClickListener listener, ArrayList<Task> tasks) {
        this.context = context;
        this.listener = listener;
        this.tasks = tasks;
    }

    @Override
    public TaskOfflineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // the RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_offline, parent, false);

        return new TaskOfflineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TaskOfflineViewHolder holder, final int position) {

        // Positions index straight into tasks, so the holder at position 3 shows tasks.get(3).
        holder.onBind(tasks.get(position));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Holds one row's views and is also the listener handed to each status update it starts, so
     * results come back to the same row.
     */
    class TaskOfflineViewHolder extends RecyclerView.ViewHolder implements IUpdateStatusListener{

        TextView tvID, tvTitle, tvTime, tvStatus;
        Button btnStart, btnArrived, btnCheckIn, btnCheckOut, btnWayBack, btnEndTrip, btnFinish;

        public TaskOfflineViewHolder(View view) {
            super(view);

            tvID = view.findViewById(R.id.tv_id);
            tvTitle = view.findViewById(R.id.tv_title);
            tvTime = view.findViewById(R.id.tv_date);
            tvStatus = view.findViewById(R.id.tv_employee_status);
            btnStart = view.findViewById(R.id.btn_start);
            btnArrived = view.findViewById(R.id.btn_arrived);
            btnCheckIn = view.findViewById(R.id.btn_check_in);
            btnCheckOut = view.findViewById(R.id.btn_check_out);
            btnWayBack = view.findViewById(R.id.btn_way_back);
            btnEndTrip = view.findViewById(R.id.btn_end_trip);
            btnFinish = view.findViewById(R.id.btn_finish);
        }

        /**
         * Fills the row from one Task and sets every click listener again, so a recycled holder's
         * buttons act on the newly bound task rather than the one it showed before.
         */
        public void onBind(final Task task) {

            // Both sides are trimmed, lowercased and stripped of all whitespace, so " On Way " and
            // "onway" both match "OnWay". Button order is Start, Arrived, CheckIn, CheckOut,
            // WayBack, EndTrip, Finish. A status outside these six leaves the visibilities as they
            // were; no status at all shows none.
            if (task.getEmployeeStatusOnJob() == null) {
                setButtonsVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else if (task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("assigned".trim().toLowerCase().replaceAll("\\s",""))) {
                // An assigned task offers both Start and CheckIn, so the employee can begin the
                // trip or check in directly.
                setButtonsVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);

            } else if (task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("OnWay".trim().toLowerCase().replaceAll("\\s",""))) {
                setButtonsVisibilities(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);

            } else if (task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("arrived".trim().toLowerCase().replaceAll("\\s",""))) {
                setButtonsVisibilities(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else if (task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("CheckedIn".trim().toLowerCase().replaceAll("\\s",""))) {
                setButtonsVisibilities(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
            } else if (task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("CheckedOut".trim().toLowerCase().replaceAll("\\s",""))) {
                // After check-out two routes are offered: WayBack, which leads to the InWayBack
                // state and its EndTrip button, or Finish at once.
                setButtonsVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
            } else if (task.getEmployeeStatusOnJob().trim().toLowerCase().replaceAll("\\s", "").equals("InWayBack".trim().toLowerCase().replaceAll("\\s",""))) {
                setButtonsVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
            }

            // OR adds the underline and keeps the existing flags, so binding the same view again
            // leaves the flags unchanged.
            tvID.setPaintFlags(tvID.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // With id 42 this shows the id string resource, a space, then 42; a null id shows the
            // no-id text instead.
            tvID.setText(task.getId() != null ? context.getResources().getString(R.string.id) + " " + task.getId() : context.getResources().getString(R.string.no_id));
            tvTitle.setText(task.getTitle() != null ? task.getTitle() : context.getResources().getString(R.string.no_title));
            tvTime.setText(task.getScheduleAt() != null ? Utils.getDateTimeFromDate(task.getScheduleAt()) : context.getResources().getString(R.string.no_time));
            // Shows the status string exactly as stored, not the trimmed, lowercased form used for
            // matching above.
            tvStatus.setText(task.getEmployeeStatusOnJob() != null ? task.getEmployeeStatusOnJob() : context.getResources().getText(R.string.no_employee_status));

            // Each button saves the status whose branch above shows the next step: Start saves
            // OnWay, Arrived saves arrived, and so on; EndTrip and finish match no branch.
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));
                    saveEmployeeStatus(task.getId(), "OnWay");
                }
            });

            btnArrived.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));
                    saveEmployeeStatus(task.getId(), "arrived");
                }
            });

            btnCheckIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));
                    saveEmployeeStatus(task.getId(), "CheckedIn");
                }
            });

            btnCheckOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));
                    saveEmployeeStatus(task.getId(), "CheckedOut");
                }
            });

            btnWayBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));
                    saveEmployeeStatus(task.getId(), "InWayBack");
                }
            });

            btnEndTrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));
                    saveEmployeeStatus(task.getId(), "EndTrip");
                }
            });

            btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));
                    saveEmployeeStatus(task.getId(), "finish");
                }
            });
        }

        /**
         * Takes View visibility constants such as VISIBLE or GONE; every call sets all seven
         * buttons, so no earlier visibility survives it.
         */
        public void setButtonsVisibilities(int visibleStart, int visibleArrived, int visibleCheckIn, int visibleCheckOut, int visibleWayBack, int visibleEndTrip, int visibleFinish) {
            btnStart.setVisibility(visibleStart);
            btnArrived.setVisibility(visibleArrived);
            btnCheckIn.setVisibility(visibleCheckIn);
            btnCheckOut.setVisibility(visibleCheckOut);
            btnWayBack.setVisibility(visibleWayBack);
            btnEndTrip.setVisibility(visibleEndTrip);
            btnFinish.setVisibility(visibleFinish);
        }

        /**
         * Builds one EmployeeStatus snapshot for the given task and status, then starts the async
         * update with this holder as its IUpdateStatusListener.
         */
        public void saveEmployeeStatus(String taskId, String statusName) {
            // A null location leaves latitude and longitude unset on the status.
            Location location = Utils.getCurrentLocation(context);

            EmployeeStatus employeeStatus = new EmployeeStatus();
            // taskId must be a decimal integer string; Integer.valueOf throws
            // NumberFormatException otherwise, for example on null or "12a".
            employeeStatus.setTaskId(Integer.valueOf(taskId));
            employeeStatus.setStatus(statusName);
            employeeStatus.setTime(Utils.getDate());
            employeeStatus.setBatteryStatus((int) Utils.getBatteryLevel(context));
            employeeStatus.setGPSIsOpened(Utils.isGPSEnable(context));
            employeeStatus.setNetworkIsAvailable(Utils.isNetworkAvailable(context));

            if (location != null) {
                employeeStatus.setLatitude(location.getLatitude());
                employeeStatus.setLongitude(location.getLongitude());
            }

            // The shown task takes the new status too, so binding it again shows the next step.
            tasks.get(getAdapterPosition()).setEmployeeStatusOnJob(statusName);
            // Because this holder is the listener, the methods below are the ones this update can
            // report its result, errors and loading state to.
            new UpdateTaskStatusAsyncTask(context, employeeStatus, this).execute();
        }

        @Override
        public void setChangeStatusIn(String data) {

            // Same buttons as the CheckedIn branch of onBind: only CheckOut is left.
            setButtonsVisibilities(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        }

        @Override
        public void setChangeStatusOut(String data) {

            // Same buttons as the CheckedOut branch: WayBack and Finish.
            setButtonsVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
        }

        @Override
        public void setStartStatus(String data) {

            // Same buttons as the OnWay branch: only Arrived.
            setButtonsVisibilities(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }

        @Override
        public void setArrivedStatus(String data) {

            // Same buttons as the arrived branch: only CheckIn.
            setButtonsVisibilities(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        }

        @Override
        public void setWayBackStatus(String data) {

            // Same buttons as the InWayBack branch: only EndTrip.
            setButtonsVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
        }

        @Override
        public void setFinishStatus(String data) {

            // Finish ends the row's sequence; removal is left to the listener, called with the
            // holder's current adapter position and a fixed tag.
            listener.OnRemoveClick(getAdapterPosition(), "tag");
        }

        @Override
        public void setEndTripStatus(String data) {

            // Same removal request as for finish.
            listener.OnRemoveClick(getAdapterPosition(), "tag");
        }

        @Override
        public void setErrorStatus(int code, String status, String response) {
            // Shows the response text in a toast; the buttons keep their current visibilities.
            Utils.makeToast(response, context);
        }

        @Override
        public void startLoading() {
            Utils.startProgressDialog(context);
        }

        @Override
        public void stopLoading() {
            Utils.stopProgressDialog();
        }
    }
}
