/*
 * Static pass-throughs that read a Bluetooth device's advertised service UUIDs and the service
 * channel for one UUID directly from BluetoothDevice.
 */
package com.skt.fmc.framework;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

public class FMCBluetoothDevice {
    public static ParcelUuid[] getUuids(BluetoothDevice dev) {
        return dev.getUuids();
    }

    public static int getServiceChannel(BluetoothDevice dev, ParcelUuid uid) {
        return dev.getServiceChannel(uid);
    }
}
