/*
 * Describes the device in two ways: a lazily created shared instance reports the connection type
 * through NetworkMonitor with AppContext.context, and a static method builds a DamDevice from the
 * model and OS release.
 */
package com.norrira.library.images;

import android.content.Context;
import android.os.Build;

import com.norrira.library.models.rest.NorriraModels.DamDevice;
import com.norrira.library.util.AppContext;

public class DeviceInfo {

    private static DeviceInfo instance;

    /**
     * Synchronized, so threads racing on the first call still get one instance.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    // this device as the ad server knows it; the damid is the server's and is set by the caller
    public static DamDevice getDamDevice(Context context) {
        return DamDevice.newBuilder()
                .setModel(Build.MODEL)
                .setOsversion(Build.VERSION.RELEASE)
                .build();
    }

    public NetworkMonitor.ConnectionType getNetworkType() {
        return NetworkMonitor.getConnectionType(AppContext.context);
    }
}
