/*
 * Robolectric tests of the shift opening screen against a StubServer. They cover the status shown
 * for a hallway and date, choosing balances from a list or by QR scan, closing and opening shifts,
 * and sending frames to balances. Replies reach the screen through its own Volley queue, so settle
 * reads that private queue by reflection and waits until it drains, and each helper that changes a
 * choice settles before the test asserts. Child screens are started by a click, built by the test
 * from the recorded intent, driven, and their result handed back to the home activity, after which
 * the fragment settles again. Server effects are read from the stub's "turno" rows and from the
 * frames it received for each balance IP.
 */
package com.lanrazo.weightmanager.shifts;

import static com.lanrazo.weightmanager.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.app.HomeActivity;
import com.lanrazo.weightmanager.balances.ListBalancesActivity;
import com.lanrazo.weightmanager.balances.ScannerBalancesActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShiftsOpeningFragmentTest {
    private StubServer server;
    private HomeActivity home;
    private Fragment fragment;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.login(RuntimeEnvironment.getApplication(), server.url());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(R.id.nav_shiftOpen);
        // Navigation completes asynchronously, so the test waits for the fragment before reading
        // it, then settles so the screen's first requests have been answered.
        TestSupport.waitFor(() -> TestSupport.currentScreen(home) instanceof ShiftsOpeningFragment);
        fragment = TestSupport.currentScreen(home);
        settle(fragment);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the named field must be declared
     * there and not inherited.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits until the screen's Volley queue has delivered every reply, the follow-up calls included. */
    private static void settle(Object screen) throws ReflectiveOperationException {
        TestSupport.settle((RequestQueue) field(screen, "requestQueue"));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) fragment.requireView().findViewById(id);
    }

    private void pick(int spinnerId, int position) throws Exception {
        Spinner spinner = view(spinnerId);
        spinner.setSelection(position);
        settle(fragment);
        // Checked after settling, so the selection still holds once the replies it triggered have
        // been handled.
        assertEquals(position, spinner.getSelectedItemPosition());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int background() {
        // Compares the drawable resource the status background was created from, so the test
        // checks which style was applied rather than its colors.
        return shadowOf(view(R.id.ll_estado).getBackground()).getCreatedFromResId();
    }

    private List<String> chips() {
        ChipGroup group = view(R.id.chip_groupT);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            // Every chip must offer its close icon; otherwise the helper fails the test right
            // here.
            assertTrue(chip.isCloseIconVisible());
            names.add(chip.getText().toString());
        }
        return names;
    }

    private static boolean checked(ChipGroup group, int index) {
        // A chip counts as checked when it carries an icon, which is how the send test sees a
        // confirmed balance.
        return ((Chip) group.getChildAt(index)).getChipIcon() != null;
    }

    /** Opens the screen that the button starts, lets the test drive it, and hands its result back. */
    private <A extends Activity> void choose(int button, Class<A> screen, Drive<A> drive) throws Exception {
        view(button).performClick();
        // The click is recorded as a start-for-result; the test builds that activity itself from
        // the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        drive.run(activity);
        // The child sets its result before finishing, so the result is read only after isFinishing
        // turns true.
        TestSupport.waitFor(activity::isFinishing);
        // Delivers the child's result code and intent to the home activity as if the child had
        // returned, then settles the requests it triggers.
        shadowOf(home).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        settle(fragment);
    }

    private interface Drive<A> {
        void run(A activity) throws Exception;
    }

    /** Checks the list's rows at these positions (all rows when none) and accepts. */
    private void fromList(int... rows) throws Exception {
        choose(R.id.btn_BalancesT, ListBalancesActivity.class, list -> {
            settle(list);
            if (rows.length == 0) {
                click(list, "Todos");
            }
            RecyclerView recycler = list.findViewById(R.id.rv_set);
            for (int row : rows) {
                // A RecyclerView only has holders for rows on screen, so the test scrolls first
                // and waits for the row to be bound before clicking its box.
                recycler.scrollToPosition(row);
                TestSupport.waitFor(() -> recycler.findViewHolderForAdapterPosition(row) != null);
                recycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.checkBox).performClick();
            }
            click(list, "Aceptar");
        });
    }

    /** Shows the scanner the balance's QR, encrypted with the scanner's own key as the labels are. */
    private void scan(int balanceId) throws Exception {
        // Any media the scanner plays gets a known 300 ms duration, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        choose(R.id.ib_balanceT, ScannerBalancesActivity.class, scanner -> {
            TestSupport.scan(scanner, TestSupport.balanceCode(balanceId));
        });
    }

    private JSONObject shift(int id) throws Exception {
        JSONArray rows = server.rows("turno");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void statusFollowsHallwayAndDate() throws Exception {
        assertEquals(3, ((Spinner) view(R.id.sp_tipoturno)).getAdapter().getCount());

        pick(R.id.sp_hallwayT, 1);
        // Hallway 1 has shift 2 open today: a green status, and the shift button offers to close
        // it.
        assertEquals("Día - ID: 2 APERTURADO ", text(R.id.textViewestado));
        assertEquals(R.drawable.style_green, background());
        assertEquals("Cerrar turno actual", text(R.id.btn_turno));
        assertTrue(view(R.id.btn_Enviar).isEnabled());

        pick(R.id.sp_hallwayT, 2);
        assertEquals("Día - ID: 3 CERRADO ", text(R.id.textViewestado));
        assertEquals(R.drawable.style_red, background());

        // Hallway 3 has no shift today, so the status turns yellow, a toast explains why, and
        // sending is disabled.
        pick(R.id.sp_hallwayT, 3);
        assertEquals("NO EXISTE TURNO", text(R.id.textViewestado));
        assertEquals(R.drawable.style_yello, background());
        assertEquals("No existe turno para la sala y fecha", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.btn_Enviar).isEnabled());

        // Yesterday, picked as a user does, finds hallway 1's closed night shift.
        pick(R.id.sp_hallwayT, 1);
        view(R.id.et_fecha).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // DatePicker months are zero-based, hence the minus one; the field then shows dd/MM/yyyy.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(fragment);
        assertEquals(String.format("%02d/%02d/%d", yesterday.getDayOfMonth(), yesterday.getMonthValue(),
                yesterday.getYear()), text(R.id.et_fecha));
        // Yesterday hallway 1 had night shift 1, already closed.
        assertEquals("Noche - ID: 1 CERRADO ", text(R.id.textViewestado));
    }

    @Test
    public void listGivesChipsOnlyForBalancesOfOneHallway() throws Exception {
        // Accepting every listed balance while no hallway is picked is refused with a toast and
        // adds no chips.
        fromList();
        assertEquals("Seleccionar las balanzas de una misma sala", ShadowToast.getTextOfLatestToast());
        assertTrue(chips().isEmpty());

        pick(R.id.sp_hallwayT, 1);
        // With hallway 1 picked, list rows 0 and 1 are balances 01 and 02.
        fromList(0, 1);
        assertEquals(List.of("Balanza 01", "Balanza 02"), chips());
        // Both share line 1, so the line follows them.
        assertEquals(1, ((Spinner) view(R.id.sp_lineT)).getSelectedItemPosition());

        ChipGroup group = view(R.id.chip_groupT);
        ((Chip) group.getChildAt(0)).performCloseIconClick();
        assertEquals(List.of("Balanza 02"), chips());
    }

    @Test
    public void scannedBalanceIsAddedOnceAndBringsItsHallway() throws Exception {
        // Scanning balance 3 selects its plant and hallway, and the status loads for that hallway.
        scan(3);
        assertEquals(List.of("Balanza 03"), chips());
        assertEquals("Planta Norte", ((Spinner) view(R.id.sp_plantT)).getSelectedItem());
        assertEquals("Sala Empaque 1", ((Spinner) view(R.id.sp_hallwayT)).getSelectedItem());
        assertEquals("Día - ID: 2 APERTURADO ", text(R.id.textViewestado));

        // Scanning the same balance again adds no second chip.
        scan(3);
        assertEquals(List.of("Balanza 03"), chips());
    }

    @Test
    public void shiftButtonNeedsChoicesThenClosesAndOpens() throws Exception {
        // With no hallway, balances or shift type picked, the click marks all three and sends
        // nothing, so the stub keeps its three shifts.
        view(R.id.btn_turno).performClick();
        assertEquals("Seleccione la sala", ((TextView) ((Spinner) view(R.id.sp_hallwayT)).getSelectedView()).getError());
        assertEquals("Seleccionar balanzas", ((Button) view(R.id.btn_BalancesT)).getError());
        assertEquals("Seleccione un turno", ((TextView) ((Spinner) view(R.id.sp_tipoturno)).getSelectedView()).getError());
        assertEquals(3, server.rows("turno").length());

        pick(R.id.sp_hallwayT, 1);
        fromList();
        pick(R.id.sp_tipoturno, 2);
        // Picking balances clears the error the first click set on their button.
        assertNull(((Button) view(R.id.btn_BalancesT)).getError());

        // Shift 2 is open in hallway 1, so this click closes it; the status then shows the picked
        // type with ID 2.
        view(R.id.btn_turno).performClick();
        settle(fragment);
        assertEquals("Turno Cerrado", ShadowToast.getTextOfLatestToast());
        assertEquals("C", shift(2).getString("estado"));
        assertEquals("Noche - ID: 2 CERRADO ", text(R.id.textViewestado));
        assertEquals(R.drawable.style_red, background());

        // Now that the shift is closed, the same button opens a new one, stored as id 4 with the
        // hallway, the picked type and today's date.
        view(R.id.btn_turno).performClick();
        settle(fragment);
        assertEquals("Turno Aperturado", ShadowToast.getTextOfLatestToast());
        JSONObject opened = shift(4);
        assertEquals("A", opened.getString("estado"));
        assertEquals(1, opened.getInt("salaId"));
        assertEquals(2, opened.getInt("tipoTurnoId"));
        assertEquals(LocalDate.now().toString(), opened.getString("fechaProduccion"));
        assertEquals("Noche - ID: 4 APERTURADO ", text(R.id.textViewestado));
        assertEquals(R.drawable.style_green, background());
    }

    @Test
    public void openAfterLeavingHallwayWithOpenShiftOpensNewOne() throws Exception {
        pick(R.id.sp_hallwayT, 1);
        assertEquals("Día - ID: 2 APERTURADO ", text(R.id.textViewestado));
        // Moving to hallway 3 leaves hallway 1's shift 2 open; opening here must not close it.
        pick(R.id.sp_hallwayT, 3);
        assertEquals("NO EXISTE TURNO", text(R.id.textViewestado));
        fromList();
        assertEquals(List.of("Balanza 05"), chips());
        pick(R.id.sp_tipoturno, 1);

        view(R.id.btn_turno).performClick();
        settle(fragment);
        assertEquals("Turno Aperturado", ShadowToast.getTextOfLatestToast());
        assertEquals("A", shift(2).getString("estado"));
        assertEquals(1, shift(2).getInt("salaId"));
        assertEquals(3, shift(4).getInt("salaId"));
        assertEquals("A", shift(4).getString("estado"));
    }

    @Test
    public void sendGivesEachBalanceItsShiftFrameAndMarksConfirmedChip() throws Exception {
        pick(R.id.sp_hallwayT, 1);
        fromList(0, 1);
        // Sending without a shift type only marks the type spinner; the shift type is picked next.
        view(R.id.btn_Enviar).performClick();
        assertEquals("Seleccione un turno", ((TextView) ((Spinner) view(R.id.sp_tipoturno)).getSelectedView()).getError());
        pick(R.id.sp_tipoturno, 1);

        view(R.id.btn_Enviar).performClick();
        // Each selected balance gets its frame at its own IP; the wait counts both before either
        // is checked.
        TestSupport.waitFor(() -> server.frames("127.0.0.2").size() + server.frames("127.0.0.3").size() == 2);
        for (String ip : new String[] {"127.0.0.2", "127.0.0.3"}) {
            String frame = server.frames(ip).get(0);
            // Only the frame's fixed start and its end, which holds the balance's own IP, are
            // checked; the middle is not.
            assertTrue(frame, frame.startsWith("***5*<") && frame.endsWith("><2><0><" + ip + "><A><>***"));
        }
        // Each confirmation rebuilds the chips with the check on the confirmed balance only.
        ChipGroup group = view(R.id.chip_groupT);
        // Confirmations arrive one at a time, and each rebuild checks only its own balance, so at
        // most one chip may carry the icon.
        TestSupport.waitFor(() -> checked(group, 0) || checked(group, 1));
        assertFalse(checked(group, 0) && checked(group, 1));
    }
}
