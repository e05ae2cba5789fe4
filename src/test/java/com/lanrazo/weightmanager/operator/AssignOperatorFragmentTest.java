/*
 * Robolectric tests of the assign-operator screen inside HomeActivity. They cover picking a
 * balance from a search list or a scan, picking an operator the same way, validating the form, and
 * recording an assignment that the server then confirms. setUp logs in against a fresh StubServer,
 * navigates the activity to the fragment and lets its first requests settle. Child screens are
 * opened from the fragment's own intent with open, and returnResult hands their result back
 * through the activity. After that the main looper is idled and the fragment's request queue
 * settled, so spinners and buttons reflect the reply.
 */
package com.lanrazo.weightmanager.operator;

import static com.lanrazo.weightmanager.TestSupport.settle;
import static com.lanrazo.weightmanager.TestSupport.scan;
import static com.lanrazo.weightmanager.TestSupport.balanceCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.app.HomeActivity;
import com.lanrazo.weightmanager.balances.BalancesSearchActivity;
import com.lanrazo.weightmanager.balances.ScannerBalancesActivity;
import com.lanrazo.weightmanager.operators.OperatorsSearchActivity;
import com.lanrazo.weightmanager.operators.ScannerOperatorsActivity;
import com.lanrazo.weightmanager.stubs.StubServer;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionState;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssignOperatorFragmentTest {
    private StubServer server;
    private HomeActivity home;
    private AssignOperatorFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Gives every MediaPlayer a 300 ms length, so the scan beeps can finish playing and be
        // released within the one-second idle in the DNI test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        server = StubServer.start();
        TestSupport.login(RuntimeEnvironment.getApplication(), server.url());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(R.id.nav_assignOperator);
        // Navigation completes asynchronously, so the fragment is read only after it has become
        // the current screen.
        TestSupport.waitFor(() -> TestSupport.currentScreen(home) instanceof AssignOperatorFragment);
        fragment = (AssignOperatorFragment) TestSupport.currentScreen(home);
        // Lets the fragment's initial requests finish, so the spinners have entries before a test
        // selects from them.
        settle(fragment.requestQueue);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends View> T view(int id) {
        return fragment.requireView().findViewById(id);
    }

    private String selected(int spinnerId) {
        return String.valueOf(((Spinner) view(spinnerId)).getSelectedItem());
    }

    private void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        // Idling delivers the spinner's selection callback, and settling completes the requests it
        // starts, such as loading the next spinner in the cascade.
        shadowOf(Looper.getMainLooper()).idle();
        settle(fragment.requestQueue);
    }

    /** Starts the activity the fragment asked for, from that same intent. */
    private <T extends Activity> T open(int buttonId, Class<T> type) {
        view(buttonId).performClick();
        // peek leaves the intent queued, so returnResult can later take the same intent with
        // getNextStartedActivityForResult and deliver the result against it.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back through HomeActivity to the fragment. */
    private void returnResult(Activity screen) {
        TestSupport.waitFor(screen::isFinishing);
        // Takes the intent that open peeked, so receiveResult answers the request the activity
        // actually started; returnResult therefore needs a preceding open.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        settle(fragment.requestQueue);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView creates rows only when it is measured and laid out; a fixed area of 480 by
        // 2000 px is tall enough for the few rows these tests show.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String rowText(RecyclerView list, int row, int textId) {
        return ((TextView) laidOut(list).getChildAt(row).findViewById(textId)).getText().toString();
    }

    private void pickBalanceFromList(String search) {
        BalancesSearchActivity screen = open(R.id.btn_Balances, BalancesSearchActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerBalances);
        ((SearchView) screen.findViewById(R.id.searchViewBalances)).setQuery(search, false);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        laidOut(list).getChildAt(0).performClick();
        returnResult(screen);
    }

    private void pickOperatorFromList(String search) {
        OperatorsSearchActivity screen = open(R.id.btn_operators, OperatorsSearchActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Waits for the full list of 3 operators before typing, so the filter runs on loaded data
        // and a count of 1 means the query matched.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(search, false);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        laidOut(list).getChildAt(0).performClick();
        returnResult(screen);
    }

    @Test
    public void balanceFromSearchListNamesButtonAndMovesSpinners() {
        // Plant cascade: only Planta Norte's hallways; the list is filtered by that plant.
        select(R.id.sp_plant, 1);
        assertEquals(3, ((Spinner) view(R.id.sp_hallway)).getCount());
        BalancesSearchActivity screen = open(R.id.btn_Balances, BalancesSearchActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerBalances);
        // This plant's balance list has 4 rows, and row 3 shows plant, hallway and line joined by
        // " | ".
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Planta Norte | Sala Empaque 2 | Linea 3", rowText(list, 3, R.id.tv_plant));

        SearchView search = screen.findViewById(R.id.searchViewBalances);
        // Balanza 05 is in Planta Sur, as the scan test shows, so "05" matches nothing in this
        // plant: the list empties and the no-results toast appears. "04" then narrows the list to
        // one row.
        search.setQuery("05", false);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("No se encontraron resultados", ShadowToast.getTextOfLatestToast());
        search.setQuery("04", false);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        laidOut(list).getChildAt(0).performClick();
        returnResult(screen);

        // After the pick, the button shows the balance name and all three spinners move to that
        // balance's plant, hallway and line.
        assertEquals("Balanza 04", ((TextView) view(R.id.btn_Balances)).getText().toString());
        assertEquals("Planta Norte", selected(R.id.sp_plant));
        assertEquals("Sala Empaque 2", selected(R.id.sp_hallway));
        assertEquals("Linea 3", selected(R.id.sp_line));
    }

    @Test
    public void scannedBalanceNamesButtonAndMovesSpinners() throws Exception {
        ScannerBalancesActivity screen = open(R.id.ib_balance, ScannerBalancesActivity.class);
        // The scanner's camera view must start once permission is granted before a code is fed in.
        assertTrue(TestSupport.cameraStartsOnceGranted(screen, R.id.sv_CBalances));
        scan(screen, balanceCode(5));
        returnResult(screen);

        assertEquals("Balanza 05", ((TextView) view(R.id.btn_Balances)).getText().toString());
        // The scanned balance lies in Planta Sur, so the spinners follow its location even to
        // another plant.
        assertEquals("Planta Sur", selected(R.id.sp_plant));
        assertEquals("Sala Sur", selected(R.id.sp_hallway));
        assertEquals("Linea Sur", selected(R.id.sp_line));
    }

    @Test
    public void balanceScanAfterAFailedLookupIsLookedUpAgain() throws Exception {
        ScannerBalancesActivity screen = open(R.id.ib_balance, ScannerBalancesActivity.class);
        // Stopping the server makes each lookup fail with one toast, so the toast count rises by
        // one per scan.
        server.stop();
        int shown = ShadowToast.shownToastCount();
        scan(screen, balanceCode(5));
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
        // Scanning the same code again must start a fresh lookup rather than be ignored as already
        // handled; the second toast shows that it did.
        scan(screen, balanceCode(5));
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
    }

    @Test
    public void operatorFromSearchListSearchesOnEachKeystroke() {
        // Typing "Mar" filters the 3 operators down to one, Flores María, whose name then becomes
        // the button text.
        pickOperatorFromList("Mar");
        assertEquals("Flores María", ((TextView) view(R.id.btn_operators)).getText().toString());
    }

    @Test
    public void scannedDniGivesOperatorAndUnknownDniKeepsScanning() throws Exception {
        List<ShadowMediaPlayer> beeps = new ArrayList<>();
        // Records every MediaPlayer created; each lookup plays one beep.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
        ScannerOperatorsActivity screen = open(R.id.ib_operator, ScannerOperatorsActivity.class);
        assertTrue(TestSupport.cameraStartsOnceGranted(screen, R.id.sv_barcode));
        // An unknown DNI shows the no-results toast and leaves the scanner open for another try.
        scan(screen, "99999999");
        TestSupport.waitFor(() -> "No se encontraron resultados".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // A known DNI returns its operator and closes the scanner, and the operator's name is
        // shown on the button.
        scan(screen, "70123456");
        returnResult(screen);
        assertEquals("Mendoza Jorge", ((TextView) view(R.id.btn_operators)).getText().toString());

        // Each lookup's beep is released once played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two lookups mean two beeps. Each must reach END, the released state, after a second of
        // idle, which is longer than the 300 ms media length.
        assertEquals(2, beeps.size());
        for (ShadowMediaPlayer beep : beeps) {
            assertEquals(ShadowMediaPlayer.State.END, beep.getState());
        }
    }

    @Test
    public void assignWithoutBalanceOrOperatorShowsErrors() {
        // With nothing picked, both buttons get an error and a toast asks for the required data.
        view(R.id.btn_assign).performClick();
        assertNotNull(((TextView) view(R.id.btn_Balances)).getError());
        assertNotNull(((TextView) view(R.id.btn_operators)).getError());
        assertEquals("Completar los datos requeridos", ShadowToast.getTextOfLatestToast());

        pickOperatorFromList("Jorge");
        view(R.id.btn_assign).performClick();
        // With only the operator chosen, the balance error remains and the operator error is gone.
        // The link table still holds only its one existing row, so no assignment was recorded.
        assertNotNull(((TextView) view(R.id.btn_Balances)).getError());
        assertNull(((TextView) view(R.id.btn_operators)).getError());
        assertEquals(1, server.rows("balanzaoperario").length());
    }

    @Test
    public void assignRecordsItSendsTheOperatorFrameAndMarksTheConfirmedBalance() throws Exception {
        pickBalanceFromList("03");
        pickOperatorFromList("Jorge");
        view(R.id.btn_assign).performClick();

        TestSupport.waitFor(() -> !server.frames("127.0.0.4").isEmpty());
        List<String> frames = server.frames("127.0.0.4");
        assertEquals(1, frames.size());
        // Exactly one frame is sent. It is a 4 set between asterisk delimiters, followed by
        // angle-bracketed fields: any text, the DNI 70123456, 0, the balance address and the
        // operator's name.
        assertTrue(frames.get(0), frames.get(0).matches("\\*\\*\\*4\\*<[^<>]*><70123456><0><127\\.0\\.0\\.4><Mendoza Jorge>\\*\\*\\*"));
        JSONArray links = server.rows("balanzaoperario");
        // A second link row is added, joining operator 3 to balance 3.
        assertEquals(2, links.length());
        assertEquals("3", links.getJSONObject(1).getString("operadorId"));
        assertEquals("3", links.getJSONObject(1).getString("balanzaId"));

        TextView balance = view(R.id.btn_Balances);
        // Once the assignment is confirmed, the button text gains a marker suffix after the
        // balance name.
        TestSupport.waitFor(() -> balance.getText().toString().equals("Balanza 03 \uD83D\uDC4D"));

        // Leaving the screen closes its hub, so no confirmation reaches the gone fragment.
        Navigation.findNavController(home, R.id.nav_host_fragment).popBackStack();
        // connection is a private field of the fragment, so it is read by reflection. An access
        // failure is rethrown as AssertionError so that the test fails at once instead of waiting.
        Field hub = AssignOperatorFragment.class.getDeclaredField("connection");
        hub.setAccessible(true);
        TestSupport.waitFor(() -> {
            try {
                return ((HubConnection) hub.get(fragment)).getConnectionState() == HubConnectionState.DISCONNECTED;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
