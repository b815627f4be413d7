package com.lordevo.elmahy.models;

import java.util.ArrayList;

/**
 * One date group of tasks: the date is the list header, tasks its rows.
 */
public class Tasks {
    private String date;
    private ArrayList<Task> tasks;

    public String getDate() {
        return date;
    }

    public ArrayList<Task> getTasks() {
        return tasks;
    }
}
