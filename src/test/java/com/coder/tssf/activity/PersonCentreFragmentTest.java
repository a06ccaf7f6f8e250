/*
 * Robolectric tests of the personal-centre tab, opened through personalCentre() after logging in
 * or without logging in. When logged in, the header shows the seeded user and each entry opens its
 * own screen. When logged out, a login header replaces the user header, and every entry except
 * settings goes to LoginActivity with a "from" extra that names the entry. The last test follows
 * the header's result path: result code 1 from the user info screen makes the header re-read the
 * stored signature.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.coder.tssf.utils.PublicUtils;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;

/** The personal centre (PersonCentreFragment, the main screen's fourth tab). */
public class PersonCentreFragmentTest extends AppTestSupport {

	/** Clicks the entry and returns the screen it starts (for a result unless forResult is false) and its "from". */
	private static String opened(MainBottomTabPagerActivity main, int entry, boolean forResult) {
		// Each call takes one launch off the shadow's record, so calls made one after another see
		// the launches from clicks made one after another.
		main.findViewById(entry).performClick();
		Intent intent = forResult ? shadowOf(main).getNextStartedActivityForResult().intent
				: shadowOf(main).getNextStartedActivity();
		String from = intent.getStringExtra("from");
		// For example, a launch of LoginActivity with "from" set to "my_course_activity" gives
		// ".LoginActivity my_course_activity". Without the extra, only the short class name is
		// returned.
		return intent.getComponent().getShortClassName() + (from == null ? "" : " " + from);
	}

	@Test
	public void loggedInItShowsTheUserAndOpensTheirScreens() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		MainBottomTabPagerActivity main = personalCentre();
		assertEquals(View.GONE, main.findViewById(R.id.user_img_loginregistion).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_img_layout).getVisibility());
		assertEquals("小明", text(main, R.id.user_img_name));
		assertEquals("好好学习，天天向上", text(main, R.id.user_img_qianming));
		ImageView face = (ImageView) main.findViewById(R.id.user_img_picture);
		// The face loads asynchronously through Universal Image Loader, so the header counts as
		// ready once its drawable is the rounded one.
		waitFor(() -> face.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		assertEquals(".User_Info_Activity", opened(main, R.id.user_img_layout, true));
		assertEquals(".My_Course_Activity", opened(main, R.id.sliding_my_course_layout, true));
		assertEquals(".My_Question_Activity", opened(main, R.id.sliding_my_questions_layout, true));
		assertEquals(".MyClassActivity", opened(main, R.id.sliding_my_class_layout, true));
		// When logged in, the download centre is the only entry started without a result. When
		// logged out, it also goes through LoginActivity for a result.
		assertEquals(".Download_Centre_Activity", opened(main, R.id.sliding_my_down_layout, false));
		assertEquals(".SettingActivity", opened(main, R.id.sliding_my_set_layout, true));
	}

	@Test
	public void loggedOutItOffersLoginAndSendsEachEntryThroughIt() throws Exception {
		MainBottomTabPagerActivity main = personalCentre();
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_img_loginregistion).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_img_layout).getVisibility());
		assertEquals(".LoginActivity mainActivity", opened(main, R.id.me_my_loginId, true));
		assertEquals(".LoginActivity my_course_activity", opened(main, R.id.sliding_my_course_layout, true));
		assertEquals(".LoginActivity my_question_activity", opened(main, R.id.sliding_my_questions_layout, true));
		assertEquals(".LoginActivity myclassAcitvity", opened(main, R.id.sliding_my_class_layout, true));
		assertEquals(".LoginActivity downloadManagerActvity", opened(main, R.id.sliding_my_down_layout, true));
		// Settings opens directly whether or not a user is logged in.
		assertEquals(".SettingActivity", opened(main, R.id.sliding_my_set_layout, true));
	}

	@Test
	public void resultOneRefreshesTheHeaderAloneAndALongSignatureIsCut() throws Exception {
		PublicUtils pu = loggedIn(SEEDED, SEEDED_PASSWORD);
		MainBottomTabPagerActivity main = personalCentre();
		main.findViewById(R.id.user_img_layout).performClick();
		Intent toInfo = shadowOf(main).getNextStartedActivityForResult().intent;
		pu.setMotto("一二三四五六七八九十一二三四五六七八九十多出来的"); // what the user info screen saved
		// Result code 1 makes the header re-read the stored motto, so the 25-character signature
		// shows as its first 20 characters followed by "...". Unlike the login result in
		// RegisterActivityTest, it leaves no message 0 queued on the main handler.
		shadowOf(main).receiveResult(toInfo, 1, null);
		assertEquals("一二三四五六七八九十一二三四五六七八九十...", text(main, R.id.user_img_qianming));
		assertFalse(main.getHandler().hasMessages(0));
	}
}
