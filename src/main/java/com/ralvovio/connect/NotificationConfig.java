/*
 * Supplies the icon, accent color, id and tap intent for the VPN notification.
 */
package com.ralvovio.connect;

import android.app.PendingIntent;

public interface NotificationConfig {
    int getSmallIcon();

    int getAccentColor();

    int getNotificationId();

    PendingIntent getContentIntent();
}
