package com.coder.tssf.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.coder.tssf.utils.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import coursestub.CourseServer;

/**
 * Shared set-up of the app's tests: the stand-in server runs, nobody is logged in at the start,
 * and the app's background requests are waited for while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/** The stand-in's seeded account. */
	static final String SEEDED = "13800000000";
	static final String SEEDED_PASSWORD = "123456";

	@Before
	public void startServerLoggedOut() {
		CourseServer.start();
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constants.CACHE_FLAG, 0).edit().clear().commit();
	}

	/** Runs the main looper until the condition holds, while the app's requests go on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting", condition.call());
	}

	static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Logs the seeded account in through the login screen, as a user does. */
	static LoginActivity login(String account, String password, String from) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("from", from);
		final LoginActivity login = start(LoginActivity.class, intent);
		View root = login.getWindow().getDecorView();
		type(root, R.id.et_login_email, account);
		type(root, R.id.et_login_password, password);
		root.findViewById(R.id.btn_login_submit).performClick();
		return login;
	}

	// ---------------------------------------------------------------- home page and notifications (issues 7, 8)

	private static final java.net.ProxySelector DIRECT = java.net.ProxySelector.getDefault();

	/** Takes the network down (every request fails to connect, through a dead proxy) or up again. */
	static void network(boolean up) {
		java.net.ProxySelector.setDefault(up ? DIRECT : new java.net.ProxySelector() {
			@Override
			public java.util.List<java.net.Proxy> select(java.net.URI uri) {
				return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new java.net.InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
			}
		});
	}

	@org.junit.After
	public void networkUpAgain() {
		network(true);
	}

	/** Logs in through the login screen and waits until the user is stored. */
	static void loggedIn(String account, String password) throws Exception {
		login(account, password, "close_login");
		final com.coder.tssf.utils.PublicUtils pu = new com.coder.tssf.utils.PublicUtils(RuntimeEnvironment.getApplication());
		waitFor(() -> pu.getIsLogin().length() > 0);
	}

	/** The tab page (a child of the main screen's pager) that holds the view with this id. */
	static View page(android.app.Activity main, int id) {
		View v = main.findViewById(id);
		while (((View) v.getParent()).getId() != R.id.pager) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Registers a new phone account on the stand-in, as the registration screen's requests do. */
	static void register(String mobile, String password) throws Exception {
		post("getMobileCodeAction", "mobile=" + mobile + "&type=0");
		post("regAction", "account=" + mobile + "&nickname=u" + mobile + "&password=" + password
				+ "&type=2&code=" + CourseServer.lastCode(mobile));
	}

	private static void post(String action, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://api.example/Mobile/Index/" + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		c.getInputStream().readAllBytes();
		c.disconnect();
	}
}
