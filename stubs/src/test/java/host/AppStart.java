/*
 * Host side, not app code: the start (README). It starts the app as Android does: the local
 * servers and the device (AppHost), FMCApplication (Robolectric creates it from the manifest), and
 * the activity the MAIN/LAUNCHER intent resolves to, then saves target/start-launcher.png.
 * With -Dstart.server=<address> it also types that address as the config server, taps Register,
 * waits for the tab host and for IMS registration, and saves target/start-tabhost.png.
 * Surefire runs it only when asked: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void start() throws Exception {
		Activity launcher = host.launch();
		System.out.println("start: " + launcher.getClass().getName() + " -> " + AppHost.screenshot(launcher, "start-launcher"));

		String server = System.getProperty("start.server");
		if (server != null) {
			Activity tabHost = host.provision(launcher, server);
			host.waitRegistered();
			System.out.println("start: " + tabHost.getClass().getName() + " -> " + AppHost.screenshot(tabHost, "start-tabhost"));
		}
	}
}
