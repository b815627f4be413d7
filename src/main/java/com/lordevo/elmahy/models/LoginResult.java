/*
 * Wraps an Employee bound to the JSON key data, with a getter and setter.
 */
package com.lordevo.elmahy.models;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
    @SerializedName("data")
    Employee user;

    public Employee getUser() {
        return user;
    }

    public void setUser(Employee user) {
        this.user = user;
    }
}
