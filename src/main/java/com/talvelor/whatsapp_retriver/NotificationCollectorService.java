/*
 * Takes only notifications from the com.whatsapp package, reads their main text, and stores it
 * through a new DBHelper together with the post time formatted as day, short month name, year,
 * hour and minute.
 */
package com.talvelor.whatsapp_retriver;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the text and post time of each WhatsApp notification in DBHelper, so the message can be
 * read after the sender deletes it.
 */
public class NotificationCollectorService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!"com.whatsapp".equals(sbn.getPackageName())) {
            return;
        }
        CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        // Notifications without EXTRA_TEXT are skipped, so no row is ever stored with a null
        // message.
        if (text == null) {
            return;
        }
        // Formats the time the notification was posted, not the time this method runs, with month
        // names in the device's default locale.
        String mtime = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(sbn.getPostTime()));
        new DBHelper(this).insertMessage(text.toString(), mtime);
    }
}
