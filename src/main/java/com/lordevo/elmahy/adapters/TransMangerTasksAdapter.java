/*
 * Shows transport-manager tasks as an expandable list: each group is a header string, and its
 * children are the tasks stored under that header in the map. A child row shows the task's
 * details, colors its status, and offers a spinner of cars chosen by the task's transportation
 * mean. The done button passes the selected car to ITransportationListener, and the unavailable
 * button reports the task as having no car; the adapter itself changes no data. Group and child
 * rows are filled again on every call to their view methods, reusing a passed-in view when there
 * is one.
 */
package com.lordevo.elmahy.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.listeners.ITransportationListener;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Covers the two inflate calls below that pass a null parent.
 */
@SuppressLint("InflateParams")
public class TransMangerTasksAdapter extends BaseExpandableListAdapter{

    private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * Every header in _listDataHeader must have a list here; the count and child lookups call
     * methods on that list without a null check.
     */
    private HashMap<String, List<Task>> _listDataChild;
    /**
     * Spinner sources: cars for Company Car tasks and rentedCars for Rented Car tasks.
     */
    private ArrayList<String> cars, rentedCars;
    private ITransportationListener mListener;
    /**
     * Exact status names compared with the status's getName() to pick a row color; the field named
     * assigned holds "un visited".
     */
    private static final String assigned = "un visited", delayed = "delayed and un visited", visited = "visited", waitingCar = "waiting car", unavailable = "car unavailable", cancelled = "cancelled";


    public TransMangerTasksAdapter(Context context, ITransportationListener listener, List<String> listDataHeader ,
                                   HashMap<String, List<Task>> listChildData, ArrayList<String> cars, ArrayList<String> rentedCars) {
        this._context = context;
        this.mListener = listener;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.cars = cars;
        this.rentedCars = rentedCars;
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the header by position, then its list in the map: a header at position 1
        // holding three tasks gives 3.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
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

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds reports false, so an id does not follow a task
        // when the lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within a group: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        // A recycled header view is kept, and only its text is set again.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.item_task_header, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.tv_ticket_header);
        lblListHeader.setText(headerTitle);


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Every child in the map must be a Task, since getChild returns Object and is cast here.
        final Task ticket = (Task) getChild(groupPosition, childPosition);

        if (convertView == null) {
            try {

                LayoutInflater infoInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infoInflater.inflate(R.layout.item_tansportation_task, null);

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        // A new holder is built on every call, so each bind looks up all views by id again.
        final ChildViewHolder childViewHolder = new ChildViewHolder(convertView);

        childViewHolder.tvId.setPaintFlags(childViewHolder.tvId.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
        // Each detail line follows one pattern: a label resource, a space and the value, or a
        // single fallback resource when the object is null; a null branch gives fallbacks for both
        // the branch and address lines.
        childViewHolder.tvId.setText(ticket.getId() != null ?  this._context.getResources().getString(R.string.id)+ " " + ticket.getId() : this._context.getResources().getString(R.string.no_id));
        childViewHolder.tvPriority.setText( ticket.getPriority() != null ? this._context.getResources().getString(R.string.priority) + " " + ticket.getPriority() : this._context.getResources().getString(R.string.no_priority));
        childViewHolder.tvEmployeeName.setText( ticket.getEmployee() != null ? this._context.getResources().getString(R.string.employee) + " " + ticket.getEmployee().getName() : this._context.getResources().getString(R.string.no_employee_name));
        childViewHolder.tvCategory.setText( ticket.getCategory() != null ?this._context.getResources().getString(R.string.category) + " " + ticket.getCategory().getName() : this._context.getResources().getString(R.string.no_category));
        childViewHolder.tvCustomerName.setText( ticket.getCustomer() != null ? this._context.getResources().getString(R.string.customer_name) +" "+ ticket.getCustomer().getName() : this._context.getResources().getString(R.string.no_customer_name));
        childViewHolder.tvBranch.setText( ticket.getBranch() != null ? this._context.getResources().getString(R.string.branch) +" "+ ticket.getBranch().getName() : this._context.getResources().getString(R.string.no_branch_name));
        childViewHolder.tvAddress.setText( ticket.getBranch() != null ? this._context.getResources().getString(R.string.address) +" "+ ticket.getBranch().getAddress() : this._context.getResources().getString(R.string.no_address));
        // The date line is underlined by OR-ing into its current flags, like the id.
        childViewHolder.tvDate.setPaintFlags(childViewHolder.tvDate.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);

        // Status name with its first letter capitalized
        String name = ticket.getStatus() != null ? ticket.getStatus().getName().substring(0, 1).toUpperCase() + ticket.getStatus().getName().substring(1) : null;
        // The shown name comes from the status's own name, so "visited" appears as "Visited"; an
        // empty name makes substring(0, 1) throw.
        childViewHolder.tvStatus.setText(ticket.getStatus() == null ?  this._context.getResources().getString(R.string.no_status): name);
        try {
            // If parsing throws, the exception is logged and the date is shown as it came.
            childViewHolder.tvDate.setText( ticket.getScheduleAt() != null ? Utils.getTimeFromDate(ticket.getScheduleAt()) : this._context.getResources().getString(R.string.no_time));
        } catch (ParseException e) {
            e.printStackTrace();
            childViewHolder.tvDate.setText(ticket.getScheduleAt());
        }
        // The transport mean's name is shown on its own, with no label.
        childViewHolder.tvTranMean.setText( ticket.getTransportationMean() != null ? ticket.getTransportationMean().getName() : this._context.getResources().getString(R.string.no_trans));

        // Stays an empty list unless the transport mean names one of the two car lists.
        ArrayList carsTemp = new ArrayList();

        // A reused row starts collapsed again, as a new one does.
        childViewHolder.llViews.setVisibility(View.GONE);
        childViewHolder.tvView.setText(_context.getResources().getString(R.string.view_more));

        childViewHolder.tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.image_click));

                // Expanded state lives only in the link text: view_more means collapsed, so a
                // click shows the details and switches the text to view_less, and the next click
                // reverses both.
                if (childViewHolder.tvView.getText().equals(_context.getResources().getString(R.string.view_more))){
                    childViewHolder.llViews.setVisibility(View.VISIBLE);
                    childViewHolder.tvView.setText(_context.getResources().getString(R.string.view_less));
                }else{
                    childViewHolder.llViews.setVisibility(View.GONE);
                    childViewHolder.tvView.setText(_context.getResources().getString(R.string.view_more));
                }
            }
        });

        // The text and the status strip get the same color for each known name; a name matching
        // none of the six leaves both colors as they are.
        if (ticket.getStatus() != null){
            // Compares the raw name, not the capitalized one shown, so "un visited" matches but
            // "Un visited" would not.
            if (ticket.getStatus().getName().equals(assigned)){
                childViewHolder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorAssigned));
                childViewHolder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorAssigned));
            }else if (ticket.getStatus().getName().equals(delayed)){
                childViewHolder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorDelayed));
                childViewHolder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorDelayed));
            }else if (ticket.getStatus().getName().equals(visited)){
                childViewHolder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorVisited));
                childViewHolder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorVisited));
            }else if (ticket.getStatus().getName().equals(waitingCar)){
                childViewHolder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorWaitingCar));
                childViewHolder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorWaitingCar));
            }else if (ticket.getStatus().getName().equals(unavailable)){
                childViewHolder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorUnavailable));
                childViewHolder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorUnavailable));
            }else if (ticket.getStatus().getName().equals(cancelled)){
                childViewHolder.tvStatus.setTextColor(_context.getResources().getColor(R.color.colorCancelled));
                childViewHolder.rlJobStatus.setBackgroundColor(_context.getResources().getColor(R.color.colorCancelled));
            }
        }

        // Transport mean names are matched exactly, so "company car" would fall through to the
        // empty list, as does a task with no transport mean.
        if (ticket.getTransportationMean() != null && ticket.getTransportationMean().getName().equals("Company Car")) {
            carsTemp = cars;
        }else if (ticket.getTransportationMean() != null && ticket.getTransportationMean().getName().equals("Rented Car")) {
            carsTemp = rentedCars;
        }

        // The spinner adapter is created on every bind, so the spinner starts again at its first
        // entry, and stays empty when carsTemp is empty.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(_context, android.R.layout.simple_dropdown_item_1line , carsTemp);
        childViewHolder.spCars.setAdapter(adapter);

        // The spinner has entries only when the mean was Company Car or Rented Car, so
        // getTransportationMean() is non-null whenever a car is sent.
        childViewHolder.btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The spinner selection is read at click time, so it reflects whatever the
                    // user picked after binding. The transport mean name is sent along with it.
                    // An empty spinner has no car to send.
                    if (childViewHolder.spCars.getSelectedItem() != null)
                        mListener.setCarToJob(ticket.getId(), childViewHolder.spCars.getSelectedItem().toString(), ticket.getTransportationMean().getName());
            }
        });

        childViewHolder.btUnavailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Sends only the task id; the spinner selection plays no part.
                    mListener.setUnavailableCar(ticket.getId());
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report as selectable, so the list can deliver child clicks.
        return true;
    }

    /**
     * Created fresh for each child view and not stored on the view; it also registers itself as
     * the row's click listener.
     */
    class ChildViewHolder implements View.OnClickListener{

        TextView tvId, tvPriority, tvEmployeeName, tvCategory, tvCustomerName, tvBranch, tvAddress, tvStatus, tvDate, tvCars, tvTranMean, tvView;
        FloatingActionButton btDone, btUnavailable;
        Spinner spCars;
        LinearLayout llViews;
        View rlJobStatus;

        public ChildViewHolder (View view){
            view.setOnClickListener(this);
            tvId = view.findViewById(R.id.tv_trans_id);
            tvPriority = view.findViewById(R.id.tv_trans_priority);
            tvEmployeeName = view.findViewById(R.id.tv_trans_employee_name);
            tvCategory = view.findViewById(R.id.tv_trans_category);
            tvCustomerName = view.findViewById(R.id.tv_trans_customer_name);
            tvBranch = view.findViewById(R.id.tv_trans_branch_name);
            tvAddress = view.findViewById(R.id.tv_trans_branch_address);
            tvStatus = view.findViewById(R.id.tv_trans_status);
            tvDate = view.findViewById(R.id.tv_trans_date);
            tvCars = view.findViewById(R.id.tv_trans_cars);
            btDone = view.findViewById(R.id.fab_selected);
            btUnavailable = view.findViewById(R.id.fab_unavailable);
            spCars = view.findViewById(R.id.sp_trans_cars_types);
            tvTranMean = view.findViewById(R.id.tv_trans_mean);
            tvView = view.findViewById(R.id.tv_view_more);
            llViews = view.findViewById(R.id.ll_views_items);
            // Only its background color is set, which any View supports.
            rlJobStatus = view.findViewById(R.id.ll_trans_job_status);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
