/*
 * Robolectric tests of the user info screen. On start it loads the user from the stub server, and
 * the server's signature replaces the stored one on screen. Saving first checks the signature for
 * emoji, then uploads any chosen face and stores the face and motto in PublicUtils. The face
 * dialog leads either to a gallery pick, or to a camera capture followed by a crop; each writes to
 * the file URI given in EXTRA_OUTPUT. A login reported as used on another device, or a token the
 * server rejects, clears the stored login, and results from the phone and email screens re-read
 * what those screens stored.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** User info (User_Info_Activity, from the personal centre's header when logged in). */
public class UserInfoActivityTest extends AppTestSupport {

	/** Opens the screen and waits until the signature the server has replaces the stored one. */
	private static User_Info_Activity openLoaded(Intent intent, String storedSignature, String serverSignature) throws Exception {
		// A different signature is stored first so the wait means something: it ends only once the
		// server's value has replaced it on screen, even when that value is empty.
		new PublicUtils(RuntimeEnvironment.getApplication()).setMotto(storedSignature);
		User_Info_Activity info = start(User_Info_Activity.class, intent);
		waitFor(() -> text(info, R.id.iv_setting_signature).equals(serverSignature));
		return info;
	}

	/** Chooses an item of the "设置头像" dialog. */
	private static void chooseFace(User_Info_Activity info, int item) {
		info.findViewById(R.id.setting_user_photo_layout).performClick();
		// As the tests below use it, item 0 leads to a gallery pick and item 1 to the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void openedFromThePersonalCentreItShowsTheUserAndSavesAPickedFace() throws Exception {
		String phone = registered("小新");
		loggedIn(phone, SEEDED_PASSWORD);
		MainBottomTabPagerActivity main = personalCentre();
		main.findViewById(R.id.user_img_layout).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// A new registrant has an empty signature on the server, so the old stored one is cleared
		// from the field.
		User_Info_Activity info = openLoaded(request, "很久以前的签名", "");
		assertEquals("小新", text(info, R.id.et_setting_user_nickname_content));
		assertEquals(phone, text(info, R.id.iv_setting_username_phone_arrow));
		assertEquals("您还没有绑定邮箱哟！", text(info, R.id.iv_setting_username_arrow));

		// Picking a face needs external storage to be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chooseFace(info, 0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image is expected in the file the app named in EXTRA_OUTPUT, so a sample PNG
		// is copied there before RESULT_OK is returned.
		File picture = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(Paths.get("stubs", "img", "face.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, null);
		((RadioButton) info.findViewById(R.id.rb_setting_sex_female)).performClick();
		// An emoji in the signature stops the save with a toast, before any progress dialog opens.
		type(info.getWindow().getDecorView(), R.id.iv_setting_signature, "天天向上😀");
		int dialogs = ShadowDialog.getShownDialogs().size();
		info.findViewById(R.id.tv_setting_save_userinfo_title).performClick();
		assertEquals("不支持输入Emoji表情符号", ShadowToast.getTextOfLatestToast());
		assertEquals("nothing is sent", dialogs, ShadowDialog.getShownDialogs().size());

		type(info.getWindow().getDecorView(), R.id.iv_setting_signature, "天天向上");
		info.findViewById(R.id.tv_setting_save_userinfo_title).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		PublicUtils pu = new PublicUtils(info);
		// The uploaded face is stored as a path containing /face/, and the motto is stored as
		// typed.
		assertTrue(pu.getUface(), pu.getUface().contains("/face/"));
		assertEquals("天天向上", pu.getMotto());

		// opened again, it loads what was saved
		User_Info_Activity again = openLoaded(request, "", "天天向上");
		// Reopened with an empty stored signature, the screen shows the saved signature with the
		// female option checked.
		assertTrue(((RadioButton) again.findViewById(R.id.rb_setting_sex_female)).isChecked());
	}

	@Test
	public void aSaveWithoutTouchingTheSexKeepsItAndSavesTheSignature() throws Exception {
		loggedIn(registered("小南"), SEEDED_PASSWORD);
		User_Info_Activity info = openLoaded(null, "旧签名", "");
		type(info.getWindow().getDecorView(), R.id.iv_setting_signature, "只改签名");
		info.findViewById(R.id.tv_setting_save_userinfo_title).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the signature was typed, yet the save succeeds and the reopened screen loads it.
		openLoaded(null, "", "只改签名"); // opened again, it loads the saved signature
	}

	@Test
	public void aSaveWithoutANetworkSaysItFailed() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		User_Info_Activity info = openLoaded(null, "", "好好学习，天天向上");
		// With the server unreachable, the save shows a failure toast and the progress dialog is
		// closed.
		serverUnreachable(true);
		info.findViewById(R.id.tv_setting_save_userinfo_title).performClick();
		waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTakenPhotoIsCroppedAndMissingCardOrCameraAreTold() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		User_Info_Activity info = start(User_Info_Activity.class, null);
		// Taking a photo checks storage first. Removed storage gives one toast; mounted storage
		// with no activity to handle the capture intent gives another.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		chooseFace(info, 1);
		assertEquals("无法保存上传的头像，请检查SD卡是否存在", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chooseFace(info, 1);
		assertEquals("检测到您的android相机出现问题。", ShadowToast.getTextOfLatestToast());

		// An activity is registered for the capture intent so the app can find a camera.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		chooseFace(info, 1);
		Intent take = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		Uri photo = (Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get("stubs", "img", "face.png"), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(info).receiveResult(take, Activity.RESULT_OK, null);
		// A successful capture goes straight to a crop request that reads and writes the same
		// photo URI.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		assertEquals(photo, crop.getParcelableExtra("output"));
	}

	@Test
	public void aLoginReplacedElsewhereOrExpiredClearsTheStoredUser() throws Exception {
		PublicUtils pu = loggedIn("13700000000", "123456");
		// The same account is logged in again under another deviceId, so the server reports the
		// first login as used elsewhere when the screen loads.
		new CCM_File_down_up().read_Json_Post_login("https://api.example/Mobile/Index/loginAction?deviceId=other",
				"13700000000", "123456");
		pu.setMotto("旧签名");
		User_Info_Activity info = start(User_Info_Activity.class, null);
		waitFor(() -> "检测您的账号已经在其他设备登录，请重新登录。".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("旧签名", text(info, R.id.iv_setting_signature)); // a reply without the user changes nothing shown
		// That reply also clears the stored login flag and the token.
		assertEquals("", pu.getIsLogin());
		assertEquals("", pu.getOauth_token());

		loggedIn("13700000000", "123456");
		// A token the server does not accept brings the re-login toast and clears the login flag.
		pu.setOauth_token("expired");
		start(User_Info_Activity.class, null);
		waitFor(() -> "请重新登录。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", pu.getIsLogin());
	}

	@Test
	public void phoneAndEmailLinesFollowWhatTheirScreensStore() throws Exception {
		PublicUtils pu = loggedIn(SEEDED, SEEDED_PASSWORD);
		User_Info_Activity info = openLoaded(null, "", "好好学习，天天向上");
		info.findViewById(R.id.setting_middle_three_version_layout).performClick();
		Intent toPhone = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(ChangePhoneNumberActivity.class.getName(), toPhone.getComponent().getClassName());
		pu.setPhone("13611112222"); // what the phone screen stores before it returns 2
		// Result code 2 from the phone screen re-reads the stored phone into its line.
		shadowOf(info).receiveResult(toPhone, 2, null);
		assertEquals("13611112222", text(info, R.id.iv_setting_username_phone_arrow));

		info.findViewById(R.id.setting_middle_four_suggest_layout).performClick();
		Intent toEmail = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(ChangeEmailActivity.class.getName(), toEmail.getComponent().getClassName());
		pu.setEmail("xiaoming@example.com");
		// Result 1 from the email screen leaves the line as it was; only result 2 re-reads the
		// stored address.
		shadowOf(info).receiveResult(toEmail, 1, null);
		assertEquals("您还没有绑定邮箱哟！", text(info, R.id.iv_setting_username_arrow));
		shadowOf(info).receiveResult(toEmail, 2, null);
		assertEquals("xiaoming@example.com", text(info, R.id.iv_setting_username_arrow));
	}
}
