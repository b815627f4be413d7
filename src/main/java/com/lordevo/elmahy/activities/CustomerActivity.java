/*
 * Fetches the customer list from the server and shows it in a vertical RecyclerView. onCreate
 * calls getCustomers, which asks TaskController only when a network is available; otherwise it
 * shows a toast and the list stays empty. The controller answers through the ICustomersListener
 * methods: a result builds a new CustomerAdapter, an error becomes a toast, and the loading calls
 * show and hide the progress dialog from Utils.
 */
package com.lordevo.elmahy.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.adapters.CustomerAdapter;
import com.lordevo.elmahy.listeners.ICustomersListener;
import com.lordevo.elmahy.models.Customer;
import com.lordevo.elmahy.presenters.TaskController;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;

/**
 * Lists the customers with their English, Arabic and alias names. Up returns to the task list.
 */
public class CustomerActivity extends AppCompatActivity implements ICustomersListener {

    private RecyclerView rvCustomers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        setTitle(getResources().getString(R.string.action_customer));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        rvCustomers = (RecyclerView) findViewById(R.id.rv_customers);
        rvCustomers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Loaded once on creation; this screen has no refresh action.
        getCustomers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getCustomers() {
        if (Utils.isNetworkAvailable(this)) {
            // The activity is both the context and the listener that receives the result.
            new TaskController(this).getCustomers(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void setCustomers(ArrayList<Customer> customers) {
        // Each result replaces the adapter rather than updating the old one.
        rvCustomers.setAdapter(new CustomerAdapter(customers, this));
    }

    @Override
    public void setErrorCustomers(String error) {
        Utils.makeToast(error, this);
    }

    @Override
    public void startLoading() {
        Utils.startProgressDialog(this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }
}
