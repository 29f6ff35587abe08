/*
 * Static helpers for working with the device's networks. They find the Wi-Fi or mobile network
 * interface, read local IP addresses, test whether Wi-Fi or mobile data is usable, run a ping and
 * switch Wi-Fi on or off. The helpers keep no state. checkNetworkEnable combines Is3GAvailable,
 * the mobile-data preference and IsWifiAvailable. getWifiNetworkInterface relies on
 * byteArrayToInt. get3GIpAddress calls getWifiIp so that the Wi-Fi address is left out.
 */
package com.britedor.nxerfmc.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtil {

	/**
	 * Builds the command "ping [-I iface] -c N host", runs it and blocks until it exits. Example:
	 * host "h", interface "wlan0", count 3 gives "ping -I wlan0 -c 3 h". Exit status 0 maps to 1
	 * and status 1 maps to 0. Any other status, or an exception, leaves the result at -1.
	 */
	public static int pingHostname(String hostName, String interfaceName,int pingCount) {
		// pingHostname, returns 1 for successful ping, 0 for unsuccessful ping and -1 for error.
		int ret = -1;;
		try {
			String pingCmd = "ping ";
			// A null or empty interface name leaves out the -I option, so the system picks the
			// route.
			if(interfaceName!=null&&interfaceName.length()>0){
				pingCmd += "-I "+interfaceName;
			}
			pingCmd +=" -c "+String.valueOf(pingCount)+" "+hostName;

			NLog.d("Exec : ["+pingCmd+"] : pingHostname : ConnectivityControl");
			
			Process lProc = Runtime.getRuntime().exec(pingCmd);
			int pingResult = lProc.waitFor();
			
			if (pingResult == 0) {
				NLog.d("ping success! : pingHostname : ConnectivityControl");
				ret = 1;
			} else if(pingResult == 1){
				NLog.e("ping failed - Host unreachable : pingHostname : ConnectivityControl");
				ret = 0;
			} else if(pingResult == 2){
				NLog.e("ping failed - Can't excute ping command : pingHostname : ConnectivityControl");
			}
		} catch (UnknownHostException e1) {
			NLog.e("ping failed - Unknown Host : pingHostname : ConnectivityControlt"+e1.getMessage());
		} catch (IOException e) {
			NLog.e("ping failed - IOException : pingHostname : ConnectivityControl"+e.getMessage());
		} catch (InterruptedException e){
			NLog.e("ping failed - InterruptedException : pingHostname : ConnectivityControl"+e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Finds the interface that holds the Wi-Fi IPv4 address reported by WifiManager. It walks
	 * every address of every interface and returns the first match, or null if nothing matches or
	 * the interfaces cannot be listed.
	 */
	public static NetworkInterface getWifiNetworkInterface(Context context) {
		NLog.d("IN getWifiNetworkInterface : ConnectivityControl");
		
		Enumeration<NetworkInterface> interfaces;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			NLog.e("Fail to get Network Interfaces! : getWifiNetworkInterface : ConnectivityControl"+e.getMessage());
			return null;
		}
		
		NetworkInterface wifiNetinterface = null;
		
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wifiInfo = wm.getConnectionInfo();
		int wifiIP = wifiInfo.getIpAddress();
		// Match the WiFi address in either byte order.
		int reverseWifiIP = Integer.reverseBytes(wifiIP);
		
		NLog.d("Try to find WiFi interface... : getWifiNetworkInterface : ConnectivityControl");
		
		while (interfaces.hasMoreElements()) {
			NetworkInterface netinterface = interfaces.nextElement();

			Enumeration<InetAddress> addrs = netinterface.getInetAddresses();
			while(addrs.hasMoreElements()) {
				InetAddress addr = addrs.nextElement(); 
				// Only IPv4 addresses take part in the comparison.
				int address = byteArrayToInt(addr.getAddress(), 0); 
				// Only 4-byte addresses are compared. byteArrayToInt builds a big-endian int, so
				// comparing against both byte orders of the WifiInfo value matches however that
				// int is laid out.
				if( addr.getAddress().length == 4 && ( address == wifiIP || address == reverseWifiIP ) ) {
					wifiNetinterface = netinterface;
					
					NLog.d("WiFi interface is found. name - "+wifiNetinterface.getName()+" : getWifiNetworkInterface : ConnectivityControl");

					return wifiNetinterface;
				}
			}
		}

		NLog.e("WiFi interface is not found! : getWifiNetworkInterface : ConnectivityControl");

		return wifiNetinterface;
	}
	
	/**
	 * Returns the first interface whose name contains any of the six mobile-style substrings, for
	 * example "rmnet0", in enumeration order. It returns null if none matches or the interfaces
	 * cannot be listed.
	 */
	public static NetworkInterface get3GNetworkInterface( Context context )
	{
		NLog.d("IN get3GNetworkInterface : ConnectivityControl");
		Enumeration<NetworkInterface> interfaces;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			NLog.e("Fail to get Network Interfaces! : get3GNetworkInterface : ConnectivityControl"+e.getMessage());
			return null;
		}
		
		NLog.d("Try to find 3G interface... : get3GNetworkInterface : ConnectivityControl");
		while (interfaces.hasMoreElements()) {
			NetworkInterface netinterface = interfaces.nextElement();
			
			String netInterfaceName = netinterface.getName();
			
			CharSequence _3gInterfaceNamePdp = "pdp"; 
			CharSequence _3gInterfaceNameRmnet = "rmnet";  
			CharSequence _3gInterfaceNameVsnet = "vsnet";  
			CharSequence _3gInterfaceNamePpp = "ppp";  
			CharSequence _3gInterfaceNameUwbr = "uwbr";  
			CharSequence _3gInterfaceNameWimax = "wimax"; 
			if( netInterfaceName.contains( _3gInterfaceNamePdp ) || 
				netInterfaceName.contains( _3gInterfaceNameRmnet ) ||
				netInterfaceName.contains( _3gInterfaceNameVsnet ) ||
				netInterfaceName.contains( _3gInterfaceNamePpp ) || 
				netInterfaceName.contains( _3gInterfaceNameUwbr ) ||
				netInterfaceName.contains( _3gInterfaceNameWimax ) )
			{
				return netinterface;
			}
		}
		
		NLog.e("WiFi interface is not found! : get3GNetworkInterface : ConnectivityControl");
		return null;
	}
	
	/**
	 * Reads four bytes starting at offset as a big-endian int. Example: bytes 10,0,0,1 give
	 * 0x0A000001, which is 167772161. It returns -1 when the array is null or has fewer than four
	 * bytes after offset.
	 */
	public static final int byteArrayToInt(byte[] arr, int offset) {
		if (null == arr || arr.length - offset < 4)
			return -1;

		// Masking with 0xff stops sign extension: the byte -1 becomes 255 before it is shifted,
		// not 0xFFFFFFFF.
		int r0 = (arr[offset] & 0xff) << 24;
		int r1 = (arr[offset + 1] & 0xff) << 16;
		int r2 = (arr[offset + 2] & 0xff) << 8;
		int r3 = arr[offset + 3] & 0xff;
		return r0 + r1 + r2 + r3;
	}
	
	/**
	 * 3G 및 LTE 정보 검사
	 */
	public static boolean Is3GAvailable(Context mContext)
	{
		// Returns true when the TYPE_MOBILE network is connected or still connecting. A missing
		// manager, missing info or any exception gives false.
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService( Context.CONNECTIVITY_SERVICE );
		
		if( cm == null )
		{
			return false;
		}
		
		try {
			//ConnectivityManager.TYPE_MOBILE : 0 
			NetworkInfo mNetworkInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
			
			if( mNetworkInfo != null )
			{
				NLog.d( "- #@Is3GAvailable() : "+String.valueOf( mNetworkInfo.isConnectedOrConnecting() ) + 
					", "+mNetworkInfo.getReason() + 
					" : Is3GAvailable : ConnectivityControl" );
				return mNetworkInfo.isConnectedOrConnecting();
			}
			else
			{
				NLog.d( "HIPRI is not available : Is3GAvailable : ConnectivityControl" );
				return false;
			}
		} catch (Exception e) {
			NLog.e( "HIPRI is not available: "+ NLog.printException( e ) +" : Is3GAvailable : ConnectivityControl" );
			return false;
		}
	}

	/**
	 * WIFI 서비스 검사
	 */
	public static boolean IsWifiAvailable( Context mContext )
	{
		// Wi-Fi counts only when it is both available and connected. A null NetworkInfo or any
		// other exception is logged and leaves the result false.
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService( Context.CONNECTIVITY_SERVICE );
		boolean bConnect = false;
		if( cm != null )
		{
			try {
				final NetworkInfo mNetworkInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
				if (mNetworkInfo.isAvailable() && mNetworkInfo.isConnected())
					bConnect = true;
				else
					bConnect = false;
			} catch (Exception e) {
				NLog.e(e);
			}
		}
		return bConnect;
	}
	
	public static String getWifiIp(Context context) {
		final WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo connectionInfo = wm.getConnectionInfo();
		// WifiInfo gives the address as an int, and Formatter.formatIpAddress turns it into dotted
		// IPv4 text for comparing with InetAddress strings.
		return Formatter.formatIpAddress(connectionInfo.getIpAddress());
	}
	
	/**
	 * Skips interfaces whose description contains "wlan" and returns the first non-loopback
	 * address that differs from the Wi-Fi IP. That address may be IPv6. It returns null if there
	 * is none or if listing fails.
	 */
	public static String get3GIpAddress(Context context) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				NLog.d("Get3GIpAddress. net interface:" + intf.toString());
				if (intf.toString().contains("wlan")) {
					NLog.d("Get3GIpAddress. intf string contains wlan. it's WIFI");
					continue;
				}

				int index=0;
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (inetAddress != null && !inetAddress.isLoopbackAddress()) {
						String ipStr = inetAddress.getHostAddress();
						// getWifiIp is queried again for every candidate address, so a Wi-Fi
						// address on an interface without "wlan" in its name is still skipped.
						if(ipStr.equals(getWifiIp(context)) == false) {
							NLog.i(String.format("[%d], Found 3g ip: %s", index, ipStr));
							return ipStr;
						}

						NLog.w(String.format("Warning!  [%d] ip: %s is WIFI", index, ipStr));
					} // if

					// The index counts every address, including skipped ones, and is used only in
					// the log lines.
					index++;
				} // for

			} // for
		} catch (SocketException ex) 	{
			NLog.e(ex.toString());
		}

		return null;
	}
	
	public static String getIPAddress() {
		// With useIPv6 fixed to false, the method returns the first non-loopback IPv4 address in
		// enumeration order, or "" if there is none or on any exception.
		boolean useIPv6 = false;
		NLog.i("getIPAddress() useIPv6: " + useIPv6);

		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase();
						NLog.d("getIPAddress() sAddr: " + sAddr);

						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
						if (useIPv6) {
							if (isIPv4) continue;
							
							// An IPv6 zone suffix such as "%wlan0" is cut off, leaving only the
							// address.
							int delim  = sAddr.indexOf('%'); // drop ip6 zone suffix
							return delim < 0 ? sAddr : sAddr.substring(0, delim);
						} else {
							if (isIPv4) {
								return sAddr;
							}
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
	 * Uses reflection to call ConnectivityManager.getLinkProperties(type) and then getAddresses()
	 * on the result. It returns the first non-empty host address of that network. A missing
	 * method, a failed invocation or a null result ends with the empty string.
	 */
	public static String get3GIpAddressUsingLinkPropertiesByType(Context context, int type) {
		NLog.d("get3GIpAddressUsingLinkPropertiesByType " + type);

		String ret = "";

		ConnectivityManager connectivityManager = 
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null == connectivityManager) {
			NLog.e("connectivityManager is null!!!");
			return ret;
		} 

		Object linkProreties = null;

		try {
			Method mGetLinkProperties = 
				(ConnectivityManager.class).getMethod("getLinkProperties", int.class);
			if (null == mGetLinkProperties) {
				NLog.e("mGetLinkProperties is null!!! , getLinkProperties is not found.");
				return ret;
			}
			linkProreties = mGetLinkProperties.invoke(connectivityManager, type);				
			if(null == linkProreties){
				NLog.e("linkProreties is null!!!");
				return ret;
			}
		} catch (Exception e) {
			NLog.e(e);
			return ret;
		}

		try {
			Method mGetAddresses = 
				linkProreties.getClass().getMethod("getAddresses");

			if (null != mGetAddresses) {
				@SuppressWarnings("unchecked")
				Collection<InetAddress> CInetAddress = 
				(Collection<InetAddress>) mGetAddresses.invoke(linkProreties);

				// Addresses are tried in collection order, and empty host strings are skipped so
				// that a later address can still be returned.
				if (null != CInetAddress && CInetAddress.size() > 0) {
					for(InetAddress inet : CInetAddress){
						ret = inet.getHostAddress();
						
						if(!TextUtils.isEmpty(ret)){
							NLog.d("get3GIpAddressUsingLinkPropertiesByType ret : " + ret);
							return ret;
						}else{
							NLog.e("getHostAddress ret : empty!!!");
						}
					}
				} else {
					NLog.e("CInetAddress is null or size 0!!!");					
				}
			} else {
				NLog.e("mGetAddresses is null!!!, getAddresses is not found.");
			}
		} catch (Exception e) {
			NLog.e(e);
		}

		return ret;
	}
	
	
	public static boolean checkNetworkEnable(Context ctx){
		boolean isNetworkEnabled = false;
		// && binds tighter than ||, so this reads (mobile up and mobile use allowed) or Wi-Fi up.
		// Example: mobile connected but not allowed, with Wi-Fi down, gives false.
		if(Is3GAvailable(ctx) && ExPreference.getInstance().is3GLteNetworkAllowed(ctx)||NetworkUtil.IsWifiAvailable(ctx)){
			isNetworkEnabled = true;
		}else{
			isNetworkEnabled = false;
		}
		return isNetworkEnabled;
	}
	
	/**
	 * Wifi연결 상태 설정함수
	 * @param bEnable
	 */
	public static void enableWifi(boolean bEnable) {
		WifiManager wifiManager = (WifiManager) FMCApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		boolean isWifiEnabled = wifiManager.isWifiEnabled(); // 현재 상태 검사
		// setWifiEnabled is called only when the current state differs from the requested one, so
		// asking for the state Wi-Fi is already in does nothing.
		if( isWifiEnabled != bEnable )
		{
			wifiManager.setWifiEnabled(bEnable); // 원하는 상태로 변환
		}
	}
}
