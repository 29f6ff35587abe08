package com.skt.fmc.framework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAudioGateway;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

/** This class wraps the listening sockets for incoming bluetooth audio 
 * connections from external bluetooth headset and handsfree devices. When a 
 * connection arrives, a message is sent to the specified target, which 
 * is responsible for processing and detaching the incoming connection 
 * socket. 
 * @hide
 */
public class FMCBluetoothAudioGateway {

    /** A message will be posted on the handler 
     * when an incoming handsfree connection has occurred. obj will be an IncomingConnectionInfo. 
     */
	public static final int MSG_INCOMING_HANDSFREE_CONNECTION = 101;
    
    /** A message will be posted on the handler 
     * when an incoming headset connection has occurred. obj will be an IncomingConnectionInfo. 
     */
	public static final int MSG_INCOMING_HEADSET_CONNECTION = 100;
    
    /**
     * The wrapped gateway owns the listening sockets. start and stop synchronize on this wrapper
     * so the two calls never interleave.
     */
    private BluetoothAudioGateway mBluetoothAudioGateway;
    /**
     * Private, so instances come only from create(), and each one gets its own gateway for the
     * adapter.
     */
    private FMCBluetoothAudioGateway(BluetoothAdapter adapter) {
    	mBluetoothAudioGateway = new BluetoothAudioGateway(adapter);
    }

    public static FMCBluetoothAudioGateway create(BluetoothAdapter adapter)
    {
    	FMCBluetoothAudioGateway self = new FMCBluetoothAudioGateway(adapter);
    	return self;
    }

    /** 
     * Attempt to start listening for incoming headset connections. When an
     * incoming connection is accepted, a message will be posted on the callback
     * handler. msg.what will be set to MSG_INCOMING_HEADSET_CONNECTION or 
     * MSG_INCOMING_HANDSFREE_CONNECTION, msg.obj will be an IncomingConnectionInfo. 
     * @return true if started, false otherwise.
     */
    synchronized public boolean start(Handler callbackHandler)
    {
    	return mBluetoothAudioGateway.start(callbackHandler);
    }

    /** 
     * Stop listening for incoming headset connections. 
     */
    synchronized public void stop()
    {
    	mBluetoothAudioGateway.stop();
    }

    /** Encapsulates information about an incoming connection */
    public static class IncomingConnectionInfo {
    	/**
    	 * Every getter reads a field of this record directly, with no copying or checks.
    	 */
    	private BluetoothAudioGateway.IncomingConnectionInfo mIncomingConnectionInfo;
        private IncomingConnectionInfo(BluetoothAudioGateway.IncomingConnectionInfo incomingConnectionInfo)
        {
        	mIncomingConnectionInfo = incomingConnectionInfo;
        }
        /**
         * obj must be the msg.obj of a gateway connection message. Any other type makes the cast
         * throw ClassCastException. A null obj builds a wrapper whose getters throw
         * NullPointerException.
         */
        public static IncomingConnectionInfo create(Object obj)
        {
        	IncomingConnectionInfo self = new IncomingConnectionInfo((BluetoothAudioGateway.IncomingConnectionInfo)obj);
        	return self;
        }
    	
        public BluetoothAdapter getAdapter()
        {
        	return mIncomingConnectionInfo.mAdapter;
        }
        
        public BluetoothDevice getDevice()
        {
        	return mIncomingConnectionInfo.mRemoteDevice;
        }
        
        /**
         * Raw descriptor of the accepted socket; the message target is responsible for detaching
         * it.
         */
        public int getSocketFd()
        {
        	return mIncomingConnectionInfo.mSocketFd;
        }
        
        /**
         * RFCOMM channel the incoming connection arrived on.
         */
        public int getRfcommChan()
        {
        	return mIncomingConnectionInfo.mRfcommChan;
        }
    }
}
