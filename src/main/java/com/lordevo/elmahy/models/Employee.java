/*
 * Serializable employee with a numeric id, a username and a display name; the id and name can be
 * changed, the username can only be read.
 */
package com.lordevo.elmahy.models;

import java.io.Serializable;

public class Employee implements Serializable {
    private int id;
    private String username;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
