/*
 * Tracks device connectivity from broadcasts and passes each change on to registered listeners.
 * onReceive reads the NetworkInfo extra for the connectivity or Wi-Fi state action, logs it,
 * rebuilds the connection list through createConnectionInfos, then calls every listener and clears
 * the local-IP-changed flag. updateConnectionInfos runs a similar scan on demand without
 * rebuilding the list. Connection, Wi-Fi and IP state are static, so all instances share them,
 * while listeners, the change flag and the list belong to the instance from getSingleton. Both
 * scans skip IMS-named networks and stop at the first connected Wi-Fi.
 */
package com.britedor.nxerfmc.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.http.conn.util.InetAddressUtils;

public class ConnectivityReceiver extends BroadcastReceiver {
	private static ConnectivityReceiver _this = null;

	public interface IConnReceiverListener {
		void onNetworkStateChanged(boolean isConnected, boolean isWifi, boolean isLocalIpChanged);
	}

	/**
	 * Vector keeps each add, remove and iteration synchronized on the list;
	 * addConnReceiverListener refuses duplicates.
	 */
	private Vector<IConnReceiverListener> _listeners = new Vector<IConnReceiverListener>();
	private static boolean _isConnected = false;

	private static boolean _isWifiConnected = false;
	private static String _prevLocalIpAddress;
	private static String _currentLocalIpAddress;
	/**
	 * Set by a scan, passed to listeners, then reset to false after they run, so a later
	 * notification does not repeat an old change.
	 */
	private boolean _isLocalIpChanged = false;
	private Vector<ConnectionInfo> _connectionInfos = new Vector<ConnectionInfo>();

	private Context mContext;

	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized ConnectivityReceiver getSingleton() {
		if (_this == null) {
			_this = new ConnectivityReceiver();
		}
		return _this;
	}

	/**
	 * Inner class; ip stays empty for entries that are not connected.
	 */
	public class ConnectionInfo {
		public NetworkInfo netInfo;
		public String ip = "";
		public boolean isWifi;
		public boolean isConnected;
		public boolean isRoaming;
	}

	/**
	 * With both IPs empty, the next connected scan counts any non-empty IP as a change.
	 */
	public synchronized void clearValues() {
		NLog.d("clearValues");
		_prevLocalIpAddress = "";
		_currentLocalIpAddress = "";
	}

	public void addConnReceiverListener(IConnReceiverListener listener) {
		if (_listeners.contains(listener) == false) {
			NLog.d("addConnReceiverListener listener count: " + _listeners.size());
			_listeners.add(listener);
		}
	}

	public void removeConnReceiverListener(IConnReceiverListener listener) {
		if (_listeners.contains(listener) == true) {
			_listeners.remove(listener);
			NLog.d("removeConnReceiverListener listener count: " + _listeners.size());
		}
	}

	public void clearConnReceiverListener() {
		NLog.i("clearConnReceiverListener");
		_listeners.clear();
	}

	/**
	 * Synchronized so broadcasts do not interleave on the shared state; mContext is stored for the
	 * preference lookup in isNetworkConnected. Actions other than the two handled are logged and
	 * ignored.
	 */
	@Override
	synchronized public void onReceive(Context context, Intent intent) {
		NLog.d("=== robin onReceive(intent.getAction() = " + intent.getAction() + ")");
		this.mContext = context;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			//Get network info
			NetworkInfo netInfo;
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			} else {
				NLog.e("action is not match, action:" + intent.getAction());
				return;
			}

			PrintDebugMessage(connectivityManager, netInfo);

			// Replaced before listeners run, so getConnectionInfos already returns the new scan
			// inside a callback.
			_connectionInfos = createConnectionInfos(context, connectivityManager, netInfo);
			
			for (IConnReceiverListener each : _listeners)
				each.onNetworkStateChanged(isNetworkConnected(), _isWifiConnected, _isLocalIpChanged);

			_isLocalIpChanged = false;
			
		} catch (Exception e) {
			NLog.e(e);
		}
	}
	
	/**
	 * Wi-Fi always counts; a mobile-only connection counts only if the preference allows it.
	 * mContext is assigned only in onReceive.
	 */
	public boolean isNetworkConnected() {
		if (_isConnected == false) return false;
		if (_isWifiConnected == true) return true;
		
		return ExPreference.getInstance().is3GLteNetworkAllowed(mContext);
	}
	
	public boolean isWifiConnected() {
		return _isWifiConnected;
	}
	
	public String getLocalIp() {
		return _currentLocalIpAddress;
	}

	/** The connections found by the last broadcast, or none before the first one. */
	public Vector<ConnectionInfo> getConnectionInfos() {
		return _connectionInfos;
	}
	
	/**
	 * Rebuilds the static state. The first connected Wi-Fi ends the scan as the list's last entry,
	 * and its IP wins; with no Wi-Fi, the last connected mobile network's IP is kept.
	 */
	private Vector<ConnectionInfo> createConnectionInfos(Context context, ConnectivityManager connectivityManager, NetworkInfo netInfo) {
		Vector<ConnectionInfo> infos = new Vector<ConnectivityReceiver.ConnectionInfo>();
		// Flags are rebuilt from scratch; prevWifiConnected keeps the old Wi-Fi state for the
		// switch check below.
		_isConnected = false;
		boolean prevWifiConnected = _isWifiConnected;
		_isWifiConnected = false;
		
		String localIp = "";
		for (NetworkInfo each : connectivityManager.getAllNetworkInfo()) {
			// The name match is case-insensitive, so any type name containing ims is left out of
			// the list and the connected flags.
			if (each.getTypeName().toLowerCase().contains("ims")) {
				NLog.d("Ignore connection of IMS");
				continue;
			}
			
			ConnectionInfo info = new ConnectionInfo();
			info.netInfo = each;
			info.isWifi = each.getType() == ConnectivityManager.TYPE_WIFI;
			info.isConnected = each.isConnected();
			info.isRoaming = each.isRoaming();
			
			if (info.isConnected) {
				_isConnected = true;
				
				if (info.isWifi) {
					_isWifiConnected = info.isWifi;
					info.ip = NetworkUtil.getWifiIp(context);

					localIp = info.ip;
					infos.add(info);
					// The break skips the add below, so the Wi-Fi entry is added only once.
					break; //find first
				} else {
					String ip = NetworkUtil.get3GIpAddressUsingLinkPropertiesByType(context,
													android.net.ConnectivityManager.TYPE_MOBILE);
					if (InetAddressUtils.isIPv6Address(ip)) {
						// An IPv6 mobile address is replaced by the first non-loopback IPv4
						// address on any interface, or by an empty string when none is found.
						ip = getIPv4AddressByIPv6();
					}

					info.ip = ip;
					localIp = info.ip;
					NLog.i("Local IP Addr is " + localIp);
				}
			}

			infos.add(info);
		}
		
		// With nothing connected, the stored IPs and the change flag are left as they are.
		if (_isConnected) {
			// Worked cases: stored A and new B gives changed; stored empty and new A gives
			// changed; stored A and new A stays unchanged unless the Wi-Fi state flipped.
			if (_prevLocalIpAddress != null && _prevLocalIpAddress.length() > 0) {
				if (!_prevLocalIpAddress.equals(localIp)) {
					NLog.i("Local IP has changed prev: " + _prevLocalIpAddress + ", cur: " + localIp);
					_isLocalIpChanged = true;
				}
			} else {
				if (localIp != null && localIp.length() > 0) {
					_isLocalIpChanged = true;
				}
			}
			
			if (_isLocalIpChanged == false) {
				// The XOR catches a switch between Wi-Fi and mobile that keeps the same IP string.
				_isLocalIpChanged = _isWifiConnected ^ prevWifiConnected;
			}
			
			_prevLocalIpAddress = localIp;
			_currentLocalIpAddress = localIp;
		}
		
		return infos;
	}
	
	/**
	 * With useIPv6 false, returns the first non-loopback address that parses as IPv4, in interface
	 * enumeration order; errors are logged and give an empty string.
	 */
	private String getIPv4AddressByIPv6() {
		boolean useIPv6 = false; //false : ipv4 address 
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (int i = 0; i < interfaces.size(); i ++) {
	        	NLog.d(String.format("getIPAddress, [%d]:%s", i, interfaces.get(i).toString()));
	        }
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    String sAddr = addr.getHostAddress().toUpperCase();
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
	                    
	                    if (useIPv6) {
	                        if (!isIPv4) {
	                            int delim = sAddr.indexOf('%'); // drop IPv6 scope suffix
	                            return delim<0 ? sAddr : sAddr.substring(0, delim);
	                        }
	                    } else {
	                        if (isIPv4) 
	                            return sAddr;
	                    }
	                }
	            }
	        }
	    } catch (Exception ex) {
	        NLog.e(ex);
	    }
	    
	    return "";
	}
	
	/**
	 * Same scan as createConnectionInfos but without building or storing a list and without the
	 * Wi-Fi switch check; it takes the Wi-Fi IP from NetworkUtil.get3GIpAddress, then notifies
	 * listeners and resets the flag as onReceive does.
	 */
	public void updateConnectionInfos(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		_isConnected = false;
		_isWifiConnected = false;
		String localIp = "";
		for (NetworkInfo each : connectivityManager.getAllNetworkInfo()) {
			if (each.getTypeName().toLowerCase().contains("ims")) {
				NLog.d("Ignore connection of IMS");
				continue;
			}

			if (each.isConnected()) {
				_isConnected = true;
				if (each.getType() == ConnectivityManager.TYPE_WIFI) {
					_isWifiConnected = true;
					localIp = NetworkUtil.get3GIpAddress(context);
					break; //find first
				} else {
					String ip = NetworkUtil.get3GIpAddressUsingLinkPropertiesByType(context,
							android.net.ConnectivityManager.TYPE_MOBILE);
					if (InetAddressUtils.isIPv6Address(ip)) {
						ip = getIPv4AddressByIPv6();
					}

					localIp = ip;
					NLog.i("Local IP Addr is " + localIp);
				}
			}
		}

		if (_isConnected) {
			if (_prevLocalIpAddress != null && _prevLocalIpAddress.length() > 0) {
				if (!_prevLocalIpAddress.equals(localIp)) {
					NLog.i("Local IP has changed prev: " + _prevLocalIpAddress + ", cur: " + localIp);
					_isLocalIpChanged = true;
				}
			} else {
				if (localIp != null && localIp.length() > 0) {
					_isLocalIpChanged = true;
				}
			}

			_prevLocalIpAddress = localIp;
			_currentLocalIpAddress = localIp;
		}
		
		for (IConnReceiverListener each : _listeners)
			each.onNetworkStateChanged(isNetworkConnected(), _isWifiConnected, _isLocalIpChanged);
			
		_isLocalIpChanged = false;
	}

	/**
	 * Logging only; a null netInfo is reported and the per-network dump is skipped.
	 */
	private void PrintDebugMessage(ConnectivityManager connectivityManager, NetworkInfo netInfo) {
		if (netInfo == null) {
			NLog.w("NetworkInfo is null!");
			return;
		} else {
			if (netInfo.isRoaming())
				NLog.w("network is roaming");

			NLog.i("onReceive(): mNetworkInfo=" + netInfo);
			
			for (NetworkInfo each : connectivityManager.getAllNetworkInfo()) {
				NLog.d("Type:" + each.getType() 
						+ ", typeName: + " + each.getTypeName() 
						+ ", SubType:" + each.getSubtype()
						+ ", subTypeName: " + each.getSubtypeName()
						+ ", connected:" + each.isConnected()
						+ ", detailState:" + each.getDetailedState()
						);
			}
		}
	}
}
