/*
 * Extends BasePagination with a Tasks list exposed through a getter only.
 */
package com.lordevo.elmahy.models;

import java.util.ArrayList;

public class TasksPagination extends BasePagination {
    private ArrayList<Tasks> tasks;

    public ArrayList<Tasks> getTasks() {
        return tasks;
    }
}
