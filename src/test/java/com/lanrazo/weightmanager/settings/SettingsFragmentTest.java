/*
 * Robolectric tests of the settings list screen and its edit form, each run against a fresh
 * StubServer. openSettings logs in against the stub, navigates the home activity to the settings
 * destination, and waits until the fragment exists and its count label matches the stub's
 * "configuracion" rows, so every test starts from a loaded list. Helpers find rows by laying the
 * RecyclerView out at a fixed size and matching descriptions. They also read the server's stored
 * rows by id, so deletes and edits are checked where they were saved. The edit test drives the
 * AddSettingsActivity started from a row, then pauses and resumes the home activity to get the
 * reloaded list back.
 */
package com.lanrazo.weightmanager.settings;

import static com.lanrazo.weightmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.app.HomeActivity;
import com.lanrazo.weightmanager.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    StubServer server;
    ActivityController<HomeActivity> home;
    /**
     * Set inside the first waitFor of openSettings; every helper that reads views goes through it,
     * so none of them may run before setup has finished.
     */
    SettingsFragment fragment;

    /** Logs in, opens the drawer's settings screen and waits for its first list. */
    @Before
    public void openSettings() throws Exception {
        server = StubServer.start();
        TestSupport.login(RuntimeEnvironment.getApplication(), server.url());
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        Navigation.findNavController(home.get(), R.id.nav_host_fragment).navigate(R.id.nav_setting);
        // The assignment sits inside the condition, so the loop keeps re-reading the nav host
        // until it reports a current screen; the cast assumes that screen is a SettingsFragment.
        waitFor(() -> (fragment = (SettingsFragment) TestSupport.currentScreen(home.get())) != null);
        // The label must equal the stub's row count: three stored settings give "Resultados : 3",
        // the value the first test then asserts.
        waitFor(() -> result().equals("Resultados : " + server.rows("configuracion").length()));
    }

    @After
    public void stopServer() {
        // Stopped after every test so the next one starts a new server with its initial rows.
        server.stop();
    }

    String result() {
        return ((TextView) fragment.getView().findViewById(R.id.tv_result)).getText().toString();
    }

    /** The row showing this description, laid out as on a phone screen. */
    View row(String description) {
        RecyclerView list = fragment.getView().findViewById(R.id.rv_settings);
        // A RecyclerView only creates child views after measure and layout; a fixed 1080 by 6000
        // pixel size is tall enough for the few rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // Only laid-out children are searched, so a row removed by a filter or a delete gives
        // null, which the tests assert to prove it is gone.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.tv_nameS).equals(description)) {
                return row;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the stub's current rows rather than the screen; null when no stored row has the id, as
     * after a delete.
     */
    static JSONObject stored(StubServer server, int id) throws Exception {
        JSONArray rows = server.rows("configuracion");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** Types into a field as the screen's keyboard does: into the focused field, with no key events. */
    static void type(EditText field, String value) {
        // Focus is taken before the text changes, so code reacting to the change finds this field
        // focused, as it would after a tap.
        field.requestFocus();
        field.setText(value);
    }

    /** Started from the list; comes back to it, which reloads it. */
    AddSettingsActivity openForm(View button) {
        button.performClick();
        // The click only records the intent; the test builds the form itself from that intent so
        // its extras reach the form.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AddSettingsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AddSettingsActivity.class, started).setup().get();
    }

    void backToList() {
        // Pausing and resuming runs the home activity's resume path, as when the form closes;
        // callers then wait for the reloaded rows.
        home.pause().resume();
    }

    @Test
    public void listShowsEverySettingAndNarrowsByProductAndText() {
        // Three stored settings, all shown before any filter is applied.
        assertEquals("Resultados : 3", result());
        View blueberry = row("Arándano 125 g x 12");
        assertEquals("Arándano", text(blueberry, R.id.tv_especie));
        // Each row shows its range in its own unit: grams for this row, kilograms for the avocado
        // row below.
        assertEquals("1,700 - 1,720 GR", text(blueberry, R.id.tv_rango));
        assertEquals("C", text(blueberry, R.id.tv_insumo));
        assertEquals(0xFFA1887F, blueberry.findViewById(R.id.gl_circle).getBackgroundTintList().getDefaultColor());
        View avocado = row("Palta Hass 4 kg");
        assertEquals("4.250 - 4.350 KG", text(avocado, R.id.tv_rango));
        assertEquals("M", text(avocado, R.id.tv_insumo));
        assertEquals(0xFF6D4C41, avocado.findViewById(R.id.gl_circle).getBackgroundTintList().getDefaultColor());

        Spinner products = fragment.getView().findViewById(R.id.spinnerFamily);
        // The product list is a request of its own and may arrive after the settings.
        waitFor(() -> products.getAdapter() != null);
        // Position 0 is the all-products entry, so real products start at 1 and position 2 is the
        // avocado product.
        assertEquals("Todos", products.getAdapter().getItem(0));
        assertEquals("Palta", products.getAdapter().getItem(2));
        products.setSelection(2);
        waitFor(() -> result().equals("Resultados : 1"));
        assertEquals("Palta", text(row("Palta Hass 4 kg"), R.id.tv_especie));

        // Text and product together: nothing matches, and the old rows go.
        SearchView search = fragment.getView().findViewById(R.id.sv_settings);
        // The false argument sets the text without submitting; the list still refilters with the
        // product kept, so "uva" within avocado matches nothing.
        search.setQuery("uva", false);
        waitFor(() -> result().equals("Resultados : 0"));
        assertNull(row("Palta Hass 4 kg"));
        assertTrue(ShadowToast.showedToast("No se encontraron resultados"));

        // Going back to all products keeps the text, so only the grape row matches.
        products.setSelection(0);
        waitFor(() -> result().equals("Resultados : 1"));
        assertEquals("Uva", text(row("Uva Red Globe 8.2 kg"), R.id.tv_especie));
    }

    @Test
    public void deleteAsksThenRemovesTheSettingFromServerAndList() throws Exception {
        row("Palta Hass 4 kg").findViewById(R.id.ib_delete).performClick();
        // The dialog opened by the delete click; nothing is removed until its positive button is
        // pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sí", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> result().equals("Resultados : 2"));
        assertNull(row("Palta Hass 4 kg"));
        // The avocado setting is stored under id 2, and the server no longer has it.
        assertNull(stored(server, 2));
    }

    @Test
    public void editShowsTheSettingInItsUnitAndUpdatesIt() throws Exception {
        AddSettingsActivity form = openForm(row("Uva Red Globe 8.2 kg").findViewById(R.id.ib_edit));
        EditText description = form.findViewById(R.id.et_description);
        // The form loads the setting by request; a non-empty description shows the reply has been
        // applied.
        waitFor(() -> description.getText().length() > 0);
        assertEquals("Editar Configuración", form.getSupportActionBar().getTitle());
        assertEquals("Uva Red Globe 8.2 kg", description.getText().toString());
        assertEquals("Uva", text(form.getWindow().getDecorView(), R.id.av_Familia));
        assertEquals("kg", text(form.getWindow().getDecorView(), R.id.av_unidad));
        assertEquals("Carton", text(form.getWindow().getDecorView(), R.id.av_tipo));
        assertEquals("Planta Norte", text(form.getWindow().getDecorView(), R.id.av_plant));
        assertEquals("40x30x10", text(form.getWindow().getDecorView(), R.id.av_Dimensions));
        assertEquals("8.600", text(form.getWindow().getDecorView(), R.id.etn_pesoBruto));
        assertEquals("8.200", text(form.getWindow().getDecorView(), R.id.et_pesoPresentacion));
        assertEquals("0.100", text(form.getWindow().getDecorView(), R.id.etn_margenPositivo));
        // The range runs from gross weight to gross weight plus positive margin: 8.600 + 0.100 =
        // 8.700 kg.
        assertEquals("8.600 - 8.700 KG", text(form.getWindow().getDecorView(), R.id.textViewRange));

        description.setText("Uva Red Globe 8.2 kg exportación");
        type(form.findViewById(R.id.etn_margenPositivo), "0.2");
        // Recomputed as soon as the margin changes, before any save: 8.600 + 0.2 = 8.800 kg.
        assertEquals("8.600 - 8.800 KG", text(form.getWindow().getDecorView(), R.id.textViewRange));
        // Called directly as the save handler; the form finishes only after the server replies.
        form.onClickSaveSetting(null);
        waitFor(form::isFinishing);
        assertTrue(ShadowToast.showedToast("Configuración Actualizada"));
        JSONObject row = stored(server, 1);
        assertEquals("Uva Red Globe 8.2 kg exportación", row.getString("descripcion"));
        // Stored in grams: the 0.2 kg margin is saved as 200 and the 8.600 kg gross weight as
        // 8600.
        assertEquals(200, row.getDouble("margenPositivo"), 1e-9);
        assertEquals(8600, row.getDouble("pesoBrutoIdeal"), 1e-9);
        // Product and dimensions were not touched, so they keep their stored ids.
        assertEquals(1, row.getInt("productoId"));
        assertEquals(1, row.getInt("dimensionesId"));

        backToList();
        waitFor(() -> row("Uva Red Globe 8.2 kg exportación") != null);
    }

    @Test
    public void leavingBeforeAReplyDropsIt() {
        ((SearchView) fragment.getView().findViewById(R.id.sv_settings)).setQuery("uva", false);
        // The screen is destroyed while the search reply may still be on its way; the one-second
        // wait lets that reply arrive, and the test passes only if delivering it to the destroyed
        // screen throws nothing.
        home.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
