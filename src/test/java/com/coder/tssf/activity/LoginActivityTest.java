/*
 * Drives LoginActivity with Robolectric on the seeded account, covering success from the personal
 * centre, input and network checks, a server refusal, and where each caller is sent after success.
 * Each test sets the caller in the "from" extra. It then checks the result code, the next started
 * activity and what PublicUtils has stored. Logins run off the main thread, so each result is
 * awaited by polling a condition rather than by a fixed delay.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Login (LoginActivity), opened with the extra "from" by the screens that need a user. */
public class LoginActivityTest extends AppTestSupport {

	@Test
	public void loginFromThePersonalCentreStoresTheUserAndGoesBack() throws Exception {
		MainBottomTabPagerActivity main = personalCentre();
		main.findViewById(R.id.me_my_loginId).performClick();
		// The personal centre opens login for a result, so the request comes from the
		// result-started queue. Reusing that exact intent launches the login with its "from" extra
		// and later feeds receiveResult.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("mainActivity", request.getStringExtra("from"));
		LoginActivity login = start(LoginActivity.class, request);
		type(login.getWindow().getDecorView(), R.id.et_login_email, SEEDED);
		type(login.getWindow().getDecorView(), R.id.et_login_password, SEEDED_PASSWORD);
		login.findViewById(R.id.btn_login_submit).performClick();
		waitFor(login::isFinishing);

		assertEquals(2, shadowOf(login).getResultCode());
		// the last screen started is still the login itself: nothing else opens
		assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A new PublicUtils over the same context reads back what the login stored, so these
		// asserts check stored values, not the activity's fields.
		PublicUtils pu = new PublicUtils(login);
		assertEquals(1, pu.getUid());
		assertEquals("小明", pu.getUname());
		assertEquals(SEEDED, pu.getAccount());
		assertFalse(pu.getOauth_token().isEmpty());
		assertFalse(pu.getIsLogin().isEmpty());
		boolean refreshed = false;
		// Scans every broadcast the application sent; one match on Constants.REFRESHBROADCAST is
		// enough, because |= keeps refreshed true once it is set.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			refreshed |= Constants.REFRESHBROADCAST.equals(sent.getAction());
		}
		assertTrue("refresh broadcast", refreshed);

		// Hands result code 2 back to the main screen. The header name, its visible layout and a
		// pending message 0 on the handler are what that result must produce.
		shadowOf(main).receiveResult(request, 2, null);
		assertEquals("小明", text(main, R.id.user_img_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_img_layout).getVisibility());
		assertTrue("message 0 to the main screen", main.getHandler().hasMessages(0));
	}

	@Test
	public void emptyFieldsAndNoNetworkSendNothingAndARefusalShowsTheServersMessage() throws Exception {
		List<Runnable> sent = new ArrayList<>();
		// Every AsyncTask is recorded in sent before it runs on Constants.exec, so sent.size()
		// counts the requests the screen actually launched: 0 after the three refused clicks, 1
		// after the wrong password.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			sent.add(task);
			Constants.exec.execute(task);
		});
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("from", "mainActivity"));
		EditText account = (EditText) login.findViewById(R.id.et_login_email);
		EditText password = (EditText) login.findViewById(R.id.et_login_password);
		View submit = login.findViewById(R.id.btn_login_submit);
		password.setText(SEEDED_PASSWORD);
		submit.performClick();
		assertEquals("请输入电话号码或邮箱", String.valueOf(account.getError()));
		account.setText(SEEDED);
		password.setText("");
		submit.performClick();
		assertEquals("请输入密码", String.valueOf(password.getError()));
		// A non-empty but wrong password passes the empty check, so the next clicks reach the
		// network check and then the server.
		password.setText("654321");
		ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network the screen stops at its connectivity check; the original
		// NetworkInfo is kept so it can be restored before the server attempt.
		shadowOf(network).setActiveNetworkInfo(null);
		submit.performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent.size());

		shadowOf(network).setActiveNetworkInfo(connected);
		submit.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		assertEquals("登录失败：密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(1, sent.size());
		// After a refusal the screen stays open and nothing is stored: getIsLogin reads back
		// empty.
		assertFalse(login.isFinishing());
		assertEquals("", new PublicUtils(login).getIsLogin());
	}

	@Test
	public void eachCallerIsTakenOnToItsScreen() throws Exception {
		// Each row holds a caller name, the expected result code and the activity expected to
		// start next, or null when login should only finish; "myclassFragment" expects code 1, the
		// rest 2.
		Object[][] routes = {
				{ "close_login", 2, null }, { "myclassFragment", 1, null },
				{ "SettingActivity", 2, User_Info_Activity.class }, { "my_course_activity", 2, My_Course_Activity.class },
				{ "my_question_activity", 2, My_Question_Activity.class }, { "myclassAcitvity", 2, MyClassActivity.class },
				{ "downloadManagerActvity", 2, Download_Centre_Activity.class } };
		for (Object[] route : routes) {
			String from = (String) route[0];
			LoginActivity login = login(SEEDED, SEEDED_PASSWORD, from);
			waitFor(login::isFinishing);
			// from is the assertion message, so a failure names the route that broke.
			assertEquals(from, route[1], shadowOf(login).getResultCode());
			Intent next = shadowOf(login).getNextStartedActivity();
			// A null next intent and a null expected class compare equal, which is how the
			// finish-only routes pass.
			assertEquals(from, route[2] == null ? null : ((Class<?>) route[2]).getName(),
					next == null ? null : next.getComponent().getClassName());
		}
	}
}
