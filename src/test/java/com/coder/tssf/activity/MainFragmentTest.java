/*
 * Exercises the home page, the first tab of MainBottomTabPagerActivity, on the seeded server data.
 * It covers the banner pager and its dots, the featured-course list, the three newest class topics
 * with pictures and voice clips, the prompt shown when there are no topics, the new-notice bar,
 * and reloads on login, retry and pull-down. home() starts the main screen and waits until the
 * list is filled. Robolectric's main looper clock only moves through idleFor, so banner turns,
 * voice playback and the pull delay happen only when a test advances it.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.tssf.views.XListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The home page (MainFragment, first tab) against the stand-in: banners, courses, class topics, notices. */
public class MainFragmentTest extends AppTestSupport {
	/**
	 * The current test's main activity, set by home() or directly; started() reads the next
	 * activity it launched.
	 */
	private MainBottomTabPagerActivity main;

	/** Starts the main screen; returns the home page once its load has filled the list. */
	private View home() throws Exception {
		main = start(MainBottomTabPagerActivity.class, null);
		final View list = main.findViewById(R.id.my_listview);
		// A count above 3 means at least one course row besides the two headers and the footer, so
		// the load has filled the list.
		waitFor(() -> list.getVisibility() == View.VISIBLE && ((XListView) list).getAdapter().getCount() > 3);
		return page(main, R.id.my_listview);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Identifies a view's background by the drawable resource it was created from; this is how dot
	 * colours and sex icons are compared.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static int shown(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	/**
	 * Takes the next started activity from main and fails unless it is of the given class; each
	 * call consumes one entry, so calls must follow the click order.
	 */
	private Intent started(Class<?> type) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Whether the animation was started and not stopped. Robolectric's windows are not shown, which
	 * pauses a drawable's animation; shown, as on a device, a started one runs.
	 */
	private static boolean animating(AnimationDrawable drawable) {
		// Marking the drawable visible without restarting it lets isRunning report whether start()
		// was called and stop() was not.
		drawable.setVisible(true, false);
		return drawable.isRunning();
	}

	private static void idleFor(long millis) {
		// Advances the paused main looper's clock by the given time and runs every message due in
		// that window; 0 runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void bannersAndCoursesFillThePageAndACourseOpens() throws Exception {
		View home = home();
		ViewPager banners = (ViewPager) home.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
		assertEquals(Integer.MAX_VALUE, banners.getAdapter().getCount()); // three banners: endless
		assertEquals(3, dots.getChildCount());
		// The white dot marks the current banner and the others are black, so dot 0 starts white.
		assertEquals(R.drawable.white, background(dots.getChildAt(0)));
		assertEquals(R.drawable.black, background(dots.getChildAt(1)));
		int first = banners.getCurrentItem();
		idleFor(5000); // the pager turns by itself, and the white dot follows it
		// After 5000 ms the pager is exactly one page further on, and the white dot has moved from
		// 0 to 1.
		assertEquals(first + 1, banners.getCurrentItem());
		assertEquals(R.drawable.black, background(dots.getChildAt(0)));
		assertEquals(R.drawable.white, background(dots.getChildAt(1)));

		XListView list = (XListView) home.findViewById(R.id.my_listview);
		assertEquals(2 + 4 + 1, list.getAdapter().getCount()); // two headers, the featured courses, footer
		// Adapter positions count the headers, so position 3 is a course row.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Java 进阶", text(row, R.id.boutique_course_name));
		assertEquals("集合、并发与 IO", text(row, R.id.boutique_course_name2));
		assertEquals("640", text(row, R.id.boutique_course_study_text));
		assertEquals("20小时", text(row, R.id.boutique_course_type_text));
		assertEquals("轻松上手 Python：从安装环境到写出...", // cut at 20
				text(list.getAdapter().getView(4, null, list), R.id.boutique_course_name2));
		// A click at position 3 opens the video screen for a result, passing the course's treeid
		// and tree_name as extras.
		list.performItemClick(row, 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(VideoViewPlayingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("102", intent.getStringExtra("treeid"));
		assertEquals("Java 进阶", intent.getStringExtra("tree_name"));
	}

	@Test
	public void classTopicsShowTheNewestThreeAndOpen() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		final View home = home();
		// A logged-in user in a class with topics gets no not-logged-in prompt.
		assertEquals(View.GONE, shown(home, R.id.mainfragment_message_islogin));
		// a voice question by 小红, then five pictures by 王老师, then three by 小明 (all Java 一班)
		assertEquals("小红", text(home, R.id.item_main_class_topics1_user_name));
		// The expected time is formatted with the same pattern in the JVM's default time zone, so
		// the assert holds wherever it runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1717552800000L)),
				text(home, R.id.item_main_class_topics1_user_time));
		assertEquals("班级：Java 一班", text(home, R.id.item_main_class_topics1_user_classname));
		assertEquals("语音提问：接口和抽象类怎么选？", text(home, R.id.item_main_class_topics1_gambit_content_text));
		assertEquals("7", text(home, R.id.item_main_class_topics1_look_number_text));
		assertEquals("1", text(home, R.id.item_main_class_topics1_reply_number_text));
		assertEquals(R.drawable.user_female, background(home.findViewById(R.id.item_main_class_topics1_user_sex)));
		// A voice topic hides its picture row and shows its length with a trailing double quote;
		// its bubble width is checked against the woying_80_dip dimension.
		assertEquals(View.GONE, shown(home, R.id.item_main_class_topics1_pic_ly));
		assertEquals("1\"", text(home, R.id.item_main_class_topics1_voice_time_text));
		assertEquals((int) main.getResources().getDimension(R.dimen.woying_80_dip),
				home.findViewById(R.id.item_main_class_topics1_video_question_bj_layout).getLayoutParams().width);
		assertEquals("本周课件截图汇总", text(home, R.id.item_main_class_topics2_gambit_content_text));
		// Five pictures exceed the three slots, so a count label is shown; topic 3, with exactly
		// three, shows img3 and hides the label.
		assertEquals("共5张", text(home, R.id.item_main_class_topics2_imgsize_tx));
		assertEquals(View.VISIBLE, shown(home, R.id.item_main_class_topics2_imgsize_tx));
		assertEquals(View.GONE, shown(home, R.id.item_main_class_topics2_voice_ly));
		assertEquals("小明", text(home, R.id.item_main_class_topics3_user_name));
		assertEquals(R.drawable.user_male, background(home.findViewById(R.id.item_main_class_topics3_user_sex)));
		assertEquals(View.VISIBLE, shown(home, R.id.item_main_class_topics3_img3));
		assertEquals(View.GONE, shown(home, R.id.item_main_class_topics3_imgsize_tx));
		// Images load asynchronously; the head image has loaded once it holds the rounded
		// displayer's RoundedDrawable.
		waitFor(() -> ((ImageView) home.findViewById(R.id.item_main_class_topics2_user_head_img)).getDrawable()
				instanceof RoundedBitmapDisplayer.RoundedDrawable);
		waitFor(() -> ((ImageView) home.findViewById(R.id.item_main_class_topics2_img3)).getDrawable()
				.getIntrinsicHeight() == 48); // pic3.png, no longer the 64x64 placeholder

		// Clicking a picture opens Show_Image_Activity with that picture's URL; starting it with
		// the same intent checks that the full image, 64 pixels wide, loads.
		home.findViewById(R.id.item_main_class_topics2_img3).performClick();
		Intent intent = started(Show_Image_Activity.class);
		assertEquals("https://server.example/img/pic3.png", intent.getStringExtra("imgurl"));
		final ImageView big = (ImageView) start(Show_Image_Activity.class, intent).findViewById(R.id.show_img);
		waitFor(() -> big.getDrawable() != null && big.getDrawable().getIntrinsicWidth() == 64);
		home.findViewById(R.id.mainfragment_classtopics_layout_info1).performClick();
		// The first topic's layout opens its particulars with gambitId "5"; the total link opens
		// the topic list with an empty classId.
		assertEquals("5", started(Class_Gambit_Particulars_Activity.class).getStringExtra("gambitId"));
		home.findViewById(R.id.mainfragment_classtopics_total).performClick();
		assertEquals("", started(Class_Gambit_Activity.class).getStringExtra("classId"));
	}

	@Test
	public void eachReloadShowsTheTopicRowsAndPicturesItHas() throws Exception {
		// This one PublicUtils is used for every clearUserInfo and to build the join request,
		// reading the stored user each time it is called.
		final com.coder.tssf.utils.PublicUtils pu = loggedIn(SEEDED, SEEDED_PASSWORD);
		final View home = home(); // the third topic has three pictures
		assertEquals(View.VISIBLE, shown(home, R.id.item_main_class_topics3_img3));
		pu.clearUserInfo(); // each login below waits for its own user
		loggedIn("13700000000", "123456"); // 小红 is in 网络技术班 too: its topic, one picture, is third
		// Each login reloads the home page by itself; the third topic's text changing shows that
		// the reload for the new user has landed.
		waitFor(() -> "网络班开课通知".equals(text(home, R.id.item_main_class_topics3_gambit_content_text)));
		// With one picture only img1 shows, and img2 and img3 are hidden instead of kept from the
		// earlier three-picture topic.
		assertEquals(View.VISIBLE, shown(home, R.id.item_main_class_topics3_img1));
		assertEquals(View.GONE, shown(home, R.id.item_main_class_topics3_img2));
		assertEquals(View.GONE, shown(home, R.id.item_main_class_topics3_img3));

		// A new user joins class 4 with a direct request to addClassAction using its own stored
		// credentials, then logs in again so the home page reloads with that class's one topic.
		String phone = registered("网络班新生");
		pu.clearUserInfo();
		loggedIn(phone, SEEDED_PASSWORD);
		new com.coder.tssf.utils.CCM_File_down_up().read_Json_NoThread("https://api.example/Mobile/Index/addClassAction?mid="
				+ pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
				+ "&deviceId=other&classId=4");
		pu.clearUserInfo();
		loggedIn(phone, SEEDED_PASSWORD); // one topic
		waitFor(() -> "网络班开课通知".equals(text(home, R.id.item_main_class_topics1_gambit_content_text)));
		// With a single topic the second row is hidden; logging the seeded user back in must show
		// rows two and three again.
		assertEquals(View.GONE, shown(home, R.id.mainfragment_classtopics_layout_info2));
		pu.clearUserInfo();
		loggedIn(SEEDED, SEEDED_PASSWORD); // three again
		waitFor(() -> "小红".equals(text(home, R.id.item_main_class_topics1_user_name)));
		assertEquals(View.VISIBLE, shown(home, R.id.mainfragment_classtopics_layout_info2));
		assertEquals(View.VISIBLE, shown(home, R.id.mainfragment_classtopics_layout_info3));
	}

	@Test
	public void aVoiceTopicPlaysAndCompletionOrAnErrorStopsIt() throws Exception {
		// The clip is registered with ShadowMediaPlayer as 1000 ms long with no preparation delay;
		// the create listener keeps the shadow of the player the page creates.
		DataSource voice = DataSource.toDataSource("https://server.example/img/voice.wav");
		ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(1000, 0));
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		loggedIn(SEEDED, SEEDED_PASSWORD);
		View home = home();
		ImageView icon = (ImageView) home.findViewById(R.id.item_main_class_topics1_video_question_img);
		View bubble = home.findViewById(R.id.item_main_class_topics1_video_question_bj_layout);
		bubble.performClick();
		// The progress header shows while the player prepares; idling runs the prepared callback,
		// which hides it and starts the animation and playback.
		assertEquals(View.VISIBLE, shown(home, R.id.item_main_class_topics1_voice_progress_header));
		idleFor(0); // prepared
		assertEquals(View.GONE, shown(home, R.id.item_main_class_topics1_voice_progress_header));
		AnimationDrawable playing = (AnimationDrawable) icon.getDrawable();
		assertTrue(animating(playing));
		assertTrue(player[0].isReallyPlaying());
		// Idling 1000 ms reaches the end of the clip; completion stops the animation and sets the
		// icon back to play_voice_false.
		idleFor(1000); // the one-second voice ends
		assertFalse(animating(playing));
		assertEquals(R.drawable.play_voice_false, shadowOf(icon.getDrawable()).getCreatedFromResId());

		ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(1000, -1)); // never prepares
		bubble.performClick();
		assertEquals(View.VISIBLE, shown(home, R.id.item_main_class_topics1_voice_progress_header));
		// Firing the error listener while the player is still preparing must hide the progress,
		// reset the icon and show the failure toast.
		player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(View.GONE, shown(home, R.id.item_main_class_topics1_voice_progress_header));
		assertEquals(R.drawable.play_voice_false, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("播放音频失败，网络不好或音频已经不存在。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTopicsThePromptAndItsButtonFollowTheUsersState() throws Exception {
		View home = home();
		// Logged out, the prompt shows string_notlogin, the topic block is hidden and the button
		// opens login with from "mainActivity".
		assertEquals(main.getString(R.string.string_notlogin), text(home, R.id.mainfragment_message_islogin_text));
		assertEquals(View.GONE, shown(home, R.id.mainfragment_classtopics_layout));
		home.findViewById(R.id.mainfragment_message_loginbutton).performClick();
		assertEquals("mainActivity", started(LoginActivity.class).getStringExtra("from"));

		loggedIn(registered("新同学"), SEEDED_PASSWORD); // a new user, in no class
		home = home();
		assertEquals(main.getString(R.string.string_login_notclass), text(home, R.id.mainfragment_message_islogin_text));
		home.findViewById(R.id.mainfragment_message_loginbutton).performClick();
		// The class list is opened with the extra "form" set to "mainActivity".
		assertEquals("mainActivity", started(AllClassActivity.class).getStringExtra("form"));

		loggedIn("13600000000", SEEDED_PASSWORD); // a member of a class without topics
		home = home();
		assertEquals(main.getString(R.string.string_login_class_notmessage), text(home, R.id.mainfragment_message_islogin_text));
		home.findViewById(R.id.mainfragment_message_loginbutton).performClick();
		// For a member whose class has no topics, the button opens PublishGambitActivity with the
		// user's classes as a serializable list; the first entry is checked by name.
		java.util.List<?> classes = (java.util.List<?>) started(PublishGambitActivity.class).getSerializableExtra("classList");
		assertEquals("职业素养班", ((com.coder.tssf.entity.MyClass) classes.get(0)).getClassName());
	}

	@Test
	public void newNoticesShowAndATapTurnsToTheNotifications() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		View home = home();
		// The notice count comes from the seeded data; tapping the bar hides it and turns the
		// pager to page 2, the notifications tab.
		assertEquals("您有4条新通知，请点击查看！", text(home, R.id.mainfragment_notification_warn_text));
		home.findViewById(R.id.mainfragment_notification_warn).performClick();
		assertEquals(View.GONE, shown(home, R.id.mainfragment_notification_warn));
		waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == 2);
	}

	@Test
	public void aLoginReloadsTheHomePageAndTellsTheMainScreen() throws Exception {
		final View home = home();
		assertEquals(View.GONE, shown(home, R.id.mainfragment_classtopics_layout));
		loggedIn(SEEDED, SEEDED_PASSWORD); // the login screen sends the refresh broadcast
		// The wait is on the first topic's user name appearing; the name in the personal-centre
		// header shows that the main screen was told too.
		waitFor(() -> "小红".equals(text(home, R.id.item_main_class_topics1_user_name)));
		assertEquals(View.VISIBLE, shown(home, R.id.mainfragment_classtopics_layout));
		assertEquals("小明", text(page(main, R.id.user_img_name), R.id.user_img_name));
	}

	@Test
	public void aFailedLoadOffersNetworkSettingsAndRetryReloads() throws Exception {
		serverUnreachable(true);
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone
		main = start(MainBottomTabPagerActivity.class, null);
		final View home = page(main, R.id.my_listview);
		waitFor(() -> shown(home, R.id.load_fail_layout) == View.VISIBLE);
		// A failed load shows both the retry layout and the network-settings row and hides the
		// list; the row opens the system Settings screen.
		assertEquals(View.VISIBLE, shown(home, R.id.network_set_layout));
		assertEquals(View.GONE, shown(home, R.id.my_listview));
		home.findViewById(R.id.network_set_layout).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		serverUnreachable(false);
		// With the server back, retry brings the list back, hides both failure views and rebuilds
		// the three banner dots.
		home.findViewById(R.id.load_fail_button).performClick();
		waitFor(() -> shown(home, R.id.my_listview) == View.VISIBLE);
		assertEquals(View.GONE, shown(home, R.id.load_fail_layout));
		assertEquals(View.GONE, shown(home, R.id.network_set_layout));
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
	}

	@Test
	public void pullingTheListDownReloadsItAfterItsDelay() throws Exception {
		View home = home();
		XListView list = (XListView) home.findViewById(R.id.my_listview);
		final ViewPager banners = (ViewPager) home.findViewById(R.id.viewpager);
		// The banner adapter object is kept so the reload can be detected by a new adapter
		// replacing it.
		final Object loaded = banners.getAdapter();
		long t = SystemClock.uptimeMillis();
		// A 300-pixel downward drag, from y 100 to 400, followed by release is enough for the
		// header to switch to its refreshing hint.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		TextView hint = (TextView) list.findViewById(R.id.pull_to_refresh_header_hint_textview);
		assertEquals("正在刷新...", hint.getText().toString());
		// At 1900 ms the adapter is unchanged; after 100 ms more the reload runs, so the refresh
		// waits about 2000 ms.
		idleFor(1900);
		assertTrue(banners.getAdapter() == loaded); // not before its delay
		idleFor(100);
		waitFor(() -> banners.getAdapter() != loaded);
		assertEquals("下拉刷新", hint.getText().toString()); // the refresh stopped
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
	}
}
