/*
 * Checks that the sign-in screen, built by Robolectric and taken through its full setup, shows the
 * username and password fields and the login button.
 */
package com.lordevo.elmahy;

import static org.junit.Assert.assertNotNull;

import com.lordevo.elmahy.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginOpensTest extends ServerTest {
    @Test
    public void loginShowsItsFields() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.et_username));
        assertNotNull(activity.findViewById(R.id.et_password));
        assertNotNull(activity.findViewById(R.id.btn_Login));
    }
}
