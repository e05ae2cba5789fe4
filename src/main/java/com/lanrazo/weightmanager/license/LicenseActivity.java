/*
 * Screen for activating or renewing the app license, either by posting account credentials or by
 * scanning a license QR code. Both routes end in processLicense, which turns the license string
 * into ServerModel data, stores it and restarts at LaunchActivity. On opening, it shows the stored
 * license status and a QR image of encrypted device data. Views are bound in mainViewsSetup before
 * the later setup steps read them. The Volley queue created in onCreate is reused for every
 * license request.
 */
package com.lanrazo.weightmanager.license;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.LaunchActivity;
import com.lanrazo.weightmanager.app.utils.AppUtils;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.barcode.BarcodeScannerActivity;
import com.lanrazo.weightmanager.license.utils.LicenseUtils;
import com.lanrazo.weightmanager.server.ServerModel;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Objects;

public class LicenseActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognize the scanner's reply.
     */
    private static final int QR_CODE_RESULT = 999;
    EditText usernameEdit;
    EditText passwordEdit;
    LinearLayout detailsWrapper;
    TextView statusText;
    TextView accountText;
    TextView deadlineText;
    ImageView qrCodeImage;
    ProgressBar progressBar;

    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Activar/Renovar licencia");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The queue is created before any click can start a request, and it lives as long as the
        // activity.
        requestQueue = Volley.newRequestQueue(this);
        // Binding must come first, because the detail and QR steps write into these fields and
        // would otherwise hit null views.
        mainViewsSetup();
        versionViewSetup();
        detailsViewSetup();
        qrCodeViewSetup();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar up arrow acts like back and closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or missing data leaves the screen unchanged; the scanned text arrives
        // under the "CODE" extra.
        if (requestCode == QR_CODE_RESULT && resultCode == RESULT_OK && data != null) {
            String qrData = data.getStringExtra("CODE");
            processLicense(qrData);
        }
    }

    /**
     * The password field's done action also calls this with a null view, so v must not be used.
     */
    public void onClickLicense(View v) {
        ViewUtils.hideKeyboard(this, getWindow());
        // The progress bar appears only after validation passes, and every callback branch hides
        // it again before reporting.
        if (validate()) {
            ViewUtils.showProgressBar(getWindow(), progressBar);
            // The username is trimmed while the password is sent exactly as typed, keeping any
            // surrounding spaces.
            String username = usernameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            LicenseModel.postLicenseAction(
                    this,
                    requestQueue,
                    username,
                    password,
                    new LicenseApiCallback() {
                        @Override
                        public void onSuccess(LicenseModel licenseModel) {
                            ViewUtils.hideProgressBar(getWindow(), progressBar);
                            // The server's licencia string takes the same path as a scanned code.
                            processLicense(licenseModel.getLicencia());
                        }

                        @Override
                        public void onError(Exception e) {
                            ViewUtils.hideProgressBar(getWindow(), progressBar);
                            // The failure is shown only as a short toast, leaving the form filled
                            // so the user can retry.
                            Toast.makeText(LicenseActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(int code, String message) {
                            ViewUtils.hideProgressBar(getWindow(), progressBar);
                            Toast.makeText(LicenseActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    public void onClickScan(View v) {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        startActivityForResult(intent, QR_CODE_RESULT);
    }

    private void mainViewsSetup() {
        usernameEdit = findViewById(R.id.username);
        passwordEdit = findViewById(R.id.password);
        detailsWrapper = findViewById(R.id.details);
        statusText = findViewById(R.id.status);
        accountText = findViewById(R.id.account);
        deadlineText = findViewById(R.id.deadline);
        qrCodeImage = findViewById(R.id.qrCode);
        progressBar = findViewById(R.id.progress);
        // Pressing done on the keyboard submits the form as if the button were tapped; returning
        // false for other actions keeps their default handling.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickLicense(null);
                    return true;
                }
                return false;
            }
        });
    }

    private void versionViewSetup() {
        String version = AppUtils.getAppVersion(this);
        // The version label is left untouched when AppUtils reports no version.
        if (version != null) {
            ((TextView) findViewById(R.id.version)).setText("v" + version);
        }
    }

    private void detailsViewSetup() {
        // The status, account and deadline are filled only when server data has been stored;
        // otherwise the wrapper is hidden below.
        ServerModel serverModel = ServerModel.getServerData(this);
        if (serverModel != null) {
            this.accountText.setText(serverModel.getAccount());
            Calendar deadlineDate = AppUtils.parseDatabaseDateStringToCalendar(serverModel.getDeadline());
            Calendar currentDate = Calendar.getInstance();

            // The comparison uses >=, so a deadline equal to the current millisecond still counts
            // as active.
            if (deadlineDate.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                this.statusText.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                this.statusText.setText("Licencia activa");
                this.deadlineText.setText("Su licencia expira a las " + AppUtils.parseCalendarToAppDateString(deadlineDate));
            }
            else {
                this.statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                this.statusText.setText("Licencia vencida");
                this.deadlineText.setText("Su licencia expiró a las " + AppUtils.parseCalendarToAppDateString(deadlineDate));
            }
        }

        this.detailsWrapper.setVisibility(serverModel != null ? View.VISIBLE : View.GONE);
    }

    private void qrCodeViewSetup() {
        try {
            // The device JSON is encrypted before encoding, so the QR code carries the encrypted
            // string, drawn at size 320.
            JSONObject deviceDataJson = LicenseModel.getDeviceDataJson(this);
            String deviceDataJsonString = deviceDataJson.toString();
            String deviceDataEncryptedString = LicenseUtils.encryptDeviceData(deviceDataJsonString);

            QRGEncoder qrgEncoder = new QRGEncoder(deviceDataEncryptedString, null, QRGContents.Type.TEXT, 320);
            Bitmap qrBitmap = qrgEncoder.encodeAsBitmap();
            this.qrCodeImage.setImageBitmap(qrBitmap);
        }
        catch (Exception e) {
            // Any failure here leaves the QR image empty while the rest of the screen keeps
            // working.
            e.printStackTrace();
        }
    }

    private boolean validate() {
        // Only the username check can set this to true, and the password check can only clear it,
        // so both checks must pass.
        boolean isValid = false;

        if (usernameEdit.getText().toString().trim().equals("") ||
                ! Patterns.EMAIL_ADDRESS.matcher(usernameEdit.getText().toString().trim()).matches()) {
            usernameEdit.setError("Ingresa un correo electrónico válido");
            // When both fields fail, the password field requests focus afterwards and keeps it,
            // while both errors stay visible.
            usernameEdit.requestFocus();
        }
        else {
            usernameEdit.setError(null);
            isValid = true;
        }

        if (passwordEdit.getText().toString().trim().equals("")) {
            passwordEdit.setError("Ingresa una contraseña válida");
            passwordEdit.requestFocus();
            isValid = false;
        }
        else {
            passwordEdit.setError(null);
        }

        return isValid;
    }

    private void processLicense(String licenseString) {
        try {
            // Parsing and saving both happen inside this try, so an unreadable license becomes an
            // error toast instead of a crash.
            ServerModel serverModel = LicenseUtils.getServerDataFromLicense(this, licenseString);
            boolean isOkay = serverModel.addOrUpdateServerData(this);
            // A false result means storage failed, and the user stays on this screen.
            if (isOkay) {
                Toast.makeText(this, "Licencia activada/renovada", Toast.LENGTH_SHORT).show();
                launchView();
            }
            else {
                Toast.makeText(this, "Ocurrió un error al guardar la licencia", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Ocurrió un error al procesar la licencia", Toast.LENGTH_SHORT).show();
        }
    }

    private void launchView() {
        startActivity(new Intent(this, LaunchActivity.class));
        // Calling finish removes this screen, so going back from LaunchActivity does not return
        // here.
        finish();
    }

}
