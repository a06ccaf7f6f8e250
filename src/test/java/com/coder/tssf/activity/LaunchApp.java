package com.coder.tssf.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.coder.tssf.utils.PublicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import coursestub.CourseServer;

/**
 * The app's start on its Robolectric host (README: mvn test -Dtest=LaunchApp): the launcher
 * activity found through the manifest comes up against the stand-in server, and its screen is
 * written to target/screen.png. With -Dlogin=ACCOUNT/PASSWORD it first logs that account in
 * through the login screen. Not a test of the suite: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		CourseServer.start();
		// The format is "ACCOUNT/PASSWORD", split at the first slash, so the account cannot hold a
		// slash. Without a slash, no login happens.
		String login = System.getProperty("login", "");
		if (login.contains("/")) {
			AppTestSupport.login(login.substring(0, login.indexOf('/')), login.substring(login.indexOf('/') + 1), "close_login");
			final PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
			// Waits until the user is stored, so the launcher activity starts logged in.
			AppTestSupport.waitFor(() -> pu.getIsLogin().length() > 0);
		}
		// The launcher activity is found through the manifest, not through a fixed class.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("no launcher activity in the manifest", intent);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// the home page's requests and pictures arrive in the background; the clock moves on as on a
		// device, so that the banner pager's scroll to its start page ends
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target/ must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("started " + type.getName() + ", screen written to target/screen.png");
	}
}
