/*
 * Runs the Bluetooth setting screen inside a Robolectric HomeActivity, backed by a StubServer. The
 * tests check that the form fills from the phone's Wi-Fi and the login's server URL, and that it
 * takes a balance from the search or scanner screens and a paired device from BluetoothActivity.
 * They also check that sending writes the settings over a Bluetooth socket. setUp starts a fresh
 * server and logs in, and open() navigates to the fragment and waits for its spinners. click and
 * finishWith stand in for the system: they take each intent the home activity started and hand the
 * child screen's result back to it. SerialPort records every socket shadow, so a test can read the
 * bytes the fragment wrote.
 */
package com.lanrazo.weightmanager.settingBluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.lanrazo.weightmanager.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registering SerialPort as the BluetoothSocket shadow makes every socket the fragment opens one
 * that the test can find in SerialPort.OPENED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingBluetoothFragmentTest.SerialPort.class)
public class SettingBluetoothFragmentTest {

    /** The balance's serial port: Robolectric's socket, kept so the test can read what reached it. */
    @Implements(BluetoothSocket.class)
    public static class SerialPort extends ShadowBluetoothSocket {
        /**
         * Static, so it collects shadows across test instances; setUp clears it before each test.
         * A copy-on-write list can be read by the test while another thread adds to it.
         */
        static final List<SerialPort> OPENED = new CopyOnWriteArrayList<>();

        /**
         * Robolectric builds one shadow per socket, so each socket adds itself here;
         * sendWritesTheSettingsToTheDevice expects exactly one after its first successful send.
         */
        public SerialPort() {
            OPENED.add(this);
        }
    }

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private SettingBluetoothFragment fragment;

    @Before
    public void setUp() throws Exception {
        // A new stub server per test; its URL goes into the login so the fragment's requests reach
        // it, and tearDown stops it.
        server = StubServer.start();
        TestSupport.login(app, server.url());
        // Location was allowed before (else the fragment's pending permission request takes the
        // next activity result in fragment 1.3's shared queue of launches).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // BTDEVICE is static on the fragment, so a device picked in one test would still be set in
        // the next and break the "no device yet" checks.
        SettingBluetoothFragment.BTDEVICE = null;
        SerialPort.OPENED.clear();
        // ShadowMediaPlayer needs media info for any data source it is given; this reports a 300
        // ms duration with no preparation delay for every source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The phone on a Wi-Fi network, with location on. */
    private void connectWifi() {
        // The GPS provider is switched on because, as formShowsServerUrlAndPhoneNetwork shows, the
        // fragment leaves the network fields empty when location is off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Planta Norte");
        // COMPLETED marks the supplicant as associated, so the SSID counts as a live connection.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, stored little-endian as Android does
        dhcp.netmask = 0x00ffffff; // 255.255.255.0
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /**
     * Each call builds a new HomeActivity, so a test can reopen the screen after changing phone
     * state, as formShowsServerUrlAndPhoneNetwork does.
     */
    private void open() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // The home start screen is a different one, so the fragment is reached through the nav
        // graph and then waited for until the nav host shows it.
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(R.id.nav_settingBluetooth);
        TestSupport.waitFor(() -> TestSupport.currentScreen(home) instanceof SettingBluetoothFragment);
        fragment = (SettingBluetoothFragment) TestSupport.currentScreen(home);
        // The plant list arriving with three entries and the line list with more than its first
        // entry mark the server replies as loaded, so later assertions don't race them.
        TestSupport.waitFor(() -> spinner(R.id.sp_plant).getCount() == 3 && spinner(R.id.sp_line).getCount() > 1);
    }

    private Spinner spinner(int id) {
        return fragment.requireView().findViewById(id);
    }

    private TextView view(int id) {
        return fragment.requireView().findViewById(id);
    }

    private void press(int id) {
        fragment.requireView().findViewById(id).performClick();
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    /**
     * Joins the three location spinners, e.g. "Planta Norte | Sala Empaque 2 | Linea 3", so one
     * waitFor can check the whole cascade after the replies arrive.
     */
    private String location() {
        return spinner(R.id.sp_plant).getSelectedItem() + " | " + spinner(R.id.sp_hallway).getSelectedItem()
                + " | " + spinner(R.id.sp_line).getSelectedItem();
    }

    /** Starts the screen a button opens and returns its intent. */
    private Intent click(int id) {
        // Robolectric does not launch started activities; the intent is only recorded.
        press(id);
        // Taking the next started-for-result intent means each call gets the launch that this
        // press made.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /**
     * Waits for the child screen to call finish, then delivers its result code and data to home
     * with the original intent, so the request matches.
     */
    private void finishWith(Intent started, Activity screen) {
        TestSupport.waitFor(screen::isFinishing);
        shadowOf(home).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Filters the search screen by name and taps the row only once it is the single one shown with
     * that name, because rows bind asynchronously.
     */
    private void pickBalanceFromSearch(String name) {
        Intent started = click(R.id.btn_Balances);
        assertEquals(BalancesSearchActivity.class.getName(), started.getComponent().getClassName());
        BalancesSearchActivity search = Robolectric.buildActivity(BalancesSearchActivity.class, started).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerBalances);
        ((SearchView) search.findViewById(R.id.searchViewBalances)).setQuery(name, false);
        TestSupport.waitFor(() -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.tv_nameBalances)).getText().equals(name));
        list.getChildAt(0).performClick();
        finishWith(started, search);
    }

    /**
     * Two paired devices are set up, so the list has an entry that must not be chosen. The
     * returned device lets a test check that the fragment kept this exact object.
     */
    private BluetoothDevice pickDevice(String name) {
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
        shadowOf(other).setName("Audifonos");
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(other, device)));

        Intent started = click(R.id.btn_selectDevice);
        BluetoothActivity devices = Robolectric.buildActivity(BluetoothActivity.class, started).setup().get();
        // The device list has no id, so it is taken as the first child of the activity's content
        // root.
        ListView list = (ListView) ((ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // Rows read "name\naddress". Only the row with the wanted name and the :02 address is
            // tapped.
            if (list.getItemAtPosition(i).equals(name + "\n00:11:22:33:44:02")) {
                shadowOf(list).performItemClick(i);
            }
        }
        finishWith(started, devices);
        return device;
    }

    private String sendAndWaitForToast() {
        // Clearing earlier toasts lets the wait see only the toast from this press, and makes
        // shownToastCount count from here.
        ShadowToast.reset();
        press(R.id.btn_sendData);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formShowsServerUrlAndPhoneNetwork() {
        connectWifi();
        open();
        assertEquals(server.url(), text(R.id.et_urlServe));
        assertEquals("Planta Norte", text(R.id.et_ssid));
        // The little-endian gateway set in connectWifi must come out as dotted text in network
        // order.
        assertEquals("127.0.0.1", text(R.id.et_Gateway));
        assertEquals("255.255.255.0", text(R.id.et_subRed));

        // With location off the network is left for the user to type.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A new HomeActivity opened with GPS off, so the form is built again without reading the
        // network.
        open();
        // The concatenation is empty only if all three fields are empty.
        assertEquals("", text(R.id.et_ssid) + text(R.id.et_Gateway) + text(R.id.et_subRed));
    }

    @Test
    public void missingLocationPermissionIsAskedAndGrantOpensLocationSettings() {
        connectWifi();
        // Denying the permission overrides the grant made in setUp, so the fragment must request
        // it itself.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // While the request is pending, the network is not read.
        assertEquals("", text(R.id.et_ssid));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer permission requests; the result is delivered to home with
        // the request's own code, as the system would.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void balanceFromSearchShowsItsNameAndLocation() {
        open();
        pickBalanceFromSearch("Balanza 04");
        assertEquals("Balanza 04", text(R.id.btn_Balances));
        // The location spinners fill through a chain of server replies, so the full selection is
        // waited for, not asserted at once.
        TestSupport.waitFor(() -> location().equals("Planta Norte | Sala Empaque 2 | Linea 3"));
    }

    @Test
    public void balanceFromScannerShowsItsNameAndLocation() throws Exception {
        open();
        Intent started = click(R.id.ib_balance);
        ScannerBalancesActivity scanner = Robolectric.buildActivity(ScannerBalancesActivity.class, started).setup().get();
        // The balance's label holds its id encrypted with the app's key, as the scanner reads it.
        TestSupport.scan(scanner, TestSupport.balanceCode(5));
        finishWith(started, scanner);

        assertEquals("Balanza 05", text(R.id.btn_Balances));
        TestSupport.waitFor(() -> location().equals("Planta Sur | Sala Sur | Linea Sur"));
    }

    @Test
    public void deviceIsChosenFromThePairedOnes() {
        open();
        BluetoothDevice device = pickDevice("Balanza BT");
        assertEquals("Balanza BT", text(R.id.btn_selectDevice));
        assertSame(device, SettingBluetoothFragment.BTDEVICE);
    }

    @Test
    public void sendWritesTheSettingsToTheDevice() throws Exception {
        // Bluetooth is switched on here so the socket can be opened.
        // sendRefusesAnEmptyFieldOrNoBalanceAndReportsBluetoothOff covers the off case.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connectWifi();
        open();
        view(R.id.et_password).setText("clave123");
        pickBalanceFromSearch("Balanza 02");
        assertEquals("Llene todos los campos", sendAndWaitForToast()); // no device yet

        pickDevice("Balanza BT");
        assertEquals("Datos enviados a Balanza BT", sendAndWaitForToast());
        // One send opens exactly one socket.
        assertEquals(1, SerialPort.OPENED.size());
        SerialPort port = SerialPort.OPENED.get(0);
        // Reads every byte written so far from the shadow's output sink.
        byte[] sent = port.getOutputStreamSink().readNBytes(port.getOutputStreamSink().available());
        // The settings go out in this fixed order, each ended by a newline, with the SSID,
        // password, server URL and netmask taken from the form. Reordering fields or changing the
        // terminator in the fragment fails here.
        assertEquals("a\nPlanta Norte\nclave123\n" + server.url() + "\n127.0.0.3\n255.255.255.0\n127.0.0.1\n",
                new String(sent, StandardCharsets.UTF_8));

        // A second send shows its own status once.
        assertEquals("Datos enviados a Balanza BT", sendAndWaitForToast());
        // The count runs from the reset inside sendAndWaitForToast, so 1 means this send showed
        // only one toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * The test passes as long as handling a reply that arrives after the screen is gone throws
     * nothing.
     */
    @Test
    public void leavingBeforeAReplyDropsIt() {
        open();
        spinner(R.id.sp_plant).setSelection(1);
        // Selecting the second plant sets idPlant and starts the hallway request; the activity is
        // destroyed before the reply.
        TestSupport.waitFor(() -> fragment.idPlant != 0); // its hallways are on their way
        controller.pause().stop().destroy();
        // Waits one second after the destroy so the late reply has time to arrive.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void sendRefusesAnEmptyFieldOrNoBalanceAndReportsBluetoothOff() {
        // Bluetooth is off for the whole test, so the final send cannot reach the device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        connectWifi();
        open();
        view(R.id.et_password).setText("clave123");
        pickDevice("Balanza BT");
        assertEquals("Llene todos los campos", sendAndWaitForToast()); // no balance yet

        pickBalanceFromSearch("Balanza 02");
        // With a balance and a device chosen, one emptied field is enough to refuse the send.
        view(R.id.et_subRed).setText("");
        assertEquals("Llene todos los campos", sendAndWaitForToast());
        // Neither refused send opened a socket.
        assertEquals(0, SerialPort.OPENED.size());

        // With Bluetooth off the device can't be reached, and the status says so.
        view(R.id.et_subRed).setText("255.255.255.0");
        assertEquals("Error al enviar a Balanza BT", sendAndWaitForToast());
    }
}
