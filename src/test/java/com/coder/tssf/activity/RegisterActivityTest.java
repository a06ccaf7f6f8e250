/*
 * Robolectric tests of registration against the stub course server. The phone and email tabs share
 * one submit button. A code request shows the server's answer as a toast and starts a 60-second
 * countdown on its button. A successful submit stores the user in PublicUtils and starts
 * AllClassActivity for a result. One test follows the whole chain from the personal centre through
 * login and registration, passing each screen's result code back up until the main screen shows
 * the new user.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.coder.tssf.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import coursestub.CourseServer;

/** Registration (RegisterActivity from the login screen) and its agreement (RegisterItem). */
public class RegisterActivityTest extends AppTestSupport {

	/** Clicks the view and returns the text of the first toast that starts with the prefix. */
	private static String toastAfter(View view, String prefix) throws Exception {
		// The toast count is taken before the click so that an earlier toast with the same prefix
		// cannot satisfy the wait. The wait is needed because the server's answer arrives
		// asynchronously.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown && ShadowToast.getTextOfLatestToast().startsWith(prefix));
		return ShadowToast.getTextOfLatestToast();
	}

	private static String error(RegisterActivity register, int id) {
		// String.valueOf turns a missing error into "null", so comparing it with an expected
		// message fails the assertion rather than throwing.
		return String.valueOf(((EditText) register.findViewById(id)).getError());
	}

	@Test
	public void phoneRegistrationFromTheLoginScreenReturnsToThePersonalCentre() throws Exception {
		MainBottomTabPagerActivity main = personalCentre();
		main.findViewById(R.id.me_my_loginId).performClick();
		Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
		// Each screen is built from the intent its parent recorded, so the extras set along the
		// way reach the next screen.
		LoginActivity login = start(LoginActivity.class, toLogin);
		login.findViewById(R.id.tv_login_register).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = start(RegisterActivity.class, toRegister);
		View root = register.getWindow().getDecorView();
		String phone = freshPhone();
		type(root, R.id.register_getphonetext_inputphonenumber, phone);
		assertEquals("获取成功：验证码已发送", toastAfter(register.findViewById(R.id.register_getphonetext_button), "获取"));
		// The code the stub server issued for this number is read back from CourseServer, so a
		// valid code can be typed in.
		type(root, R.id.register_getphonetextnumber_inputnumber, CourseServer.lastCode(phone));
		type(root, R.id.register_getphoneperson_inputname, "小新");
		type(root, R.id.register_getphonepassword_inputpassword, "abc123");
		type(root, R.id.register_again_getphonepassword_inputpassword, "abc123");
		register.findViewById(R.id.btn_register_submit).performClick();
		// Registration is answered asynchronously, so the wait ends only once the next screen has
		// been requested.
		waitFor(() -> shadowOf(register).peekNextStartedActivityForResult() != null);

		Intent toClasses = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals(AllClassActivity.class.getName(), toClasses.getComponent().getClassName());
		// The key here is "form", not "from" as on the login intents.
		assertEquals("refisterActivity", toClasses.getStringExtra("form"));
		PublicUtils pu = new PublicUtils(register);
		assertEquals("小新", pu.getUname());
		assertEquals(phone, pu.getPhone());
		assertFalse(pu.getIsLogin().isEmpty());

		// To unwind, the back button finishes AllClassActivity, and then each parent is handed its
		// child's result code through receiveResult. Each hand-off finishes the next screen up,
		// until the main screen refreshes its header.
		AllClassActivity classes = start(AllClassActivity.class, toClasses);
		classes.findViewById(R.id.back_department_title_button).performClick();
		assertTrue(classes.isFinishing());
		shadowOf(register).receiveResult(toClasses, shadowOf(classes).getResultCode(), null);
		assertTrue(register.isFinishing());
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
		assertTrue(login.isFinishing());
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertEquals("小新", text(main, R.id.user_img_name));
		// After a login result, message 0 is queued on the main handler, which the header refresh
		// in PersonCentreFragmentTest does not leave.
		assertTrue(main.getHandler().hasMessages(0));
	}

	@Test
	public void phoneCodeRequestsAndTheirCountdown() throws Exception {
		// The screen is started with no intent, so nothing in this test depends on a caller's
		// extras.
		RegisterActivity register = start(RegisterActivity.class, null);
		Button get = (Button) register.findViewById(R.id.register_getphonetext_button);
		EditText phone = (EditText) register.findViewById(R.id.register_getphonetext_inputphonenumber);
		get.performClick();
		// An empty number only sets an error on the field: nothing is sent and the button keeps
		// its label.
		assertEquals("请输入手机号", String.valueOf(phone.getError()));
		assertEquals("获取验证码", get.getText().toString());

		String number = freshPhone();
		phone.setText(number);
		assertEquals("获取成功：验证码已发送", toastAfter(get, "获取"));
		// Countdown trace: the label starts at 60s and the button stops taking clicks. After 30
		// simulated seconds it reads 30s, and after 60 it is clickable again under a new label.
		assertEquals("60s后重新获取", get.getText().toString());
		assertFalse(get.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("30s后重新获取", get.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新获取验证码", get.getText().toString());
		assertTrue(get.isClickable());

		// the server's refusals, in the app's words: the same number within a minute, a malformed one, a bound one
		String[][] refused = { { number, "获取失败：请一分钟后重新获取" }, { "12345", "获取失败：号码格式不正确" },
				{ "13900000000", "获取失败：该号码已绑定" } };
		// Each row pairs a number with the toast expected for it: the number just used, requested
		// again within a minute; a five-digit number; and one the stub server treats as already
		// bound.
		for (String[] answer : refused) {
			phone.setText(answer[0]);
			assertEquals(answer[1], toastAfter(get, "获取"));
			// A full simulated minute between tries lets any countdown run out, so the next click
			// is accepted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		}
	}

	@Test
	public void submitChecksTheFieldsInOrderThenTheServerChecksTheCode() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, null);
		// Switching to the email tab and back leaves the phone body shown and the email body
		// hidden.
		register.findViewById(R.id.iv_emailregister).performClick();
		register.findViewById(R.id.iv_phoneregister).performClick();
		assertEquals(View.VISIBLE, register.findViewById(R.id.register_phonebody_layout).getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.register_emailbody_layout).getVisibility());
		View root = register.getWindow().getDecorView(), submit = register.findViewById(R.id.btn_register_submit);
		// Each row gives the field to fill (null for none), its text, the field expected to carry
		// the error after submit, and that error. Fields are checked from the top, so each row
		// fixes the last failure and exposes the next one. For example, "12345" has five
		// characters and is refused as too short, "123456" passes, the empty confirmation fails,
		// and "123465" then does not match.
		Object[][] steps = {
				{ null, null, R.id.register_getphonetext_inputphonenumber, "请输入手机号" },
				{ R.id.register_getphonetext_inputphonenumber, freshPhone(), R.id.register_getphonetextnumber_inputnumber, "请输入验证码" },
				{ R.id.register_getphonetextnumber_inputnumber, "000000", R.id.register_getphoneperson_inputname, "请输入昵称" },
				{ R.id.register_getphoneperson_inputname, "小新", R.id.register_getphonepassword_inputpassword, "请输入密码" },
				{ R.id.register_getphonepassword_inputpassword, "12345", R.id.register_getphonepassword_inputpassword, "密码太简单啦,最少6个字符" },
				{ R.id.register_getphonepassword_inputpassword, "123456", R.id.register_again_getphonepassword_inputpassword, "请输入确认密码" },
				{ R.id.register_again_getphonepassword_inputpassword, "123465", R.id.register_again_getphonepassword_inputpassword, "两次密码不一致,请再次确认" } };
		for (Object[] step : steps) {
			if (step[0] != null) {
				type(root, (Integer) step[0], (String) step[1]);
			}
			submit.performClick();
			assertEquals(step[3], error(register, (Integer) step[2]));
		}
		type(root, R.id.register_again_getphonepassword_inputpassword, "123456");
		// With every field valid, the server rejects the code "000000": a failure toast appears,
		// no next screen is started, and the stored login stays empty.
		assertEquals("注册失败：验证码错误", toastAfter(submit, "注册"));
		assertNull(shadowOf(register).peekNextStartedActivityForResult());
		assertEquals("", new PublicUtils(register).getIsLogin());
	}

	@Test
	public void emailTabChecksTheAddressThenRegisters() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, null);
		register.findViewById(R.id.iv_emailregister).performClick();
		assertEquals(View.VISIBLE, register.findViewById(R.id.register_emailbody_layout).getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.register_phonebody_layout).getVisibility());
		Button get = (Button) register.findViewById(R.id.register_getemailtext_button);
		EditText email = (EditText) register.findViewById(R.id.register_getemailtext_inputemailnumber);
		// An empty address and then "someone@example" each set a field error without sending
		// anything, and the button label stays unchanged.
		get.performClick();
		assertEquals("请输入邮箱号", String.valueOf(email.getError()));
		email.setText("someone@example");
		get.performClick();
		assertEquals("邮箱号格式不正确", String.valueOf(email.getError()));
		assertEquals("获取验证码", get.getText().toString());

		// The address is built from a fresh phone number, so each run uses one the stub server has
		// not seen.
		String address = "u" + freshPhone() + "@example.com";
		email.setText(address);
		assertEquals("获取成功：验证码已发送", toastAfter(get, "获取"));
		assertEquals("60s后重新获取", get.getText().toString());
		View root = register.getWindow().getDecorView();
		type(root, R.id.register_getemailtextnumber_inputnumber, CourseServer.lastCode(address));
		type(root, R.id.register_getemailperson_inputname, "小邮");
		type(root, R.id.register_getemailpassword_inputpassword, "abc123");
		type(root, R.id.register_again_getemailpassword_inputpassword, "abc123");
		register.findViewById(R.id.btn_register_submit).performClick();
		waitFor(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
		Intent toClasses = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals(AllClassActivity.class.getName(), toClasses.getComponent().getClassName());
		PublicUtils pu = new PublicUtils(register);
		// Email registration stores the address, the name and a non-empty login flag, just as
		// phone registration does.
		assertEquals(address, pu.getEmail());
		assertEquals("小邮", pu.getUname());
		assertFalse(pu.getIsLogin().isEmpty());
	}

	@Test
	public void agreementLinkShowsTheAgreementPage() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, null);
		register.findViewById(R.id.tv_register_agree_item).performClick();
		// The agreement is opened with a plain start, not for a result.
		RegisterItem item = start(RegisterItem.class, shadowOf(register).getNextStartedActivity());
		WebView web = (WebView) item.findViewById(R.id.mywebView);
		assertEquals("file:///android_asset/agree_item.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream page = item.getAssets().open("agree_item.html")) {
			// The page is the bundled asset, checked for the agreement's title text.
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("用户注册协议"));
		}
		item.findViewById(R.id.back_title_button).performClick();
		assertTrue(item.isFinishing());
	}
}
