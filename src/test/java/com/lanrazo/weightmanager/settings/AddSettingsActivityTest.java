/*
 * Exercises AddSettingsActivity, the form that creates or edits a setting, using
 * SettingsFragmentTest's list screen, server and helpers. openForm opens the list, taps its add
 * button and waits until the four drop-downs have their lists from the server. Tests choose
 * entries through the auto-complete drop-downs and type weights to check the derived dehydration,
 * gross weight and range. They then save and read the stored row back from the stub server, or
 * check the field errors on refusal. The SettingsFragmentTest instance owns the server and the
 * list, so stopServer hands teardown to it.
 */
package com.lanrazo.weightmanager.settings;

import static com.lanrazo.weightmanager.TestSupport.waitFor;
import static com.lanrazo.weightmanager.settings.SettingsFragmentTest.stored;
import static com.lanrazo.weightmanager.settings.SettingsFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.lanrazo.weightmanager.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddSettingsActivityTest {
    final SettingsFragmentTest list = new SettingsFragmentTest();
    AddSettingsActivity form;

    /** Opens the form from the list's add button and waits for its four lists. */
    @Before
    public void openForm() throws Exception {
        list.openSettings();
        form = list.openForm(list.fragment.getView().findViewById(R.id.btn_addSetting));
        // Waits until each list is loaded with the expected number of entries.
        waitFor(() -> loaded(R.id.av_Familia) == 3 && loaded(R.id.av_unidad) == 3
                && loaded(R.id.av_plant) == 2 && loaded(R.id.av_Dimensions) == 2);
    }

    @After
    public void stopServer() {
        list.stopServer();
    }

    int loaded(int id) {
        AutoCompleteTextView field = form.findViewById(id);
        // Returns -1 until the adapter exists, so the waits in openForm can poll before the server
        // replies without failing.
        return field.getAdapter() == null ? -1 : field.getAdapter().getCount();
    }

    EditText field(int id) {
        return form.findViewById(id);
    }

    String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Types the start of a name, and taps the one entry left in the drop-down. */
    void pick(int id, String typed, String name) {
        // Setting the text runs the adapter's filter; the drop-down is shown only once one entry
        // is left, so position 0 is the intended one.
        AutoCompleteTextView field = form.findViewById(id);
        field.setText(typed);
        waitFor(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        // The popup is the private mPopup field, reached by reflection; clicking an item in its
        // list runs the same item-click path as a user's tap, which fills the field.
        ListView shown = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        shown.performItemClick(shown.getAdapter().getView(0, null, shown), 0, 0);
        assertEquals(name, field.getText().toString());
    }

    @Test
    public void addComputesGrossAndRangeAndStoresTheFilteredPicks() throws Exception {
        assertEquals("Nueva Configuración", form.getSupportActionBar().getTitle());
        pick(R.id.av_Familia, "Ar", "Arándano");
        pick(R.id.av_tipo, "Ma", "Madera");
        pick(R.id.av_plant, "Su", "Planta Sur");
        pick(R.id.av_Dimensions, "60", "60x40x15");
        pick(R.id.av_unidad, "lb", "lb");
        // Picking lb relabels the gross weight hint with that unit.
        assertEquals("Peso Bruto (lb) *", ((TextInputLayout) form.findViewById(R.id.textfieldPB)).getHint().toString());
        pick(R.id.av_unidad, "kg", "kg");
        // Picking kg afterwards relabels the net weight hint.
        assertEquals("Peso Neto(kg) *", ((TextInputLayout) form.findViewById(R.id.til_ppn)).getHint().toString());

        field(R.id.et_description).setText("Arándano 2 kg");
        type(field(R.id.et_pesoPresentacion), "2");
        type(field(R.id.etn_pesoPote), "500");
        type(field(R.id.etnDesPor), "5");
        // Matches net 2 kg, tare 500 and 5 %: dehydration 5 % of 2000 = 100, and gross 2 + 0.500 +
        // 0.100 = 2.600.
        assertEquals("100.000", text(R.id.etn_deshidratacion));
        assertEquals("2.600", text(R.id.etn_pesoBruto));
        type(field(R.id.etn_margenPositivo), "0.05");
        type(field(R.id.etn_margenNegativo), "0");
        // The range runs from gross minus the negative margin to gross plus the positive margin:
        // 2.600 − 0 to 2.600 + 0.05 = 2.650.
        assertEquals("2.600 - 2.650 KG", text(R.id.textViewRange));

        form.onClickSaveSetting(null);
        waitFor(form::isFinishing);
        assertTrue(ShadowToast.showedToast("Configuración Registrado"));
        // The server starts with three settings, as the refused save's count of 3 shows, so the
        // new one is the fourth row.
        JSONObject row = stored(list.server, 4);
        assertEquals("Arándano 2 kg", row.getString("descripcion"));
        // The stored ids are those of the picked entries, not the text typed.
        assertEquals(3, row.getInt("productoId"));
        assertEquals(2, row.getInt("tipoInsumoId"));
        assertEquals(2, row.getInt("plantaId"));
        assertEquals(2, row.getInt("dimensionesId"));
        assertEquals(1, row.getInt("unidadId"));
        // Shown as 2.600 but stored as 2600, in the same unit as the stored dehydration of 100.
        assertEquals(2600, row.getDouble("pesoBrutoIdeal"), 1e-9);
        assertEquals(100, row.getDouble("deshidratacion"), 1e-9);

        list.backToList();
        waitFor(() -> list.result().equals("Resultados : 4"));
        assertEquals("Arándano", SettingsFragmentTest.text(list.row("Arándano 2 kg"), R.id.tv_especie));

        // Reopening from the row's edit icon loads the stored setting. The wait on the description
        // shows that the load has finished.
        form = list.openForm(list.row("Arándano 2 kg").findViewById(R.id.ib_edit));
        waitFor(() -> text(R.id.et_description).length() > 0);
        // The dehydration percent is shown again as 5.000, though the stored row holds dehydration
        // 100.
        assertEquals("5.000", text(R.id.etnDesPor));
        assertEquals("2.600", text(R.id.etn_pesoBruto));
    }

    @Test
    public void emptyFieldsAndALowerLimitBelowNetPlusTareAreRefused() {
        // Names typed without a pick from the list are no choice.
        field(R.id.av_Familia).setText("Uva");
        field(R.id.av_tipo).setText("Carton");
        field(R.id.av_unidad).setText("kg");
        form.onClickSaveSetting(null);
        // Every missing or unpicked field gets its own error in one save, not only the first.
        assertEquals("Falta una descripción", field(R.id.et_description).getError().toString());
        assertEquals("Escriba una descripción", field(R.id.av_Familia).getError().toString());
        assertEquals("Escriba el insumo", field(R.id.av_tipo).getError().toString());
        assertEquals("Seleccionar unidad de medida", field(R.id.av_unidad).getError().toString());
        assertEquals("Escriba el peso bruto", field(R.id.etn_pesoBruto).getError().toString());
        assertEquals("Escriba el Peso Neto", field(R.id.et_pesoPresentacion).getError().toString());
        assertEquals("Escriba el peso de destare", field(R.id.etn_pesoPote).getError().toString());
        assertEquals("Escriba el margen positivo", field(R.id.etn_margenPositivo).getError().toString());
        assertTrue(ShadowToast.showedToast("Complete los datos requeridos"));

        // All filled, but gross minus the negative margin falls below net plus tare.
        field(R.id.et_description).setText("Uva 8 kg");
        // Picking from the lists turns the earlier typed names into real choices.
        pick(R.id.av_Familia, "Uv", "Uva");
        pick(R.id.av_tipo, "Ca", "Carton");
        pick(R.id.av_unidad, "kg", "kg");
        type(field(R.id.et_pesoPresentacion), "8");
        type(field(R.id.etn_pesoPote), "400");
        type(field(R.id.etn_margenPositivo), "0.1");
        type(field(R.id.etn_margenNegativo), "0.1");
        // No percent is typed, so gross is 8 + 0.400 = 8.400. The lower limit 8.400 − 0.1 = 8.300
        // is below net plus tare (8.400), so the save must be refused.
        assertEquals("8.300 - 8.500 KG", text(R.id.textViewRange));
        form.onClickSaveSetting(null);
        assertTrue(ShadowToast.showedToast("El peso bruto invalido"));
        assertFalse(form.isFinishing());
        // Still three rows: the refused save stored nothing.
        assertEquals(3, list.server.rows("configuracion").length());
    }
}
