/*
 * Checks the launch screen's routing, which depends only on what is stored: each launchedScreen
 * call builds a new LaunchActivity, asserts that it finished itself, and returns the class of the
 * activity it started.
 */
package com.lanrazo.weightmanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.license.LicenseActivity;
import com.lanrazo.weightmanager.userLogin.LoginActivity;
import com.lanrazo.weightmanager.userLogin.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private String launchedScreen() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByStoredLicenseAndUser() throws Exception {
        // State builds up within the test: nothing stored opens LicenseActivity, a saved license
        // alone opens LoginActivity, and license plus user opens HomeActivity, so these steps must
        // stay in this order.
        assertEquals(LicenseActivity.class.getName(), launchedScreen());

        TestSupport.saveLicense(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/");
        assertEquals(LoginActivity.class.getName(), launchedScreen());

        UserModel user = new UserModel();
        user.setId("1");
        user.saveUserData(RuntimeEnvironment.getApplication());
        assertEquals(HomeActivity.class.getName(), launchedScreen());
    }
}
