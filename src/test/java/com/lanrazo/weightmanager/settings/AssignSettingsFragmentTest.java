/*
 * Drives AssignSettingsFragment, the start screen of HomeActivity, against a StubServer. Its
 * location, product, variety and estate spinners fill from the server. Balances, a setting and an
 * SKU come from screens it starts for a result. Assigning sends text frames to each chosen
 * balance's IP over a SignalR hub. openScreen builds a new HomeActivity and settles the fragment's
 * request queue. start and back stand in for the system: they build the started screen, hand its
 * result back, and pause and resume home unless inFront is set. The tests read the frames the
 * server received per IP, and read the hub from the fragment's private connection field.
 */
package com.lanrazo.weightmanager.settings;

import static com.lanrazo.weightmanager.TestSupport.click;
import static com.lanrazo.weightmanager.TestSupport.settle;
import static com.lanrazo.weightmanager.TestSupport.scan;
import static com.lanrazo.weightmanager.TestSupport.balanceCode;
import static com.lanrazo.weightmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.app.HomeActivity;
import com.lanrazo.weightmanager.balances.ListBalancesActivity;
import com.lanrazo.weightmanager.balances.ScannerBalancesActivity;
import com.lanrazo.weightmanager.material.MaterialSearchActivity;
import com.lanrazo.weightmanager.stubs.StubServer;
import com.lanrazo.weightmanager.userLogin.UserModel;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssignSettingsFragmentTest {
    /**
     * Matches one bracketed field with no angle brackets inside; the frame patterns use it where
     * the test does not fix the value.
     */
    private static final String DEVICE = "<[^<>]*>";
    private StubServer server;
    private ActivityController<HomeActivity> home;
    private AssignSettingsFragment fragment;
    /**
     * Intent of the screen most recently opened by start; back passes it with the result so home
     * matches it to its request.
     */
    private Intent started;
    /** The home screen stays resumed while the screens it opens are shown, as in split screen. */
    private boolean inFront;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.login(RuntimeEnvironment.getApplication(), server.url());
        // ShadowMediaPlayer needs media info for any data source; every source reports 300 ms with
        // no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void locationCascadesProductReloadsVarietiesAndKeyStartsOnOne() throws Exception {
        openScreen();
        assertEquals("1", spinner(R.id.sp_NumeroTecla).getSelectedItem());
        assertEquals(0, spinner(R.id.sp_predio).getSelectedItemPosition());
        // Choosing the third plant reloads the hallways, and each later pick cascades the same way
        // through a server reply.
        select(R.id.sp_plant, 2);
        waitFor(() -> items(R.id.sp_hallway).equals(List.of("--Seleccione--", "Sala Sur")));
        select(R.id.sp_hallway, 1);
        waitFor(() -> items(R.id.sp_line).equals(List.of("--Seleccione--", "Linea Sur")));
        select(R.id.sp_product, 1);
        // The variety list's first entry is written "-Seleccione-", not "--Seleccione--" as on the
        // location spinners.
        waitFor(() -> items(R.id.sp_variedad).equals(List.of("-Seleccione-", "Red Globe", "Crimson")));

        // With a single estate left on the server, the screen chooses it by itself.
        HttpURLConnection delete = (HttpURLConnection) new URL(server.url() + "api/predio/delete/2").openConnection();
        delete.setRequestMethod("PUT");
        delete.setRequestProperty("Authorization", "Bearer " + UserModel.getUserData(home.get()).getTokenApp());
        assertEquals(200, delete.getResponseCode());
        // A new HomeActivity loads the reduced estate list, which openScreen's count check still
        // allows.
        openScreen();
        assertEquals("Fundo San José", spinner(R.id.sp_predio).getSelectedItem());
    }

    @Test
    public void balancesFromTheListBecomeChipsOfOneHallway() {
        openScreen();
        ListBalancesActivity list = start(ListBalancesActivity.class, R.id.btn_Balances);
        RecyclerView rows = list.findViewById(R.id.rv_set);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        ((SearchView) list.findViewById(R.id.sv_buscarS)).setQuery("03", false);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        ((SearchView) list.findViewById(R.id.sv_buscarS)).setQuery("", false);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        click(list, "Todos");
        click(list, "Aceptar");
        back(list);
        assertEquals("Seleccionar las balanzas de una misma sala", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), chips());

        list = start(ListBalancesActivity.class, R.id.btn_Balances);
        RecyclerView again = list.findViewById(R.id.rv_set);
        waitFor(() -> again.getAdapter().getItemCount() == 5);
        click(list, "Todos");
        // "Ninguno" clears all checks, so the two checkbox taps below leave exactly rows 0 and 1
        // chosen.
        click(list, "Ninguno");
        assertFalse(((CheckBox) row(again, 0).findViewById(R.id.checkBox)).isChecked());
        row(again, 0).findViewById(R.id.checkBox).performClick();
        row(again, 1).findViewById(R.id.checkBox).performClick();
        click(list, "Aceptar");
        back(list);
        assertEquals(List.of("Balanza 01", "Balanza 02"), chips());
        // Chosen balances move the location spinners to their shared hallway through the cascade,
        // so the line, set last, is waited for.
        waitFor(() -> "Linea 1".equals(spinner(R.id.sp_line).getSelectedItem()));
        assertEquals("Planta Norte", spinner(R.id.sp_plant).getSelectedItem());
        assertEquals("Sala Empaque 1", spinner(R.id.sp_hallway).getSelectedItem());

        ((Chip) chipGroup().getChildAt(0)).performCloseIconClick();
        assertEquals(List.of("Balanza 02"), chips());
    }

    @Test
    public void scannedBalanceIsLookedUpAndAdded() throws Exception {
        openScreen();
        ScannerBalancesActivity scanner = start(ScannerBalancesActivity.class, R.id.ib_balance);
        scan(scanner, balanceCode(99));
        // An unknown code leaves the scanner open with a toast, so the user can scan again.
        waitFor(() -> "No se encontraron resultados".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());
        // A known code finishes the scanner, and back delivers the balance.
        scan(scanner, balanceCode(5));
        waitFor(scanner::isFinishing);
        back(scanner);
        assertEquals(List.of("Balanza 05"), chips());
        waitFor(() -> "Linea Sur".equals(spinner(R.id.sp_line).getSelectedItem()));
        assertEquals("Planta Sur", spinner(R.id.sp_plant).getSelectedItem());
        assertEquals("Sala Sur", spinner(R.id.sp_hallway).getSelectedItem());
    }

    @Test
    public void settingAndSkuAreChosenFromTheirLists() {
        openScreen();
        select(R.id.sp_product, 1);
        waitFor(() -> spinner(R.id.sp_variedad).getCount() == 3);
        ListSettingActivity settings = start(ListSettingActivity.class, R.id.btn_configuracion);
        RecyclerView rows = settings.findViewById(R.id.recyclerSetting);
        // After the product choice, only one setting is listed.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        ((SearchView) settings.findViewById(R.id.searchViewSetting)).setQuery("zzz", false);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        ((SearchView) settings.findViewById(R.id.searchViewSetting)).setQuery("red", false);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        String range = ((TextView) row(rows, 0).findViewById(R.id.textViewRango)).getText().toString();
        assertEquals("8.600 - 8.700 KG", range);
        row(rows, 0).performClick();
        back(settings);
        // The button shows the setting's name and its range, as listed.
        assertEquals("Uva Red Globe 8.2 kg\nRANGO: " + range, text(R.id.btn_configuracion));

        pickSku("Palta");
        assertEquals("Caja Palta Hass L 4 kg", text(R.id.btn_sku));
        // Picking an SKU replaces the chosen setting and sets product and variety to match.
        assertTrue(text(R.id.btn_configuracion).startsWith("Palta Hass 4 kg\nRANGO: "));
        assertEquals("Palta", spinner(R.id.sp_product).getSelectedItem());
        waitFor(() -> "Hass".equals(spinner(R.id.sp_variedad).getSelectedItem()));
    }

    @Test
    public void sendsFramesToTheChosenBalancesAndMarksTheConfirmedOne() throws Exception {
        inFront = true; // its one resume may come before its hub has connected
        openScreen();
        pickSku("Palta");
        waitFor(() -> "Hass".equals(spinner(R.id.sp_variedad).getSelectedItem()));
        select(R.id.sp_predio, 1);
        ListBalancesActivity list = start(ListBalancesActivity.class, R.id.btn_Balances);
        RecyclerView rows = list.findViewById(R.id.rv_set);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        row(rows, 0).findViewById(R.id.checkBox).performClick();
        row(rows, 1).findViewById(R.id.checkBox).performClick();
        click(list, "Aceptar");
        back(list);

        // Frames go out through the hub, so assigning before it connects would send nothing.
        waitFor(() -> hub().getConnectionState() == HubConnectionState.CONNECTED);
        // These balances' capacity and resolution do not fit the setting: the user is asked first.
        fragment.requireView().findViewById(R.id.btn_assignSetting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is sent while the confirmation dialog is open.
        assertEquals(List.of(), server.frames("127.0.0.2"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, each chosen balance gets one frame.
        waitFor(() -> server.frames("127.0.0.2").size() == 1 && server.frames("127.0.0.3").size() == 1);
        for (String ip : new String[]{"127.0.0.2", "127.0.0.3"}) {
            // Each frame sits between "***3*" and "***", and one of its bracketed fields is the
            // target's own IP.
            assertTrue(server.frames(ip).get(0), server.frames(ip).get(0).matches("\\*\\*\\*3\\*" + DEVICE
                    + "<2><0><" + ip + "><M002><1><Hass><3><1><2><Palta><Fundo San José>\\*\\*\\*"));
        }
        // A balance's confirmation shows the icon on its chip; the wait passes once any chip shows
        // one.
        waitFor(() -> {
            for (int i = 0; i < chipGroup().getChildCount(); i++) {
                if (((Chip) chipGroup().getChildAt(i)).isChipIconVisible()) {
                    return true;
                }
            }
            return false;
        });

        // Key position 1 disables the setting button.
        select(R.id.sp_NumeroTecla, 1);
        waitFor(() -> !fragment.requireView().findViewById(R.id.btn_configuracion).isEnabled());
        fragment.requireView().findViewById(R.id.btn_assignSetting).performClick();
        // The second assign sends again to both balances.
        waitFor(() -> server.frames("127.0.0.2").size() == 2 && server.frames("127.0.0.3").size() == 2);
        // That frame uses command 13 with fewer fields.
        assertTrue(server.frames("127.0.0.3").get(1).matches("\\*\\*\\*13\\*" + DEVICE
                + "<127.0.0.3><Hass><3><1><Fundo San José>\\*\\*\\*"));
    }

    @Test
    public void missingChoicesShowTheirErrorsAndSendNothing() {
        openScreen();
        // A setting chosen, then dropped by switching the key to "Todos" and back to a number.
        ListSettingActivity settings = start(ListSettingActivity.class, R.id.btn_configuracion);
        RecyclerView rows = settings.findViewById(R.id.recyclerSetting);
        // Without a product chosen, the list holds three settings instead of the one left after a
        // product filter.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        row(rows, 0).performClick();
        back(settings);
        // Switching to position 1 and then 2 drops the chosen setting, which brings back the
        // setting error below.
        select(R.id.sp_NumeroTecla, 1);
        waitFor(() -> !fragment.requireView().findViewById(R.id.btn_configuracion).isEnabled());
        select(R.id.sp_NumeroTecla, 2);
        waitFor(() -> fragment.requireView().findViewById(R.id.btn_configuracion).isEnabled());
        fragment.requireView().findViewById(R.id.btn_assignSetting).performClick();
        assertEquals("Completar Datos requeridos", ShadowToast.getTextOfLatestToast());
        assertEquals("Seleccionar balanzas", error(fragment.requireView().findViewById(R.id.btn_Balances)));
        assertEquals("Seleccionar configuracion", error(fragment.requireView().findViewById(R.id.btn_configuracion)));
        assertEquals("Seleccionar producto", error(spinner(R.id.sp_product).getSelectedView()));
        assertEquals("Seleccionar variedad", error(spinner(R.id.sp_variedad).getSelectedView()));
        assertEquals("Seleccionar Predio", error(spinner(R.id.sp_predio).getSelectedView()));
        // A numbered key is chosen, so its spinner carries no error.
        assertNull(error(spinner(R.id.sp_NumeroTecla).getSelectedView()));

        // Position 0 is the key spinner's unchosen entry.
        select(R.id.sp_NumeroTecla, 0);
        waitFor(() -> !fragment.requireView().findViewById(R.id.btn_configuracion).isEnabled());
        fragment.requireView().findViewById(R.id.btn_assignSetting).performClick();
        assertEquals("Seleccione N° de Teclado", error(spinner(R.id.sp_NumeroTecla).getSelectedView()));
        // With the setting button disabled, no setting error is set on it.
        assertNull(error(fragment.requireView().findViewById(R.id.btn_configuracion)));
        // No refused assign sent a frame.
        assertEquals(List.of(), server.frames("127.0.0.2"));
    }

    @Test
    public void leavingBeforeTheListsArriveDropsTheirReplies() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Destroys the screen before its first replies arrive. The test then waits one second and
        // passes if handling those late replies throws nothing.
        home.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    // ---- helpers

    /** Builds HomeActivity, whose start screen is this one, and waits for its lists. */
    private void openScreen() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        fragment = (AssignSettingsFragment) TestSupport.currentScreen(home.get());
        settle(fragment.requestQueue);
        // Expected item counts for plant, hallway, line, product and variety once the initial
        // requests are settled, so each test starts from known lists.
        assertEquals(List.of(3, 4, 5, 4, 5), List.of(spinner(R.id.sp_plant).getCount(), spinner(R.id.sp_hallway).getCount(),
                spinner(R.id.sp_line).getCount(), spinner(R.id.sp_product).getCount(), spinner(R.id.sp_variedad).getCount()));
    }

    /** Taps the screen's button and builds the screen it started, the home screen going to the background. */
    private <A extends Activity> A start(Class<A> type, int button) {
        fragment.requireView().findViewById(button).performClick();
        started = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Pausing home stands in for the started screen covering it; inFront skips this.
        if (!inFront) home.pause();
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished screen's result back and brings the home screen forward again, if it went back. */
    private void back(Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(home.get()).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        if (!inFront) home.resume();
        // Settling after the result lets any requests it triggered finish before the test checks
        // the screen.
        settle(fragment.requestQueue);
    }

    private void pickSku(String search) {
        MaterialSearchActivity materials = start(MaterialSearchActivity.class, R.id.btn_sku);
        RecyclerView rows = materials.findViewById(R.id.recyclerMaterial);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        ((SearchView) materials.findViewById(R.id.searchViewMaterial)).setQuery(search, false);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        row(rows, 0).performClick();
        back(materials);
    }

    private HubConnection hub() {
        try {
            // connection is private, so it is read by reflection, and a rename of the field fails
            // every test that calls hub().
            Field field = AssignSettingsFragment.class.getDeclaredField("connection");
            field.setAccessible(true);
            return (HubConnection) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View row(RecyclerView rows, int position) {
        // A RecyclerView built by Robolectric has no size until measured. Laying it out at
        // 1080×4000 binds the rows, so findViewHolderForAdapterPosition is not null for the rows
        // that fit.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private void select(int id, int position) {
        spinner(id).setSelection(position);
        // A selection can start requests for dependent lists, so the queue is settled before the
        // test reads them.
        settle(fragment.requestQueue);
    }

    private Spinner spinner(int id) {
        return fragment.requireView().findViewById(id);
    }

    private List<String> items(int id) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner(id).getCount(); i++) {
            items.add(String.valueOf(spinner(id).getItemAtPosition(i)));
        }
        return items;
    }

    private ChipGroup chipGroup() {
        return fragment.requireView().findViewById(R.id.chip_group);
    }

    private List<String> chips() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chipGroup().getChildCount(); i++) {
            names.add(((Chip) chipGroup().getChildAt(i)).getText().toString());
        }
        return names;
    }

    private String text(int id) {
        return ((Button) fragment.requireView().findViewById(id)).getText().toString();
    }

    private static String error(View view) {
        CharSequence error = ((TextView) view).getError();
        // Returns null when no error is set, so assertNull can check that a field is clear.
        return error == null ? null : error.toString();
    }
}
