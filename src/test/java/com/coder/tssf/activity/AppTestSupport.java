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

	// ---- class and course screens: logging in, a fresh account, an unreachable server ----

	/** Logs the account in through the login screen and waits until the app stores the login. */
	static void logIn(String account, String password) throws Exception {
		login(account, password, "close_login");
		final com.coder.tssf.utils.PublicUtils pu = new com.coder.tssf.utils.PublicUtils(RuntimeEnvironment.getApplication());
		waitFor(() -> pu.getIsLogin().length() > 0);
	}

	/** Registers a new phone account (password 123456, no classes) with the stand-in and logs it in. */
	static void registerAndLogIn(String phone) throws Exception {
		com.coder.tssf.utils.CCM_File_down_up http = new com.coder.tssf.utils.CCM_File_down_up();
		http.read_Json_Post_PhoneText("http://api.example/Mobile/Index/getMobileCodeAction", phone, "0");
		http.read_Json_Post_register("http://api.example/Mobile/Index/regAction", phone, "新同学", "123456", "2",
				CourseServer.lastCode(phone), "android");
		logIn(phone, "123456");
	}

	/** While on, the app's requests go to a closed proxy port, so they fail as without a network. */
	static void serverUnreachable(boolean on) {
		if (on) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "1");
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The colour drawn at the view's centre (under @GraphicsMode(NATIVE)); each stand-in picture has one colour. */
	static int centreColour(View view) {
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(drawn));
		return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	@org.junit.After
	public void serverReachableAgain() {
		serverUnreachable(false);
	}
}
