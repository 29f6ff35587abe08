/*
 * Builds and parses fixed-layout byte bodies for TAPS messages, and resolves this device's
 * identity from a built-in terminal table. Outgoing bodies take strings, convert them with the
 * platform default charset and copy them to fixed offsets in a zero-filled buffer. Incoming bodies
 * slice a received byte array into fixed-width fields and return them as trimmed strings.
 * getVersionName and getMacAddress read the Wi-Fi MAC, cache it in a shared static field and look
 * it up in the private table. Each successful lookup also records the matched row for later number
 * queries.
 */
package com.britedor.nxerfmc.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class FMCTapsMessage {
	
	public static final boolean TAPS_IGNORE_SEQUENCE = false;
	public static final String IGNORE_SEQUENCE_MAC_ADDRESS = "02:00:00:00:00:10";
	public static final String IGNORE_SEQUENCE_PUBLICID = "07000000000";
	public static final String IGNORE_SEQUENCE_USER_PASSWORD = "YOUR_PASSWORD";
	public static final String TAPS_IPADDRESS = "203.0.113.11";
	//
	public static final String DEFAULT_VERSION_NAME 		= "SHVE210S-TEST00";
	/**
	 * Raw Wi-Fi MAC, not the mapped one, cached by getMacAddress. It is null until that method
	 * runs once, and getVersionName calls it in that case so the table lookup gets a value.
	 */
	public static String mTapsMacAddress = null;
	
	/**
	 * Message type codes, mostly paired by name as a request or indication followed by its reply,
	 * for example MT_STARTUP_REQ 0 with MT_STARTUP_RES 1.
	 */
	public static final int MT_STARTUP_REQ 		= 0;
	public static final int MT_STARTUP_RES 		= 1;
	public static final int MT_SWUPDATE_IND 	= 2;
	public static final int MT_SWUPDATE_CNF 	= 3;
	public static final int MT_SIPCONF_REQ 		= 4;
	public static final int MT_SIPCONF_CNF 		= 5;
	public static final int MT_COMPLETE_IND		= 6;
	public static final int MT_COMPLETE_CNF 	= 7;
	public static final int MT_REGISTER 		= 8;						
	public static final int MT_OK				= 9;
	public static final int MT_RESET_REQ		= 10;
	public static final int MT_RESET_RES		= 11;
	public static final int MT_REGISTER_IND 	= 12;
	public static final int MT_REGISTER_CNF 	= 13;
	public static final int IPUPDATE_IND 		= 14;
	public static final int IPUPDATE_CN 		= 15;
	public static final int MT_SIPCONF_REQ2 	= 94;
	public static final int MT_SIPCONF_REQ3 	= 95;

	/**
	 * Matches the cached MAC exactly against the table's first column and returns that row's third
	 * column, or DEFAULT_VERSION_NAME when no row matches. For example, a device whose MAC equals
	 * row two's first column gets row two's version name.
	 */
	public static String getVersionName(Context context) {
		if (mTapsMacAddress==null) {
			// read and cache the Wi-Fi MAC address first
			getMacAddress(context);
		}
		String VersionName = OCUBE_TAPS_TERMINAL_INFO.getMappingVersionName(mTapsMacAddress);
		if (VersionName == null) {
			VersionName = DEFAULT_VERSION_NAME;
		}
		return VersionName;
	}
	
	/**
	 * Rereads the MAC on every call, refreshing the cache. It returns the table's fourth column
	 * when the raw MAC matches a row, ignoring case, and otherwise the raw MAC itself. A null MAC
	 * from WifiInfo would make the lookup throw NullPointerException.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wm 			= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi 			= wm.getConnectionInfo();
		String macAddress 		= wi.getMacAddress();
		// The raw value is cached so that getVersionName matches against the first column, not
		// against a replacement MAC.
		mTapsMacAddress 		= macAddress;
		String ChangeMacAddress = OCUBE_TAPS_TERMINAL_INFO.getMappingMacAddress(mTapsMacAddress);
		
		if (ChangeMacAddress==null) ChangeMacAddress = macAddress;
		
		return ChangeMacAddress;
	}
	
	/**
	 * Lookup table keyed by device MAC. Both lookups scan the rows in order, return the first
	 * match and store its row in matchedindex as a side effect.
	 */
	private static class OCUBE_TAPS_TERMINAL_INFO {
		
		/**
		 * Row of the last successful lookup, or -1 until one succeeds. A later miss does not reset
		 * it, so getNumber keeps returning the earlier match's public ID.
		 */
		public static int matchedindex = -1;
		// columns: device MAC, public ID, version name, mapped MAC
		static final int mCount = 6;		
		static final String[][] mTerminals = {	{"02:00:00:00:00:01", "07000000001", "SHVE210S-TEST00",	"02:00:00:00:01:01"},
												{"02:00:00:00:00:02", "07000000002", "SCHM710-DG0100",	"02:00:00:00:00:02"},
												{"02:00:00:00:00:03", "07000000003", "SCHM710-DG0100",	"02:00:00:00:01:03"},
												{"02:00:00:00:00:04", "07000000004", "SCHM710-DG0100",	"02:00:00:00:01:04"},
												{"02:00:00:00:00:05", "07000000005", "SCHM710-DG0100",	"02:00:00:00:01:05"},
												{"02:00:00:00:00:06", "07000000006", "SCHM710-DG0100",	"02:00:00:00:01:06"}
											  };
		
		/**
		 * Public ID, the second column, of the last matched row. Returns null until some lookup
		 * has matched.
		 */
		public static String getNumber() {
			String no = null;
			if (matchedindex != -1) {
				no = mTerminals[matchedindex][1];
			}
			return no;
		}

		/**
		 * Case-insensitive compare. A null originMac throws NullPointerException on the first row.
		 */
		static String getMappingMacAddress(String originMac) {
			for (int i=0; i<mCount; i++) {
				if (originMac.equalsIgnoreCase(mTerminals[i][0])) {
					matchedindex = i;
					return mTerminals[i][3];
				}
			}
			
			return null;
		}
		
		/**
		 * Exact, case-sensitive compare, unlike getMappingMacAddress.
		 */
		static String getMappingVersionName(String originMac) {
			
			for (int i=0; i<mCount; i++) {
				if (originMac.equals(mTerminals[i][0])) {
					matchedindex = i;
					return mTerminals[i][2];
				}
			}
			
			return null;
		}
		
	}
	// Body MT_STARTUP_REQ
	public static class TapsStartupReqBody {
		byte serialNumber[] = new byte[20];
		byte allocIp[] 		= new byte[16];
		byte swVersion[] 	= new byte[32];
		
 		/**
 		 * The preset arrays are replaced by the strings' bytes, so each field is as long as its
 		 * string, not as its slot.
 		 */
 		public TapsStartupReqBody(String serialnumber, String allocIp, String swVersion) {
			this.serialNumber = serialnumber.getBytes();
			this.allocIp      = allocIp.getBytes();
			this.swVersion	  = swVersion.getBytes();
		}

		/**
		 * Layout: serial number at 0, allocated IP at 20 and version at 36, in a 68-byte zeroed
		 * buffer, so the unused tail of each slot stays zero. Nothing is cut: a serial number or
		 * IP longer than its slot spills into the next slot, and any copy running past byte 68
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public byte[] toByte() {
			byte mOut[] = new byte[TAPSSTATUPREQ_SIZE];
			System.arraycopy(this.serialNumber, 0, mOut, 0, this.serialNumber.length);
			System.arraycopy(this.allocIp, 0, mOut, 20, this.allocIp.length);
			System.arraycopy(this.swVersion, 0, mOut, 36, this.swVersion.length);
			return mOut;
		}
	}
	private static int TAPSSTATUPREQ_SIZE = 20 + 16 + 32;
	// copies up to length bytes from data at offset, as far as data reaches
	private static void copyField(byte[] data, int offset, byte[] dest, int length) {
		// Example: with 100 bytes of data, offset 97 and length 32, n is 3, so 3 bytes are copied
		// and the rest of dest stays zero. An offset at or past the end gives n of 0 or less, and
		// nothing is copied.
		int n = Math.min(length, data.length - offset);
		if (n > 0) {
			System.arraycopy(data, offset, dest, 0, n);
		}
	}
	// Body MT_STARTUP_RES
	public static class TapsStartupResBody {		
		byte code[] 			= new byte[1];
		byte swVersion[] 		= new byte[32];
		byte FtpServer_addr[] 	= new byte[16];
		byte ID[] 				= new byte[32];
		byte PWD[] 				= new byte[32];
		byte FileName[] 		= new byte[64];
		byte DMName[] 			= new byte[32];
		
		/**
		 * Reads the fields in order from offset 0, advancing cur by each width: 1, 32, 16, 32, 32,
		 * 64 and 32, 209 bytes in all. A shorter packet leaves its missing fields all zero instead
		 * of failing, and any bytes after 209 are ignored.
		 */
		public TapsStartupResBody(byte[] data) {
			int cur = 0;
			copyField(data, cur, this.code, 1); cur += 1;
			copyField(data, cur, this.swVersion, 32); cur += 32;
			copyField(data, cur, this.FtpServer_addr, 16); cur += 16;
			copyField(data, cur, this.ID, 32); cur += 32;
			copyField(data, cur, this.PWD, 32); cur += 32;
			copyField(data, cur, this.FileName, 64); cur += 64;
			copyField(data, cur, this.DMName, 32); cur += 32;
		}
		
		/**
		 * Decodes each field with the default charset. trim also strips the zero padding, since
		 * NUL is below U+0020. The array order matches the wire order, with code first.
		 */
		public String[] toStringArray() {
			String mStringarray[] = {(new String(this.code)).trim()
									,(new String(this.swVersion)).trim()
									,(new String(this.FtpServer_addr)).trim()
									,(new String(this.ID)).trim()
									,(new String(this.PWD)).trim()
									,(new String(this.FileName)).trim()
									,(new String(this.DMName)).trim()
									};
			return mStringarray;
		}
	}
	// Body MT_SIPCONF_REQ
	public static class TapsSIPConfReqBody {
		byte serialNumber[] = new byte[20];

 		public TapsSIPConfReqBody(String serialnumber) {
			this.serialNumber = serialnumber.getBytes();
		}
		
 		/**
 		 * Only the serial number is written, at offset 0; the rest of the buffer stays zero.
 		 */
 		public byte[] toByte() {
			byte mOut[] = new byte[TAPSSTATUPREQ_SIZE];
			System.arraycopy(this.serialNumber, 0, mOut, 0, this.serialNumber.length);
			return mOut;
		}
	}
	private static int TAPSSIPCONFREQ_SIZE = 20;	
	// Body MT_SIPCONF_CNF
	public static class TapsSIPConfCnfBody {		
		byte proxyDNS[] 		= new byte[16];
		byte IMIp[] 			= new byte[20];
		byte portcount[] 		= new byte[4];	// int
		byte AreaCode[] 		= new byte[4];	// int
		byte PortNumber[] 		= new byte[1];
		byte UserName[] 		= new byte[20];
		byte AuthenticationID[] = new byte[20];
		byte Password[] 		= new byte[32];
		byte DisplayNumber[] 	= new byte[20];
		byte DomainName[] 		= new byte[40];
		
		/**
		 * Every field is filled through copyField, so a packet shorter than the layout leaves its
		 * trailing fields zero instead of throwing.
		 */
		public TapsSIPConfCnfBody(byte[] data) {
			int cur = 0;
			copyField(data, cur, this.proxyDNS, 16); 			cur += 16;
			copyField(data, cur, this.IMIp, 20); 				cur += 20;
			copyField(data, cur, this.portcount, 4); 			cur += 4;
			copyField(data, cur, this.AreaCode, 4); 			cur += 4;
			copyField(data, 41, this.PortNumber, 1); 			cur += 1;
			copyField(data, cur, this.UserName, 19); 			cur += 19;
			copyField(data, cur, this.AuthenticationID, 20); 	cur += 20;
			copyField(data, cur, this.Password, 32); 			cur += 32;
			copyField(data, cur, this.DisplayNumber, 20); 	cur += 20;
			copyField(data, cur, this.DomainName, 40); 		cur += 40;
		}
		
		/**
		 * portcount and AreaCode are decoded as text like the other fields, not as int values, so
		 * their four bytes are read as characters.
		 */
		public String[] toStringArray() {
			String mStringarray[] = {(new String(this.proxyDNS)).trim()
									,(new String(this.IMIp)).trim()
									,(new String(this.portcount)).trim()
									,(new String(this.AreaCode)).trim()
									,(new String(this.PortNumber)).trim()
									,(new String(this.UserName)).trim()
									,(new String(this.AuthenticationID)).trim()
									,(new String(this.Password)).trim()
									,(new String(this.DisplayNumber)).trim()
									,(new String(this.DomainName)).trim()
									};
			return mStringarray;
		} 
	}
	// Body MT_SWUPDATE_IND
	public static class TapsSwUpdateIndBody {
		byte code[] 		= new byte[1]; 
		byte serialNumber[] = new byte[20];
		byte swVersion[] 	= new byte[32]; 
		
		public TapsSwUpdateIndBody(String code, String serialNumber, String swVersion) {
			// The code is the string's character bytes, so "1" yields the byte of the character 1,
			// not the value 1.
			this.code = code.getBytes();						// byte
			this.serialNumber = serialNumber.getBytes();		// string
			this.swVersion = swVersion.getBytes();
		}
		
		/**
		 * code at offset 0, serial number at 1 and version at 21.
		 */
		public byte[] toByte() {
			byte mOut[] = new byte[TAPSWSUPDATEIND_SIZE];
			System.arraycopy(this.code, 0, mOut, 0, this.code.length); 
			System.arraycopy(this.serialNumber, 0, mOut, 1, this.serialNumber.length);
			System.arraycopy(this.swVersion, 0, mOut, 21, this.swVersion.length);
			return mOut;
		}
		
		
	}
	private static int TAPSWSUPDATEIND_SIZE = 68;
	// Body MT_COMPLETE_IND
	public static class TapsCompleteIndBody {
		byte serialNumber[] = new byte[20];
		byte code[] 		= new byte[1];
		
		public TapsCompleteIndBody(String serialnumber, String code) {
			this.serialNumber = serialnumber.getBytes();
			this.code 		  = code.getBytes();
		}
		
		/**
		 * Serial number at offset 0 and code at 20, 21 bytes in all.
		 */
		public byte[] toByte() {
			byte mOut[] = new byte[TAPSCOMPLETEIND_SIZE];
			System.arraycopy(this.serialNumber, 0, mOut, 0, this.serialNumber.length); 
			System.arraycopy(this.code, 0, mOut, 20, this.code.length);
			return mOut;
		}
		
		
	}
	private static int TAPSCOMPLETEIND_SIZE = 20 + 1;
	// Body MT_REGISTER_IND
	public static class TapsRegisterIndBody {		
		byte serialNumber[] = new byte[20];
		byte code[] 		= new byte[1];
		
		public TapsRegisterIndBody(String serialnumber, String code) {
			this.serialNumber = serialnumber.getBytes();
			this.code 		  = code.getBytes();
		}
		
		/**
		 * Same layout as TapsCompleteIndBody: serial number at 0, code at 20.
		 */
		public byte[] toByte() {
			byte mOut[] = new byte[TAPSREGISTERINDBODY_SIZE];
			System.arraycopy(this.serialNumber, 0, mOut, 0, this.serialNumber.length); 
			System.arraycopy(this.code, 0, mOut, 20, this.code.length);
			return mOut;
		}
		
		
	}
	private static int TAPSREGISTERINDBODY_SIZE = 20 + 1;
	
	// Body IPUPDATE IND
	public static class TapsIPUpdateIndBody {
		byte code[]             	= new byte[1];
		byte serialNumber[]         = new byte[20];
		byte allocIp[]              = new byte[16];
		
		public TapsIPUpdateIndBody(String code, String sericalNumber, String ipddress) {
			this.code = code.getBytes();
			this.serialNumber = sericalNumber.getBytes();
			this.allocIp = ipddress.getBytes();
		}
		
		/**
		 * code at 0, serial number at 1 and IP at 21, 37 bytes in all.
		 */
		public byte[] toByte() {
			byte mOut[] = new byte[TAPSIPUPDATE_INDBODY_SIZE];
			System.arraycopy(this.code , 0, mOut, 0, this.code.length);
			System.arraycopy(this.serialNumber , 0, mOut, 1, this.serialNumber.length);
			System.arraycopy(this.allocIp , 0, mOut, 21, this.allocIp.length);
			return mOut;
		}
	}
	private static int TAPSIPUPDATE_INDBODY_SIZE = 1 + 20 + 16;
}
