/*
 * Re-exposes the platform BluetoothUuid profile identifiers as constants and forwards each profile
 * test and array lookup to the matching BluetoothUuid static method. No logic of its own is added,
 * so results match BluetoothUuid exactly.
 */
package com.skt.fmc.framework;

import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;

public class FMCBluetoothUuid {

    /**
     * Each constant is read from BluetoothUuid once, when this class initializes, and refers to
     * the same ParcelUuid object.
     */
    public static final ParcelUuid AudioSink = BluetoothUuid.AudioSink;
    public static final ParcelUuid AudioSource = BluetoothUuid.AudioSource;
    public static final ParcelUuid AdvAudioDist = BluetoothUuid.AdvAudioDist;
    public static final ParcelUuid HSP = BluetoothUuid.HSP;
    public static final ParcelUuid Handsfree = BluetoothUuid.Handsfree;
    public static final ParcelUuid AvrcpController = BluetoothUuid.AvrcpController;
    public static final ParcelUuid AvrcpTarget = BluetoothUuid.AvrcpTarget;
    public static final ParcelUuid ObexObjectPush = BluetoothUuid.ObexObjectPush;

    /**
     * This field holds the same array reference as BluetoothUuid.RESERVED_UUIDS, so a change to an
     * element is seen through both names.
     */
    public static final ParcelUuid[] RESERVED_UUIDS = BluetoothUuid.RESERVED_UUIDS;

    public static boolean isAudioSource(ParcelUuid uuid) {
        return BluetoothUuid.isAudioSource(uuid);
    }

    public static boolean isAudioSink(ParcelUuid uuid) {
        return BluetoothUuid.isAudioSink(uuid);
    }
    
    public static boolean isAdvAudioDist(ParcelUuid uuid) {
        return BluetoothUuid.isAdvAudioDist(uuid);
    }

    public static boolean isHandsfree(ParcelUuid uuid) {
        return BluetoothUuid.isHandsfree(uuid);
    }

    public static boolean isHeadset(ParcelUuid uuid) {
        return BluetoothUuid.isHeadset(uuid);
    }

    public static boolean isAvrcpController(ParcelUuid uuid) {
        return BluetoothUuid.isAvrcpController(uuid);
    }

    public static boolean isAvrcpTarget(ParcelUuid uuid) {
        return BluetoothUuid.isAvrcpTarget(uuid);
    }

    /**
     * Returns true if the ParcelUuid is present in the list of ParcelUuids.
     */
    public static boolean isUuidPresent(ParcelUuid[] uuidArray, ParcelUuid uuid) {
        // The array and the UUID are handed to BluetoothUuid in the same order as received.
        return BluetoothUuid.isUuidPresent(uuidArray, uuid);
    }

    /**
     * Argument order is preserved when forwarding, so uuidA and uuidB keep their roles as
     * BluetoothUuid defines them.
     */
    public static boolean containsAnyUuid(ParcelUuid[] uuidA, ParcelUuid[] uuidB) {
        return BluetoothUuid.containsAnyUuid(uuidA, uuidB);
    }

    /**
     * As with containsAnyUuid, both arrays are forwarded unchanged.
     */
    public static boolean containsAllUuids(ParcelUuid[] uuidA, ParcelUuid[] uuidB) {
        return BluetoothUuid.containsAllUuids(uuidA, uuidB);
    }

}
