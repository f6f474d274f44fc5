/*
 * Static helper that removes all notifications this app has posted, using the system
 * NotificationManager.
 */
package com.ralvinor.capitalmovie.utilerias;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    // quita las notificaciones de la app
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
