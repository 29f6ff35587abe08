package com.britedor.nxerfmc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.britedor.ims.voip.CallId;
import com.britedor.standin.ShadowNableMediaEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IFMCServiceStubImpTest {
	@After
	public void endCall() {
		FMCService.CurrentCallID = null;
		FMCService.setAudioChannel(-1);
	}

	@Test
	public void startDtmfSendsPoundToTheMediaEngineAsKey11() throws Exception {
		FMCService service = Robolectric.setupService(FMCService.class);
		IFMCService binder = IFMCService.Stub.asInterface(service.onBind(new Intent(service, FMCService.class)));
		// an outgoing call is connected on audio channel 3
		FMCService.CurrentCallID = new CallId();
		FMCService.setAudioChannel(3);
		FMCService.mCanSendDTMF = true;

		ShadowNableMediaEngine.log.clear();
		binder.iFsStartDtmf('#');
		assertFalse(binder.iFsStartDtmf('A'));
		assertEquals("[sendDTMF 3 11]", ShadowNableMediaEngine.log.toString());
	}
}
