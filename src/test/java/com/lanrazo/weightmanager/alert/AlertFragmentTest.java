/*
 * Robolectric tests that drive the Alertas screen inside HomeActivity against a stub server:
 * loading and searching the list, enabling the add button from the chosen hallway's shift,
 * creating an alert through the form and its variety and setting pickers, editing and deleting.
 * Each test logs in afresh, pins the default zone to UTC so the server's times show unchanged, and
 * uses settle and waitFor to run the main looper until replies arrive. The stub holds three
 * alerts, two on hallway 1 and one on hallway 2, and the counts below rely on that.
 */
package com.lanrazo.weightmanager.alert;

import static com.lanrazo.weightmanager.TestSupport.click;
import static com.lanrazo.weightmanager.TestSupport.settle;
import static com.lanrazo.weightmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.google.android.material.textfield.TextInputLayout;
import com.lanrazo.weightmanager.app.HomeActivity;
import com.lanrazo.weightmanager.settings.ListSettingActivity;
import com.lanrazo.weightmanager.stubs.StubServer;
import com.lanrazo.weightmanager.variety.SearchVarietyActivity;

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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlertFragmentTest {

    /**
     * home is kept so a test can read the activities it started and drive its lifecycle.
     */
    StubServer server;
    ActivityController<HomeActivity> home;
    private TimeZone zone;
    /**
     * today and shift use the same formats the screens show, e.g. "Día - 15/01/30" for the shift
     * on 15 January 2030.
     */
    private String today;
    private String shift;

    @Before
    public void setUp() throws Exception {
        // The server's times are UTC; the screens show them in the device zone.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Computed after the zone switch, so the date is the UTC one the screens also use.
        today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        shift = "Día - " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yy"));
        server = StubServer.start();
        TestSupport.login(RuntimeEnvironment.getApplication(), server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Restoring the zone keeps the change from leaking into other test classes run in the same
        // JVM.
        TimeZone.setDefault(zone);
    }

    /** Opens Alertas from the drawer's graph and waits until its lists and requests are done. */
    AlertFragment open() {
        // setup runs the activity up to resumed, so the drawer's nav host exists before
        // navigating.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        Navigation.findNavController(home.get(), R.id.nav_host_fragment).navigate(R.id.nav_alert);
        // The test polls because the new screen may not yet be the current one right after
        // navigate returns.
        waitFor(() -> TestSupport.currentScreen(home.get()) instanceof AlertFragment);
        AlertFragment fragment = (AlertFragment) TestSupport.currentScreen(home.get());
        // The list and the hallway data are on screen before any assertion runs.
        settle(fragment.requestQueue);
        return fragment;
    }

    static RecyclerView list(AlertFragment fragment) {
        return fragment.requireView().findViewById(R.id.rv_alert);
    }

    static View row(AlertFragment fragment, int position) {
        return row(list(fragment), position);
    }

    static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 4000 px makes the RecyclerView bind its
        // rows; without it findViewHolderForAdapterPosition finds no holder and reading itemView
        // throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Types a prefix and picks the first suggestion left in the filtered list. */
    static void pick(AutoCompleteTextView field, String typed) {
        field.setText(typed);
        waitFor(() -> field.getAdapter().getCount() == 1);
        // The false argument sets the text without filtering again, and the listener is then
        // called directly because setText alone does not count as a selection.
        field.setText(field.getAdapter().getItem(0).toString(), false);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Chooses a hallway as a user does and waits for the loads it starts. */
    static void chooseHallway(AlertFragment fragment, int position) {
        ((Spinner) fragment.requireView().findViewById(R.id.sp_hallwayA)).setSelection(position);
        // Idling first delivers the spinner's selection callback, which starts the hallway's loads
        // that settle then waits for.
        shadowOf(Looper.getMainLooper()).idle();
        settle(fragment.requestQueue);
    }

    @Test
    public void listLoadsOnOpenAndReloadsOnSearch() {
        AlertFragment fragment = open();
        assertTrue(ShadowToast.showedToast("Actualizado"));
        // The list asks for hallway 1: alert 3 (hallway 2) is not in it.
        assertEquals(2, list(fragment).getAdapter().getItemCount());
        View first = row(fragment, 0);
        assertEquals("Limite: 100.0 - Notificación: 90.0 kg", text(first, R.id.tv_limites));
        assertEquals("Día - " + today + " 12:00 PM", text(first, R.id.tv_turno));
        assertEquals("Estado: Activo", text(first, R.id.tv_estado));
        // A missing notification limit shows as 0.
        View second = row(fragment, 1);
        assertEquals("Limite: 50.0 - Notificación: 0.0 kg", text(second, R.id.tv_limites));
        assertEquals("Estado: Inactivo", text(second, R.id.tv_estado));

        // Typing in the search box reloads the list.
        ShadowToast.reset();
        fragment.searchView.setQuery("Red", false);
        // Waiting for a new toast after the reset shows that the search request completed.
        waitFor(() -> ShadowToast.showedToast("Actualizado"));

        // Leaving with a search pending: its reply must not reach the gone screen.
        fragment.searchView.setQuery("Globe", false);
        // The activity is torn down while the second search is still in flight.
        home.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        // Idles the looper for a full second so a late reply is delivered after the destroy; any
        // exception it raised would fail the test.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void addButtonOpensTheFormOnlyWithAnOpenShift() {
        AlertFragment fragment = open();
        // No hallway chosen yet: no shift, no form.
        fragment.btnAdd.performClick();
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // Hallway 2's shift is closed.
        chooseHallway(fragment, 2);
        assertFalse(fragment.btnAdd.isEnabled());

        // Position 1 is hallway 1, as ID_HALLWAY below confirms; its open shift has id 2 and the
        // label built in setUp.
        chooseHallway(fragment, 1);
        assertTrue(fragment.btnAdd.isEnabled());
        fragment.btnAdd.performClick();
        Intent form = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AddAlertActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(shift, form.getStringExtra("TURN"));
        assertEquals(1, form.getIntExtra("ID_HALLWAY", 0));
        assertEquals(2, form.getIntExtra("ID_TURN", 0));

        // Back to no hallway: the last hallway's shift no longer opens the form.
        chooseHallway(fragment, 0);
        assertFalse(fragment.btnAdd.isEnabled());
        fragment.btnAdd.performClick();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void addFormStoresAnAlertThatTheListShows() throws Exception {
        AlertFragment fragment = open();
        chooseHallway(fragment, 1);
        fragment.btnAdd.performClick();
        // The form is built from the intent the button started, as the system would launch it.
        AddAlertActivity form = Robolectric.buildActivity(AddAlertActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        settle(form.requestQueue);
        assertEquals("Nueva Alerta", form.getSupportActionBar().getTitle().toString());
        assertEquals(shift, text(form, R.id.etTurn));
        // Only hallway 1's lines; every pick is made from the filtered suggestions.
        AutoCompleteTextView line = form.findViewById(R.id.avLinea);
        // Both lines of hallway 1 are listed before typing, so the filter below narrows two
        // entries to one.
        assertEquals(2, line.getAdapter().getCount());
        pick(line, "Linea 2");
        pick(form.findViewById(R.id.avFamilia), "Ar");
        pick(form.findViewById(R.id.avUnidad), "lb");
        // Picking the unit also rewrites the limit field's hint with that unit.
        assertEquals("Limit(lb) *", ((TextInputLayout) form.findViewById(R.id.txtLimit)).getHint().toString());
        pick(form.findViewById(R.id.avCondition), "In");

        form.findViewById(R.id.etDateInt).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 0 is January.
        day.updateDate(2030, 0, 15);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time picker that follows the date appear as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 14:30 on 15 January 2030 is shown in 12-hour form as 02:30 PM.
        assertEquals("15/01/2030 02:30 PM", text(form, R.id.etDateInt));

        // The variety and the setting come from their lists, for the picked product.
        form.findViewById(R.id.btnVariety).performClick();
        // The variety search is started for a result; the test builds that screen from the same
        // intent and later feeds its result back with receiveResult.
        Intent search = shadowOf(form).getNextStartedActivityForResult().intent;
        SearchVarietyActivity varieties = Robolectric.buildActivity(SearchVarietyActivity.class, search).setup().get();
        RecyclerView varietyRows = varieties.findViewById(R.id.recyclerVariety);
        // Waiting for one row means the search reply arrived; it is the variety the label below
        // names.
        waitFor(() -> varietyRows.getAdapter().getItemCount() == 1);
        row(varietyRows, 0).performClick();
        shadowOf(form).receiveResult(search, shadowOf(varieties).getResultCode(), shadowOf(varieties).getResultIntent());
        assertEquals("VARIDAD: Biloxi", text(form, R.id.btnVariety));

        form.findViewById(R.id.btnSetting).performClick();
        search = shadowOf(form).getNextStartedActivityForResult().intent;
        // The setting list is asked for the form's hallway, passed on from its ID_HALLWAY extra.
        assertEquals(1, search.getIntExtra("ID_HALLWAY", 0));
        ListSettingActivity settings = Robolectric.buildActivity(ListSettingActivity.class, search).setup().get();
        RecyclerView settingRows = settings.findViewById(R.id.recyclerSetting);
        waitFor(() -> settingRows.getAdapter().getItemCount() == 1);
        row(settingRows, 0).performClick();
        shadowOf(form).receiveResult(search, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("Configuracion: Arándano 125 g x 12", text(form, R.id.btnSetting));

        ((EditText) form.findViewById(R.id.etnLimit)).setText("40");
        ((EditText) form.findViewById(R.id.etnNotification)).setText("30");
        click(form, "Guardar");
        waitFor(form::isFinishing);
        assertTrue(ShadowToast.showedToast("Alerta Registrado"));
        // Index 3 is the new fourth row after the stub's three stored alerts.
        JSONObject stored = server.rows("alerta").getJSONObject(3);
        // turnoId 2 is the shift from the intent and lineaId 2 is Linea 2; the other ids are the
        // ones behind the setting, variety, unit and condition picked above.
        assertEquals(2, stored.getInt("turnoId"));
        assertEquals(2, stored.getInt("lineaId"));
        assertEquals(3, stored.getInt("configuracionId"));
        assertEquals(4, stored.getInt("variedadId"));
        assertEquals(3, stored.getInt("unidadId"));
        assertEquals(2, stored.getInt("estadoId"));
        assertEquals(40, stored.getDouble("limite"), 0);
        assertEquals(30, stored.getDouble("limiteNotificacion"), 0);
        // The start date goes to the server as yyyy-MM-dd HH:mm:ss in 24-hour time, unshifted
        // because the zone is UTC.
        assertEquals("2030-01-15 14:30:00", stored.getString("fechaInicio"));

        // Pausing and resuming HomeActivity makes the fragment reload its list, which now holds
        // the new alert as its third row.
        home.pause().resume();
        waitFor(() -> list(fragment).getAdapter().getItemCount() == 3);
        assertEquals("Limite: 40.0 - Notificación: 30.0 lb", text(row(fragment, 2), R.id.tv_limites));
        assertEquals("Día - 15/01/2030 02:30 PM", text(row(fragment, 2), R.id.tv_turno));
    }

    @Test
    public void editIconOpensTheStoredAlertAndSavingUpdatesIt() throws Exception {
        AlertFragment fragment = open();
        row(fragment, 0).findViewById(R.id.ib_edit).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("ID_ALERT", 0));
        AddAlertActivity form = Robolectric.buildActivity(AddAlertActivity.class, intent).setup().get();
        EditText limit = form.findViewById(R.id.etnLimit);
        EditText notification = form.findViewById(R.id.etnNotification);
        // The stored values arrive by request, so the test waits for the limit before checking the
        // rest.
        waitFor(() -> limit.getText().toString().equals("100.0"));
        // settle then waits out any requests still pending before the other fields are read.
        settle(form.requestQueue);
        assertEquals(shift, text(form, R.id.etTurn));
        assertEquals("90.0", notification.getText().toString());
        assertEquals("Linea 1", text(form, R.id.avLinea));
        assertEquals("Variedad: Red Globe", text(form, R.id.btnVariety));
        assertEquals("Empaque: Uva Red Globe 8.2 kg", text(form, R.id.btnSetting));
        assertEquals("kg", text(form, R.id.avUnidad));
        assertEquals("Activo", text(form, R.id.avCondition));
        // The form shows the start date without the shift prefix, while the list row adds "Día -
        // ".
        assertEquals(today + " 12:00 PM", text(form, R.id.etDateInt));

        limit.setText("120");
        notification.setText("110");
        click(form, "Guardar");
        waitFor(form::isFinishing);
        assertTrue(ShadowToast.showedToast("Alerta Actualizada"));
        JSONArray alerts = server.rows("alerta");
        // Still three rows: saving an existing alert updates it in place.
        assertEquals(3, alerts.length());
        assertEquals(120, alerts.getJSONObject(0).getDouble("limite"), 0);
        assertEquals(110, alerts.getJSONObject(0).getDouble("limiteNotificacion"), 0);
        // LocalDate.toString gives yyyy-MM-dd, so this is today at 12:00 in 24-hour form, kept
        // from the stored alert.
        assertEquals(LocalDate.now() + " 12:00:00", alerts.getJSONObject(0).getString("fechaInicio"));

        // Back on the list, it shows the change.
        home.pause().resume();
        waitFor(() -> text(row(fragment, 0), R.id.tv_limites).equals("Limite: 120.0 - Notificación: 110.0 kg"));
    }

    @Test
    public void deleteIconAsksThenRemovesTheAlert() throws Exception {
        AlertFragment fragment = open();
        // Row 1 is the second listed alert, id 2, as the ids left below show.
        row(fragment, 1).findViewById(R.id.ib_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling keeps it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // settle makes sure no delete request is still pending before the rows are counted.
        settle(fragment.requestQueue);
        assertEquals(3, server.rows("alerta").length());

        row(fragment, 1).findViewById(R.id.ib_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list drops to one because only alert 1 of hallway 1 remains; alert 3 stays on the
        // server but belongs to hallway 2.
        waitFor(() -> list(fragment).getAdapter().getItemCount() == 1);
        JSONArray alerts = server.rows("alerta");
        assertEquals(2, alerts.length());
        assertEquals(1, alerts.getJSONObject(0).getInt("id"));
        assertEquals(3, alerts.getJSONObject(1).getInt("id"));
    }
}
