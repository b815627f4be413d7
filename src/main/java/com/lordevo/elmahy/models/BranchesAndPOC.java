/*
 * Pairs a Branch list and a PointOfContact list bound to the JSON keys branches and
 * pointOfContacts.
 */
package com.lordevo.elmahy.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BranchesAndPOC {
    @SerializedName("branches")
    ArrayList<Branch> branches;
    @SerializedName("pointOfContacts")
    ArrayList<PointOfContact> pointOfContacts;

    /**
     * Returns the stored list itself, so caller edits change this object; it is null until
     * populated.
     */
    public ArrayList<Branch> getBranches() {
        return branches;
    }

    public ArrayList<PointOfContact> getPointOfContacts() {
        return pointOfContacts;
    }
}
