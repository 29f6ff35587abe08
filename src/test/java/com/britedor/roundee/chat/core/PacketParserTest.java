package com.britedor.roundee.chat.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketParserTest {

	@Test
	public void messageTimestampIsStandardBase64OfBigEndianMilliseconds() throws Exception {
		// 1704164646847 ms is 01 8c c8 20 df bf, which the standard alphabet writes as "AYzIIN+/".
		ChatMessageInfo info = PacketParser.getSingleton().getMessageInfo(new JSONObject(
				"{\"!key\":\"m1\",\"!seq\":\"1\",\"type\":\"text\",\"msgData\":\"hi\",\".sender\":\"peer1\",\"!tsu\":\"AYzIIN+/\"}"));
		assertEquals("2024-01-02T03:04:06.847Z", info.getDateTime());
	}
}
