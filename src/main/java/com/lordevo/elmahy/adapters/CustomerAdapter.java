/*
 * Fills RecyclerView rows with Customer objects, each row showing three name fields in separate
 * text views. The row count and each bound row come straight from the customers list, and every
 * row view is built by CustomerViewHolder, which also registers itself as the row's click
 * listener.
 */
package com.lordevo.elmahy.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.models.Customer;

import java.util.ArrayList;

public class CustomerAdapter
        extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {

    /**
     * The list is stored as given, not copied; changes to it show only after a notify call on this
     * adapter.
     */
    public ArrayList<Customer> customers;
    public Activity activity;

    public CustomerAdapter(ArrayList<Customer> customers, Activity activity) {
        this.customers = customers;
        this.activity = activity;
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_customer, parent, false);
        return new CustomerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomerViewHolder holder, final int position) {
        // The position indexes the list directly, so it must stay within getItemCount().
        Customer customer = customers.get(position);
        holder.tvNameEn.setText(customer.getEnName());
        holder.tvNameAr.setText(customer.getName());
        holder.tvNameAlias.setText(customer.getAliasName());
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    /**
     * Holds the three text views found once per row, so binding does no view lookups.
     */
    public class CustomerViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tvNameEn;
        TextView tvNameAr;
        TextView tvNameAlias;

        public CustomerViewHolder(View itemView) {
            super(itemView);
            // The whole row, not a single text view, is the click target.
            itemView.setOnClickListener(this);
            tvNameEn = itemView.findViewById(R.id.tv_customer_en);
            tvNameAr = itemView.findViewById(R.id.tv_customer_ar);
            tvNameAlias = itemView.findViewById(R.id.tv_customer_alis);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
