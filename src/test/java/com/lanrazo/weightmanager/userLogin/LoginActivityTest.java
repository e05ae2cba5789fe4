/*
 * Drives LoginActivity against a new stub server for each test, whose url setUp stores as the
 * license before the activity is built. Each test fills the user and password fields and calls
 * onClickLogin directly. The tests cover blank fields, a right login that stores the user and
 * opens HomeActivity, and a wrong password whose server error is toasted. A further test parses a
 * hand-built login reply that carries a device.
 */
package com.lanrazo.weightmanager.userLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.app.HomeActivity;
import com.lanrazo.weightmanager.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    private LoginActivity activity;
    private EditText user;
    private EditText password;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Saved before buildActivity, so the activity is set up with this test's server url; each
        // test gets a new server on a new port.
        TestSupport.saveLicense(RuntimeEnvironment.getApplication(), server.url());
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        user = activity.findViewById(R.id.editTextTextUser);
        password = activity.findViewById(R.id.editTextTextPassword);
    }

    @After
    public void tearDown() {
        // Stops this test's server, so its HTTP port and balance sockets don't outlive the test.
        server.stop();
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        // A null view is passed because the handler is called directly, not through a click.
        activity.onClickLogin(null);
        assertEquals("Ingresa un usuario válido", user.getError().toString());
        assertEquals("Ingresa una contraseña válida", password.getError().toString());
        // No activity was started, so blank fields lead to no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rightPasswordStoresUserAndOpensHome() {
        ShadowLog.clear();
        // The spaces around the name check that the stored username comes back trimmed, as the
        // assertion below expects.
        user.setText(" " + TestSupport.USER + " ");
        password.setText(TestSupport.PASSWORD);
        activity.onClickLogin(null);
        // Polls until the activity finishes, which the test takes as the end of a successful
        // login.
        TestSupport.waitFor(() -> activity.isFinishing());

        UserModel stored = UserModel.getUserData(activity);
        assertEquals(TestSupport.USER, stored.getUsername());
        assertEquals("1", stored.getId());
        // Neither the password nor the session's token is kept on the device or in its log.
        assertNull(stored.getPassword());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each log message is checked against both secrets, and the message is the assertion's
            // label, so a failure shows the offending line.
            assertFalse(item.msg, item.msg.contains(TestSupport.PASSWORD) || item.msg.contains(stored.getTokenApp()));
        }
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        user.setText(TestSupport.USER);
        password.setText("otra");
        activity.onClickLogin(null);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the stub server's error text unchanged.
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // A failed login leaves no stored user behind.
        assertNull(UserModel.getUserData(activity));
    }

    @Test
    public void loginReplyWithTheUsersDeviceIsRead() throws Exception {
        // The reply is built by hand in the server's shape, with the keys spelled as the model
        // reads them, including the plaform_ keys as they stand.
        JSONObject person = new JSONObject().put("id", 1).put("usuario", "admin").put("nombreUsuario", "Ana")
                .put("apellido", "Ruiz").put("foto", "").put("email", "ana@planta.pe").put("tipoUsuarioId", 1);
        JSONObject device = new JSONObject().put("id", 4).put("uid", "u-4").put("os_name", "Android")
                .put("os_version", "13").put("plaform_name", "mobile").put("plaform_version", "2.5.0").put("token", "push-4")
                .put("usuario", new JSONObject().put("id", 1).put("usuario", person).put("token", "t"));
        // Here dispositivos is a single object, not an array, and the assertion below shows
        // UserModel still reads it as a device list whose first entry has id 4.
        JSONObject reply = new JSONObject().put("usuario", person).put("token", "t").put("dispositivos", device);

        UserModel model = new UserModel(reply, TestSupport.PASSWORD);
        assertEquals(4, model.getDeviceModel().get(0).getId());
    }
}
