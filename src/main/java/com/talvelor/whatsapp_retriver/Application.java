/*
 * Starts NotificationCollectorMonitorService when the process starts, then, on Android O and
 * later, registers a high-importance notification channel using the three static strings as its
 * id, name and description.
 */
package com.talvelor.whatsapp_retriver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class Application extends android.app.Application {

    static String channelId = "WhatsDeleted";
    static String ChannelName = "WhatsDeleted";
    static   String ChannelDescription = "Whats deleted messages";
    @Override
    public void onCreate() {
        // If the service cannot be started, the exception is only logged under the tag "ch" and
        // startup carries on.
        try {
            Intent i = new Intent(this, NotificationCollectorMonitorService.class);
            startService(i);
        }catch (Exception e){
            Log.d("ch", e.toString());
        }
        super.onCreate();

        // Notification channels exist only from API 26, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, ChannelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(ChannelDescription);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }


    }
}
