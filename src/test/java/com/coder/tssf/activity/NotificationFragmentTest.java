/*
 * Tests the notifications tab, the main screen's third tab, whose two CustomListViews hold notices
 * and site messages and are switched by two buttons. open() starts the screen in touch mode and
 * keeps the tab and both lists. Helpers count rows without the header and footer, scroll to the
 * end for the next page and drag down to pull page one again. The seeded lists page 10 rows, then
 * 3, and then the footer reports no more. Tests also cover the logged-out prompt, the unread mark,
 * failed loads with retry and sessions the server ends.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.PublicUtils;
import com.coder.tssf.views.CustomListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The notifications tab (Notification_Fragment, third tab) against the stand-in: notices and site messages. */
public class NotificationFragmentTest extends AppTestSupport {
	private MainBottomTabPagerActivity main;
	private View tab;
	private CustomListView notices, messages;

	/** Starts the main screen on a phone (in touch mode) and turns to the notifications tab. */
	private void open() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		main = start(MainBottomTabPagerActivity.class, null);
		main.findViewById(R.id.tab_rb_3).performClick();
		tab = page(main, R.id.noti_listview);
		notices = (CustomListView) tab.findViewById(R.id.noti_listview);
		messages = (CustomListView) tab.findViewById(R.id.mess_listview);
	}

	/** The list's rows, without its header and footer. */
	private static int rows(ListView list) {
		// Subtracting 2 drops the header and footer; a list without an adapter has not loaded and
		// counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return tab.findViewById(id).getVisibility();
	}

	private static View row(ListView list, int row) {
		// Data row 0 sits at adapter position 1 because position 0 is the header.
		return list.getAdapter().getView(row + 1, null, list);
	}

	/** The list's "load more" line, in its footer. */
	private static TextView foot(ListView list) {
		// The footer is the adapter's last position, and its first child is the load-more text.
		ViewGroup foot = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return (TextView) foot.getChildAt(0);
	}

	private static String footer(ListView list) {
		return foot(list).getText().toString();
	}

	/** Scrolls to the list's end, which asks for the next page. */
	private static void toEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 2); // the last row
		// Idling runs the scroll callbacks that ask for the next page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Selecting row 0 and idling first puts the list at its top, where a downward drag counts
		// as a pull.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void loggedOutThePromptLeadsToLoginAndThenBothListsLoad() throws Exception {
		open();
		assertEquals(View.VISIBLE, shown(R.id.login_ly));
		assertEquals(View.GONE, notices.getVisibility());
		assertEquals(View.GONE, messages.getVisibility());
		main.sendBroadcast(new Intent(Constants.TSSF_CLASS_NEW_MSG));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, shown(R.id.head_no_read_img)); // no unread mark for nobody

		tab.findViewById(R.id.login_bt).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Logs in with the caller name the tab itself passed, so login returns as it would from
		// this tab; both lists then load 10 rows.
		login(SEEDED, SEEDED_PASSWORD, intent.getStringExtra("from"));
		waitFor(() -> rows(notices) == 10 && rows(messages) == 10);
		assertEquals(View.GONE, shown(R.id.login_ly));
		assertEquals(View.VISIBLE, notices.getVisibility());
	}

	@Test
	public void noticesShowPageByPageAndPullingReloadsPageOne() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		open();
		waitFor(() -> rows(notices) == 10 && rows(messages) == 10); // both lists of the tab's load
		View newest = row(notices, 0);
		assertEquals("端午放假", text(newest, R.id.notifi_title));
		assertEquals("发布人:系统", text(newest, R.id.notifi_publisher));
		assertEquals("\t\t端午节放假安排。", text(newest, R.id.notifi_tx));
		assertEquals("2024-06-08", text(newest, R.id.notifi_tm_tx));

		toEnd(notices);
		// The next page adds 3 rows; asking again with none left only changes the footer text.
		waitFor(() -> rows(notices) == 13);
		assertEquals("欢迎使用", text(row(notices, 12), R.id.notifi_title));
		toEnd(notices);
		assertEquals("没有更多了", footer(notices));
		pull(notices);
		// A pull replaces the 13 rows with page one's 10.
		waitFor(() -> rows(notices) == 10);
		assertEquals("端午放假", text(row(notices, 0), R.id.notifi_title));
	}

	@Test
	public void siteMessagesShowUnreadInTheirColourAndPage() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		open();
		tab.findViewById(R.id.miss_button).performClick();
		waitFor(() -> rows(messages) == 10 && rows(notices) == 10);
		assertEquals(View.VISIBLE, messages.getVisibility());
		assertEquals(View.GONE, notices.getVisibility());
		View unread = row(messages, 0), read = row(messages, 4);
		assertEquals("\tJava 一班发布了作业。", text(unread, R.id.mess_tx));
		assertEquals("2024-06-08", text(unread, R.id.mess_tm_tx));
		// Unread messages use the qianhui2_new text colour and read ones hei_new; in the seeded
		// data row 0 is unread and row 4 is read.
		assertEquals(main.getResources().getColor(R.color.qianhui2_new),
				((TextView) unread.findViewById(R.id.mess_tx)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.hei_new),
				((TextView) read.findViewById(R.id.mess_tx)).getCurrentTextColor());

		toEnd(messages);
		waitFor(() -> rows(messages) == 13);
		toEnd(messages);
		assertEquals("没有更多了", footer(messages));
		pull(messages);
		waitFor(() -> rows(messages) == 10);
	}

	@Test
	public void theUnreadMarkShowsOnANewMessageAndEmptyMessagesSaySo() throws Exception {
		loggedIn("13900000000", "teach123"); // 王老师 has no site messages
		open();
		// For a logged-in user the new-message broadcast shows the unread mark; switching to the
		// messages list clears it.
		main.sendBroadcast(new Intent(Constants.TSSF_CLASS_NEW_MSG));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, shown(R.id.head_no_read_img));
		tab.findViewById(R.id.miss_button).performClick();
		assertEquals(View.GONE, shown(R.id.head_no_read_img));
		waitFor(() -> shown(R.id.no_info_layout) == View.VISIBLE && rows(notices) == 10);
		// With no messages the no-info layout shows and the list has 0 rows, while the notices
		// still load 10.
		assertEquals(0, rows(messages));
	}

	@Test
	public void failedLoadsOfferRetryWhichReloads() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		serverUnreachable(true);
		open();
		// Each list has its own failure layout and retry button: notifi_load_fail_* for notices,
		// load_fail_* for messages.
		waitFor(() -> shown(R.id.notifi_load_fail_layout) == View.VISIBLE);
		assertEquals(View.GONE, notices.getVisibility());
		tab.findViewById(R.id.miss_button).performClick();
		waitFor(() -> shown(R.id.load_fail_layout) == View.VISIBLE); // the site messages fail too
		serverUnreachable(false);
		tab.findViewById(R.id.load_fail_button).performClick();
		waitFor(() -> rows(messages) == 10);
		assertEquals(View.VISIBLE, messages.getVisibility());

		tab.findViewById(R.id.noti_button).performClick(); // the notices' failure is still shown
		assertEquals(View.VISIBLE, shown(R.id.notifi_load_fail_layout));
		tab.findViewById(R.id.notifi_load_fail_button).performClick();
		waitFor(() -> rows(notices) == 10);
		assertEquals(View.VISIBLE, notices.getVisibility());
	}

	@Test
	public void aFailedNextPageOrPullIsRetriedFromPageOneAndTheListGoesOn() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		open();
		waitFor(() -> rows(notices) == 10 && rows(messages) == 10);
		failThenRetry(notices, R.id.notifi_load_fail_layout, R.id.notifi_load_fail_button, () -> toEnd(notices));
		failThenRetry(notices, R.id.notifi_load_fail_layout, R.id.notifi_load_fail_button, () -> pull(notices));
		tab.findViewById(R.id.miss_button).performClick();
		failThenRetry(messages, R.id.load_fail_layout, R.id.load_fail_button, () -> toEnd(messages));
		failThenRetry(messages, R.id.load_fail_layout, R.id.load_fail_button, () -> pull(messages));
	}

	/** The asked load fails; the retry shows page one once, and the list still pages and pulls. */
	private void failThenRetry(final ListView list, int failLayout, int retry, Runnable ask) throws Exception {
		// The asked load fails first; after a retry with the server back, page one's 10 rows must
		// show with the footer visible, then the list must still page to 13 and pull back to 10.
		serverUnreachable(true);
		ask.run();
		waitFor(() -> shown(failLayout) == View.VISIBLE);
		serverUnreachable(false);
		tab.findViewById(retry).performClick();
		waitFor(() -> foot(list).getVisibility() == View.VISIBLE); // the retry's rows are in, with more to load
		assertEquals(10, rows(list));
		toEnd(list);
		waitFor(() -> rows(list) == 13);
		pull(list);
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void anEndedSessionClearsTheStoredUserAndSaysWhy() throws Exception {
		final PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		loggedIn(SEEDED, SEEDED_PASSWORD);
		// The first login's token is saved so it can be written back after the second login has
		// stored a newer one.
		String replaced = pu.getOauth_token();
		pu.clearUserInfo();
		loggedIn(SEEDED, SEEDED_PASSWORD); // a login elsewhere replaces that token
		pu.setOauth_token(replaced);
		final AtomicInteger unanswered = new AtomicInteger();
		// Each task increments unanswered when queued and decrements it after running on
		// Constants.exec, so zero means every request has finished its background work.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			unanswered.incrementAndGet();
			Constants.exec.execute(() -> {
				task.run();
				unanswered.decrementAndGet();
			});
		});
		open();
		while (unanswered.get() > 0) { // both lists ask with that token before either reply is handled
			Thread.sleep(20);
		}
		waitFor(() -> notices.getAdapter() != null && messages.getAdapter() != null); // both lists' replies: 2004
		String elsewhere = "检测您的账号已经在其他设备登录，请重新登录。", expired = "请登录您的账号。";
		// Each list reports its own rejection, so the same toast appears twice, and the stored
		// user is cleared: getIsLogin reads empty.
		assertEquals(Arrays.asList(elsewhere, elsewhere), toasts());
		assertEquals("", pu.getIsLogin());

		// Storing a uid, a login flag and a made-up token makes the next request get the other
		// rejection, which clears the user again and shows the other message.
		Runnable storeExpired = () -> {
			pu.setUid(1);
			pu.setIsLogin("stored");
			pu.setOauth_token("expired");
		};
		storeExpired.run();
		pull(notices);
		waitFor(() -> toasts().size() == 3); // 2001
		assertEquals("", pu.getIsLogin());
		storeExpired.run();
		// The messages list must be shown before it can be pulled; its pull produces the fourth
		// toast.
		tab.findViewById(R.id.miss_button).performClick();
		pull(messages);
		waitFor(() -> toasts().size() == 4);
		assertEquals(Arrays.asList(elsewhere, elsewhere, expired, expired), toasts());
		assertEquals("", pu.getIsLogin());
	}

	/** The texts of the toasts shown so far, in order. */
	private static List<String> toasts() {
		List<String> texts = new ArrayList<>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// Each toast's text is read by reflection from its shadow's field named text.
			texts.add(ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
		return texts;
	}
}
