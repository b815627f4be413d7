/*
 * Holds the four values of a token request: username, password, client id and grant type, each
 * with a getter and a setter.
 */
package com.lordevo.elmahy.models;

/**
 * Credentials for the /Token form login; not sent as JSON.
 */
public class Login {
    private String username;
    private String password;
    /**
     * The underscored names match the OAuth 2 form field names client_id and grant_type.
     */
    private String client_id;
    private String grant_type;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }
}
