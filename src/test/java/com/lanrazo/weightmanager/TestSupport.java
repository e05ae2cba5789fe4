package com.lanrazo.weightmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.lanrazo.weightmanager.balances.ScannerBalancesActivity;

import com.lanrazo.weightmanager.server.ServerModel;
import com.lanrazo.weightmanager.userLogin.UserModel;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Puts a test behind the licence check the way the app does (a ServerModel saved through its own
 * addOrUpdateServerData) and waits for replies that arrive on the main looper.
 */
public final class TestSupport {
    public static final String USER = "admin";
    public static final String PASSWORD = "admin123";

    private TestSupport() {
    }

    public static void saveLicense(Context context, String url, String deadline) throws Exception {
        JSONObject license = new JSONObject()
                .put("url", url)
                .put("cuenta", "planta@empresa.pe")
                .put("vencimiento", deadline);
        assertTrue(new ServerModel(license).addOrUpdateServerData(context));
    }

    public static void saveLicense(Context context, String url) throws Exception {
        saveLicense(context, url, "2099-12-31 23:59:59");
    }

    /**
     * Logs in against the server as LoginActivity does and stores the user, token included.
     */
    public static void login(Context context, String url) throws Exception {
        saveLicense(context, url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "api/auth/user").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("usuario", USER).put("contrasena", PASSWORD).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject reply = new JSONObject(scanner.useDelimiter("\\A").next());
            assertTrue(new UserModel(reply.getJSONObject("result"), PASSWORD).saveUserData(context));
        }
    }

    /**
     * Runs the main looper until the condition holds (network replies, hub messages and socket
     * sends arrive there), failing after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the screen's Volley queue has delivered every reply, the loads those replies
     * start included (each spinner reloads the ones below it).
     */
    public static void settle(RequestQueue queue) {
        try {
            Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
            field.setAccessible(true);
            Set<?> current = (Set<?>) field.get(queue);
            waitFor(() -> {
                synchronized (current) {
                    return current.isEmpty();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A balance's label: its id encrypted with the key the scanner holds, as the scanner reads it. */
    public static String balanceCode(int balanceId) throws Exception {
        Method key = ScannerBalancesActivity.class.getDeclaredMethod("getSecretKeySpec");
        key.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, (SecretKeySpec) key.invoke(null));
        return Base64.encodeToString(cipher.doFinal(String.valueOf(balanceId).getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
    }

    /** Plays the camera: the detector hands the scanning screen one barcode with this text. */
    public static void scan(Detector.Processor<Barcode> screen, String text) {
        Barcode barcode = new Barcode();
        barcode.displayValue = text;
        barcode.rawValue = text;
        SparseArray<Barcode> codes = new SparseArray<>();
        codes.put(0, barcode);
        screen.receiveDetections(new Detector.Detections<>(codes, new Frame.Metadata(), true));
    }

    /** The drawer screen that HomeActivity shows now. */
    public static Fragment currentScreen(FragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the one view of the screen that shows this text. */
    public static void click(android.app.Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }

    /**
     * Plays the device: the scanner's preview appears before the app may use the camera, and the
     * user grants it in the dialog. Tells whether the scanner's camera source has started.
     */
    public static boolean cameraStartsOnceGranted(android.app.Activity scanner, int surfaceId) throws Exception {
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());   // facing 0: back
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((android.view.SurfaceView) scanner.findViewById(surfaceId)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        shadowOf(scanner).getNextStartedActivityForResult();   // the dialog, answered below
        shadowOf(scanner.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});   // granted
        Field source = scanner.getClass().getDeclaredField("cameraSource");
        source.setAccessible(true);
        return ((com.google.android.gms.vision.CameraSource) source.get(scanner)).getPreviewSize() != null;
    }
}
