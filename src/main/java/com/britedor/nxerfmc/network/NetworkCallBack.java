package com.britedor.nxerfmc.network;

/**
 * Callback method interface for coping with network result
 *
 */
public interface NetworkCallBack {
    /** Called when network traffic is about to start */
    void onStartCallback();

    /**
     * Called when receiving data from server. meaning of value should be defined per Connecter classes
     */
    void onReceiveCallback(int type, int value);

    /**
     * Called when network traffic is complete without any problem
     *
     * @param type type of operation(defined per connecter classes)
     * @param data received data
     */
    void onCompleteCallback(int type, String data);

    /** Called when any error occurs during communication with network */
    void onFailureCallback(int errorType);
}
