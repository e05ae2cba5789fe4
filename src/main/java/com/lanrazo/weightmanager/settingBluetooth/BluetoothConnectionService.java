package com.lanrazo.weightmanager.settingBluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.util.UUID;

/**
 * Sends SHARE_DATA to a device over an insecure RFCOMM client socket and broadcasts the status
 * text under the "SMS" extra.
 */
@SuppressLint("MissingPermission")
public class BluetoothConnectionService {
    public static final String ACTION_BROADCAST_MESSAGE = "com.lanrazo.weightmanager.BLUETOOTH_STATUS";
    public byte[] SHARE_DATA;
    private final Context context;

    public BluetoothConnectionService(Context context) {
        this.context = context;
    }

    /**
     * Connects off the UI thread; the status is broadcast from the main thread, after the caller
     * has registered its receiver.
     */
    public void startClient(BluetoothDevice device, UUID uuid) {
        new Thread(() -> {
            String status;
            try (BluetoothSocket socket = device.createInsecureRfcommSocketToServiceRecord(uuid)) {
                socket.connect();
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(SHARE_DATA);
                outputStream.flush();
                status = "Datos enviados a " + device.getName();
            } catch (Exception e) {
                e.printStackTrace();
                status = "Error al enviar a " + device.getName();
            }
            Intent intent = new Intent(ACTION_BROADCAST_MESSAGE);
            intent.putExtra("SMS", status);
            new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent));
        }).start();
    }
}
