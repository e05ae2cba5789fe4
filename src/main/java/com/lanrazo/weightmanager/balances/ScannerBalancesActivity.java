/*
 * Scans a code with the camera, decrypts its text into a balance id, looks that balance up within
 * the line, hallway and plant from the launching intent, and returns its fields as the activity
 * result. onCreate wires a barcode detector into a camera source, which starts once the preview
 * surface exists and camera permission is granted. Detections reach receiveDetections, which uses
 * the isProcessing flag to let only one lookup run at a time. A non-empty list result finishes
 * with its first balance; every other outcome shows a toast and clears the flag so the next scan
 * can try again.
 */
package com.lanrazo.weightmanager.balances;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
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
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ScannerBalancesActivity extends AppCompatActivity implements Detector.Processor {

    private SurfaceView surfaceView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;

    ProgressBar progressBar;
    RequestQueue requestQueue;
    int idLine, idHallway, idPlant;
    /**
     * Name-or-IP filter sent with every lookup; it stays empty, so only the ids narrow the search.
     */
    String query = "";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_scanner_balances );

        // Without extras, getIntentExtras has already finished the activity and nothing
        // camera-related is built.
        if ( getIntentExtras() ) {

            surfaceView = findViewById( R.id.sv_CBalances );
            progressBar = findViewById( R.id.progressBar );
            barcodeDetector = new BarcodeDetector.Builder( this )
                    .setBarcodeFormats( Barcode.ALL_FORMATS )
                    .build();
            barcodeDetector.setProcessor( this );
            requestQueue = Volley.newRequestQueue( this );

            // Obtener las dimensiones de la pantalla para configurar el CameraSource
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
            // Screen height is passed as the requested width: on a portrait 1080x1920 screen this
            // asks for a 1920x1080 preview.
            cameraSource = new CameraSource.Builder( this, barcodeDetector )
                    .setRequestedPreviewSize( displayMetrics.heightPixels, displayMetrics.widthPixels )
                    .setAutoFocusEnabled( true )
                    .build();

            final Activity activity = this;

            surfaceView.getHolder().addCallback( new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated( SurfaceHolder surfaceHolder ) {
                    try {
                        // Without camera permission it requests it with code 1024 and leaves the
                        // start to onRequestPermissionsResult.
                        if ( ActivityCompat.checkSelfPermission( ScannerBalancesActivity.this, Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ) {
                            ActivityCompat.requestPermissions( activity, new String[]{ Manifest.permission.CAMERA }, 1024 );
                            return;
                        }
                        cameraSource.start( surfaceView.getHolder() );
                    } catch ( IOException e ) {
                        Log.e( "problema camara", e.getMessage() );
                    }
                }

                @Override
                public void surfaceChanged( SurfaceHolder surfaceHolder, int format, int width, int height ) {
                }

                @Override
                public void surfaceDestroyed( SurfaceHolder surfaceHolder ) {
                    // Stops the preview when the surface goes away; the camera source itself is
                    // released in onDestroy.
                    cameraSource.stop();
                }
            } );
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // The surface already exists when the user grants the camera, so it starts here.
        if ( requestCode == 1024 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            try {
                cameraSource.start( surfaceView.getHolder() );
            } catch ( IOException e ) {
                Log.e( "problema camara", e.getMessage() );
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the camera source also releases its detector.
        if ( cameraSource != null ) {
            cameraSource.release();
        }
        if ( requestQueue != null ) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Set when a scan starts a lookup and cleared by each callback that does not finish the
     * activity, so detections arriving in the meantime start no second request.
     */
    boolean isProcessing = false;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next.
     */
    Toast toast;

    @Override
    public void receiveDetections( Detector.Detections detections ) {
        final SparseArray detectedItems = detections.getDetectedItems();
        if ( detectedItems.size() != 0 ) {
            //Crear un StringBuilder para capturar los resultados
            StringBuilder resultados = new StringBuilder();
            // Every code in the frame is joined, each followed by a newline, so codes "A" and "B"
            // give "A\nB\n" as one string to decrypt.
            for ( int i = 0; i < detectedItems.size(); i++ ) {
                //Obtener el código de barras que está en la posición actual
                Barcode barcode = (Barcode) detectedItems.valueAt( i );
                //Obtener el valor leido
                resultados.append( barcode.rawValue ).append( "\n" );
            }


            if ( !isProcessing ) {
                isProcessing = true;

                // Plays the beep starting 250 ms into the sound and frees the player when playback
                // completes.
                MediaPlayer mp = MediaPlayer.create( this, R.raw.beep );
                mp.seekTo( 250 );
                mp.setOnCompletionListener( MediaPlayer::release );
                mp.start();
                // decrypt returns its input unchanged when decryption fails, and the text must
                // parse as an int id.
                int idBalance = Integer.parseInt( decrypt( resultados.toString() ) );
                getBalances( idBalance );
            }
        }
    }

    /**
     * Looks up the scanned id through the same query the list screen uses, with an empty name
     * filter.
     */
    private void getBalances( int idBalance ) {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility( View.VISIBLE );
            }
        } );
        AssignOperatorModel.getBalances( this, requestQueue, query, idLine, idPlant, idHallway, idBalance, new BalancesCallback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility( View.GONE );
                showToast( "Ocurrió un error al obtener la respuesta" );
                isProcessing = false;
            }

            @Override
            public void onSuccess( BalancesModel balancesModel ) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility( View.GONE );
                    }
                } );
                showToast( "Ocurrió un error al obtener la respuesta" );
                isProcessing = false;
            }

            @Override
            public void onSuccess( List<BalancesModel> balancesModels ) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility( View.GONE );
                    }
                } );
                if ( balancesModels.isEmpty() ) {
                    showToast( "No se encontraron resultados" );
                    isProcessing = false;
                } else {
                    // Only the first balance of the result is returned.
                    setExtras( balancesModels );
                }
            }

            @Override
            public void onError( Exception ex ) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility( View.GONE );
                    }
                } );
                showToast( ex.getMessage() );
                isProcessing = false;
            }

            @Override
            public void onError( int errorCode, String errorMessage ) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility( View.GONE );
                    }
                } );
                showToast( errorMessage );
                isProcessing = false;
            }
        } );
    }

    /**
     * Fills single-value extras from the first balance and finishes with RESULT_OK. isProcessing
     * stays set, so no second lookup starts while the screen closes.
     */
    private void setExtras( List<BalancesModel> balancesModels ) {
        Intent intent = new Intent();
        intent.putExtra( "BALANCES_NAME", balancesModels.get( 0 ).getNameBalance() );
        intent.putExtra( "BALANCES_ID", balancesModels.get( 0 ).getId() );
        intent.putExtra( "BALANCES_IP", balancesModels.get( 0 ).getIp() );
        intent.putExtra( "HALL_ID", balancesModels.get( 0 ).getIdHallway() );
        intent.putExtra( "PLANTS_ID", balancesModels.get( 0 ).getIdPlant() );
        intent.putExtra( "ID_LINE", balancesModels.get( 0 ).getIdLine() );
        intent.putExtra( "DNI_OPERATOR", balancesModels.get( 0 ).getDniOpe() );
        setResult( Activity.RESULT_OK, intent );
        finish();
    }

    /**
     * Reads the filter ids. When the intent carries no extras, it shows a toast, finishes and
     * returns false.
     */
    private boolean getIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if ( bundle != null ) {
            idLine = bundle.getInt( "ID_LINE", 0 );
            idHallway = bundle.getInt( "ID_HALLWAY", 0 );
            idPlant = bundle.getInt( "ID_PLANT", 0 );
            return true;
        } else {
            Toast.makeText( this, "Error al leer la data de la actividad", Toast.LENGTH_SHORT ).show();
            finish();
        }
        return false;
    }

    /**
     * Base64-decodes the text, decrypts it with AES under the key from getSecretKeySpec and builds
     * the plaintext in the platform's default charset. If the key is null or one of the listed
     * crypto exceptions occurs, the input string is returned as is.
     */
    public static String decrypt( String strToDecrypt ) {
        try {
            SecretKeySpec secretKey = getSecretKeySpec();
            if ( secretKey != null ) {
                // The bare "AES" name leaves the mode and padding to the provider's default for
                // that name.
                Cipher cipher = Cipher.getInstance( "AES" );
                cipher.init( Cipher.DECRYPT_MODE, secretKey );
                byte[] decodedBytes = Base64.decode( strToDecrypt, Base64.DEFAULT );
                return new String( cipher.doFinal( decodedBytes ) );
            }
        } catch ( NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e ) {
            e.printStackTrace();
        }
        return strToDecrypt;
    }

    /**
     * Builds a 128-bit AES key: the UTF-8 bytes of the text are hashed with SHA-1, and the 20-byte
     * digest is cut to its first 16 bytes. Returns null if SHA-1 is unavailable, which makes
     * decrypt return its input.
     */
    private static SecretKeySpec getSecretKeySpec() {
        try {
            String myKey = "<AES_KEY_PLACEHOLDER>";
            byte[] key;

            key = ( myKey ).getBytes( Charset.forName( "UTF-8" ) );
            key = MessageDigest.getInstance( "SHA-1" ).digest( key );
            key = Arrays.copyOf( key, 16 ); // use only first 128 bit

            return new SecretKeySpec( key, "AES" );

        } catch ( NoSuchAlgorithmException e ) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Required by Detector.Processor; this class keeps nothing here to free, because onDestroy
     * releases the camera source.
     */
    @Override
    public void release() {

    }

    /**
     * Runs on the main thread, so callbacks from any thread can use it. The previous toast is
     * cancelled, so messages replace each other instead of queuing.
     */
    private void showToast( final String msg ) {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if ( toast != null ) {
                    toast.cancel();
                }
                toast = Toast.makeText( ScannerBalancesActivity.this, msg, Toast.LENGTH_LONG );
                toast.show();
            }
        } );
    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void onClickClose( View v ) {
        finish();
    }
}
