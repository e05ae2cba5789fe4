/*
 * Picks the first real screen: with no server stored it opens the license screen, otherwise home
 * for a logged-in user or login for anyone else. nexView starts the chosen activity and finishes
 * this one, so Back never returns to it.
 */
package com.lanrazo.weightmanager.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.license.LicenseActivity;
import com.lanrazo.weightmanager.server.ServerModel;
import com.lanrazo.weightmanager.userLogin.LoginActivity;
import com.lanrazo.weightmanager.userLogin.UserModel;

public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        if ( ServerModel.isServerInitialized(this) )
        {
            if ( UserModel.isLogged(this) )
            {
                nexView( HomeActivity.class );
            }else{
                nexView( LoginActivity.class );
            }
        }else{
            nexView( LicenseActivity.class );
        }

    }

    private void nexView(Class<?> ActivityClass)
    {
        Intent intent = new Intent(this, ActivityClass);
        startActivity(intent);
        finish();
    }

}
