package com.britedor.standin;

import android.os.Bundle;

import com.britedor.stub.NativeLoader;
import com.britedor.stub.VPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native IMS/SIP stack (lib NableIMSAPI, the local proxy) behind NativeLoader's
 * natives, as a Robolectric shadow. It keeps the configuration, answers each stub's connect and
 * API packets, and raises register, subscription, call and media events from what the app asks.
 * Events go out from its own "walk" thread (Ims.start to Ims.stop), after the request that caused
 * them has returned. No SIP goes on the network: the far end answers each call at once, and a
 * test plays the far end with incomingCall, remoteHangUp and deliverNotify, and the presence
 * server (dll 200) with presence.
 */
@Implements(NativeLoader.class)
public class ShadowNativeLoader {
	private static final Map<String, String> config = new HashMap<String, String>();
	private static final Map<Integer, Integer> appOfDll = new HashMap<Integer, Integer>();
	/** call id -> {call type, call state} */
	private static final Map<Integer, int[]> calls = new HashMap<Integer, int[]>();
	/** presence subscriptions: buddy URI -> userData of the SUBSCRIBE */
	private static final Map<String, Integer> watched = new HashMap<String, Integer>();
	private static final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	private static Thread walker;
	private static int lastCallId, lastSubscriptionId, startedSubscriptionId = -1;
	private static String publicUri, localIp, subscribedPackage, lastInviteFrom;
	/** Where the last blind transfer sent the far end (the REFER's Refer-To). */
	public static String referredTo;
	private static String[] codecs = { "1" };
	private static int minPort = 40000;

	/** A new process: the stack forgets its configuration, calls, subscription and pending events. */
	@Resetter
	public static synchronized void reset() {
		nStopWalk();
		config.clear();
		appOfDll.clear();
		calls.clear();
		watched.clear();
		events.clear();
		lastCallId = 0;
		lastSubscriptionId = 0;
		startedSubscriptionId = -1;
		publicUri = localIp = subscribedPackage = lastInviteFrom = referredTo = null;
		codecs = new String[] { "1" };
		minPort = 40000;
	}

	@Implementation
	protected static boolean nLoadObject(String objName, String configPath, boolean old, int iniVersion) {
		return true;
	}

	@Implementation
	protected static synchronized String nGetConfig(String section, String key) {
		return config.get(section + "/" + key);
	}

	@Implementation
	protected static synchronized void nStartWalk() {
		if (walker != null)
			return;
		walker = new Thread("ims-stack-walk") {
			@Override
			public void run() {
				try {
					while (!isInterrupted())
						deliver(events.take());
				} catch (InterruptedException e) {
				}
			}
		};
		walker.setDaemon(true);
		walker.start();
	}

	@Implementation
	protected static synchronized void nStopWalk() {
		if (walker != null)
			walker.interrupt();
		walker = null;
	}

	@Implementation
	protected static byte[] nSendEvent(int appID, int eventType, int param1, int param2, byte[] data) {
		if (eventType == 0) {
			connect(appID, new VPacket(data));
			upcall(appID, 0, null); // the connect answer comes back before sendEvent returns
			return null;
		}
		return request(appID, eventType, new VPacket(data));
	}

	// "INIT", len, 1, appName, appPath, sipFilter, authKey, dll count, dll ids, ...
	private static synchronized void connect(int appID, VPacket packet) {
		packet.PopFrontString();
		packet.PopFrontInt();
		packet.PopFrontInt();
		for (int i = 0; i < 4; i++)
			packet.PopFrontString();
		for (int n = packet.PopFrontInt(); n > 0; n--)
			appOfDll.put(packet.PopFrontInt(), appID);
	}

	// "API", len, dll id, api id, invoke id, isRet, bundle, "IPA"
	private static synchronized byte[] request(int appID, int eventType, VPacket packet) {
		if (eventType == 2) {
			appOfDll.values().removeIf(app -> app == appID);
			return null;
		}
		packet.PopFrontString();
		packet.PopFrontInt();
		int dll = packet.PopFrontInt();
		int api = packet.PopFrontInt();
		packet.PopFrontInt();
		packet.PopFrontInt();
		Bundle in = unmarshal(packet);
		Bundle out = new Bundle();
		out.putInt("RESULT", 0);
		answer(dll, api, in, out);
		VPacket reply = new VPacket(null);
		marshal(out, reply);
		return reply.ToByteArray();
	}

	private static void answer(int dll, int api, Bundle in, Bundle out) {
		int id = in.getInt(in.containsKey("callId") ? "callId" : "call_id");
		int[] call = calls.get(id);
		if (dll == 2 && (api >= 3008 && api <= 3014 || api == 3019 || api == 3033) && call == null) {
			out.putInt("RESULT", -11); // VoipReturn.INVALID_ID
			return;
		}
		switch (dll * 10000 + api) {
		case 11001: // SET_CONFIG
			config.put(in.getString("sectionName") + "/" + in.getString("key"), in.getString("value"));
			break;
		case 11002: { // GET_CONFIG: an empty value goes back as " "
			String value = config.get(in.getString("sectionName") + "/" + in.getString("key"));
			out.putString("value", value == null || value.isEmpty() ? " " : value);
			break;
		}
		case 11004: // START: registers the public URI
			publicUri = in.containsKey("publicUri") ? in.getString("publicUri") : config.get("SIP/PublicUri");
			if (publicUri == null) {
				out.putInt("RESULT", -11); // IMSReturn.WRONG_PUBLIC_URI
				break;
			}
			localIp = in.getString("localIp");
			post(1, 2500, bundle("registerState", 3, "publicUri", publicUri, "responseCode", 200));
			break;
		case 12004: // PERFORM_INITIAL_REGISTER: registers the started public URI again
			if (publicUri == null) {
				out.putInt("RESULT", -2); // RegisterReturn.IMS_NOT_START
				break;
			}
			post(1, 2500, bundle("registerState", 3, "publicUri", publicUri, "responseCode", 200));
			break;
		case 11005: // STOP
			publicUri = null;
			break;
		case 11008: // last received request header value
			if ("INVITE".equals(in.getString("sipMethod")) && lastInviteFrom != null
					&& in.getString("headerName").matches("From|P-Asserted-Identity"))
				out.putString("RESULT", lastInviteFrom);
			break;
		case 11025: // CREATE_SUBSCRIPTION
			subscribedPackage = in.getString("eventPackage");
			out.putInt("RESULT", ++lastSubscriptionId);
			break;
		case 11027: // START_SUBSCRIPTION
			startedSubscriptionId = in.getInt("id");
			post(1, 1501, bundle("id", startedSubscriptionId, "event", 0, "subscriptionState", "active",
					"subscriptionEvent", subscribedPackage, "responseCode", 200));
			break;
		case 11028: // REMOVE_SUBSCRIPTION
			if (in.getInt("id") == startedSubscriptionId)
				startedSubscriptionId = -1;
			break;
		case 11037: // CHANGE_LOCAL_IP
			localIp = in.getString("localIp");
			break;
		case 2002002: // presence SUBSCRIBE: NOTIFYs follow each buddy's changes (presence())
			for (String uri : in.getStringArray("uri"))
				watched.put(uri, in.getInt("userData"));
			break;
		case 23003: // CREATE_SESSION
			calls.put(++lastCallId, new int[] { in.getInt("callType"), 0 });
			out.putInt("callId", lastCallId);
			break;
		case 23008: // DIAL_UP: the far end rings, then answers
			callEvent(id, 2, 0, 0);
			callEvent(id, 3, 1, 180);
			callEvent(id, 4, 0, 200);
			post(2, 3501, bundle("id", id, "type", call[0], "audio", 1, "video", 0, "changed", 1));
			break;
		case 23009: // ANSWER: the app may change the User-Agent of the 200 OK first
			post(1, 1503, bundle("method", "INVITE", "type", 200, "fromUri", lastInviteFrom, "toUri", publicUri));
			callEvent(id, 4, 0, 200);
			post(2, 3501, bundle("id", id, "type", call[0], "audio", 1, "video", 0, "changed", 1));
			break;
		case 23010: // DENY
			callEvent(id, 7, 0, in.getInt("responseCode"));
			break;
		case 23011: // HANGUP
			callEvent(id, 7, 0, 0);
			break;
		case 23012: // HOLD
			callEvent(id, 4, 3, 200);
			break;
		case 23013: // RESUME
			callEvent(id, 4, 5, 200);
			break;
		case 23017: // SET_MEDIA_INFO
			codecs = in.getStringArray("codec_index");
			minPort = in.getInt("min_port");
			break;
		case 23019: { // GET_AUDIO_NEGO_INFO: the first offered codec, IPv4 with the first octet low
			int ct = Integer.parseInt(codecs[0]);
			out.putAll(bundle("ct", ct, "pt", ct == 1 ? 0 : ct == 2 ? 8 : ct == 16 ? 18 : 96, "pTime", 20,
					"srcPort", minPort + 2 * id, "dstPort", minPort, "inetVersion", 4,
					"srcIp", ipToInt(localIp == null ? "127.0.0.1" : localIp), "dstIp", ipToInt("127.0.0.1"),
					"dtmf", 101, "startRx", 1, "startTx", 1));
			break;
		}
		case 23022: // TERMINATE_ALL_SESSION
			for (Integer each : calls.keySet().toArray(new Integer[0]))
				callEvent(each, 7, 0, 0);
			break;
		case 23033: // BLIND_TRANSFER: the REFER is accepted and this leg ends
			referredTo = in.getString("targetUri");
			callEvent(id, 7, 25, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * The far end calls: an INVITE from number arrives. Returns the new call's id.
	 */
	public static synchronized int incomingCall(String number) {
		calls.put(++lastCallId, new int[] { 1, 0 });
		lastInviteFrom = "<sip:" + number + "@" + config.get("SIP/HomeDomain") + ">";
		callEvent(lastCallId, 1, 0, 0);
		return lastCallId;
	}

	/**
	 * The far end hangs up: a BYE arrives for the call.
	 */
	public static synchronized void remoteHangUp(int callId) {
		callEvent(callId, 5, 32, 0);
	}

	/**
	 * The server sends a NOTIFY with content on the started subscription.
	 */
	public static synchronized void deliverNotify(String content) {
		post(1, 1501, bundle("id", startedSubscriptionId, "event", 2, "subscriptionState", "active",
				"subscriptionEvent", subscribedPackage, "notifyContent", content, "responseCode", 0));
	}

	/**
	 * A subscribed buddy's presence changes: the presence server NOTIFYs its activities.
	 */
	public static synchronized void presence(String uri, String activities) {
		if (!watched.containsKey(uri))
			return;
		Bundle notify = bundle("responseCode", 200, "userData", watched.get(uri));
		notify.putStringArray("buddies", new String[] { uri, activities });
		post(200, 2500, notify);
	}

	private static void callEvent(int id, int state, int event, int responseCode) {
		int[] call = calls.get(id);
		call[1] = state;
		if (state >= 5)
			calls.remove(id);
		post(2, 3500, bundle("id", id, "type", call[0], "state", state, "event", event, "responseCode", responseCode));
	}

	private static void post(int dll, int api, Bundle bundle) {
		events.add(new Object[] { dll, api, bundle });
	}

	private static void deliver(Object[] event) {
		Integer app;
		synchronized (ShadowNativeLoader.class) {
			app = appOfDll.get(event[0]);
		}
		if (app == null)
			return;
		VPacket packet = new VPacket(null);
		packet.PushBack("API");
		packet.PushBack(0);
		packet.PushBack((Integer) event[0]);
		packet.PushBack((Integer) event[1]);
		packet.PushBack(0);
		packet.PushBack(0);
		marshal((Bundle) event[2], packet);
		packet.PushBack("IPA");
		packet.UpdatePacketLength("API");
		try {
			upcall(app, 1, packet.ToByteArray());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private static void upcall(int app, int eventType, byte[] data) {
		ReflectionHelpers.callStaticMethod(NativeLoader.class, "OnNativeEvent",
				ClassParameter.from(int.class, app), ClassParameter.from(int.class, eventType),
				ClassParameter.from(int.class, app), ClassParameter.from(int.class, app),
				ClassParameter.from(byte[].class, data));
	}

	private static Bundle bundle(Object... keysAndValues) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			if (value instanceof Integer)
				bundle.putInt((String) keysAndValues[i], (Integer) value);
			else if (value != null)
				bundle.putString((String) keysAndValues[i], (String) value);
		}
		return bundle;
	}

	private static int ipToInt(String ip) {
		String[] octets = ip.split("\\.");
		int value = 0;
		for (int i = 3; i >= 0; i--)
			value = (value << 8) | Integer.parseInt(octets[i]);
		return value;
	}

	// Bundle frame: "PA", size, {key, type, value}*, "AP", types I int, S string and R string[]
	// (count, strings) one way, also G long and B byte[] the other.
	private static void marshal(Bundle bundle, VPacket packet) {
		int start = packet.GetLength();
		packet.PushBack("PA");
		int sizeOffset = packet.GetLength() + 4;
		packet.PushBack(0);
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			packet.PushBack(key);
			packet.PushBack(value instanceof Integer ? "I" : value instanceof String[] ? "R" : "S");
			if (value instanceof Integer)
				packet.PushBack((Integer) value);
			else if (value instanceof String[]) {
				packet.PushBack(((String[]) value).length);
				for (String each : (String[]) value)
					packet.PushBack(each);
			} else
				packet.PushBack((String) value);
		}
		packet.PushBack("AP");
		packet.UpdateBundleLength(sizeOffset, packet.GetLength() - start);
	}

	private static Bundle unmarshal(VPacket packet) {
		Bundle bundle = new Bundle();
		packet.PopFrontString();
		packet.PopFrontInt();
		for (String key = packet.PopFrontString(); key != null && !key.equals("AP"); key = packet.PopFrontString()) {
			String type = packet.PopFrontString();
			if (type.equals("I"))
				bundle.putInt(key, packet.PopFrontInt());
			else if (type.equals("G"))
				bundle.putLong(key, packet.PopFrontLong());
			else if (type.equals("S"))
				bundle.putString(key, packet.PopFrontString());
			else if (type.equals("R"))
				bundle.putStringArray(key, packet.PopFrontStringArray());
			else
				bundle.putByteArray(key, packet.PopFrontByteArray());
		}
		return bundle;
	}
}
