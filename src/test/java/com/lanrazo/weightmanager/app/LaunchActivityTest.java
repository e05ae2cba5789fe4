package com.lanrazo.weightmanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanrazo.weightmanager.license.LicenseActivity;
import com.lanrazo.weightmanager.userLogin.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private Intent launch() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        return org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void withoutLicenseOpensLicenseScreen() {
        assertEquals(LicenseActivity.class.getName(), launch().getComponent().getClassName());
    }
}
