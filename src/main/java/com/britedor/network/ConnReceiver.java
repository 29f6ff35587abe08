package com.britedor.network;

import com.britedor.nxerfmc.network.ConnectivityReceiver;

import java.util.Vector;

/**
 * The IMS SDK's view of the network. It shares ConnectivityReceiver's connection state and its
 * ConnectionInfo, and its listeners take the whole list of connections.
 */
public class ConnReceiver extends ConnectivityReceiver {
	private static ConnReceiver _this = null;

	public interface IConnReceiverListener {
		void onNetworkStateChanged(Vector<ConnectionInfo> connectionInfo);
	}

	private Vector<IConnReceiverListener> _listeners = new Vector<IConnReceiverListener>();

	/**
	 * Only the shared ConnectivityReceiver is registered for the broadcasts, so each of its
	 * updates is handed on here with the connections it found.
	 */
	private ConnReceiver() {
		ConnectivityReceiver.getSingleton().addConnReceiverListener(new ConnectivityReceiver.IConnReceiverListener() {
			@Override
			public void onNetworkStateChanged(boolean isConnected, boolean isWifi, boolean isLocalIpChanged) {
				for (IConnReceiverListener each : _listeners)
					each.onNetworkStateChanged(ConnectivityReceiver.getSingleton().getConnectionInfos());
			}
		});
	}

	public static synchronized ConnReceiver getSingleton() {
		if (_this == null) {
			_this = new ConnReceiver();
		}
		return _this;
	}

	public void addConnReceiverListener(IConnReceiverListener listener) {
		if (_listeners.contains(listener) == false) {
			_listeners.add(listener);
		}
	}
}
