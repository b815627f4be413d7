/*
 * Carries the values that set a new password: the account email, the reset code, and the new
 * password entered twice; there are setters only.
 */
package com.lordevo.elmahy.models;

/**
 * Body of the reset-password request; code comes from the reset link.
 */
public class NewPassword {
    private String email;
    private String code;
    private String password;
    /**
     * Nothing here checks that this equals password.
     */
    private String confirmPassword;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
