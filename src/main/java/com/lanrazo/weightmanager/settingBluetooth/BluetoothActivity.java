/*
 * Shows the adapter's bonded devices in a plain list built in code, each labelled with its name
 * and hardware address on two lines. A tap hands the chosen device to the settings screen through
 * a static field and ends the activity with RESULT_OK.
 */
package com.lanrazo.weightmanager.settingBluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the tapped one becomes SettingBluetoothFragment.BTDEVICE and
 * its name is returned as BT_DEVICE_NAME.
 */
@SuppressLint("MissingPermission")
public class BluetoothActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Dispositivos vinculados");
        ListView listView = new ListView(this);
        setContentView(listView);

        // devices and names are filled in step, so a list position picks the same device in both.
        List<BluetoothDevice> devices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; the list then stays empty.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = devices.get(position);
            // Set before finishing, so the device is already in place when the caller handles the
            // result.
            SettingBluetoothFragment.BTDEVICE = device;
            Intent intent = new Intent();
            intent.putExtra("BT_DEVICE_NAME", device.getName());
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
