/*
 * Robolectric tests of the second tab of MainBottomTabPagerActivity, the all-courses page. Its
 * category list loads only once the tab is chosen, tapping a category opens an in-page expandable
 * panel, and leaf entries start Course_List_Activity with a major_id extra. startMain stores the
 * main activity and the page in fields that the other helpers read, so each test calls it first.
 * Lookups go through the page view because the same ids occur on other tab pages.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.tssf.utils.Constants;

import org.junit.Test;

/** All courses, the second tab: the category tree, its expandable panel, and where it leads. */
public class AllCourseFragmentTest extends AppTestSupport {

	private MainBottomTabPagerActivity main;
	private View page;

	/** Starts the main screen and returns the all-courses page (its ids repeat on other pages). */
	private View startMain() {
		main = start(MainBottomTabPagerActivity.class, null);
		// ViewPager fragment adapters tag their fragments "android:switcher:<pager
		// id>:<position>", so position 1 is the second tab.
		page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		return page;
	}

	private View showTab() throws Exception {
		main.findViewById(R.id.tab_rb_2).performClick();
		ListView list = (ListView) page.findViewById(R.id.mylist);
		// Three rows mean the tab's categories have loaded.
		waitFor(() -> list.getChildCount() == 3);
		return page;
	}

	private View row(int i) {
		return ((ListView) page.findViewById(R.id.mylist)).getChildAt(i);
	}

	private ExpandableListView tapCategory(int i) throws Exception {
		row(i).performClick();
		ExpandableListView groups = (ExpandableListView) page.findViewById(R.id.expandlist);
		// Unlike the activity's popup, this panel is inside the page, so its list is found there.
		waitFor(() -> groups.getChildCount() == groups.getExpandableListAdapter().getGroupCount());
		return groups;
	}

	private Intent courseList(Intent next) {
		assertEquals(Course_List_Activity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void theSecondTabLoadsTheCategoriesWhoseEntryOpensTheCourseList() throws Exception {
		startMain();
		ListView home = (ListView) main.findViewById(R.id.my_listview);
		// The loaded home list shows the main screen is up, so the empty list below shows that
		// this page waits for its tab.
		waitFor(() -> home.getCount() > 2); // the home page has loaded; this page is not shown yet
		assertEquals(0, ((ListView) page.findViewById(R.id.mylist)).getCount());
		showTab();
		assertEquals("计算机", ((TextView) row(0).findViewById(R.id.course_name_text)).getText().toString());

		ExpandableListView groups = tapCategory(0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.expand_ly).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.mylist_shadow).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.mian_button_jiantou).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.mian_button_jiantou).getVisibility());
		// While the panel is open, the other rows show a shadow instead of the arrow.
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.mian_button_jiantou_shadow).getVisibility());
		assertEquals(2, groups.getChildCount());

		groups.getChildAt(0).performClick(); // 编程语言
		// Two group rows plus the expanded group's two children make four rows. Index 2 is the
		// second child.
		waitFor(() -> groups.getChildCount() == 4);
		assertEquals("Python", ((TextView) groups.getChildAt(2).findViewById(R.id.child_tx)).getText().toString());
		groups.getChildAt(2).performClick();
		assertEquals("112", courseList(shadowOf(main).getNextStartedActivity()).getStringExtra("major_id"));
	}

	@Test
	public void groupsToggleLeafEntriesOpenTheListForAResultAndTheBroadcastClosesThePanel() throws Exception {
		startMain();
		showTab();
		ExpandableListView groups = tapCategory(0);
		groups.getChildAt(0).performClick();
		assertTrue(groups.isGroupExpanded(0));
		groups.getChildAt(0).performClick();
		assertFalse(groups.isGroupExpanded(0));

		groups.getChildAt(1).performClick(); // 网络技术, without children
		// A group without children starts the course list for a result, with its own id as
		// major_id.
		Intent network = courseList(shadowOf(main).getNextStartedActivityForResult().intent);
		assertEquals("12", network.getStringExtra("major_id"));
		// A returned code 2 makes the main screen post message 0 on its handler.
		shadowOf(main).receiveResult(network, 2, null);
		assertTrue(main.getHandler().hasMessages(0));

		// The close-panel broadcast hides the panel, its shadow, and the rows' arrow and shadow
		// marks.
		main.sendBroadcast(new Intent(Constants.TSSF_CLOSE_POP));
		waitFor(() -> page.findViewById(R.id.expand_ly).getVisibility() == View.GONE);
		assertEquals(View.GONE, page.findViewById(R.id.mylist_shadow).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.mian_button_jiantou).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.mian_button_jiantou_shadow).getVisibility());

		// Category 3 has no departments, so the tap starts the list directly and the panel stays
		// closed.
		row(2).performClick(); // 职业素养, without departments
		assertEquals("3", courseList(shadowOf(main).getNextStartedActivityForResult().intent).getStringExtra("major_id"));
		assertEquals(View.GONE, page.findViewById(R.id.expand_ly).getVisibility());
	}

	@Test
	public void aFailedLoadShowsRetryAndNetworkSettingsAndRetryReloads() throws Exception {
		serverUnreachable(true);
		startMain();
		main.findViewById(R.id.tab_rb_2).performClick();
		View failed = page.findViewById(R.id.load_fail_layout), network = page.findViewById(R.id.network_set_layout);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, network.getVisibility());
		// The network link opens the system settings screen.
		network.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		serverUnreachable(false);
		page.findViewById(R.id.load_fail_button).performClick();
		waitFor(() -> ((ListView) page.findViewById(R.id.mylist)).getChildCount() == 3);
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.GONE, network.getVisibility());
	}
}
