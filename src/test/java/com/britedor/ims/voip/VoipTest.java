package com.britedor.ims.voip;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.britedor.ims.Ims;
import com.britedor.ims.ImsConfig;
import com.britedor.standin.ShadowNativeLoader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoipTest {
	private final LinkedBlockingQueue<String> states = new LinkedBlockingQueue<String>();
	private Voip voip;

	@Before
	public void startStack() {
		Context context = RuntimeEnvironment.getApplication();
		Ims.getIms().init(context, Ims.CONFIG_NAME, null);
		Ims.getIms().setConfig(new ImsConfig("SIP", "HomeDomain", "example.net"));
		voip = Voip.getVoip();
		voip.init(context, Ims.CONFIG_NAME, new VoipListener() {
			@Override
			public void OnChangeCallState(CallId cid, Voip.CallType type, Voip.CallState state, Voip.CallEvent event, int responseCode) {
				states.add(state + " " + cid.getValue());
			}

			@Override
			public void OnMediaChanged(CallId cid, Voip.CallType type, int audio, int video, int changed) {
			}

			@Override
			public void OnNotify(CallId cid, Voip.NotifyType type, String contents) {
			}
		});
		Ims.getIms().start("example.net", "sip:127.0.0.1:5060;lr", "sip:1000@example.net", "1000", "secret", "127.0.0.1");
		voip.start();
	}

	private String nextState() throws InterruptedException {
		return states.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void dialedCallRingsConnectsAndClosesOnHangUp() throws Exception {
		CallId id = new CallId();
		assertEquals(Voip.VoipReturn.SUCCESS, voip.createSession(Voip.CallType.AUDIO, id));
		OutgoingCallInfo info = new OutgoingCallInfo();
		info.publicUri = "sip:1000@example.net";
		info.toUri = "sip:2000@example.net";
		assertEquals(Voip.VoipReturn.SUCCESS, voip.dialUp(id, info));

		assertEquals("DIALING " + id, nextState());
		assertEquals("ALERTING " + id, nextState());
		assertEquals("CONNECTED " + id, nextState());

		assertEquals(Voip.VoipReturn.SUCCESS, voip.hangUp(id));
		assertEquals("CLOSED " + id, nextState());
	}

	@Test
	public void incomingCallIsReportedAndAnswerConnectsIt() throws Exception {
		int id = ShadowNativeLoader.incomingCall("01012345678");
		assertEquals("INCOMING_CALL " + id, nextState());

		CallId callId = new CallId();
		callId.setValue(id);
		assertEquals(Voip.VoipReturn.SUCCESS, voip.answer(callId));
		assertEquals("CONNECTED " + id, nextState());
	}
}
