/*
 * Login screen that checks that both fields are filled, sends the credentials through
 * UserModel.login on a Volley queue, and shows a progress bar while the request runs. On success
 * the returned user is written to the local user table and the home screen replaces this one. On
 * failure a toast shows either the server's message or a generic text. A second button opens the
 * license screen, and the keyboard's Done key on the password field starts the same login as the
 * button.
 */
package com.lanrazo.weightmanager.userLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.HomeActivity;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.license.LicenseActivity;

public class LoginActivity extends AppCompatActivity{
    private RequestQueue requestQueue;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // One queue is created per activity instance and reused for every login attempt made from
        // this screen.
        requestQueue = Volley.newRequestQueue(this);
        mainViewsSetup();
    }

    /**
     * Also called with null from the password field's Done action, so the view argument must not
     * be used here.
     */
    public void onClickLogin(View view) {
        // The keyboard is hidden first, so validation errors and the progress bar are visible even
        // when validation fails.
        ViewUtils.hideKeyboard(this, getWindow());
        if(validate()) {
            ViewUtils.showProgressBar(getWindow(), progressBar);
            // Only the username is trimmed: a password typed as " abc " is sent with its spaces.
            // validate trims it only to reject blank input such as "   ".
            String username = usernameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();

            UserModel.login(this, requestQueue, username, password, new UserCallback() {
                @Override
                public void onSuccess(UserModel userModel) {
                    ViewUtils.hideProgressBar(getWindow(), progressBar);
                    // The user row must be written before the home screen opens, because
                    // UserModel.isLogged later depends on that row existing.
                    userModel.saveUserData(LoginActivity.this);
                    launchHomeView();
                }

                @Override
                public void onError(Exception e) {
                    ViewUtils.hideProgressBar(getWindow(), progressBar);
                    // Used for exceptions that carry no error code, so no server text is
                    // available.
                    Toast.makeText(LoginActivity.this, "Ocurrió un error desconocido", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ViewUtils.hideProgressBar(getWindow(), progressBar);
                    // Shows the message exactly as the API layer passes it on.
                    Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void onClickServer(View view) {
        launchServerView();
    }

    private void mainViewsSetup() {
        usernameEdit = findViewById(R.id.editTextTextUser);
        passwordEdit = findViewById(R.id.editTextTextPassword);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a login; returning false for any other action leaves
                // the default editor handling in place.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickLogin(null);
                    return true;
                }
                return false;
            }
        });
        progressBar = findViewById(R.id.progressBarLogin);
    }

    /**
     * Both fields are always checked, so both errors can appear at once. When both are blank,
     * focus ends on the password field because its requestFocus runs last.
     */
    private boolean validate() {
        boolean valid = true;
        if (usernameEdit.getText().toString().trim().equals("")) {
            usernameEdit.setError("Ingresa un usuario válido");
            usernameEdit.requestFocus();
            valid = false;
        } else {
            // Clears an error left from an earlier failed attempt.
            usernameEdit.setError(null);
        }
        if (passwordEdit.getText().toString().trim().equals("")) {
            passwordEdit.setError("Ingresa una contraseña válida");
            passwordEdit.requestFocus();
            valid = false;
        } else {
            passwordEdit.setError(null);
        }

        return valid;
    }

    private void launchServerView() {
        Intent intent = new Intent(this, LicenseActivity.class);
        startActivity(intent);
    }

    private void launchHomeView() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the home screen
        // does not return here.
        finish();
    }
}
