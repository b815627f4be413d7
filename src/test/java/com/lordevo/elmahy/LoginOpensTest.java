package com.lordevo.elmahy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.lordevo.elmahy.activities.LoginActivity;
import com.lordevo.elmahy.activities.UserTasksActivity;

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

    @Test
    public void userSignsInAndSeesTasks() {
        LoginActivity login = signIn("tech1", "tech1pass");
        assertEquals("user", login.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE).getString("role", null));
        UserTasksActivity tasks = next(login, UserTasksActivity.class);
        assertNotNull(tasks);
    }
}
