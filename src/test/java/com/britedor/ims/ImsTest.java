package com.britedor.ims;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImsTest {

	@Test
	public void getConfigReturnsWhatSetConfigSetAndEmptyForAnUnsetKey() {
		Ims ims = Ims.getIms();
		assertEquals(Ims.IMSReturn.SUCCESS, ims.init(RuntimeEnvironment.getApplication(), Ims.CONFIG_NAME, null));

		assertEquals(Ims.IMSReturn.SUCCESS, ims.setConfig(new ImsConfig("SIP", "UserAgent", "Example-client/FMC")));
		ImsConfig config = new ImsConfig("SIP", "UserAgent", "");
		assertEquals(Ims.IMSReturn.SUCCESS, ims.getConfig(config));
		assertEquals("Example-client/FMC", config.getValue());

		ImsConfig unset = new ImsConfig("SIP", "NoSuchKey", "old");
		assertEquals(Ims.IMSReturn.SUCCESS, ims.getConfig(unset));
		assertEquals("", unset.getValue());
	}
}
