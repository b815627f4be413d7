package com.lordevo.elmahy.models;

import java.util.ArrayList;

/**
 * Decoded JWT payload of a user with several roles: the role claim is a JSON array.
 */
public class Data {
    private ArrayList<String> role;

    public ArrayList<String> getRole() {
        return role;
    }
}
