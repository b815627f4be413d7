/*
 * A transport means, known only by its name, Serializable so a Task can carry it.
 */
package com.lordevo.elmahy.models;

import java.io.Serializable;

public class Transportation implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
