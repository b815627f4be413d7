/*
 * Callback contract for loading customers: a request method, loading hooks, and either a Customer
 * list or an error string.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.Customer;

import java.util.ArrayList;

public interface ICustomersListener {
    void getCustomers();
    void startLoading();
    void setCustomers(ArrayList<Customer> data);
    void setErrorCustomers(String error);
    void stopLoading();
}
