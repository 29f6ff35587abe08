/*
 * Round-trips a Bundle through the stub's Marshal and Unmarshal, calling them by reflection, with
 * a VPacket rebuilt from the marshalled bytes in between. It checks that int, long, string, string
 * array and byte array values come back equal and that a key holding an empty string is dropped.
 */
package com.britedor.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubApiTest {

	@Test
	public void marshalledBundleComesBackWholeWithoutEmptyStrings() {
		Bundle in = new Bundle();
		in.putInt("int", 3008);
		// 1L << 40 does not fit in an int, so it comes back equal only if longs keep their full
		// width.
		in.putLong("long", 1L << 40);
		in.putString("string", "sip:2000@example.net");
		in.putStringArray("strings", new String[] { "1", "256" });
		in.putByteArray("bytes", new byte[] { 127, 0, 0, 1 });
		in.putString("empty", "");

		StubApi stub = StubFactory.createStub();
		VPacket packet = new VPacket(null);
		// Both calls return a Boolean through reflection, and each must report true.
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(stub, "Marshal",
				ClassParameter.from(Bundle.class, in), ClassParameter.from(VPacket.class, packet)));
		Bundle out = new Bundle();
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(stub, "Unmarshal",
				ClassParameter.from(VPacket.class, new VPacket(packet.ToByteArray())), ClassParameter.from(Bundle.class, out)));

		assertEquals(3008, out.getInt("int"));
		assertEquals(1L << 40, out.getLong("long"));
		assertEquals("sip:2000@example.net", out.getString("string"));
		assertArrayEquals(new String[] { "1", "256" }, out.getStringArray("strings"));
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, out.getByteArray("bytes"));
		assertFalse(out.containsKey("empty"));
		// Six keys went in; with "empty" dropped, five come back.
		assertEquals(5, out.size());
	}
}
