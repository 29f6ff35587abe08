/*
 * A process-wide singleton. The native library is loaded once, while the object is loaded on every
 * call. Outgoing packets go through sendEvent. Incoming ones arrive on the native side's thread
 * through the static OnNativeEvent, which finds the listener by app id. The listener map has its
 * own lock, separate from the instance lock that loadNativeObject takes.
 */
package com.britedor.stub;

import android.content.Context;

import com.britedor.isp.NableLog;

import java.util.HashMap;

/**
 * Java binding of the native IMS stack (the local proxy). loadNativeObject loads the library and
 * its object with the ini configuration, sendEvent hands a stub's channel packet to the native
 * side, and the native side calls OnNativeEvent to reach the listener registered for an app id.
 * StubApi locks NativeLoader.class around every send and receive.
 */
public class NativeLoader
{
	private static final String LOG_TAG = "NsNativeLoader";

	/**
	 * Created lazily by the synchronized getSingleton.
	 */
	private static NativeLoader _singleton = null;

	/**
	 * Holds one listener per app id; registering the same id again replaces the previous listener.
	 */
	private HashMap<Integer, INativeListener> _listeners = new HashMap<Integer, INativeListener>();
	/**
	 * Lets a second loadNativeObject call, with a different ini version, skip System.loadLibrary.
	 */
	private boolean _isLibLoaded = false;
	/**
	 * Stays empty until loadNativeObject succeeds in resolving the ini path.
	 */
	private String _configPath = "";

	public static synchronized NativeLoader getSingleton()
	{
		if (_singleton == null)
			_singleton = new NativeLoader();
		return _singleton;
	}

	private NativeLoader()
	{
	}

	/**
	 * Loads the library once, then the object with params[0] as the name of the ini file in the
	 * app's files folder. Ims and Voip both call this, each with its own ini version.
	 */
	public synchronized boolean loadNativeObject(Context context, String libName, String objName, String[] params, boolean old, int iniVersion)
	{
		NableLog.i(LOG_TAG, "loadNativeObject lib: " + libName + ", obj: " + objName + ", iniVersion: " + iniVersion);
		try
		{
			if (!_isLibLoaded)
			{
				System.loadLibrary(libName);
				_isLibLoaded = true;
			}
			// params must hold at least one element, or this throws
			// ArrayIndexOutOfBoundsException, which the catch below does not handle.
			_configPath = context.getFileStreamPath(params[0]).getAbsolutePath();
			return nLoadObject(objName, _configPath, old, iniVersion);
		}
		catch (UnsatisfiedLinkError e)
		{
			NableLog.e(LOG_TAG, "loadNativeObject fail: " + e.toString());
			return false;
		}
	}

	public void addNativeListener(String appName, int appID, INativeListener listener)
	{
		NableLog.d(LOG_TAG, "addNativeListener appName: " + appName + ", appID: " + appID);
		synchronized (_listeners)
		{
			_listeners.put(appID, listener);
		}
	}

	public void removeNativeListener(int appID)
	{
		synchronized (_listeners)
		{
			_listeners.remove(appID);
		}
	}

	/**
	 * Returns the native answer to an API packet, or null when there is none.
	 */
	public StubInvokeApiResult sendEvent(int appID, int eventType, int param1, int param2, byte[] data)
	{
		// A null result from the native side is passed on as null, not as an empty result.
		byte[] ret = nSendEvent(appID, eventType, param1, param2, data);
		return ret == null ? null : new StubInvokeApiResult(ret);
	}

	/**
	 * A key the configuration lacks reads as "".
	 */
	public String getConfig(String section, String key)
	{
		String value = nGetConfig(section, key);
		return value == null ? "" : value;
	}

	public String getConfigPath()
	{
		return _configPath;
	}

	/**
	 * startWalk and stopWalk are passed straight through to the native side.
	 */
	public void startWalk()
	{
		nStartWalk();
	}

	public void stopWalk()
	{
		nStopWalk();
	}

	/**
	 * Called by the native side, from its own thread, for each channel event it sends to an app.
	 */
	private static void OnNativeEvent(int appID, int eventType, int param1, int param2, byte[] data)
	{
		INativeListener listener;
		synchronized (getSingleton()._listeners)
		{
			listener = getSingleton()._listeners.get(appID);
		}
		if (listener == null)
		{
			NableLog.w(LOG_TAG, "OnNativeEvent no listener for appID: " + appID);
			return;
		}
		listener.OnReceiveFromNative(eventType, param1, param2, data);
	}

	private static native boolean nLoadObject(String objName, String configPath, boolean old, int iniVersion);

	private static native byte[] nSendEvent(int appID, int eventType, int param1, int param2, byte[] data);

	private static native String nGetConfig(String section, String key);

	private static native void nStartWalk();

	private static native void nStopWalk();
}
