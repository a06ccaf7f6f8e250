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
	/**
	 * The same password is used for accounts made by registered().
	 */
	static final String SEEDED_PASSWORD = "123456";

	@Before
	public void startServerLoggedOut() {
		// Every test starts the server and clears the app's cache preferences, so no login carries
		// over between tests.
		CourseServer.start();
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constants.CACHE_FLAG, 0).edit().clear().commit();
	}

	/** Runs the main looper until the condition holds, while the app's requests go on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Waits up to 15 s. Each round runs the main looper and then checks the condition. The 20
		// ms sleep gives background requests time to finish.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// A last check after time runs out, so a late success still passes and a failure reports
		// the timeout.
		assertTrue("timed out waiting", condition.call());
	}

	static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible.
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

	// ---------------------------------------------------------------- account screens

	private static final java.util.concurrent.atomic.AtomicLong SEQ =
			new java.util.concurrent.atomic.AtomicLong(System.nanoTime() % 10000000L * 10);

	/** A phone number that no account of the stand-in has and no code was asked for in this JVM. */
	static String freshPhone() {
		// The counter starts from nanoTime, so separate JVMs are unlikely to share numbers. It is
		// reduced to 8 digits, padded, and appended to "135". For example, 42 gives "13500000042".
		return "135" + String.format("%08d", SEQ.incrementAndGet() % 100000000L);
	}

	/** Registers a fresh phone account (password SEEDED_PASSWORD) at the stand-in, as another phone would. */
	static String registered(String nickname) {
		// Uses the app's own HTTP helper with a different deviceId. It first asks for a code,
		// which the server's lastCode then supplies.
		String phone = freshPhone(), url = "https://api.example/Mobile/Index/";
		com.coder.tssf.utils.CCM_File_down_up http = new com.coder.tssf.utils.CCM_File_down_up();
		http.read_Json_Post_PhoneText(url + "getMobileCodeAction?deviceId=other", phone, "0");
		http.read_Json_Post_register(url + "regAction?deviceId=other", phone, nickname, SEEDED_PASSWORD, "2",
				CourseServer.lastCode(phone), "2");
		return phone;
	}

	/** Logs the account in through the login screen and waits until the user is stored. */
	static com.coder.tssf.utils.PublicUtils loggedIn(String account, String password) throws Exception {
		final com.coder.tssf.utils.PublicUtils pu = new com.coder.tssf.utils.PublicUtils(RuntimeEnvironment.getApplication());
		login(account, password, "close_login");
		// Login completes in the background, so this waits until PublicUtils reports a non-empty
		// login.
		waitFor(() -> pu.getIsLogin().length() > 0);
		return pu;
	}

	/** The main screen turned to its fourth tab, the personal centre. */
	static MainBottomTabPagerActivity personalCentre() {
		MainBottomTabPagerActivity main = start(MainBottomTabPagerActivity.class, null);
		((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		return main;
	}

	static String text(android.app.Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** The tab page (a child of the main screen's pager) that holds the view with this id. */
	static View page(android.app.Activity main, int id) {
		View v = main.findViewById(id);
		// The id must lie inside a page of R.id.pager; the walk climbs until its parent is the
		// pager.
		while (((View) v.getParent()).getId() != R.id.pager) {
			v = (View) v.getParent();
		}
		return v;
	}

	// ---- an unreachable server, the colour of a picture ----

	/** While on, the app's requests (its uploads too) go to a closed proxy port, so they fail as without a network. */
	static void serverUnreachable(boolean on) {
		// The upload client is HttpUtil's static "client", read by reflection. It gets the proxy
		// set directly, besides the system properties.
		com.loopj.android.http.AsyncHttpClient uploads = org.robolectric.util.ReflectionHelpers.getStaticField(
				com.coder.tssf.utils.HttpUtil.class, "client");
		if (on) {
			System.setProperty("https.proxyHost", "127.0.0.1");
			// Port 1 on loopback is a closed proxy port, so requests fail as they would without a
			// network.
			System.setProperty("https.proxyPort", "1");
			uploads.setProxy("127.0.0.1", 1);
		} else {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			// Removing the DEFAULT_PROXY parameter undoes setProxy.
			uploads.getHttpClient().getParams().removeParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/** The colour drawn at the view's centre (under @GraphicsMode(NATIVE)); each stand-in picture has one colour. */
	static int centreColour(View view) {
		// The view must be laid out; a zero width or height cannot make a bitmap.
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(drawn));
		return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	@org.junit.After
	public void serverReachableAgain() {
		// Always restores the network, so a failing test does not leave later tests offline.
		serverUnreachable(false);
	}
}
