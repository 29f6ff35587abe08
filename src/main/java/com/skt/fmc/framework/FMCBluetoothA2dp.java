package com.skt.fmc.framework;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

/**
 * Wraps the A2DP profile; its state constants use the values carried in the sink state extras.
 */
public class FMCBluetoothA2dp {
    /**
     * Intent used to broadcast the change in connection state of the A2DP sink
     * profile.
     * 
     * <p>
     * This intent will have 3 extras: {@link #EXTRA_SINK_STATE},
     * {@link #EXTRA_PREVIOUS_SINK_STATE} and
     * {@link BluetoothDevice#EXTRA_DEVICE}. The extras {@link #EXTRA_SINK_STATE}
     * and {@link #EXTRA_PREVIOUS_SINK_STATE} contain the new and previous state
     * respectively and can be any of {@link #STATE_DISCONNECTED},
     *{@link #STATE_CONNECTING}, {@link #STATE_CONNECTED},{@link #STATE_DISCONNECTING}, {@link #STATE_PLAYING}. The extra
     * {@link BluetoothDevice#EXTRA_DEVICE} contains the {@link BluetoothDevice}
     * that is being connected or disconnected.
     */
    public final static String ACTION_SINK_STATE_CHANGED = "android.bluetooth.a2dp.action.SINK_STATE_CHANGED";

    /**
     * Extra used by {@link #ACTION_SINK_STATE_CHANGED}
     * 
     * This extra represents the current connection state.
     */
    public final static String EXTRA_SINK_STATE = "android.bluetooth.a2dp.extra.SINK_STATE";

    /**
     * Extra used by {@link #ACTION_SINK_STATE_CHANGED}
     * 
     * This extra represents the previous connection state.
     */
    public final static String EXTRA_PREVIOUS_SINK_STATE = "android.bluetooth.a2dp.extra.PREVIOUS_SINK_STATE";

    /**
     * Sink states as carried in EXTRA_SINK_STATE and EXTRA_PREVIOUS_SINK_STATE; STATE_PLAYING
     * below extends this set.
     */
    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;
    public final static int STATE_DISCONNECTING = 3;

    /**
     * Indicates the remote device is streaming audio using A2DP.
     * 
     */
    public final static int STATE_PLAYING = 4;

    /**
     * Every method below delegates to this field, which the constructor sets.
     */
    private BluetoothA2dp mBtA2dp;

    public FMCBluetoothA2dp(BluetoothA2dp a2dp) {
        mBtA2dp = a2dp;
    }

    /**
     * Resume and suspend return the profile's result unchanged.
     */
    public boolean resumeSink(BluetoothDevice device) {
        return mBtA2dp.resumeSink(device);
    }

    public boolean suspendSink(BluetoothDevice device) {
        return mBtA2dp.suspendSink(device);
    }
    
    public BluetoothA2dp getBluetoothA2dp(){
        return mBtA2dp;
    }
}
