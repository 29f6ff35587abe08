/*
 * Checks that a connectivity broadcast sent through the app reaches a listener added to
 * ConnReceiver, and that the connections it is given end with a connected Wi-Fi entry whose ip is
 * AppHost.SERVER.
 */
package com.britedor.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IMS presence's network listener, fed by the connectivity receiver that the app registers. */
@RunWith(RobolectricTestRunner.class)
public class ConnReceiverTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aConnectivityBroadcastReachesTheImsListenersWithTheWifiConnection() throws Exception {
		// the receiver is registered once provisioning has succeeded
		host.provisioned();
		List<Vector<ConnReceiver.ConnectionInfo>> heard = new ArrayList<>();
		// The method reference fits the single-method listener interface, so each callback's
		// vector is collected in the order the callbacks arrive.
		ConnReceiver.getSingleton().addConnReceiverListener(heard::add);

		host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast before the list is checked; exactly one
		// callback is expected for the one broadcast.
		shadowOf(getMainLooper()).idle();

		assertEquals(1, heard.size());
		ConnReceiver.ConnectionInfo wifi = heard.get(0).lastElement();
		assertTrue(wifi.isWifi && wifi.isConnected);
		assertEquals(AppHost.SERVER, wifi.ip);
	}
}
