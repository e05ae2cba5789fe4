/*
 * Robolectric tests of the home screen's drawer and toolbar menu. setUp starts a fresh StubServer,
 * logs a user in against it and only then builds HomeActivity, so the activity comes up with a
 * stored session; tearDown stops the server. The tests read the drawer header, drive drawer items
 * and menu items, and check which fragment, activity or dialog results. They idle the main looper
 * wherever navigation or a click is handled asynchronously.
 */
package com.lanrazo.weightmanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.alert.AlertFragment;
import com.lanrazo.weightmanager.license.LicenseActivity;
import com.lanrazo.weightmanager.operator.AssignOperatorFragment;
import com.lanrazo.weightmanager.settingBluetooth.SettingBluetoothFragment;
import com.lanrazo.weightmanager.settings.AssignSettingsFragment;
import com.lanrazo.weightmanager.settings.SettingsFragment;
import com.lanrazo.weightmanager.shifts.ShiftsOpeningFragment;
import com.lanrazo.weightmanager.stubs.StubServer;
import com.lanrazo.weightmanager.userLogin.LoginActivity;
import com.lanrazo.weightmanager.userLogin.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private StubServer server;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Runs before the activity is built so that the stored user already exists when the header
        // is filled. The first test also reads that user back with UserModel.getUserData.
        TestSupport.login(RuntimeEnvironment.getApplication(), server.url());
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensWithUserInDrawerAndEachItemOpensItsScreen() {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        TextView name = navigationView.getHeaderView(0).findViewById(R.id.tv_nameUser);
        TextView email = navigationView.getHeaderView(0).findViewById(R.id.tv_emailUser);
        UserModel user = UserModel.getUserData(activity);
        // The header name is first and last name joined by one space: first name A and last name B
        // show as "A B".
        assertEquals(user.getFirstName() + " " + user.getLastName(), name.getText().toString());
        assertEquals(user.getEmail(), email.getText().toString());
        // Before any item is chosen, the start destination is the assign-settings screen, and its
        // title is shown in the toolbar.
        assertTrue(TestSupport.currentScreen(activity) instanceof AssignSettingsFragment);
        assertEquals("Asignar configuración", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        // items and screens are parallel arrays: the menu id at index i must open the fragment
        // class at index i, so both must be edited together. The last entry returns to the start
        // screen, which checks that navigating away and back works.
        int[] items = {R.id.nav_assignOperator, R.id.nav_setting, R.id.nav_shiftOpen, R.id.nav_alert,
                R.id.nav_settingBluetooth, R.id.nav_assignSetting};
        Class<?>[] screens = {AssignOperatorFragment.class, SettingsFragment.class, ShiftsOpeningFragment.class,
                AlertFragment.class, SettingBluetoothFragment.class, AssignSettingsFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigationView.getMenu().performIdentifierAction(items[i], 0);
            // Idles the main looper so the navigation the item triggers has run before the current
            // screen is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(screens[i], TestSupport.currentScreen(activity).getClass());
        }
    }

    @Test
    public void serverItemOpensLicenseScreen() {
        // The server action starts LicenseActivity. The intent is read from the shadow because
        // Robolectric records started activities instead of launching them.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_server));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutAsksThenDeletesUserAndOpensLogin() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // The logout action does not log out at once: it shows a confirmation AlertDialog, which
        // getLatestDialog returns.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Estás seguro de cerrar sesión?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Confirming clears the stored user, starts LoginActivity and finishes the home activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(UserModel.getUserData(activity));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
