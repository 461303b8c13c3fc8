// Stand-in for Fetch's DefaultFetchNotificationManager (com.tonyodev.fetch2.DefaultFetchNotificationManager).
// Like the library it creates its notification channels when built; this stand-in posts no
// download notifications, so updateNotification is never reached.
package com.tonyodev.fetch2;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public abstract class DefaultFetchNotificationManager {
    public DefaultFetchNotificationManager(Context context) {
        createNotificationChannels(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public abstract Fetch getFetchInstanceForNamespace(String namespace);

    public void createNotificationChannels(Context context, NotificationManager notificationManager) {
    }

    public void updateNotification(NotificationCompat.Builder builder, DownloadNotification notification, Context context) {
    }
}
