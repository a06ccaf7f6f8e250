/*
 * Covers MyClassActivity, reached from the personal-centre tab. It lists the logged-in user's
 * classes with creator, size and join state, opens a class's particulars on tap, and shows an add
 * block when there are none. A failed load offers retry and network settings, and the screen
 * reloads after a class is added. Native graphics mode renders real pixels, so a loaded class logo
 * can be checked by its centre colour.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** My classes: the user's classes with their state, the empty and failed cases, adding a class. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyClassActivityTest extends AppTestSupport {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void personalCentreOpensMyClassesWhichListsThemAndOpensOne() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		MainBottomTabPagerActivity main = start(MainBottomTabPagerActivity.class, null);
		main.findViewById(R.id.tab_rb_4).performClick();
		main.findViewById(R.id.sliding_my_class_layout).performClick();
		// The personal centre opens the class list for a result; that same intent then starts
		// MyClassActivity.
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MyClassActivity.class.getName(), opened.getComponent().getClassName());

		MyClassActivity my = start(MyClassActivity.class, opened);
		ListView list = (ListView) my.findViewById(R.id.class_listview);
		// Two laid-out rows means both seeded classes arrived: the first one joined, the second
		// one awaiting review.
		waitFor(() -> list.getChildCount() == 2);
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("Java 一班", text(first, R.id.class_name_text));
		assertEquals("创建者：王老师", text(first, R.id.class_create_tx));
		assertEquals("人数：3", text(first, R.id.class_numm_tx));
		assertEquals("当前状态：已加入", text(first, R.id.now_class_state));
		assertEquals("Python 兴趣班", text(second, R.id.class_name_text));
		assertEquals("当前状态：待审核", text(second, R.id.now_class_state));
		waitFor(() -> centreColour(second.findViewById(R.id.class_img)) == 0xffcddc39); // class2.png, its logo
		// With classes present, the add block stays hidden.
		assertEquals(View.GONE, my.findViewById(R.id.add_class_layouts).getVisibility());

		// Tapping the second row passes that class's id, "2", to Class_Particulars_Activity.
		list.performItemClick(second, 1, 1);
		Intent particulars = shadowOf(my).getNextStartedActivity();
		assertEquals(Class_Particulars_Activity.class.getName(), particulars.getComponent().getClassName());
		assertEquals("2", particulars.getStringExtra("classId"));
	}

	@Test
	public void noClassesShowsTheAddBlockWhichOpensAllClasses() throws Exception {
		// A newly registered user has no classes, so the add block appears over an empty list, and
		// tapping it opens AllClassActivity.
		loggedIn(registered("新同学"), SEEDED_PASSWORD);
		MyClassActivity my = start(MyClassActivity.class, null);
		View add = my.findViewById(R.id.add_class_layouts);
		waitFor(() -> add.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) my.findViewById(R.id.class_listview)).getCount());
		add.performClick();
		assertEquals(AllClassActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedLoadShowsRetryAndNetworkSettingsAndRetryOrAResultOneFromAddingReload() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		serverUnreachable(true);
		MyClassActivity my = start(MyClassActivity.class, null);
		// With the server down both the failure layout and the network row appear; the row opens
		// system Settings.
		View failed = my.findViewById(R.id.load_fail_layout), network = my.findViewById(R.id.network_set_ly);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, network.getVisibility());
		network.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(my).getNextStartedActivity().getAction());

		serverUnreachable(false);
		my.findViewById(R.id.load_fail_button).performClick();
		ListView list = (ListView) my.findViewById(R.id.class_listview);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.GONE, network.getVisibility());

		// The title button opens AllClassActivity. Result code 1 must trigger a reload, seen as
		// the failure layout returning because the server is made unreachable first.
		my.findViewById(R.id.add_class_title_button).performClick();
		Intent all = shadowOf(my).getNextStartedActivity();
		assertEquals(AllClassActivity.class.getName(), all.getComponent().getClassName());
		serverUnreachable(true); // the reload that result 1 starts shows as a failed load
		shadowOf(my).receiveResult(all, 1, null);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
	}
}
