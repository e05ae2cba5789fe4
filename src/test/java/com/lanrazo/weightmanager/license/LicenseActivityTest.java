/*
 * Robolectric tests of the license screen. They cover the fresh-install view with a device QR
 * code, the details shown from a stored license, validation of the activation form, and the
 * rejection of both online activation and a scanned code. open builds a new LicenseActivity each
 * time, so it reads whatever license is stored at that moment, and text reads a TextView's content
 * by id.
 */
package com.lanrazo.weightmanager.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.barcode.BarcodeScannerActivity;
import com.lanrazo.weightmanager.server.ServerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    private LicenseActivity open() {
        return Robolectric.buildActivity(LicenseActivity.class).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void freshInstallShowsDeviceQrAndNoDetails() {
        LicenseActivity activity = open();
        // With no stored license the details block is hidden, leaving the QR code, drawn as a 320
        // px wide bitmap, and the version label.
        assertEquals(View.GONE, activity.findViewById(R.id.details).getVisibility());
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrCode)).getDrawable();
        assertEquals(320, qr.getBitmap().getWidth());
        assertEquals("v2.5.0", text(activity, R.id.version));
    }

    @Test
    public void storedLicenseShowsAccountAndStatusByDeadline() throws Exception {
        // The two-argument saveLicense stores a license whose deadline is still ahead, so the
        // status reads active and the deadline sentence uses the future tense.
        TestSupport.saveLicense(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/");
        LicenseActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.details).getVisibility());
        assertEquals("planta@empresa.pe", text(activity, R.id.account));
        assertEquals("Licencia activa", text(activity, R.id.status));
        assertEquals("Su licencia expira a las 23:59:59 31/12/2099", text(activity, R.id.deadline));

        // A renewal replaces the stored licence.
        TestSupport.saveLicense(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", "2020-01-02 03:04:05");
        // Reopening reads the replacement license. The stored "2020-01-02 03:04:05" is shown as
        // "03:04:05 02/01/2020", time first and then day/month/year, and the past deadline
        // switches both the status and the verb to the expired form.
        activity = open();
        assertEquals("Licencia vencida", text(activity, R.id.status));
        assertEquals("Su licencia expiró a las 03:04:05 02/01/2020", text(activity, R.id.deadline));
    }

    @Test
    public void formValidatesEmailAndPassword() {
        LicenseActivity activity = open();
        EditText username = activity.findViewById(R.id.username);
        EditText password = activity.findViewById(R.id.password);

        // onClickLicense is called directly with a null view; with both fields empty, each field
        // gets its error.
        activity.onClickLicense(null);
        assertEquals("Ingresa un correo electrónico válido", username.getError().toString());
        assertEquals("Ingresa una contraseña válida", password.getError().toString());

        // An address ending at "@" still fails the email check, while "secreto" passes and its
        // earlier error is cleared to null.
        username.setText("planta@");
        password.setText("secreto");
        activity.onClickLicense(null);
        assertEquals("Ingresa un correo electrónico válido", username.getError().toString());
        assertNull(password.getError());
    }

    @Test
    public void activationIsRefusedAndNothingIsStored() {
        LicenseActivity activity = open();
        ((EditText) activity.findViewById(R.id.username)).setText("planta@empresa.pe");
        ((EditText) activity.findViewById(R.id.password)).setText("secreto");
        // Valid input sends the activation request. The test expects it to fail with the
        // connection-error toast and to leave no server data stored.
        activity.onClickLicense(null);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ocurrió un error de conexión", ShadowToast.getTextOfLatestToast());
        assertNull(ServerModel.getServerData(activity));
    }

    @Test
    public void scannedLicenseForAnotherDeviceIsRejected() throws Exception {
        LicenseActivity activity = open();
        // Scanning starts BarcodeScannerActivity for a result. The test builds that activity from
        // the same intent to check that its camera view starts once permission is granted.
        activity.onClickScan(null);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan).setup().get();
        assertNotNull(scanner.findViewById(R.id.surfaceView));
        assertTrue(TestSupport.cameraStartsOnceGranted(scanner, R.id.surfaceView));

        // The scanner's result is fed back with the code in the CODE extra. A code that does not
        // belong to this device gives the processing-error toast and stores no server data.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("CODE", "0123456789012345678901234567890123"));
        assertEquals("Ocurrió un error al procesar la licencia", ShadowToast.getTextOfLatestToast());
        assertNull(ServerModel.getServerData(activity));
    }
}
