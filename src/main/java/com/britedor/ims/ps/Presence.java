/*
 * Connects the app to a native presence engine through a stub and turns its numeric API calls into
 * Java methods and listener callbacks. init creates the stub, registers the callback listener and
 * connects with the engine library; start then stores the PsListener and asks the engine to start,
 * and publish, subscribe and the other requests pack their arguments into a Bundle and succeed
 * only when the engine answers with RESULT 0. The engine calls back through _invokeListener, which
 * maps ids starting at 2500 to psCallbackId values and forwards the unpacked fields to the stored
 * listener. Buddies cross the boundary as flat string arrays of uri and activities pairs. The
 * constructor also registers a connectivity listener with the ConnReceiver singleton that tracks
 * Wi-Fi and LTE state.
 */
package com.britedor.ims.ps;

import android.os.Bundle;

import com.britedor.isp.NableLog;
import com.britedor.network.ConnReceiver;
import com.britedor.stub.IStubListener;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;

import java.util.Vector;

public class Presence
{
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // main
    public boolean start(PsListener psListener)
    {
        // A non-null listener means start already ran without a later stop, so a second start
        // returns false without contacting the engine.
        if (_listener != null)
        {
            NableLog.i(LOG_TAG, "Immediately Ps had Started");
            return false;
        }
        
        NableLog.i(LOG_TAG, "Ps Starting..");
        
        // The listener is stored before the engine call, so callbacks raised during start can be
        // delivered; it stays stored even when start returns false, and further start calls then
        // fail until stop clears it.
        this._listener = psListener;
        
        Bundle param = new Bundle();
        
        // init must have run first; with no stub, invokeApiInt yields -1 and start reports false.
        int result = invokeApiInt(psApiId.START.getId(), param);
        
	if (result == 0)
	    return true;
	
	return false;
    }
    
    public boolean stop()
    {
	NableLog.i(LOG_TAG, "Ps Stop......");
	
	// Cleared before the engine call, so any callback arriving after stop is dropped by the
	// listener check in OnInvokeApi.
	_listener = null;
	
	Bundle param = new Bundle();
	
	int result = invokeApiInt(psApiId.STOP.getId(), param);
	if (result == 0)
	    return true;
	
	return false;
    }
    
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PS_PRES_CONTENT namespace
    
    public boolean publish(Buddy myInfo, int userData)
    {
        Bundle param = new Bundle();
        
        // A null buddy becomes a null array under the key buddy; otherwise the array holds the
        // uri, then the activities.
        String[] strInfo = buddyToStringArray(myInfo);
        param.putStringArray("buddy", strInfo);
        // userData goes to the engine unchanged; every callback branch reads a userData value back
        // from its own parameters.
        param.putInt("userData", userData);
        
        int result = invokeApiInt(psApiId.PUBLISH.getId(), param);
        if (result == 0)
            return true;
        
        return false;
    }
    
    public boolean stopPublish(int userData)
    {
        Bundle param = new Bundle();
        
        param.putInt("userData", userData);
        
        int result = invokeApiInt(psApiId.STOP_PUBLISH.getId(), param);
        if (result == 0)
            return true;
        
        return false;
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Event Subscription namespace
    
    public boolean subscribe(String[] uriList, int userData)
    {
        Bundle param = new Bundle();
        
        // The whole URI list goes in one call under the key uri, while Unsubscribe puts a single
        // string under the same key.
        param.putStringArray("uri", uriList);
        param.putInt("userData", userData);
        
        int result = invokeApiInt(psApiId.SUBSCRIBE.getId(), param);
        if (result == 0)
            return true;
        
        return false;
    }
    
    public boolean Unsubscribe(String uri, int userData)
    {
        NableLog.i(LOG_TAG, "Unsubscribe. uri=" + uri);
        
        Bundle param = new Bundle();
        
        param.putString("uri", uri);
        param.putInt("userData", userData);
        
        int result = invokeApiInt(psApiId.UNSUBSCRIBE.getId(), param);
        if (result == 0)
            return true;
        
        return false;
    }
    
    
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // some resource namespace
    public static final String NS_PS_RLS = "PS_RLS";
    public static final String NS_PS_RESOURCE_LISTS = "PS_RESOURCE_LISTS";
    
    public static final String NS_PS_PIDF = "PS_PIDF";
    public static final String NS_PS_PRES_RULE = "PS_PRES_RULE";
    
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // inner functions
    private StubApi _stub = null;
    private static final String LOG_TAG = "NsPresence";
    
    /**
     * Must match the id passed to connect in init and the dllId checked in OnInvokeApi; callbacks
     * carrying any other id are only logged.
     */
    private static final int DLL_ID_PS_ENGINE  = 200;
    private static final String DLL_NAME_PS_ENGINE  = "libPsEngine.so";
    
    /**
     * Request ids are the ordinal plus 2000, from PUBLISH at 2000 to UNSUBSCRIBE at 2005, so
     * reordering or inserting constants changes the ids the engine receives.
     */
    private static final int BASE_ID_PS_API = 2000;
    
    public static enum psApiId {
	PUBLISH, 
	STOP_PUBLISH, 
	SUBSCRIBE,
	START,
	STOP,
	UNSUBSCRIBE;
	
	public int getId() { return ordinal() + BASE_ID_PS_API;}
	
    }
    
    /**
     * Callback ids are the ordinal plus 2500: ON_NOTIFY 2500, ON_PUBLISHED 2501,
     * ON_SUBSCRIBE_EVENT 2502, ON_NOTICE 2503, so the engine's numbering must follow this order.
     */
    private static final int BASE_ID_PS_ON_API = 2500;
    
    public static enum psCallbackId {
	ON_NOTIFY,
	ON_PUBLISHED, 
	ON_SUBSCRIBE_EVENT,
	ON_NOTICE;
    }
    
    public static final String CAPABILITY_CAPABILITY_PRESENCE       = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.dp\"";
    public static final String CAPABILITY_IM_CHAT            	    = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.im\"";
    public static final String CAPABILITY_FILE_TRANSFER             = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\"";
    public static final String CAPABILITY_HTTP_FILE_TRANSFER        = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft_http\"";
    public static final String CAPABILITY_SOCIAL_PRESENCE           = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.sp\"";
    public static final String CAPABILITY_GIFT                      = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.gift\"";
    
    public static final String CAPABILITY_VIDEO_SHARE 				= "+g.3gpp.cs-voice";
    public static final String CAPABILITY_IMAGE_SHARE 				= "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.gsma-is\"";
    
    private String[] buddyToStringArray(Buddy buddy)
    {
        if (buddy == null)
        {
            NableLog.w(LOG_TAG, "BuddyToStringArray. buddy is null");
            return null;
        }
        
        NableLog.d(LOG_TAG, "BuddyToStringArray. uri: " + buddy.uri + ", variableCount: " + Buddy.variableCount);
        
        // The slot order, uri then activities, must stay in step with stringArrayToBuddy and with
        // variableCount.
        String[] bystrarray = new String[Buddy.variableCount];
        int idx = 0;
        
        bystrarray[idx++] = buddy.uri;
        bystrarray[idx++] = buddy.activities;
        
        return bystrarray;
    }
    
    private Buddy stringArrayToBuddy(String[] source, int index)
    {
        if (source == null)
        {
            NableLog.w(LOG_TAG, "stringArrayToBuddy. source is null");
            return null;
        }
        
        Buddy buddy = new Buddy();
        
        // Reads two consecutive entries starting at index; the caller must keep index plus 1
        // inside the array, or an ArrayIndexOutOfBoundsException is thrown.
        int idx = index;
        buddy.uri = source[idx++];
        buddy.activities = source[idx++];
        return buddy;
    }
    
    private Buddy[] stringArrayToBuddies(String[] source)
    {
        Buddy[] budlist;
        
        if (source == null)
        {
            NableLog.w(LOG_TAG, "StringArrayToBuddies. source is null");
            return null;
        }
        
        int len = source.length;
        
        NableLog.d(LOG_TAG, "StringArrayToBuddies. sourceCount: " + len + ", variableCount: " + Buddy.variableCount);
        
        // len = variableCount * arrayCount
        int arraycunt = len / Buddy.variableCount;
        
        // Integer division drops an incomplete tail: five strings give two buddies and the fifth
        // string is ignored, while an empty array gives an empty Buddy array.
        budlist = new Buddy[arraycunt];
        
        int index;
        for (int i = 0; i < arraycunt; i++)
        {
            // Buddy i starts at i times 2; for example, buddy 1 reads entries 2 and 3.
            index = i * Buddy.variableCount;
            
            budlist[i] = stringArrayToBuddy(source, index);
        }
        return budlist;
    }
    
    public void init()
    {
        // The stub and its listener are created once and reused, so calling init again never
        // registers the listener twice.
        if (_stub == null)
        {
            _stub = StubFactory.createStub();
            _stub.addStubListener(_invokeListener);
        }
        
        // Connects only while disconnected, so calling init again can reconnect; a failed connect
        // is only logged, and the request methods then return false.
        if (!_stub.isConnect())
        {
            int[] idNameId = new int[1];
            idNameId[0] = DLL_ID_PS_ENGINE;
            
            String[] libNames = new String[1];
            libNames[0] = DLL_NAME_PS_ENGINE;

            int ret = _stub.connect("NsPresence", "", "", idNameId, libNames);
            if (ret != 0)
            {
                NableLog.w(LOG_TAG, "_stubBase.Connect() fail, ret:" + ret);
            }
            else
            {
                NableLog.i(LOG_TAG, "_stubBase.Connect() Success, ret:" + ret);
            }
        }
    }
        
    private Bundle invokeApi(int apiId, Bundle param)
    {
	if(_stub == null)
	    return null;
				
	Bundle retParam = new Bundle();
	int ret = _stub.invokeApi(DLL_ID_PS_ENGINE, apiId, param, retParam);
	NableLog.d(LOG_TAG, "_stub.invokeApi( " + apiId + " ), ret = " + ret);
	// A positive stub return counts as delivered, and the filled retParam is handed back; zero or
	// a negative value gives null.
	if (ret > 0)
	{
	    return retParam;
	}
	
	return null;
    }
    private static final String RESULT_KEY = "RESULT"; 
    
    private int invokeApiInt(int apiId, Bundle param)
    {
	Bundle ret = invokeApi(apiId, param);
	// Bundle.getInt returns 0 for a missing key, so a reply without RESULT counts as success; -1
	// marks that no reply came back.
	if(ret != null)
	    return ret.getInt(RESULT_KEY);
	
	return -1;
    }
    
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // inner listener
    private IStubListener _invokeListener = new IStubListener()
    {
        @Override
        public void OnInvokeApi(int dllId, int apiId, int requestId, Bundle param, Bundle retParam)
        {   
            NableLog.d(LOG_TAG, "OnInvokeApi() dllId: " + dllId + ", apiId: " + apiId 
            		+ ", invokeId: " + requestId + ", param: " + param + ", ret: " + retParam);
            
            // Callbacks from another engine, or any that arrive while no listener is set (before
            // start or after stop), are only logged.
            if(DLL_ID_PS_ENGINE == dllId
                    && _listener!= null)
            {
                // callback ids start at BASE_ID_PS_ON_API
                if (apiId >= BASE_ID_PS_ON_API && apiId < BASE_ID_PS_ON_API + psCallbackId.values().length)
                {
                    // The range check above keeps this index between 0 and 3; for example, apiId
                    // 2502 gives index 2, which is ON_SUBSCRIBE_EVENT.
                    psCallbackId eventType = psCallbackId.values()[apiId - BASE_ID_PS_ON_API];
                    switch (eventType) 
                    {
                    //PS_NOTIFY
		    case ON_NOTIFY:
		        {
		            NableLog.d(LOG_TAG, "ON_NOTIFY");
		            
		            // The engine sends buddies flattened as uri and activities pairs; a missing
		            // array reaches onNotify as null.
		            String[] strarr = param.getStringArray("buddies");
		            Buddy[] buddies = stringArrayToBuddies(strarr);
		            int responseCode = param.getInt("responseCode");
		            int userData = param.getInt("userData");
		            
		            _listener.onNotify(buddies, responseCode, userData);
		        }
		        break;
                   //PS_PUBLISH
                    case ON_PUBLISHED:
                    {
                        NableLog.d(LOG_TAG, "ON_PUBLISHED");
                        int responseCode = param.getInt("responseCode");
                        int userData = param.getInt("userData");
                        _listener.onPublished(responseCode, userData);
                    }
                    break;
                    
                    case ON_SUBSCRIBE_EVENT:
                    {
                        NableLog.d(LOG_TAG, "ON_SUBSCRIBE_EVENT");
                        int responseCode                = param.getInt("responseCode");
                        String subscribeType            = param.getString("subscribeType");
                        String singleSubsRequestUri     = param.getString("singleSubsRequestUri");
                        int userData                  = param.getInt("userData");
                        
                        _listener.onSubscribeEvent(responseCode, subscribeType, singleSubsRequestUri, userData);
                    }
                    break;
                    
                    //PS_NOTICE
                    case ON_NOTICE:
                        {
                            NableLog.d(LOG_TAG, "ON_NOTICE");
                            String notice        = param.getString("notice");
                            int responseCode    = param.getInt("responseCode");
                            int userData      = param.getInt("userData");
                            
                            _listener.onNotice(notice, responseCode, userData);
                        }
                        break;
                                       
                    default:
                    	NableLog.w(LOG_TAG, "OnInvokeApi ( Unsupported Api Id = " + apiId + " )");
                        break;
                    }
                }
                else
                {
                	NableLog.w(LOG_TAG, "check here 957295");
                }
            }
            else
            {
            	NableLog.w(LOG_TAG, "check here 12425");
            }
        }
        
        @Override
        public void OnClose()
        {
        	// Closing the stub connection is only logged; the stub, the listener and the connected
        	// state are left as they are.
        	NableLog.w(LOG_TAG, "Check here 10294u812094");
        }
    };
    
	/**
	 * Non-null from a start until the next stop; it gates both start and the delivery of
	 * callbacks.
	 */
	private PsListener _listener = null;

	/**
	 * Updated by the connectivity listener below; both flags keep their previous values when the
	 * active connection has no IP.
	 */
	private boolean _isWifiConnected = false;
	private boolean _isLteConnected = false;
	/**
	 * Reset to empty when no connection is active or when the active connection has no IP.
	 */
	private String _currentLocalIp = "";
    private ConnReceiver.IConnReceiverListener _connReceiverListener = new ConnReceiver.IConnReceiverListener() 
	{
		@Override
		public void onNetworkStateChanged(
				Vector<ConnReceiver.ConnectionInfo> connectionInfo) 
		{
			ConnReceiver.ConnectionInfo activeConn = null;
			
			// only the first wifi entry is considered
			for (ConnReceiver.ConnectionInfo info : connectionInfo) 
			{
				// Only the first Wi-Fi entry is checked; it wins if it is connected, and otherwise
				// the search below falls back to the first connected entry of any type.
				if (info.isWifi) 
				{
					if (info.isConnected) 
					{
						activeConn = info;
					} 
					break;
				}
			}
			
			if (activeConn == null) 
			{
				for (ConnReceiver.ConnectionInfo info : connectionInfo) 
				{
					if (info.isConnected) 
					{
						activeConn = info;
						break;
					}
				}
			}
			
			if (activeConn == null) 
			{
				NableLog.i(LOG_TAG, "Network disconnected. Trying stop stack");
				_currentLocalIp = "";
			}
			else
			{
				// A null or empty IP is handled like a missing address: the IP is cleared and both
				// network flags stay unchanged.
				if(activeConn.ip == null || activeConn.ip.length() == 0)
				{
					NableLog.e(LOG_TAG, "Local IP value is NULL");
					_currentLocalIp = "";
				}
				else
				{
					NableLog.i(LOG_TAG, "Network has been connected. local ip is " + activeConn.ip );
					
					_isWifiConnected = activeConn.isWifi;
					
					// Wi-Fi rules out LTE; on other connections LTE is set only when the subtype
					// name equals LTE ignoring case, so a name such as HSPA gives false.
					if (_isWifiConnected) 
					{
						_isLteConnected = false;
					} 
					else 
					{
						_isLteConnected = activeConn.netInfo.getSubtypeName()
								.equalsIgnoreCase("LTE");
					}
				}
			}
		}
	};
	
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public Presence()
    {
        // add net state listener
        ConnReceiver.getSingleton().addConnReceiverListener(_connReceiverListener);
    }
    
}
