/*
 * Serializable customer with an id, a name, an English name and an alias name; the id and name
 * have setters, while the English and alias names can only be read.
 */
package com.lordevo.elmahy.models;

import java.io.Serializable;

public class Customer implements Serializable {
    private String id;
    private String name;
    private String enName;
    private String aliasName;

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

    public String getEnName() {
        return enName;
    }

    public String getAliasName() {
        return aliasName;
    }
}
