package com.britedor.ims.register;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.britedor.ims.Ims;
import com.britedor.ims.voip.Voip;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterTest {

	@Test
	public void imsStartAfterInitRegistersThePublicUri() throws Exception {
		final LinkedBlockingQueue<String> states = new LinkedBlockingQueue<String>();
		Context context = RuntimeEnvironment.getApplication();

		// the order FMCService.fsSOIP_IMSInit and fsSOIP_IMSStart use
		Ims.getIms().init(context, Ims.CONFIG_NAME, null);
		Register.getRegister().init(new RegisterListener() {
			@Override
			public void OnChangeRegisterStatus(Register.RegisterState registerState, String publicUri, int responseCode) {
				states.add(registerState + " " + publicUri + " " + responseCode);
			}
		});
		Voip.getVoip().init(context, Ims.CONFIG_NAME, null);
		assertEquals(Ims.IMSReturn.SUCCESS, Ims.getIms().start("example.net", "sip:127.0.0.1:5060;lr",
				"sip:1000@example.net", "1000", "secret", "127.0.0.1"));

		assertEquals("REGISTERED_INITIAL sip:1000@example.net 200", states.poll(5, TimeUnit.SECONDS));
	}
}
