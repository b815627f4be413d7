package com.lordevo.elmahy.models;

import java.io.Serializable;

/**
 * A task's status, e.g. "un visited", "in progress", "visited"; callers compare getName().
 */
public class Status implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
