package com.dalvaria.meplayerib4k;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app when the device has booted, if the settings' auto-boot page chose so
 * ("setautobootoption"/"currentbootornot" = "setyes").
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context.getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).getString("currentbootornot", "").equals("setyes"))
            context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
