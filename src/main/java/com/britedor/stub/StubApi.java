/*
 * Bridges an app-side client and a native proxy reached through the NativeLoader singleton.
 * connect registers a native listener and sends an INIT packet, but the stub only counts as
 * connected and authorized once the native side answers with EVENT_CHANNEL_CONNECT. invokeApi then
 * sends API packets whose Bundle arguments Marshal encodes, and decodes any reply into the
 * caller's out Bundle with Unmarshal. Incoming API packets travel the other way, through the
 * native listener to every IStubListener, and a RET packet goes back when the sender asked for a
 * result. invokeApi, SendApiRet and native event handling all lock NativeLoader.class, so they
 * never interleave across instances.
 */
package com.britedor.stub;

import android.os.Binder;
import android.os.Bundle;

import com.britedor.isp.NableLog;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class StubApi{

	private int _appID;
	public static String LOG_TAG = "NsStubApi";

	public static final int STUB_SUCCESS = 0;
	/**
	 * Error codes are STUB_BASE minus 1 to 4, that is -20001 to -20004, so they stay negative and
	 * apart from the positive invoke IDs that invokeApi returns on success.
	 */
	private static final int STUB_BASE = -20000;
	private static final int STUB_FAIL = STUB_BASE - 1;
	private static final int STUB_ALREADYCONN = STUB_BASE - 2;
	private static final int STUB_NOTCONNECT = STUB_BASE - 3;
	private static final int STUB_AUTH_FAIL = STUB_BASE - 4; 

	private static final boolean _vpacketDump = false;

	/**
	 * The ordinals of these constants are the event codes sent to and decoded from the native
	 * side, so reordering them changes the values on both paths.
	 */
	enum channelEvent {
		EVENT_CHANNEL_CONNECT,	
		EVENT_CHANNEL_API,
		EVENT_CHANNEL_CLOSE
	}

	private int _proxyID;
	private String _appName;
	private String _localeName = "";
	/**
	 * These two fields are static, so a connect on any instance overwrites the filter and path
	 * that every other instance sends.
	 */
	private static String _appSipFilter = "SIPFILTER";
	private static String _appPath = "nopath";
	private int[] _dllID;
	private String[] _dllName;
	private String _authKey;
	private boolean _isConn;
	private boolean _isAuth;
	/**
	 * This is the last invoke ID handed out. It starts at 0, so the first call gets 1.
	 */
	private int _invokeID;

	private Vector<IStubListener> _stubListener = new Vector<IStubListener>();

	protected NativeLoader _nativeLoader = NativeLoader.getSingleton();

	/**
	 * Only the app ID is stored here. All other state is filled in by connect.
	 */
	public StubApi(int appID)
	{
		_appID = appID;
	}

	public void addStubListener(IStubListener l)
	{
		_stubListener.add(l);
		NableLog.d(LOG_TAG, "StubApi.AddListener( listener = " + l.toString() + "), count = " + _stubListener.size());
	}

	public void removeStubListener(IStubListener l)
	{
		_stubListener.remove(l);
		NableLog.d(LOG_TAG, "StubApi.RemoveListener( remains = " + _stubListener.size());
	}

	public String getAppName() { return _appName; }
	public int[] getDllIds() { return _dllID; }
	public String[] getDllNames() { return _dllName; }
	public String getAuthKey() { return _authKey; }
	public boolean isConnect() { return _isConn; }

	/**
	 * A STUB_SUCCESS result only means the INIT packet was handed to the loader. _isConn and
	 * _isAuth stay false until the native listener gets EVENT_CHANNEL_CONNECT, and until then
	 * invokeApi returns STUB_AUTH_FAIL.
	 */
	public int connect(String appName, String appPath, String sipFilter, int[] dllID, String[] dllName )
	{
		NableLog.i(LOG_TAG, "Connect. name: " + appName + ", appPath: " + appPath + ", sipFilter: " + sipFilter + ", pid :" + Binder.getCallingPid());
		for (int id : dllID)
			NableLog.i(LOG_TAG, "Connect. dllIDs: " + id);

		if (isConnect())
		{
			NableLog.i(LOG_TAG, "Connect() already connected");
			return STUB_ALREADYCONN;
		}

		// Clearing authorization here keeps invokeApi blocked while a new handshake is pending.
		_isAuth = false;
		_dllID = dllID;
		_dllName = dllName;
		_authKey = "authKey";
		if (sipFilter != null && sipFilter.length() > 0)
			_appSipFilter = sipFilter;
		else
			_appSipFilter = "SIPFILTER";
		
		if (appPath != null && appPath.length() > 0)
			_appPath = appPath;
		else
			_appPath = "nopath";

		_appName = appName;
		// The proxy ID is set equal to the app ID, and both are passed to every sendEvent call.
		_proxyID = _appID;

		NableLog.d(LOG_TAG, "appID:" + _appID + ", proxyID:" + _proxyID);

		if (_nativeLoader == null)
		{
			NableLog.w(LOG_TAG, "Connect() _nativeLoader is NULL");
			return STUB_FAIL;
		}
		// The listener is registered before the INIT packet goes out, so the native connect reply
		// has somewhere to arrive.
		_nativeLoader.addNativeListener(_appName, _appID, _nativeListener);

		if (!SendConnectEvent())
		{
			NableLog.w(LOG_TAG, "SendConnectEvent() fail");
			return STUB_FAIL;
		}

		return STUB_SUCCESS;
	}

	/**
	 * When disableNativeListener is false, listeners are told and the state is cleared, but no
	 * close event is sent and the native listener stays registered.
	 */
	private int close(boolean disableNativeListener)
	{
		NableLog.e(LOG_TAG, "WARNING.. STUB IS CLOSING...!!! _appName: " + _appName + ", _proxyID: " + _proxyID + ", _appID: " + _appID);

		if (!isConnect())
		{
			NableLog.e(LOG_TAG, "Close() not connected");
			return STUB_NOTCONNECT;
		}
		
		NableLog.i(LOG_TAG, "Java Layer CLOSING...!!!");

		// Listeners get OnClose before the close event is sent and before _isConn is cleared.
		Iterator<IStubListener> iStubListener = _stubListener.iterator(); 
		while(iStubListener.hasNext()) 
		{
			IStubListener l = iStubListener.next();
			l.OnClose();
		}
		
		if(disableNativeListener == true && _nativeLoader != null){
			_nativeLoader.sendEvent(_appID, channelEvent.EVENT_CHANNEL_CLOSE.ordinal(), _appID, _proxyID, null);
			_nativeLoader.removeNativeListener(_appID);			
		}
		
		_isConn = false;

		return STUB_SUCCESS;
	}

	public int close()
	{
		NableLog.d(LOG_TAG, "Close()");
		
		int ret = close(true);
		
		return ret;
	}

	/**
	 * The result is the new invoke ID (at least 1) on success, or a negative STUB_ code. The whole
	 * call holds the NativeLoader.class lock, including the blocking sendEvent and the decoding of
	 * its reply.
	 */
	public int invokeApi(int dllID, int apiID, Bundle inBundle, Bundle outBundle)
	{
		synchronized(NativeLoader.class)
		{
			if (!_isAuth)
			{
				NableLog.e(LOG_TAG, "InvokeAPI() not authorized");
				return STUB_AUTH_FAIL;
			}

			if (!isConnect())
			{
				NableLog.e(LOG_TAG, "StubBase not connected to local proxy");
				return STUB_NOTCONNECT;
			}
			
			String channelID = "API";

			VPacket __packet = new VPacket(null);
			
			if(_localeName.length() != 0) 
				__packet.setLocaleName(_localeName);
			
			__packet.PushBack(channelID);
			// This 0 holds the place of the packet length, which UpdatePacketLength fills in once
			// the body is complete.
			__packet.PushBack(0);
			__packet.PushBack(dllID);
			__packet.PushBack(apiID);
			
			// Wraparound example: when _invokeID is Integer.MAX_VALUE it is reset to 0 and then
			// incremented to 1. Returned IDs therefore cycle through 1..MAX_VALUE, never 0 or
			// negative.
			if(_invokeID == Integer.MAX_VALUE)
				_invokeID = 0;

			_invokeID++;
			__packet.PushBack(_invokeID);

			// This flag tells the native side whether a reply bundle is wanted. It matches the
			// isRet field that ChannelInvokeAPIProcess reads on the receiving path.
			__packet.PushBack(outBundle != null ? 1 : 0 ); //is ret

			if (inBundle != null)
			{
				if (!Marshal(inBundle, __packet))
					return STUB_FAIL;
			}
			else
			{
				// no input bundle: send an empty bundle frame
				__packet.PushBack("PA");
				__packet.PushBack(0);
				__packet.PushBack("AP");
			}
			__packet.PushBack("IPA");

			// The length is patched only after the closing tag has been pushed, so it covers the
			// whole packet.
			__packet.UpdatePacketLength(channelID);
			
			byte[] data = __packet.ToByteArray();

			DumpBuffer("invokeApi.bin", data);

			StubInvokeApiResult stubInvokeApiResult = _nativeLoader.sendEvent(_appID, channelEvent.EVENT_CHANNEL_API.ordinal(), _appID, _proxyID, data);

			// The reply is decoded only when the loader returned a result and the caller supplied
			// an out Bundle. In either other case outBundle is left untouched.
			if(stubInvokeApiResult != null && outBundle != null)
			{
				VPacket __vPacket = new VPacket(stubInvokeApiResult.invokeRet);
				if(_localeName.length() != 0) 
					__vPacket.setLocaleName(_localeName);
					
				Unmarshal(__vPacket, outBundle);

				NableLog.v(LOG_TAG, "InvokeApi ret(Bundle):" + outBundle.toString());
			}

			return _invokeID;
		}
	}

	public void setLocaleName(String strLocaleName)
	{
		_localeName = strLocaleName;
	}

	/**
	 * The INIT layout is: tag, length placeholder, the int 1, app name, path, SIP filter, auth
	 * key, the ID count and IDs, the name count and names, and the closing tag. The two arrays are
	 * counted separately, so their lengths may differ.
	 */
	private boolean SendConnectEvent()
	{
		NableLog.v(LOG_TAG, "[S->P] EVENT_CHANNEL_CONNECT");
		String channelID = "INIT";

		VPacket packet = new VPacket(null);
		if(_localeName.length() != 0) 
			packet.setLocaleName(_localeName);

		packet.PushBack(channelID);

		packet.PushBack(0);
		packet.PushBack(1);
		packet.PushBack(_appName);
		packet.PushBack(_appPath);
		packet.PushBack(_appSipFilter);
		packet.PushBack(_authKey);

		int dllCount;		
		dllCount = _dllID.length;
		packet.PushBack(dllCount);
		for (int i = 0; i < dllCount; ++i)
		{
			packet.PushBack(_dllID[i]);
		}

		dllCount = _dllName.length;
		packet.PushBack(dllCount);
		for (int i = 0; i < dllCount; ++i)
		{
			packet.PushBack(_dllName[i]);
		}

		packet.PushBack("TINI");

		packet.UpdatePacketLength(channelID);
		byte[] data = packet.ToByteArray();
		
		DumpBuffer("link2.bin", data);

		_nativeLoader.sendEvent(_appID, channelEvent.EVENT_CHANNEL_CONNECT.ordinal(), _appID, _proxyID, data);
		
		return true;
	}

	/**
	 * This anonymous listener is the only inbound path. It is registered in connect and removed by
	 * close(true).
	 */
	private INativeListener _nativeListener = new INativeListener()
	{
		@Override
		public void OnReceiveFromNative(int eventType, int port, int msg, byte[] data)
		{
			NableLog.v(LOG_TAG, "OnReceiveFromNative, event: " + eventType + ", param1: " + port + ", " 
					+ "param2: " + msg + ", buffer: " + data);

			synchronized(NativeLoader.class)
			{
				// eventType indexes values() directly, so it has to be one of the enum's ordinals.
				switch (channelEvent.values()[eventType])
				{
				case EVENT_CHANNEL_CONNECT:
					NableLog.i(LOG_TAG, "Stub channel is connected");
					// Connect and authorization become true together, and only here, on the
					// proxy's connect reply.
					_isAuth = true;
					_isConn = true;
					break;

				case EVENT_CHANNEL_API:
					ChannelInvokeAPIProcess(data);
					break;

				case EVENT_CHANNEL_CLOSE:
					ChannelCloseProcess();
					_isAuth = false;
					_isConn = false;
					break;

				default:
					NableLog.e(LOG_TAG, "unexpected event: " + eventType);
					break;
				}
			}
		}

		@Override
		public void OnDisconnected()
		{
			NableLog.d(LOG_TAG, "OnDisconnected() IPC disconnected");

			// Passing false keeps close from sending a close event or unregistering from the
			// loader.
			close(false);
		}
	};

	/**
	 * Fields are parsed in a fixed order: opcode, length, dll ID, api ID, invoke ID, isRet,
	 * bundle. Any failed read returns false without notifying listeners.
	 */
	private boolean ChannelInvokeAPIProcess(byte[] channelPacket)
	{
		NableLog.v(LOG_TAG, "[P->S] EVENT_CHANNEL_API");

		String opCode;
		int dllID, apiID, invokeID;
		int vPacketLength;
		int isRet;


		if(channelPacket == null)
		{
			NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() buffer is null");
			return false;
		}
		else
		{
			VPacket __vPacket = new VPacket(channelPacket);
			
			if(_localeName.length() != 0) 
				__vPacket.setLocaleName(_localeName);
			
			opCode = __vPacket.PopFrontString();
			if (opCode == null)
			{
				NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get OpCode");
				return false;
			}

			NableLog.v(LOG_TAG, "opCode:" + opCode);

			vPacketLength = __vPacket.PopFrontInt();
			if(vPacketLength == -1)
			{
				NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get packetLen");
				return false;
			}
			NableLog.v(LOG_TAG, "buffer length:" + vPacketLength);

			// The declared length is only checked against the buffer size. A smaller declared
			// length is accepted.
			if(vPacketLength > channelPacket.length)
			{
				NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() invalid packetLen, packetLen: " + vPacketLength + ", bufLen: " + channelPacket.length);
				return false;
			}

			// Authorization is checked only after the header is read, so unauthorized packets
			// still get their opcode logged.
			if(!_isAuth)
			{
				NableLog.e(LOG_TAG, "Not authorized!, recv opCode:" + opCode);
				return false;
			}

			// PopFrontInt's -1 is treated as a read failure, so a field that legitimately holds -1
			// is rejected too.
			dllID = __vPacket.PopFrontInt();
			if(dllID == -1)
			{
				NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get dllID");
				return false;
			}

			apiID = __vPacket.PopFrontInt();
			if(apiID == -1)
			{
				NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get apiID");
				return false;
			}

			invokeID = __vPacket.PopFrontInt();
			if (invokeID == -1)
			{
				NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get invokeID");
				return false;
			}

			isRet = __vPacket.PopFrontInt();
			if (isRet == -1)
			{
				NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get isRet");
				return false;
			}

			NableLog.v(LOG_TAG, String.format("dllID:%d, apiID:%d, invokeID:%d, isRet:%d",dllID, apiID, invokeID, isRet));

			Bundle bundle = new Bundle();

			// The bundle is decoded before the opcode is checked, and Unmarshal's result is not
			// checked.
			Unmarshal(__vPacket, bundle);

			if (_stubListener.isEmpty())
			{
				NableLog.e(LOG_TAG, "StubBase.ChannelInvokeAPIProcess() listener is empty");
				return false;
			}

			if (opCode.equals("API"))
			{
				NableLog.v(LOG_TAG, String.format("Before onInvokeAPI(dllID:%d, apiID:%d)",dllID, apiID));

				if(_stubListener.size() == 0)
					NableLog.w(LOG_TAG, "_stubListener size is 0");

				Vector<IStubListener> iterator = _stubListener;

				// All listeners write into one shared outBundle in Vector order, so a later
				// listener overwrites any key an earlier one set.
				Bundle outBundle = new Bundle();

				for (IStubListener l : iterator)
				{
					l.OnInvokeApi(dllID, apiID, invokeID, bundle, outBundle);
				}

				// The reply carries the incoming invoke ID, which lets the sender match the RET
				// packet to its call.
				if (isRet != 0)
					SendApiRet(dllID, apiID, invokeID, true, outBundle);

				NableLog.v(LOG_TAG, String.format("After onInvokeAPI(dllID:%d, apiID:%d)",dllID, apiID));
			}
			else
			{
				NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() unexpected OpCode:" + opCode);
				return false;
			}
		}

		return true;
	}

	/**
	 * This only logs when no listener is registered. The caller clears the flags regardless of the
	 * result.
	 */
	private boolean ChannelCloseProcess()
	{
		if (_stubListener.isEmpty())
		{
			NableLog.w(LOG_TAG, "ChannelCloseProcess() listener is empty");
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * The listener thread already holds the NativeLoader.class lock when it calls this, and Java
	 * monitors are reentrant, so entering it again does not block.
	 */
	private boolean SendApiRet(int dllID, int apiID, int invokeID, boolean isRet, Bundle outBundle)
	{
		synchronized(NativeLoader.class)
		{
			String channelID = "RET";
			VPacket __vPacket = new VPacket(null);
			
			if(_localeName.length() != 0) 
				__vPacket.setLocaleName(_localeName);
			
			__vPacket.PushBack(channelID);
			__vPacket.PushBack(0);
			__vPacket.PushBack(dllID);
			__vPacket.PushBack(apiID);
			__vPacket.PushBack(invokeID);
			__vPacket.PushBack(isRet ? 1 : 0);

			// Marshal's result is ignored here, so a bundle with an unsupported type still gets
			// sent, cut off partway.
			Marshal(outBundle, __vPacket);

			__vPacket.PushBack("TER");
			
			__vPacket.UpdatePacketLength(channelID);
			byte[] packet = __vPacket.ToByteArray();

			_nativeLoader.sendEvent(_appID, channelEvent.EVENT_CHANNEL_API.ordinal(), _appID, _proxyID, packet);
			return true;
		}
	}

	//// Bundle frame and value type tags
	private static final String BUNDLE_START	= "PA";
	private static final String OBJ_INT			= "I";
	private static final String OBJ_LONG		= "G";
	private static final String OBJ_STRING		= "S";
	private static final String OBJ_STRING_ARRAY= "R";
	private static final String OBJ_BYTE_ARRAY = "B";
	private static final String BUNDLE_END		= "AP";

	//// Channel start and end tags
	private static final String CHANNEL_INITS		= "INIT";
	private static final String CHANNEL_APIS		= "API";

	private static final String CHANNEL_INITE	= "TINI";
	private static final String CHANNEL_RETS = "RET";
	private static final String CHANNEL_RESE	= "TER";
	private static final String CHANNEL_APIE	= "IPA";

	private static final String AUTH_KEY = "authKey";

	/**
	 * The frame is: start tag, length, then for each entry the key, a type tag and the value, then
	 * the end tag. An unsupported value type returns false, leaving the entries written so far in
	 * the packet.
	 */
	private boolean Marshal(Bundle bundle, VPacket pPacket)	
	{
		NableLog.v(LOG_TAG, "Marshal()...");

		int oldSize = pPacket.GetLength();

		pPacket.PushBack(BUNDLE_START);

		// This offset is captured before the placeholder 0 is pushed. UpdateBundleLength later
		// writes the real size there.
		int bundleLengthOffset = pPacket.GetLength() + 4;

		pPacket.PushBack(0);

		Set<String> keys = bundle.keySet();
		Iterator<String> iter = keys.iterator();

		while(iter.hasNext())
		{
			String k = iter.next();
			Object v = bundle.get(k);
			// Null values and empty strings are skipped entirely, so the receiver never sees those
			// keys at all.
			if (v == null)
			{
				NableLog.v(LOG_TAG, "  [+]objType1:unknown, k:" + k + ", v:null... NULL value ignored");
				continue;
			}
			else if(v instanceof String)
			{
				String value = (String)v;
				NableLog.v(LOG_TAG, "  [+]objType:" + OBJ_STRING + ", k:" + k + ", v:" + value);

				if (value.length() == 0)
				{
					NableLog.i(LOG_TAG, "  [+]objType:" + OBJ_STRING + ", k:" + k + ", value is empty string, so NOT push back");
					continue;
				}
				pPacket.PushBack(k);
				pPacket.PushBack(OBJ_STRING);
				pPacket.PushBack(value);
				continue;
			}
			else if(v instanceof Integer)
			{
				NableLog.v(LOG_TAG, "  [+]objType:" + OBJ_INT + ", k:" + k + ", v:" + v);
				pPacket.PushBack(k);
				pPacket.PushBack(OBJ_INT);
				pPacket.PushBack(((Integer)v).intValue());
				continue;
			}
			else if(v instanceof Long)
			{
				Long value = (Long)v;				
				NableLog.v(LOG_TAG, String.format("  [+]objType:%s, k:%s, v:%d",OBJ_LONG, k, value));
				pPacket.PushBack(k);
				pPacket.PushBack(OBJ_LONG);
				pPacket.PushBack(value.longValue());
				continue;
			}
			else if(v instanceof String[])
			{

				NableLog.v(LOG_TAG, String.format("  [+]objType:%s, k:%s", OBJ_STRING_ARRAY, k));
				pPacket.PushBack(k);
				pPacket.PushBack(OBJ_STRING_ARRAY);
				String[] value = (String[])v;

				// A String array is written as its element count followed by each element.
				pPacket.PushBack(value.length);
				for(int i = 0; i < value.length; i++)				
				{
					NableLog.v(LOG_TAG, String.format("  [+][%d] v:%s", i, value[i]));
					pPacket.PushBack(value[i]);
				}
			}
			else if(v instanceof byte[])
			{
				NableLog.v(LOG_TAG, String.format("  objType:%s, k:%s",OBJ_BYTE_ARRAY, k));
				pPacket.PushBack(k);
				pPacket.PushBack(OBJ_BYTE_ARRAY);
				pPacket.PushBack((byte[]) v);		
			}
			else
			{
				NableLog.e(LOG_TAG, "[+]unsupported type:" + v.toString() + ", name:" + v.getClass().getName());
				return false;
			}
		}

		pPacket.PushBack(BUNDLE_END);
		// Size example: if the packet was 40 long before the start tag and 100 after the end tag,
		// the recorded bundle size is 60, which counts both tags.
		int bundleSize = pPacket.GetLength() - oldSize;
		pPacket.UpdateBundleLength(bundleLengthOffset, bundleSize);

		return true;
	}

	/**
	 * Entries are read until the end tag or a null key. A null key is treated as the end of the
	 * bundle, and the method still returns true.
	 */
	private boolean Unmarshal(VPacket pPacket, Bundle outBundle)
	{
		NableLog.v(LOG_TAG, "Unmarshal()...");

		boolean res = false;

		String opCode = pPacket.PopFrontString();

		if(!opCode.equals(BUNDLE_START))
		{
			NableLog.e(LOG_TAG, "invalid start OpCode:" + opCode);
			return false;
		}

		// The length is only checked for being non-negative. Parsing stops at the end tag, not at
		// this length.
		int length = pPacket.PopFrontInt();
		if(length < 0)
		{
			NableLog.e(LOG_TAG," length:" + length);
			return false;
		}		

		while(true)
		{			
			String key = pPacket.PopFrontString();
			if (key == null)
			{
				NableLog.v(LOG_TAG, "key is null");
				break;
			}
			else if(key.equals(BUNDLE_END))
			{				
				break;
			}
			else
			{
				String objType = pPacket.PopFrontString();

				// Each type tag here mirrors a branch in Marshal. Adding a new type means changing
				// both methods the same way.
				if(objType.equals(OBJ_INT))
				{
					int value = pPacket.PopFrontInt();
					outBundle.putInt(key, value);
					NableLog.v(LOG_TAG, String.format("  [-]objType:%s, k:%s, v:%d",objType, key, value));
				}
				else if(objType.equals(OBJ_LONG))
				{
					long value = pPacket.PopFrontLong();
					outBundle.putLong(key, value);
					NableLog.v(LOG_TAG, "value:" + value);
					NableLog.v(LOG_TAG, String.format("  [-]objType:%s, k:%s, v:%d",objType, key, value));
				}
				else if(objType.equals(OBJ_STRING))
				{
					String value = pPacket.PopFrontString();
					outBundle.putString(key, value);
					NableLog.v(LOG_TAG, String.format("  [-]objType:%s, k:%s, v:%s",objType, key, value));
				}
				else if(objType.equals(OBJ_STRING_ARRAY))
				{
					NableLog.v(LOG_TAG, String.format("  [-]objType:%s, k:%s",objType, key));

					String[] value = pPacket.PopFrontStringArray();
					outBundle.putStringArray(key, value);

					for(int i = 0; i < value.length; i++)
						NableLog.v(LOG_TAG, String.format("  [-]v: [%d] %s",i, value[i]));
				}
				else if(objType.equals(OBJ_BYTE_ARRAY))
				{
					byte[] value = pPacket.PopFrontByteArray();
					outBundle.putByteArray(key, value);
					
					NableLog.v(LOG_TAG, String.format("  objType:%s, k:%s, v:%s",objType, key, value.toString()));
				}

				else
				{
					// Entries already put into outBundle stay there when an unknown type stops
					// parsing.
					NableLog.e(LOG_TAG, String.format("  [-]unsupported type:%s, key:%s",objType.toString(),key));
					res = false;
					return res; 
				}
			}				
		}

		res = true;
		return res;
	}

	private void DumpBuffer(String szFileName, byte[] source) {
	}
}
