/*
 * Checks under Robolectric that a cold launch goes through the splash and main screens and ends on
 * the login screen. AppStart.launch yields the started activities in order. The last screen must
 * show the user, password and login controls.
 */
package com.dralatro.live.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralatro.live.education.activity.MainActivity;
import com.dralatro.live.education.activity.SplashActivity;
import com.dralatro.live.education.module.login.controller.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherGoesThroughMainToTheLoginScreen() throws Exception {
        List<Activity> screens = AppStart.launch();

        // Exactly three screens: an extra or missing start fails here, before any type check.
        assertEquals(3, screens.size());
        assertTrue(screens.get(0) instanceof SplashActivity);
        assertTrue(screens.get(1) instanceof MainActivity);
        Activity login = screens.get(2);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.et_user).isShown());
        assertTrue(login.findViewById(R.id.et_pwd).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
