package com.lordevo.elmahy.models;

/**
 * Body of the forgot-password request.
 */
public class Email {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
