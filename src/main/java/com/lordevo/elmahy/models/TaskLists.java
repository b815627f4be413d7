/*
 * Carries the lists that fill the create-task form's dropdowns. Technicians and customers are full
 * objects, while job types, categories and transport means are plain names; the form shows each
 * list under a "Select" placeholder.
 */
package com.lordevo.elmahy.models;

import java.util.ArrayList;

/**
 * The create-task dropdowns (tasks/dropdowns).
 */
public class TaskLists {
    private ArrayList<Employee> technicians;
    private ArrayList<Customer> customers;
    private ArrayList<String> jobType;
    private ArrayList<String> jobCategory;
    private ArrayList<String> transList;

    public ArrayList<Employee> getTechnicians() {
        return technicians;
    }

    public ArrayList<Customer> getCustomers() {
        return customers;
    }

    public ArrayList<String> getJobType() {
        return jobType;
    }

    public ArrayList<String> getJobCategory() {
        return jobCategory;
    }

    public ArrayList<String> getTransList() {
        return transList;
    }
}
