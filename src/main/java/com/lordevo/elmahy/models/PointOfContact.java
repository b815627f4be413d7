/*
 * Serializable contact person with an id, a name, a phone number and an email; the id and name
 * have setters, the phone and email can only be read.
 */
package com.lordevo.elmahy.models;

import java.io.Serializable;

public class PointOfContact implements Serializable {
    private String id;
    private String name;
    private String phone;
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
