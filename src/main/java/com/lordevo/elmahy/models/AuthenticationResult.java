/*
 * Read-only authentication result: only getters exist, and every value, including flags, counts
 * and coordinates, is held as a string for callers to parse.
 */
package com.lordevo.elmahy.models;

import com.google.gson.annotations.SerializedName;

public class AuthenticationResult {
    private String email;
    private String RoleCount;
    private String employeeId;

    /**
     * The annotation fixes the JSON key as access_token regardless of any Gson field-naming
     * policy.
     */
    @SerializedName("access_token")
    private String access_token;

    /**
     * Flag-like values are strings, so a check must compare text rather than test a boolean.
     */
    private String isApplyingCheckinValidation;
    private String autoSignout;
    private String checkinTolerance;
    private String timeToSendLocation;
    private String newLocationDistance;

    /**
     * Coordinates stay as strings; Double.parseDouble on them throws NumberFormatException for
     * malformed text and NullPointerException for null.
     */
    private String empLongitude;
    private String empLatitude;

    public String getEmail() {
        return email;
    }

    public String getRoleCount() {
        return RoleCount;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getIsApplyingCheckinValidation() {
        return isApplyingCheckinValidation;
    }

    public String getAutoSignout() {
        return autoSignout;
    }

    public String getCheckinTolerance() {
        return checkinTolerance;
    }

    public String getTimeToSendLocation() {
        return timeToSendLocation;
    }

    public String getNewLocationDistance() {
        return newLocationDistance;
    }

    public String getEmpLongitude() {
        return empLongitude;
    }

    public String getEmpLatitude() {
        return empLatitude;
    }
}
