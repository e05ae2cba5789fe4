/*
 * Robolectric tests for the alert form opened for a new alert: they check how the notification
 * value is kept at or under the limit and what an incomplete form reports. Each test runs against
 * a fresh stub server after logging in, passes the extras AlertFragment would send, and waits for
 * the form's start-up requests before acting.
 */
package com.lanrazo.weightmanager.alert;

import static com.lanrazo.weightmanager.TestSupport.click;
import static com.lanrazo.weightmanager.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddAlertActivityTest {

    private StubServer server;
    private AddAlertActivity form;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.login(RuntimeEnvironment.getApplication(), server.url());
        // The extras AlertFragment sends for hallway 1 and its open shift 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAlertActivity.class)
                .putExtra("TURN", "Día - 01/01/30").putExtra("ID_HALLWAY", 1).putExtra("ID_TURN", 2);
        form = Robolectric.buildActivity(AddAlertActivity.class, intent).setup().get();
        // Waits until the lists the form loads on start have replied, so the tests see a filled
        // form.
        settle(form.requestQueue);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the field's error text, or null when the field shows none.
     */
    private String error(int id) {
        CharSequence error = ((TextView) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Reads the message view of the most recent dialog, so that dialog has to be an AlertDialog
     * with a message.
     */
    private String lastDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void notificationAboveTheLimitIsBroughtUnderIt() {
        EditText limit = form.findViewById(R.id.etnLimit);
        EditText notification = form.findViewById(R.id.etnNotification);
        // The limit is copied into the notification.
        limit.setText("5");
        assertEquals("5", notification.getText().toString());

        // Each pass warns and divides by ten, until it is no longer above the limit.
        notification.setText("1000");
        // 1000 takes three passes, 1000 to 100.0, then 10.0, then 1.0, and each pass shows one
        // warning, which is why three dialogs have been shown.
        assertEquals("1.0", notification.getText().toString());
        assertEquals("La notificación no puede ser mayor a el valor del limite", lastDialogMessage());
        assertEquals(3, ShadowDialog.getShownDialogs().size());

        // Equal to the limit is allowed.
        notification.setText("5");
        assertEquals("5", notification.getText().toString());
        // No new dialog: the count stays at the three from above.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void incompleteFormShowsItsErrorsAndSendsNothing() throws Exception {
        click(form, "Guardar");
        // The shift field is filled from the TURN extra, so it alone carries no error.
        assertNull(error(R.id.etTurn));
        assertEquals("Escriba una descripción", error(R.id.avLinea));
        assertEquals("Seleccione una varidad", error(R.id.btnVariety));
        assertEquals("Seleccione un empaque", error(R.id.btnSetting));
        assertEquals("Seleccione una unidad", error(R.id.avUnidad));
        assertEquals("escriba un Limite", error(R.id.etnLimit));
        assertEquals("escriba un Limite", error(R.id.etnNotification));
        settle(form.requestQueue);
        assertFalse(form.isFinishing());
        // The stub's three stored alerts are untouched, so nothing was posted.
        assertEquals(3, server.rows("alerta").length());

        // The variety and setting lists need a product first.
        form.findViewById(R.id.btnVariety).performClick();
        assertEquals("Seleccione el producto", lastDialogMessage());
        form.findViewById(R.id.btnSetting).performClick();
        // Each button showed one dialog, and neither opened a search screen.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(form).getNextStartedActivityForResult());
    }
}
