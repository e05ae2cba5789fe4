/*
 * Reads an operator's code with the camera and returns the matching operator to the calling
 * screen. onCreate ties a barcode detector to a camera source sized from the display and starts
 * the camera once the preview surface exists and camera permission is held. The activity itself is
 * the detector's processor. receiveDetections joins the raw values seen in a frame, beeps and
 * starts one operator lookup, with isProcessing blocking further lookups. The first operator
 * returned goes into the result as name, DNI and id before the screen finishes; an empty list or
 * an error shows a toast and lets the next detection try again.
 */
package com.lanrazo.weightmanager.operators;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;

import java.io.IOException;
import java.util.List;

public class ScannerOperatorsActivity extends AppCompatActivity implements Detector.Processor {

    /**
     * Set on the first detection and cleared when a lookup finds nothing or fails. After a match
     * the screen finishes.
     */
    boolean isProcessing = false;
    private SurfaceView surfaceView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;

    ProgressBar progressBar;

    RequestQueue requestQueue;

    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_operators);

        progressBar = findViewById(R.id.pb_operator);
        surfaceView = findViewById(R.id.sv_barcode);
        requestQueue = Volley.newRequestQueue(this);
        // All barcode formats are accepted, so any readable code triggers a lookup.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        barcodeDetector.setProcessor(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // heightPixels goes in the width slot and widthPixels in the height slot of the requested
        // preview size.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(displayMetrics.heightPixels, displayMetrics.widthPixels)
                .setAutoFocusEnabled(true).build();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera starts here if permission is already granted when the surface is
                    // created. Otherwise this requests it with code 1024, and
                    // onRequestPermissionsResult starts it once granted.
                    if (ActivityCompat.checkSelfPermission(ScannerOperatorsActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(ScannerOperatorsActivity.this, new String[]{Manifest.permission.CAMERA}, 1024);
                        return;
                    }
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException e) {
                    // A start failure is only logged, so the screen stays open with no detections.
                    Log.e("problema camara", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping when the surface goes away frees the camera; surfaceCreated starts it
                // again when a new surface is made.
                cameraSource.stop();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The surface already exists when the user grants the camera, so it starts here.
        if (requestCode == 1024 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                Log.e("problema camara", e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the camera source also releases its detector.
        cameraSource.release();
        // Stops the dispatcher threads of the queue created in onCreate, so they don't outlive the
        // screen.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void release() {
    }

    @Override
    public void receiveDetections(Detector.Detections detections) {
        SparseArray<Barcode> sparseArray = detections.getDetectedItems();
        if (sparseArray.size() != 0) {
            // Several codes in one frame are joined with newlines, so values 123 and 456 give
            // "123\n456\n"; getOperators strips only spaces, so the newlines reach the search.
            StringBuilder obtainedData = new StringBuilder();
            for (int i = 0; i < sparseArray.size(); i++) {
                obtainedData.append(sparseArray.valueAt(i).rawValue);
                obtainedData.append("\n");
            }
            // Only one lookup at a time; reset when no operator matches
            if (!isProcessing) {
                isProcessing = true;
                Log.e("dni", obtainedData.toString());

                MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
                // Playback skips the first 250 ms of the sound, and the player releases itself
                // when it completes.
                player.seekTo(250);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
                getOperators(obtainedData.toString());
            }
        }
    }

    public void getOperators(String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Spaces are removed before the lookup, so "12 345 678" is sent as "12345678"; other
        // whitespace, such as the trailing newline, is left in.
        AssignOperatorModel.getOperators(this, requestQueue, name.replaceAll(" ", ""), new OperatorCallback() {
            @Override
            public void onSuccess(List<OperatorModel> operatorModels) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                // An empty list is not reported as an error, so this toast is the only sign that
                // the scan found no operator.
                if (operatorModels.isEmpty()) {
                    isProcessing = false;
                    showToast("No se encontraron resultados");
                } else {
                    Intent intent = new Intent();
                    // Only the first match is used when several operators come back.
                    intent.putExtra("OP_NAME", operatorModels.get(0).getLastname() + " " + operatorModels.get(0).getFirstname());
                    intent.putExtra("OP_DNI", operatorModels.get(0).getDni());
                    // These are the same extras, with the id as a String, that
                    // OperatorsSearchActivity.onOptionSelected sets, so a caller can read either
                    // screen's result the same way.
                    intent.putExtra("OP_ID", String.valueOf(operatorModels.get(0).getId()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                showToast(e.getMessage());
                isProcessing = false;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                showToast(errorMsg);
                isProcessing = false;
            }
        });
    }

    /**
     * Cancels the previous toast before showing the new one, so repeated failed scans don't queue
     * up long toasts.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(ScannerOperatorsActivity.this, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }


    /**
     * Finishing without setResult returns RESULT_CANCELED to the caller.
     */
    public void onClickClose(View view) {
        finish();
    }
}
