/*
 * Starts NotificationService with an explicit intent built from the given context; each call sends
 * the service another start request.
 */
package com.lanrazo.weightmanager.app.utils;

import android.content.Context;
import android.content.Intent;

import com.lanrazo.weightmanager.Services.NotificationService;

public class ServiceUtils {

    public static void StartService(Context context){
        Intent serviceIntent = new Intent(context, NotificationService.class);
        context.startService(serviceIntent);
    }
}
