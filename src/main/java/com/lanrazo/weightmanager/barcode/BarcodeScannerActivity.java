/*
 * Scans a barcode with the back camera and hands its value back to the calling activity as the
 * "CODE" extra with RESULT_OK. onCreate builds the detector and camera source. The camera starts
 * once the preview surface exists and camera permission is held, either in surfaceCreated or later
 * in onRequestPermissionsResult. Each detection batch goes to processBarCode, and batches that
 * arrive while isProcessing is true are dropped. lastBarcode lets a value read twice in a row be
 * skipped. A valid read beeps and finishes the activity; the camera is stopped when the surface
 * goes away and released in onDestroy.
 */
package com.lanrazo.weightmanager.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lanrazo.weightmanager.R;

import java.io.IOException;

public class BarcodeScannerActivity extends AppCompatActivity {

    private SurfaceView surfaceView;
    private CameraSource cameraSource;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one.
     */
    private Toast mToast;

    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult to
     * recognise the camera request.
     */
    final int MY_PERMISSIONS_REQUEST_CAMERA = 100;
    /**
     * Set while a detection batch is being handled; receiveDetections ignores new batches until
     * processBarCode clears it.
     */
    private boolean isProcessing = false;
    /**
     * Raw value of the most recent barcode read, valid or not, compared against each new read in
     * validate.
     */
    private String lastBarcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        surfaceView = findViewById(R.id.surfaceView);
        // surfaceView must be assigned first, because initBarcode registers a callback on its
        // holder.
        initBarcode();
    }

    @Override
    protected void onDestroy() {
        // Any exception from stopping or releasing the camera is only logged, so super.onDestroy
        // still runs.
        if (cameraSource != null) {
            try {
                cameraSource.stop();
                cameraSource.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    // Inicializar el lector de códigos de barra
    private void initBarcode() {
        // The detector accepts every barcode format; narrowing to digits happens later in
        // validate.
        BarcodeDetector detector = new BarcodeDetector
                .Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // The display size in pixels is used for the requested preview size, with the height
        // passed as the first argument.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The CameraSource feeds frames to the detector but produces nothing until start is called
        // with a surface holder.
        cameraSource = new CameraSource
                .Builder(this, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(displayMetrics.heightPixels, displayMetrics.widthPixels)
                .setAutoFocusEnabled(true)
                .build();

        // The camera can only start on an existing surface, so starting is tied to the surface
        // lifecycle.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Before API 23, permission is granted at install, so the camera starts directly.
                // When permission has to be requested, onRequestPermissionsResult starts it.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(BarcodeScannerActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BarcodeScannerActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        startCamera();
                    }
                } else {
                    startCamera();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only stops the preview; the source is kept and released in onDestroy.
                if (cameraSource != null) {
                    cameraSource.stop();
                }
            }
        });

        // The processor receives detection results; release has nothing to free.
        detector.setProcessor(new Detector.Processor<Barcode>() {

            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Checks and sets the flag before handling the batch; processBarCode clears it on
                // every path.
                if (!isProcessing) {
                    isProcessing = true;
                    final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                    processBarCode(barcodes);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The surface already exists when the user grants the camera, so it starts here.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    // Inicializar la cámara y el lector de código de barras
    private void startCamera() {
        try {
            // Both null checks guard against a start request before onCreate has set up the view
            // and the source.
            if (surfaceView != null && cameraSource != null) {
                cameraSource.start(surfaceView.getHolder());
            }
        } catch (IOException e) {
            // A failure is logged and reported with a toast; the activity stays open.
            e.printStackTrace();
            showToast("No se pudo inicializar la cámara");
        }
    }

    // Omitir códigos de barras repetidos y retornar código de barra válido
    private void processBarCode(final SparseArray<Barcode> barcodes) {
        String barcodeCompleted = "";
        if (barcodes.size() > 0) {
            // Only the first detected item is used; displayValue is its decoded text.
            String barcodeItem = barcodes.valueAt(0).displayValue;
            // A valid read beeps and returns the code, and returning finishes the activity.
            if (validate(barcodeItem)) {
                barcodeCompleted = barcodeItem;
                playBeep();
                returnBarcode(barcodeCompleted);
            }
            // Stored even when rejected, so the same value in the next batch fails the repeat
            // check. For example, reading "AB1" stores "AB1", and the next "AB1" is refused
            // without reaching the digit test.
            lastBarcode = barcodeItem;
        }
        // Cleared on every path, including an empty batch, so later detections are handled.
        isProcessing = false;
    }

    private boolean validate(String barcodeItem) {
        // A value equal to the previous read is rejected before the digit check.
        if (lastBarcode.equals(barcodeItem)) {
            return false;
        } else {
            // Spaces are stripped only for this check; the caller returns the unstripped value, so
            // "12 34" passes as 1234 but "12 34" is what is returned.
            barcodeItem = barcodeItem.replaceAll(" ", "");
            // Accepts one or more ASCII digits only; letters, dashes or a string of only spaces
            // fail.
            return barcodeItem.matches("[0-9]+");
        }
    }

    private void playBeep() {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        // Playback starts 250 milliseconds into the sound.
        mediaPlayer.seekTo(250);
        // The player frees itself when playback ends, so no reference has to be kept.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }

    // Retornar el código de barras capturado
    private void returnBarcode(String barcode) {
        // setResult must come before finish for the caller to receive the code.
        Intent intent = new Intent();
        intent.putExtra("CODE", barcode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showToast(final String message) {
        // Posts to the UI thread, where toasts must be shown; the previous toast is cancelled so
        // messages do not stack up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }

                mToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

}
