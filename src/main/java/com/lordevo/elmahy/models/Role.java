package com.lordevo.elmahy.models;

/**
 * Decoded JWT payload of a user with one role: the role claim is a JSON string.
 */
public class Role {
    private String role;

    public String getRole() {
        return role;
    }
}
