/*
 * Returns a device id that is random on first use and then read back from a private preferences
 * file, so it survives restarts but not a wipe of app data.
 */
package com.obrera.BbrDropbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：首次生成后保存在本机，之后不变
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, while the id in memory is used at once.
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        // A stored value that is not a valid UUID makes fromString throw IllegalArgumentException.
        uuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
