/*
 * Serializable car record with a numeric id and a display name, both read-only.
 */
package com.lordevo.elmahy.models;

import java.io.Serializable;

public class Car implements Serializable {
    private int id;
    private String carName;

    public int getId() {
        return id;
    }

    public String getCarName() {
        return carName;
    }
}
