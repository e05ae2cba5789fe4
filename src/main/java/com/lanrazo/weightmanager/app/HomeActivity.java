/*
 * Runs the signed-in screen: a toolbar and a navigation drawer wired to a navigation controller, a
 * drawer header filled from the stored user, and an options menu that opens the license screen or
 * asks to log out. After the header is filled, it fetches the Firebase messaging token. Once both
 * the token and a nonzero user id are known, it asks the backend for the user's devices. Each
 * Android device of this user whose stored token differs from the current one is updated with a
 * PUT, and a coded error from that lookup registers this device with a POST instead. All three
 * requests share one Volley queue and a body built from the idUser and token fields.
 */
package com.lanrazo.weightmanager.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanrazo.weightmanager.Device.DeviceCallback;
import com.lanrazo.weightmanager.Device.DeviceModel;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.utils.ServiceUtils;
import com.lanrazo.weightmanager.license.LicenseActivity;
import com.lanrazo.weightmanager.userLogin.LoginActivity;
import com.lanrazo.weightmanager.userLogin.UserModel;

import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    /**
     * Built in onCreate and reused by onSupportNavigateUp, so the four drawer destinations count
     * as top level and show the drawer icon instead of an Up arrow.
     */
    private AppBarConfiguration mAppBarConfiguration;
    RequestQueue requestQueue;
    private TextView tv_nameUser, tv_emailUser;
    /**
     * Zero means no user was loaded; the token callback only looks up devices when this is
     * nonzero.
     */
    private int idUser = 0;
    /**
     * token stays null until Firebase returns it; SO is both the os_name sent in request bodies
     * and the value the device list is filtered by.
     */
    private String token = null, SO="android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        requestQueue = Volley.newRequestQueue(this);
        // Header view 0 is the drawer's first header; its name and email views are filled by
        // setupNavHeader.
        tv_nameUser = navigationView.getHeaderView(0).findViewById(R.id.tv_nameUser);
        tv_emailUser = navigationView.getHeaderView(0).findViewById(R.id.tv_emailUser);

        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_assignSetting, R.id.nav_assignOperator,R.id.nav_setting, R.id.nav_shiftOpen)
                .setDrawerLayout(drawer)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        // Runs after the header views are found; when a user is stored it also starts the token
        // and device chain.
        setupNavHeader();
        ServiceUtils.StartService(this);

        // Lets Firebase Messaging generate and refresh the device token automatically.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // The navigation controller handles Up first, which opens the drawer at top-level
        // destinations; the base class handles it only when the controller did not.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    //Cargar menu opciones derecha, iniciar controlador al seleccionar el item
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // action_settings logs out rather than opening settings; any other item falls through to
        // the base handler.
        switch (item.getItemId()) {
            case R.id.action_server:
                launchServerView();
                return true;
            case R.id.action_settings:
                onClickLogout();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setupNavHeader(){
        // Null when no user is stored; the header then keeps its layout text and no token is
        // fetched.
        UserModel userData = UserModel.getUserData(this);

        if ( userData != null)
        {
            String nameUser = userData.getFirstName()+" "+ userData.getLastName();
            tv_nameUser.setText(nameUser);
            tv_emailUser.setText(userData.getEmail());

            // The id is stored as a string, so parseInt throws on anything that is not a decimal
            // integer.
            idUser = Integer.parseInt(userData.getId());
            // Fetched only for a stored user, since the device requests need idUser.
            GetTokenFirebase();
        }

    }

    /**
     * Nothing is removed until the positive button is pressed; Cancel only closes the dialog.
     */
    public void onClickLogout(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Cerrar sesión");
        alertBuilder.setMessage("¿Estás seguro de cerrar sesión?");

        alertBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                UserModel.deleteUserData(HomeActivity.this);

                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(intent);
                // Closes this activity and any below it in the task, so Back from Login cannot
                // return to the home screen.
                finishAffinity();

            }
        });
        alertBuilder.setNegativeButton("Cancelar", null);
        alertBuilder.show();
    }

    /**
     * This activity is not finished here, so Back from the license screen returns to it.
     */
    private void launchServerView()
    {
        Intent intent = new Intent(this, LicenseActivity.class);
        startActivity(intent);
    }

    /**
     * The listener runs asynchronously after onCreate returns; a failed task is ignored, which
     * leaves token null and skips the device lookup.
     */
    private void GetTokenFirebase() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful())
                        {
                            token = task.getResult();
                            if (token != null && idUser != 0)
                                getDevice();
                        }
                    }
                });

    }

    private void getDevice()
    {
        // The reply arrives through the overload matching its shape: a list is the expected
        // answer, and a single object is shown as a decoding error. Any coded error, whatever its
        // code, leads to store().
        DeviceModel.getDevice(this, requestQueue, idUser, new DeviceCallback() {
            @Override
            public void onSuccess(DeviceModel response) {
                Toast.makeText(HomeActivity.this, Api.RESPONSE_DECODING_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<DeviceModel> response) {
                for (DeviceModel device : response)
                {
                    // A device is updated only when all three hold: its token differs from the
                    // current one, its OS is android and it belongs to this user. Several matches
                    // each get their own PUT. A device whose token already matches is left alone.
                    if (!device.getToken().equals(token) && device.getOsName().equals(SO) && device.getUserId() == idUser)
                    {
                        update(device.getId());
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(HomeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // With no host configured, store fails the same way, and its toast shows the
                // no-host message.
                store();
            }
        });
    }

    public void store()
    {
        // getBody(0) leaves out the id field, so the server gets only the user id, token and OS
        // name.
        DeviceModel.postAddDevice(this, requestQueue, getBody(0), new DeviceCallback() {
            @Override
            public void onSuccess(DeviceModel response) {
                Toast.makeText(HomeActivity.this, "Dispositivo registrado", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<DeviceModel> response) {
                Toast.makeText(HomeActivity.this, Api.RESPONSE_DECODING_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(HomeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void update(int idDevice)
    {
        // The device id is passed to the call, and because it is positive it also goes into the
        // body's id field.
        DeviceModel.putUpdateDeviceToken(this, requestQueue, idDevice, getBody(idDevice), new DeviceCallback() {
            @Override
            public void onSuccess(DeviceModel response) {
                Toast.makeText(HomeActivity.this, "Dispositivo actualizado", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<DeviceModel> response) {
                Toast.makeText(HomeActivity.this, Api.RESPONSE_DECODING_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(HomeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * id is added only when positive: getBody(0) yields usuarioId, token and os_name, while
     * getBody(12) also adds "id": 12. A JSONException is printed, and the partly filled body is
     * still returned.
     */
    private JSONObject getBody(int id)
    {
        JSONObject body = new JSONObject();
        try {
            if(id > 0)
            {
                body.put("id", id);
            }
            body.put("usuarioId", idUser);
            body.put("token", token);
            body.put("os_name", SO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }
}
