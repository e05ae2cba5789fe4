/*
 * Robolectric tests of the work HomeActivity and the messaging services do away from the visible
 * screen. That covers registering or updating this device's push token on the server, turning push
 * messages into notifications, starting the alert service that listens to the server's hub, and
 * ending the session on an unauthorized answer. A StubServer is started before and stopped after
 * each test, and tests that need a session call TestSupport.login or save a license themselves.
 * Async results are captured in one-element arrays written by callbacks and polled with
 * TestSupport.waitFor. Notifications are read from the shadow NotificationManager.
 */
package com.lanrazo.weightmanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lanrazo.weightmanager.Device.DeviceCallback;
import com.lanrazo.weightmanager.Device.DeviceModel;
import com.lanrazo.weightmanager.Services.FireBaseMessageService;
import com.lanrazo.weightmanager.Services.NotificationService;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;
import com.lanrazo.weightmanager.plants.PlantModel;
import com.lanrazo.weightmanager.plants.PlantsCallback;
import com.lanrazo.weightmanager.stubs.StubServer;
import com.lanrazo.weightmanager.userLogin.LoginActivity;
import com.lanrazo.weightmanager.userLogin.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeBackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the Firebase token asynchronously; the one-element array lets the success listener
     * hand back a value that the method returns once it is non-null.
     */
    private String currentToken() {
        String[] token = new String[1];
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(t -> token[0] = t);
        TestSupport.waitFor(() -> token[0] != null);
        return token[0];
    }

    /**
     * Seeds a device row for user 1 through the app's own add-device request. The os_name decides
     * whether the home update must touch the row, and uid is derived from it so the two seeded
     * rows differ.
     */
    private void addDevice(String osName) throws Exception {
        JSONObject body = new JSONObject().put("usuarioId", 1).put("token", "token-anterior").put("os_name", osName)
                .put("uid", "uid-" + osName).put("os_version", "13").put("plaform_name", "Moto")
                .put("plaform_version", "G8");
        // Only the single-object onSuccess sets the flag, so the wait ends only when the add
        // succeeds.
        boolean[] done = new boolean[1];
        DeviceModel.postAddDevice(app, Volley.newRequestQueue(app), body, new DeviceCallback() {
            public void onSuccess(DeviceModel response) { done[0] = true; }
            public void onSuccess(List<DeviceModel> response) { }
            public void onError(Exception e) { }
            public void onError(int errorCode, String errorMessage) { }
        });
        TestSupport.waitFor(() -> done[0]);
    }

    private JSONObject deviceRow(String osName) throws Exception {
        // Returns the first row whose os_name equals osName exactly, case included, or null when
        // none does.
        JSONArray rows = server.rows("dispositivo");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString("os_name").equals(osName)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Matches on the notification's title extra and returns null if no notification has that
     * title.
     */
    private Notification notificationTitled(String title) {
        for (Notification notification : notifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    /** Sends the hub alert until the service, which connects on its own time, shows it. */
    private Notification alertShown(String title, String body) throws Exception {
        // A single send can arrive before the service has connected. The loop therefore resends
        // every 200 ms until the title appears or 30 seconds pass, and in the latter case it
        // returns null.
        long end = System.currentTimeMillis() + 30000;
        while (notificationTitled(title) == null && System.currentTimeMillis() < end) {
            server.sendAlert(title, body, "");
            TestSupport.waitFor(() -> true);
            Thread.sleep(200);
        }
        return notificationTitled(title);
    }

    @Test
    public void homeUpdatesThisUsersAndroidDeviceWithTheCurrentToken() throws Exception {
        // Two devices are stored for this user before the activity starts, an android one and an
        // ios one, both with the old token.
        TestSupport.login(app, server.url());
        addDevice("android");
        addDevice("ios");

        Robolectric.buildActivity(HomeActivity.class).setup();
        // The activity reports the update with this toast, which the test uses as the signal that
        // the server rows have been written.
        TestSupport.waitFor(() -> "Dispositivo actualizado".equals(ShadowToast.getTextOfLatestToast()));

        // Only the android row takes the current Firebase token, and the ios row keeps its old
        // one. The row whose os_name is capitalised "Android" is a separate row, found by the
        // case-sensitive match, and it must keep its own token.
        assertEquals(currentToken(), deviceRow("android").getString("token"));
        assertEquals("token-anterior", deviceRow("ios").getString("token"));
        assertEquals("fcm-token-supervisor", deviceRow("Android").getString("token"));
    }

    @Test
    public void homeRegistersTheDeviceWhenTheLookupAnswersAnError() throws Exception {
        TestSupport.login(app, server.url());
        // No device is stored here, so the lookup takes its error path and registers a new row
        // instead of updating one.
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.waitFor(() -> "Dispositivo registrado".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject stored = deviceRow("android");
        // The new row belongs to user 1 and carries the current token.
        assertEquals(1, stored.getInt("usuarioId"));
        assertEquals(currentToken(), stored.getString("token"));
    }

    @Test
    public void pushMessageIsShownAndOpensHome() {
        // A data message carrying only a "turno" key produces no notification; comparing with the
        // empty list checks that nothing at all was posted.
        Bundle data = new Bundle();
        data.putString("turno", "12");
        FireBaseMessageService messages = Robolectric.buildService(FireBaseMessageService.class).create().get();
        messages.onMessageReceived(new RemoteMessage(data));
        assertEquals(List.of(), notifications());

        // With title and body keys, the service posts a notification on channel MANAGER_CH_01 that
        // uses them as title and text, and its content intent opens HomeActivity.
        Bundle bundle = new Bundle();
        bundle.putString("title", "Peso fuera de rango");
        bundle.putString("body", "Línea 1: 3 cajas bajo el mínimo");
        messages.onMessageReceived(new RemoteMessage(bundle));

        Notification notification = notificationTitled("Peso fuera de rango");
        assertEquals("Línea 1: 3 cajas bajo el mínimo", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("MANAGER_CH_01", notification.getChannelId());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void homeStartsTheAlertServiceWhichShowsHubAlerts() throws Exception {
        TestSupport.login(app, server.url());
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Robolectric records startService calls without running the service, so the test checks
        // the started intent and then creates NotificationService itself.
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        assertEquals("Balanza 2 supera el límite",
                alertShown("Alerta de peso", "Balanza 2 supera el límite").extras.getString(Notification.EXTRA_TEXT));
        service.destroy();
    }

    @Test
    public void alertServiceKeepsRetryingUntilAServerIsSet() throws Exception {
        // No license is saved yet, so the service starts with no server address.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        // The timer's first check finds no server either.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Saving the license only after the failed check shows that the service picks up a server
        // later and keeps retrying rather than stopping.
        TestSupport.saveLicense(app, server.url());
        assertEquals("conectado", alertShown("Reintento", "conectado").extras.getString(Notification.EXTRA_TEXT));
        service.destroy();
    }

    @Test
    public void alertServiceWaitsForNoHubAndRetriesOneThatFailed() throws Exception {
        ServiceController<NotificationService> service;
        // A loopback socket on a free port that never accepts: connections can queue in its
        // backlog of 5 but get no reply, so the hub's start stalls. Creating the service must
        // still return within 5 seconds, which shows that create does not wait on the hub. The try
        // block closes the socket before the license is switched.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            TestSupport.saveLicense(app, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            long start = System.currentTimeMillis();
            service = Robolectric.buildService(NotificationService.class).create();
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
        // The closed server fails the hub's start; the next check connects to the running one.
        TestSupport.saveLicense(app, server.url());
        assertEquals("de nuevo", alertShown("Reconectado", "de nuevo").extras.getString(Notification.EXTRA_TEXT));
        service.destroy();
    }

    @Test
    public void unauthorizedAnswerEndsTheSession() throws Exception {
        // A license is saved, but the stored user carries an expired app token, so the activity's
        // first authenticated request gets an unauthorized answer.
        TestSupport.saveLicense(app, server.url());
        UserModel expired = new UserModel();
        expired.setId("1");
        expired.setTokenApp("token-vencido");
        expired.saveUserData(app);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // On that answer the activity clears the user, opens LoginActivity and finishes, which is
        // the state this wait watches for.
        TestSupport.waitFor(activity::isFinishing);
        assertNull(UserModel.getUserData(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unauthorizedAnswerWithoutASessionReachesTheCaller() throws Exception {
        TestSupport.saveLicense(app, server.url());
        // No user is stored. code starts at 0, so any error code ends the wait, and the
        // unauthorized code must then reach the caller's onError instead of being handled as an
        // ended session.
        int[] code = new int[1];
        AssignOperatorModel.getPlants(app, Volley.newRequestQueue(app), new PlantsCallback() {
            public void onSuccess(PlantModel response) { }
            public void onSuccess(List<PlantModel> response) { }
            public void onError(Exception e) { }
            public void onError(int errorCode, String errorMessage) { code[0] = errorCode; }
        });
        TestSupport.waitFor(() -> code[0] != 0);
        assertEquals(Api.AUTH_ERROR_CODE, code[0]);
    }
}
