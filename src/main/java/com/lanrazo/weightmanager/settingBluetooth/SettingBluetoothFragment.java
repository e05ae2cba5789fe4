/*
 * Collects the settings a weighing balance needs (Wi-Fi name and password, server URL, subnet
 * mask, gateway and the balance IP) and sends them as one newline-separated text payload to a
 * chosen Bluetooth device. onCreateView wires the views, pre-fills the server URL and the current
 * Wi-Fi details, and starts a Volley cascade: plants feed the plant spinner, whose selection
 * reloads hallways, whose selection reloads lines. The balance pickers and the device picker
 * return through onActivityResult, and their plant, hallway and line ids re-select the spinners as
 * each list arrives. Sending validates the fields, builds the payload and hands it to a new
 * BluetoothConnectionService. Its status text comes back by broadcast and is shown as a toast
 * posted to the handler.
 */
package com.lanrazo.weightmanager.settingBluetooth;

import static android.app.Activity.RESULT_OK;
import static android.content.Context.LOCATION_SERVICE;
import static android.content.Context.WIFI_SERVICE;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.balances.BalancesSearchActivity;
import com.lanrazo.weightmanager.balances.ScannerBalancesActivity;
import com.lanrazo.weightmanager.hallaways.HallwayModel;
import com.lanrazo.weightmanager.hallaways.HallwaysCallback;
import com.lanrazo.weightmanager.lines.LineCallback;
import com.lanrazo.weightmanager.lines.LineModel;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;
import com.lanrazo.weightmanager.plants.PlantModel;
import com.lanrazo.weightmanager.plants.PlantsCallback;
import com.lanrazo.weightmanager.server.ServerModel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SettingBluetoothFragment extends Fragment {


    /**
     * Permission request code used by getSsid and checked in onRequestPermissionsResult;
     * permission results and activity results arrive through different callbacks, so sharing the
     * value 1 with SCANNER_BALANCES_REQUEST_CODE does not mix them up.
     */
    private static final int LOCATION = 1;
    ProgressBar progressBar;
    AppCompatButton btnBalances, btn_selectDevice;
    /**
     * Request codes for the three pickers, compared in onActivityResult to tell which result
     * arrived and which extra keys to read.
     */
    private static final int LIST_BALANCES_REQUEST_CODE = 0;
    private static final int SCANNER_BALANCES_REQUEST_CODE = 1;
    private static final int BT_DEVICE_CODE = 2;
    private Spinner spinnerPlant, spinnerHallway, spinnerLine;
    private ImageButton iBBalance;
    /**
     * Static, so one value is shared by every instance of this fragment; this class only reads it,
     * and valid() refuses to send while it is null.
     */
    public static BluetoothDevice BTDEVICE;
    TextView et_ssid, et_password, et_urlServe, et_subRed, et_Gateway, et_ipBalance;
    Button btn_update, btn_sendData;
    /**
     * Service UUID passed to startClient when opening the connection to BTDEVICE.
     */
    private static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * ipBalance stays null until a balance picker returns one, and valid() blocks sending until
     * then.
     */
    private String SSID = "", ipBalance = null;
    RequestQueue requestQueue;
    /**
     * idPlant, idHallway and idLine follow the spinners, with 0 meaning the placeholder; the
     * *BalSelected ids come from a balance picker and are used to re-select the spinners whenever
     * their lists load.
     */
    int idPlant = 0, idHallway = 0, idLine = 0, idPlantBalSelected = 0, idHallwayBalSelected = 0,
            idLineBalSelected = 0;
    /**
     * Last list received for each spinner; item i of a list is shown at spinner position i + 1.
     */
    private List<PlantModel> plantModels = new ArrayList<>();
    private List<HallwayModel> hallwayModels = new ArrayList<>();
    private List<LineModel> lineModels = new ArrayList<>();
    BluetoothConnectionService BTCService;
    /**
     * Bound to the looper of the thread that creates the fragment; shareDateStatus posts its
     * toasts here.
     */
    public Handler handler = new Handler(Looper.myLooper());


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_bluetooth, container, false);
        progressBar = view.findViewById(R.id.pb_assign);
        // Volley queue owned by this view and stopped in onDestroyView; every list request below
        // goes through it.
        requestQueue = Volley.newRequestQueue(getContext());
        et_ssid = view.findViewById(R.id.et_ssid);
        et_password = view.findViewById(R.id.et_password);
        et_urlServe = view.findViewById(R.id.et_urlServe);
        et_subRed = view.findViewById(R.id.et_subRed);
        et_Gateway = view.findViewById(R.id.et_Gateway);
        btn_update = view.findViewById(R.id.btn_update);
        btn_sendData = view.findViewById(R.id.btn_sendData);
        spinnerPlant = view.findViewById(R.id.sp_plant);
        spinnerHallway = view.findViewById(R.id.sp_hallway);
        spinnerLine = view.findViewById(R.id.sp_line);
        btnBalances = view.findViewById(R.id.btn_Balances);
        btn_selectDevice = view.findViewById(R.id.btn_selectDevice);
        // getServerUrl returns null when no server is stored, which leaves the field empty, so
        // valid() then rejects the send.
        et_urlServe.setText(getServerUrl(getActivity().getApplicationContext()));
        // Fills SSID, gateway and subnet mask only when location permission is held and both Wi-Fi
        // and GPS are on; otherwise the fields are left for the user to type.
        getSsid();

        btnBalances.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearchBalances(v);
            }
        });
        iBBalance = view.findViewById(R.id.ib_balance);
        iBBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickIbBalances(v);
            }
        });
        btn_sendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valid()) {
                    // A new service is made on each press, and its payload is assigned before
                    // startClient so the connection has the bytes it is to send.
                    BTCService = new BluetoothConnectionService(getContext());
                    BTCService.SHARE_DATA = shareDate().getBytes(Charset.defaultCharset());
                    BTCService.startClient(BTDEVICE, MY_UUID_INSECURE);

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Llene todos los campos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_selectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BluetoothActivity.class);
                setExtrasBalances(intent);
                startActivityForResult(intent, BT_DEVICE_CODE);
            }
        });
        IntentFilter filter = new IntentFilter(BluetoothConnectionService.ACTION_BROADCAST_MESSAGE);
        // Status text from the connection comes back through this broadcast action, carried in
        // the "SMS" extra. Registered once per view, so each send shows its status once.
        requireActivity().registerReceiver(BluetoothConnection, filter);
        // Starts the cascade; at this point every id is still 0, so the first hallway and line
        // requests are made with id 0, and later reloads come from the spinner listeners.
        getPlant();
        getHallways(idPlant);
        getLines(idHallway);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Must pair with the registerReceiver in onCreateView; otherwise each recreated view would
        // leave another receiver behind.
        requireActivity().unregisterReceiver(BluetoothConnection);
        requestQueue.cancelAll(request -> true);   // drop replies that would reach a gone view
        requestQueue.stop();
        super.onDestroyView();
    }

    private void getPlant() {
        // The progress bar is shown before the request, and every callback below hides it again,
        // on success or on error.
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getPlants(getContext(), requestQueue, new PlantsCallback() {
            @Override
            public void onSuccess(PlantModel response) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<PlantModel> response) {
                // Kept so updateSelectedPlant can search it for the id a balance picker returned.
                plantModels = response;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> info = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_list_item_1, PlantModel.getPlants(response));
                spinnerPlant.setAdapter(info);
                spinnerPlant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the placeholder entry, so models are offset by one
                        if (position != 0) {
                            idPlant = response.get(position - 1).getId();
                        } else {
                            idPlant = 0;
                        }
                        // The old hallway and line belong to the previous plant, so both are
                        // cleared before hallways are reloaded for the new plant (or for id 0 when
                        // the placeholder is chosen).
                        idHallway = 0;
                        idLine = 0;
                        getHallways(idPlant);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Called after the adapter is set so the position passed to setSelection exists;
                // the selection then fires the listener above, which reloads hallways.
                updateSelectedPlant();
                if (response.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron Resultados ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                exception.printStackTrace();
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getHallways(int idPlant) {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getHallways(getContext(), requestQueue, idPlant, new HallwaysCallback() {
            @Override
            public void onSuccess(HallwayModel response) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<HallwayModel> response) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                hallwayModels = response;
                ArrayAdapter<String> info = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, HallwayModel.getHallways(response));
                spinnerHallway.setAdapter(info);
                spinnerHallway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Same offset as the plant spinner: position 3 reads response.get(2), and
                        // position 0 gives 0.
                        if (position != 0) {
                            idHallway = response.get(position - 1).getId();
                        } else {
                            idHallway = 0;
                        }
                        // A new hallway clears the line and reloads lines for it.
                        idLine = 0;
                        getLines(idHallway);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Re-selects the hallway a balance picker returned; its listener then reloads
                // lines, whose reply re-selects the line.
                updateSelectedHallway();
                if (response.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron Resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getLines(int idHallway) {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getLines(getContext(), requestQueue, idHallway, new LineCallback() {
            @Override
            public void onSuccess(LineModel response) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<LineModel> response) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                lineModels = response;
                ArrayAdapter<String> info = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, LineModel.getLine(response));
                spinnerLine.setAdapter(info);
                spinnerLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position != 0) {
                            // Only the line id changes here, since nothing depends on the line
                            // below it.
                            idLine = response.get(position - 1).getId();
                        } else {
                            idLine = 0;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                updateSelectedLine();
                if (response.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Scans every plant and, on a match, sets idPlant and selects position i + 1 to skip the
     * placeholder; with idPlantBalSelected 7 found at index 2, position 3 is selected. When
     * nothing matches, idPlant and the spinner keep their values.
     */
    private void updateSelectedPlant() {
        for (int i = 0; i < plantModels.size(); i++) {
            if (plantModels.get(i).getId() == idPlantBalSelected) {
                idPlant = idPlantBalSelected;
                spinnerPlant.setSelection(i + 1);
            }
        }
    }

    /**
     * Same as updateSelectedPlant, for hallways.
     */
    private void updateSelectedHallway() {
        for (int i = 0; i < hallwayModels.size(); i++) {
            if (hallwayModels.get(i).getId() == idHallwayBalSelected) {
                idHallway = idHallwayBalSelected;
                spinnerHallway.setSelection(i + 1);
            }
        }
    }

    /**
     * Same as updateSelectedPlant, for lines.
     */
    private void updateSelectedLine() {
        for (int i = 0; i < lineModels.size(); i++) {
            if (lineModels.get(i).getId() == idLineBalSelected) {
                idLine = idLineBalSelected;
                spinnerLine.setSelection(i + 1);
            }
        }
    }

    /**
     * Opens the balance list; its answer returns under LIST_BALANCES_REQUEST_CODE with the
     * NAME_BALANCE and IP_BALANCE keys.
     */
    public void onClickSearchBalances(View view) {
        Intent intent = new Intent(getContext(), BalancesSearchActivity.class);
        setExtrasBalances(intent);
        startActivityForResult(intent, LIST_BALANCES_REQUEST_CODE);
    }

    /**
     * Opens the balance scanner; its answer returns under SCANNER_BALANCES_REQUEST_CODE with the
     * BALANCES_NAME and BALANCES_IP keys.
     */
    public void onClickIbBalances(View view) {
        Intent intent = new Intent(getContext(), ScannerBalancesActivity.class);
        setExtrasBalances(intent);
        startActivityForResult(intent, SCANNER_BALANCES_REQUEST_CODE);
    }

    /**
     * Hands the current plant, hallway and line ids to each picker under fixed keys; all three are
     * 0 while their spinners show the placeholder.
     */
    private void setExtrasBalances(Intent intent) {
        intent.putExtra("ID_LINE", idLine);
        intent.putExtra("ID_HALLWAY", idHallway);
        intent.putExtra("ID_PLANT", idPlant);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch checks both the request code and RESULT_OK, so a cancelled picker changes
        // nothing.
        if (requestCode == SCANNER_BALANCES_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String namebalance = data.getStringExtra("BALANCES_NAME");
                ipBalance = data.getStringExtra("BALANCES_IP");
                btnBalances.setText(namebalance);
                // The scanner and the list use different extra keys for plant and hallway, so the
                // keys are passed in, while both use ID_LINE for the line.
                getExtrasBalances(data, "PLANTS_ID", "HALL_ID");
                // Clears any error mark on the balance button now that a balance is chosen.
                btnBalances.setError(null);
            }
        }

        if (requestCode == LIST_BALANCES_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String name_ib = data.getStringExtra("NAME_BALANCE");
                ipBalance = data.getStringExtra("IP_BALANCE");
                btnBalances.setText(name_ib);
                getExtrasBalances(data, "ID_PLANT", "ID_HALLWAY");
                btnBalances.setError(null);
            }
        }

        // Only the button text changes here; BTDEVICE is not assigned in this class.
        if (requestCode == BT_DEVICE_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String nameDevice = data.getStringExtra("BT_DEVICE_NAME");
                btn_selectDevice.setText(nameDevice);
            }
        }
    }

    /**
     * Missing extras read as 0. The three re-selects run in order from plant to line, and when a
     * plant selection later reloads hallways, that reply re-applies idHallwayBalSelected through
     * updateSelectedHallway, and the same happens for lines.
     */
    private void getExtrasBalances(Intent data, String plantKey, String hallwayKey) {
        idPlantBalSelected = data.getIntExtra(plantKey, 0);
        idHallwayBalSelected = data.getIntExtra(hallwayKey, 0);
        idLineBalSelected = data.getIntExtra("ID_LINE", 0);
        updateSelectedPlant();
        updateSelectedHallway();
        updateSelectedLine();
    }

    // Newline-separated configuration payload sent to the device over Bluetooth
    private String shareDate() {
        return "a" + "\n" + et_ssid.getText().toString() + "\n" + et_password.getText().toString()
                + "\n" + et_urlServe.getText().toString() + "\n" + ipBalance + "\n" + et_subRed.getText().toString() +
                "\n" + et_Gateway.getText().toString() + "\n";
    }

    private boolean valid() {

        // The send is allowed only when SSID, password, subnet mask and server URL are non-empty
        // and both a device and a balance IP are set.
        if (et_ssid.getText().toString().equals("") || et_password.getText().toString().equals("") || et_subRed.getText().toString().equals("") ||
                et_urlServe.getText().toString().equals("") || BTDEVICE == null || ipBalance == null) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // grantResults[0] belongs to ACCESS_FINE_LOCATION, the first permission requested; once it
        // is granted the location settings screen opens, and getSsid is not run again from here.
        if (requestCode == LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ActiveGPS();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void getSsid() {
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both location permissions are requested; the answer arrives in
            // onRequestPermissionsResult under LOCATION.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION);
        } else {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(WIFI_SERVICE);
            // The SSID is read only when Wi-Fi and GPS are both on; otherwise the fields stay
            // empty.
            if (isWifiEnable() && isEnableGPS()) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                    // Also accepts OBTAINING_IPADDR, so the fields fill while the device is still
                    // getting its address.
                    if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        SSID = info.getSSID();
                        // Gateway and mask come as packed ints and are turned into dotted text by
                        // getDhcpInfoFormat.
                        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                        et_Gateway.setText(getDhcpInfoFormat(dhcpInfo.gateway));
                        et_subRed.setText(getDhcpInfoFormat(dhcpInfo.netmask));
                        // Android wraps a known SSID in double quotes, so they are stripped before
                        // it is shown and sent.
                        et_ssid.setText(SSID.replace("\"", ""));
                    }
                }
            }
        }
    }

    private boolean isWifiEnable() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the system location settings screen and does not wait for a result.
     */
    private void ActiveGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getActivity().startActivity(intent);
    }

    private boolean isEnableGPS() {
        LocationManager locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static helper, used by onCreateView to pre-fill the URL field; returns null when ServerModel
     * has no stored server.
     */
    public static String getServerUrl(Context context) {
        ServerModel serverModel = ServerModel.getServerData(context);
        if (serverModel != null) {
            return serverModel.getUrl();
        } else {
            return null;
        }
    }

    // Formats a little-endian IPv4 address as dotted decimal
    private String getDhcpInfoFormat(int ip) {
        // The lowest byte comes first: 0x0101A8C0 gives 0xC0, 0xA8, 0x01 and 0x01, printed as
        // 192.168.1.1.
        return String.format("%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }

    /**
     * Registered in onCreateView and unregistered in onDestroyView; an intent without the SMS
     * extra is ignored.
     */
    public final BroadcastReceiver BluetoothConnection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("SMS");
            if (status != null){
                shareDateStatus(status);
            }
        }
    };

    /**
     * The toast is built in a Runnable posted to handler, so it runs on that handler's looper and
     * not on the thread that delivered the call.
     */
    public void shareDateStatus(final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), status, Toast.LENGTH_LONG).show();
            }
        });
    }
}
