/*
 * Host side, not app code: the device and platform around the app, for the start (AppStart) and
 * for every test. Robolectric has already created FMCApplication from the manifest when a
 * test begins; this rule plays the parts Android plays on a phone:
 *
 *   @Rule public final AppHost host = new AppHost();
 *
 * Before each test it starts the local servers (LocalServers), grants the permissions the platform
 * grants at install time, gives the device a SIM number (LINE1_NUMBER, user 1001 in
 * stubs/data/users.tsv) and Wi-Fi (the sticky CONNECTIVITY_ACTION), the phone maker's call-log
 * provider (LogsProvider), creates FMCService when the
 * app starts and binds it, and lets LocalActivityManager launch DialtactsActivity's tabs. After
 * each test it stops the service, the chat login (its socket then answers no one) and the servers.
 * Every test is a new process: TestFMCApplication resets the app's process-wide statics and the
 * native stand-ins before FMCApplication.onCreate. This rule gives it the rest a new process has:
 * a default crash handler (a phone's ends the app; here the first uncaught throwable fails the test
 * after its clean-up) and a new androidasync reactor, on which the chat socket runs.
 *
 *   Activity launch()                      what MAIN/LAUNCHER resolves to, created and resumed
 *   Activity provision(launcher, server)   types the config server, taps Register, and returns
 *                                          the screen the launcher opens (the tab host)
 *   Activity provisioned()                 launch() and provision(launcher, SERVER)
 *   void waitRegistered()                  until FMCService.isImsRegistered()
 *   Activity next()                        creates and resumes the activity started last
 *   void waitFor(String what, BooleanSupplier done)   bounded wait that runs the main looper
 *   FMCService service()                   the running service
 *   Application app()                      the application Robolectric created
 *   File screenshot(Activity, String name) target/<name>.png (needs @GraphicsMode(NATIVE))
 */
package host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.network.websocket.WebSocketManager;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.SelectorWrapper;
import com.koushikdutta.async.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class AppHost extends ExternalResource {
	/** The address a user types as the config server: the local servers. */
	public static final String SERVER = "127.0.0.1";
	/** The device's own number, as the SIM gives it; user 1001's phone_num in users.tsv. */
	public static final String LINE1_NUMBER = "+821012345678";
	/** Bound on every wait, in real time. */
	public static final long TIMEOUT_MS = 15000;

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<FMCService> service;
	/** The JVM's handler, put back after the test; the launcher installs its crash reporter over this host's. */
	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
	/** The first uncaught throwable and its thread's name: on a phone it ends the app, here it fails the test. */
	private Throwable crash;
	private String crashThread;
	private final FeatureFlags sandboxFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");

	@Override
	protected void before() throws Exception {
		// a new process has the platform's default handler, and a new socket reactor
		Thread.setDefaultUncaughtExceptionHandler(this::crashed);
		ReflectionHelpers.setStaticField(AsyncServer.class, "mInstance", new AsyncServer());
		ReflectionHelpers.setStaticField(AsyncHttpClient.class, "mDefaultInstance", null);
		LocalServers.start();
		grantInstallTimePermissions();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(LINE1_NUMBER);
		connectWifi();
		// the maker's call-log provider, which on such a phone is also the platform call log
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY,
				Robolectric.setupContentProvider(LogsProvider.class, LogsProvider.AUTHORITY));
		// a phone has been up a while: the app compares elapsedRealtime with times kept from 0
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		// a phone's user taps the screen: its windows are in touch mode, where lists select no row
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		runServiceTheAppStarted();
		// DialtactsActivity hosts its tabs with LocalActivityManager. With this flag on, its launch
		// path asks the package manager for the SDK sandbox's package, which Robolectric does not
		// answer; this phone has no SDK sandbox.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(sandboxFlags);
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	@Override
	protected void after() {
		if (service != null) {
			service.destroy();
		}
		// the process ends, and its chat login with it: no retry reaches a later test's server
		WebSocketManager socket = ReflectionHelpers.getStaticField(WebSocketManager.class, "_this");
		LoginService.getSingleton().stop();
		// and its socket: a connect or login still under way answers no one, where it would log a
		// later test's chat out
		if (socket != null) {
			synchronized (socket) {
				ReflectionHelpers.<Vector<?>>getField(socket, "_listeners").clear();
			}
		}
		LocalServers.stop();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", sandboxFlags);
		synchronized (this) {
			if (crash != null) {
				throw new AssertionError("uncaught in thread \"" + crashThread + "\"", crash);
			}
		}
	}

	private synchronized void crashed(Thread thread, Throwable e) {
		if (crash == null) {
			crash = e;
			crashThread = thread.getName();
		}
	}

	/** Wi-Fi up with this machine's address and mobile data down, announced as at boot. */
	private void connectWifi() throws IOException {
		NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(SERVER));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
	}

	private static NetworkInfo networkInfo(int type, String name, NetworkInfo.DetailedState state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** Below API 23 the platform grants every requested permission at install. */
	private void grantInstallTimePermissions() throws PackageManager.NameNotFoundException {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Only a target below API 23 gets any grant here. For a target of 23 or higher nothing is
		// granted, unlike Android, which still grants normal-protection permissions at install and
		// leaves only dangerous ones to a runtime request.
		if (info.applicationInfo.targetSdkVersion < Build.VERSION_CODES.M) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
	}

	/**
	 * FMCApplication.onCreate started and bound FMCService. The platform creates the service and
	 * hands its binder to the connection. Robolectric took the bind before any service existed and
	 * has queued a connection without a binder; that runs first, then the binder is handed over.
	 */
	private void runServiceTheAppStarted() {
		Intent started = shadowOf(app).peekNextStartedService();
		// Only the first queued service start is examined, and nothing is created unless it names
		// FMCService. Android creates every service that was started, whatever the order.
		if (started == null || !FMCService.class.getName().equals(started.getComponent().getClassName())) {
			return;
		}
		shadowOf(Looper.getMainLooper()).idle();
		service = Robolectric.buildService(FMCService.class, started).create().startCommand(0, 1);
		IBinder binder = service.get().onBind(started);
		// FMCService's binder goes to every connection the app has bound, whichever service each
		// one asked for. Android hands a binder only to the connections bound to that service.
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(started.getComponent(), binder);
		}
	}

	public Application app() {
		return app;
	}

	public FMCService service() {
		return service == null ? null : service.get();
	}

	/**
	 * The activity the launcher intent resolves to, created, started and resumed. Activity starts
	 * from before are dropped, so next() waits for one that comes after this launch.
	 */
	public Activity launch() throws ClassNotFoundException {
		shadowOf(app).clearNextStartedActivities();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		return start(main);
	}

	/** Types the config server into the launcher, taps Register, and returns the next screen. */
	public Activity provision(Activity launcher, String server) throws ClassNotFoundException {
		((EditText) launcher.findViewById(R.id.ed_config_server)).setText(server);
		launcher.findViewById(R.id.btn_first_reg).performClick();
		return next();
	}

	/** A first launch provisioned from the local servers: the tab host it opens. */
	public Activity provisioned() throws ClassNotFoundException {
		return provision(launch(), SERVER);
	}

	public void waitRegistered() {
		waitFor("IMS registration", FMCService::isImsRegistered);
	}

	/** Waits for the next startActivity, then creates and resumes that activity. */
	public Activity next() throws ClassNotFoundException {
		waitFor("an activity start", () -> shadowOf(app).peekNextStartedActivity() != null);
		return start(shadowOf(app).getNextStartedActivity());
	}

	private Activity start(Intent intent) throws ClassNotFoundException {
		// as on the platform, the filters see the type the data's provider gives
		Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app));
		ResolveInfo info = app.getPackageManager().resolveActivity(typed, 0);
		assertNotNull("no activity for " + intent, info);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// the window in front has the focus, as on a phone
		Activity activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Runs the main looper until done holds, failing after TIMEOUT_MS. The looper's clock moves
	 * with real time, so the app's delayed messages come due as they would on a phone.
	 */
	public static void waitFor(String what, BooleanSupplier done) {
		long start = System.currentTimeMillis();
		long last = start;
		while (!done.getAsBoolean()) {
			long now = System.currentTimeMillis();
			if (now - start > TIMEOUT_MS) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			wakeSockets();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The app's sockets run on androidasync's reactor, which can sleep through a wakeup: after
	 * running its queue it calls selectNow, which clears a wakeup that came in between, then
	 * select. What another thread posted then (a connect, a write) waits for the next socket event
	 * or timer, up to the 30 s connect timeout. Each step of a wait wakes it.
	 */
	private static void wakeSockets() {
		SelectorWrapper selector = ReflectionHelpers.getField(AsyncServer.getDefault(), "mSelector");
		if (selector != null) {
			selector.getSelector().wakeup();
		}
	}

	/** Draws the activity's window into target/<name>.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
