// Stand-in for Fetch's notification item (com.tonyodev.fetch2.DownloadNotification); the app only
// names it as a parameter type of DefaultFetchNotificationManager.updateNotification.
package com.tonyodev.fetch2;

public class DownloadNotification {
}
