/*
 * Shows tasks in an expandable list, grouped under header strings. Each header is both a group row
 * and the key into a map of task lists, so every group or child lookup goes from position to
 * header string to list. Group rows show only the header text. Child rows bind one Task through a
 * fresh holder: id, type, title, customer, formatted schedule time, status text and color,
 * check-in and report icons, and employee fields that depend on the stored user role. Tapping a
 * child opens the task details screen. updateLists appends to the current data rather than
 * replacing it.
 */
package com.lordevo.elmahy.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.activities.HistoricalActivity;
import com.lordevo.elmahy.activities.SearchActivity;
import com.lordevo.elmahy.activities.TaskDetailsActivity;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserTasksAdapter extends BaseExpandableListAdapter
{

    /**
     * Kept as an Activity rather than a plain Context because the row holders start activities on
     * it, call overridePendingTransition and may finish it.
     */
    private Activity _context;

    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<Task>> _listDataChild;

    /**
     * These status names are compared by exact, case-sensitive equals against the raw status name
     * in getChildView to pick a color. A name that matches none of them leaves the row's colors
     * unchanged.
     */
    private static final String assigned = "un visited";
    private static final String delayed = "delayed and un visited";
    private static final String visited = "visited";
    private static final String waitingCar = "waiting car";
    private static final String unavailable = "car unavailable";
    private static final String cancelled = "cancelled";
    private static final String inProgress = "in progress";
    private static final String delayedAndVisited = "delayed and visited";
    private static final String missed = "missed";

    /**
     * Keeps references to the caller's list and map rather than copies, so a later updateLists
     * call adds into the caller's own collections too.
     */
    public UserTasksAdapter(Activity context, List<String> listDataHeader,
                            HashMap<String, List<Task>> listChildData)
    {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    /**
     * Starts with empty collections of its own, which are filled through updateLists.
     */
    public UserTasksAdapter(Activity context) {
        this._context = context;
        _listDataChild = new HashMap<>();
        _listDataHeader = new ArrayList<>();
    }

    /**
     * Appends rather than replaces. A header already present is added again as a second group, and
     * putAll replaces that key's list, so both groups then show the new list. For example,
     * ["Today"] plus an update with ["Today"] gives two groups that resolve to one map entry.
     */
    public void updateLists(List<String> listDataHeader, HashMap<String, List<Task>> listChildData) {
        _listDataHeader.addAll(listDataHeader);
        _listDataChild.putAll(listChildData);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    /**
     * Expects every header to have a list in the map, since the count is read straight from the
     * list found under the header string.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Ids are plain positions, so the same child id repeats in every group. hasStableIds returning
     * false tells the list not to rely on them across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // Inflates only when the list offers no recycled row. The layout is inflated with a null
        // parent, which is why the InflateParams lint warning is suppressed.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_task_header, null);
        }

        TextView tvTicketHeader = (TextView) convertView.findViewById(R.id.tv_ticket_header);
        tvTicketHeader.setText(headerTitle);

        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        final Task ticket = (Task) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_user_task, null);
        }

        // A new holder is built on every bind, and it re-registers the row's click listener with
        // the current task. A recycled row therefore opens the task it now shows, not the one it
        // showed before.
        ChildViewHolder holder = new ChildViewHolder(convertView, _context, ticket);
        // The underline flag is OR-ed onto the existing paint flags, so binding the same recycled
        // row again leaves it set exactly once.
        holder.tvId.setPaintFlags(holder.tvId.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        // Shows the id label resource, a space and then the id, or the no-id resource when the id
        // is null.
        holder.tvId.setText(ticket.getId() != null ? _context.getResources().getString(R.string.id) + " " + ticket.getId() : _context.getResources().getString(R.string.no_id));
            holder.tvType.setText(ticket.getType() != null ? ticket.getType().getName() : _context.getResources().getString(R.string.no_type));
        holder.tvTitle.setText(ticket.getTitle() != null ? ticket.getTitle() : _context.getResources().getString(R.string.no_title));
            holder.tvCustomerName.setText(ticket.getCustomer() != null ? ticket.getCustomer().getName() : _context.getResources().getString(R.string.no_customer_name));
        holder.tvDate.setPaintFlags(holder.tvDate.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        try {
            // Utils.getTimeFromDate reformats the schedule string. If it throws ParseException,
            // the catch shows the raw schedule string unchanged.
            holder.tvDate.setText(ticket.getScheduleAt() != null ? Utils.getTimeFromDate(ticket.getScheduleAt()) : _context.getResources().getString(R.string.no_time));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tvDate.setText(ticket.getScheduleAt());
        }
            // Upper-cases only the first character of the status name, so "in progress" is
            // displayed as "In progress". The color matching below still uses the raw lower-case
            // name.
            String stat = ticket.getStatus() != null ? ticket.getStatus().getName().substring(0, 1).toUpperCase() + ticket.getStatus().getName().substring(1) : null;
        holder.tvStatus.setText(ticket.getStatus() == null ? _context.getResources().getString(R.string.no_status) : stat);if (ticket.getEmployee()!= null)
        {
            // The employee name is shown only when an employee exists and the stored role is
            // exactly "dispatcher" or "admin". In every other case the view is GONE and gives up
            // its space.
            if (Utils.getUserRole(_context).equals("dispatcher") || Utils.getUserRole(_context).equals("admin")) {
                holder.tvEmployee.setVisibility(View.VISIBLE);
                holder.tvEmployee.setText(ticket.getEmployee().getName());
            } else holder.tvEmployee.setVisibility(View.GONE);
        }else {
            holder.tvEmployee.setVisibility(View.GONE);
        }
        // Only the exact value "CheckedIn" shows the icon. Any other value, or none, hides it but
        // keeps its space.
        if (ticket.getEmployeeStatusOnJob()!= null)
        {

            if (ticket.getEmployeeStatusOnJob().equals("CheckedIn"))
            {
                holder.imgCheckIN.setVisibility(View.VISIBLE);
            }
            else if (ticket.getEmployeeStatusOnJob() == null)
            {

                holder.imgCheckIN.setVisibility(View.INVISIBLE);
            }
            else {
                holder.imgCheckIN.setVisibility(View.INVISIBLE);
            }
        }
        else {
            holder.imgCheckIN.setVisibility(View.INVISIBLE);
        }

        // For each recognized status, the same color resource colors both the status text and the
        // status strip.
        if (ticket.getStatus() != null) {


                    if (ticket.getStatus().getName().equals(assigned)) {

                        holder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorAssigned));
                        holder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorAssigned));

                    } else if (ticket.getStatus().getName().equals(delayed)) {

                        holder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorDelayed));
                        holder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorDelayed));

                    } else if (ticket.getStatus().getName().equals(visited)) {

                        holder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorVisited));
                        holder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorVisited));
                    } else if (ticket.getStatus().getName().equals(waitingCar)) {

                        holder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorWaitingCar));
                        holder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorWaitingCar));
                    } else if (ticket.getStatus().getName().equals(unavailable)) {

                        holder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorUnavailable));
                        holder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorUnavailable));
                    } else if (ticket.getStatus().getName().equals(cancelled)) {

                        holder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorCancelled));
                        holder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorCancelled));
                    } else if (ticket.getStatus().getName().equals(inProgress)) {

                        holder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorInProgress));
                        holder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorInProgress));

                    } else if (ticket.getStatus().getName().equals(delayedAndVisited)) {

                        holder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorDelayedVisited));
                        holder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorDelayedVisited));
                    } else if (ticket.getStatus().getName().equals(missed)) {

                        holder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorMissed));
                        holder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorMissed));
                    }


        }
        // Users always get the employee status text, and a null status clears it. Other roles get
        // it only when it is present, and have it cleared otherwise.
        if (Utils.getUserRole(_context).equals("user") || ticket.getEmployeeStatusOnJob() != null)
        {

            holder.tvEmpStatus.setText(ticket.getEmployeeStatusOnJob());
        }
        else {
            holder.tvEmpStatus.setText("");
        }


        // Only a value of exactly 1 shows the report icon. Any other value, such as 0 or 2, hides
        // it but keeps its space.
        if (ticket.getHasReport()==1)
        {
            holder.imgReport.setVisibility(View.VISIBLE);
        }
        else{
            holder.imgReport.setVisibility(View.INVISIBLE);
        }



        return convertView;
    }

    /**
     * Returning true lets child rows take selection and click events. The holder's listener on the
     * row view is what opens the details.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Looks up the row's views on construction and serves as the whole row's click listener, bound
     * to one task and one activity. It is not stored in the view's tag, so the look-ups repeat on
     * every bind.
     */
    class ChildViewHolder implements View.OnClickListener {

        TextView tvType, tvId, tvTitle, tvCustomerName, tvDate, tvEmployee, tvStatus, tvEmpStatus;
        View rlJobStatus;
        ImageView imgReport , imgCheckIN ;
        private Activity activity;
        private Task task;

        public ChildViewHolder(View view, Activity activity, Task task) {
            this.activity = activity;
            this.task = task;
            view.setOnClickListener(this);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvId = (TextView) view.findViewById(R.id.tv_id);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvCustomerName = (TextView) view.findViewById(R.id.tv_customer_name);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvEmployee = (TextView) view.findViewById(R.id.tv_employee_name);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            tvEmpStatus = (TextView) view.findViewById(R.id.tv_emp_status);
            imgReport = (ImageView) view.findViewById(R.id.img_report);
            imgCheckIN = (ImageView) view.findViewById(R.id.img_check_in);
            rlJobStatus = view.findViewById(R.id.ll_job_status);

        }

        @Override
        public void onClick(View v) {
            try {


                // Sends the task id under "TicketDetailFromList", plus "isHistorical", which is
                // true only when the host is HistoricalActivity or SearchActivity.
                Intent intent = new Intent(activity, TaskDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("TicketDetailFromList", task.getId());
                if (activity instanceof HistoricalActivity || activity instanceof SearchActivity)
                    bundle.putBoolean("isHistorical", true);
                else
                    bundle.putBoolean("isHistorical", false);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                // Other hosts are finished after the details screen starts, so they leave the back
                // stack. The historical and search screens stay, so back returns to them. Any
                // exception here is printed and swallowed.
                if (!(activity instanceof HistoricalActivity) && !(activity instanceof SearchActivity))
                    activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
