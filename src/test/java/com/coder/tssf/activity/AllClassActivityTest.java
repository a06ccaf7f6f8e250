/*
 * Robolectric tests of AllClassActivity against the course server that AppTestSupport starts. The
 * list shows three top-level categories, tapping one opens a popup side panel of departments, and
 * choosing a leaf starts SelectClassActivity with the category id. The helpers open the screen
 * with a given form extra and wait for the rows, tap a row and wait until the panel has laid out
 * each group, and read the started intent or a row's arrow mark. Further cases cover back
 * handling, the result code returned to the caller, and the retry view after a failed load.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** All classes: the category tree, its side panel, and the way back to the caller. */
public class AllClassActivityTest extends AppTestSupport {

	private static AllClassActivity open(String form) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllClassActivity.class).putExtra("form", form);
		AllClassActivity all = start(AllClassActivity.class, intent);
		ListView list = (ListView) all.findViewById(R.id.mylist);
		// The server data has three top-level categories. Three laid-out children mean the load
		// has finished and the rows can be clicked.
		waitFor(() -> list.getChildCount() == 3);
		return all;
	}

	/** Taps the category row and returns the side panel's list, laid out. */
	private static ExpandableListView tapCategory(AllClassActivity all, int row) throws Exception {
		((ListView) all.findViewById(R.id.mylist)).getChildAt(row).performClick();
		// The panel is a PopupWindow outside the activity's view tree, so its list is found
		// through the latest popup that Robolectric recorded.
		ExpandableListView groups = (ExpandableListView) panel().getContentView().findViewById(R.id.expandlist);
		// One child per group means every group row is laid out and clickable, before any group is
		// expanded.
		waitFor(() -> groups.getChildCount() == groups.getExpandableListAdapter().getGroupCount());
		return groups;
	}

	private static PopupWindow panel() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Intent selected(Activity all) {
		Intent next = shadowOf(all).getNextStartedActivity();
		// Fails the test unless the next started activity is SelectClassActivity.
		assertEquals(SelectClassActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static int mark(AllClassActivity all, int row) {
		// Visibility of a category row's arrow, which marks the row whose panel is open.
		return ((ListView) all.findViewById(R.id.mylist)).getChildAt(row).findViewById(R.id.mian_button_jiantou).getVisibility();
	}

	@Test
	public void aCategoryOpensThePanelWhoseThirdLevelEntryChoosesTheClasses() throws Exception {
		AllClassActivity all = open("myClassActivity");
		ListView list = (ListView) all.findViewById(R.id.mylist);
		assertEquals("计算机", ((TextView) list.getChildAt(0).findViewById(R.id.course_name_text)).getText().toString());

		ExpandableListView groups = tapCategory(all, 0);
		assertTrue(panel().isShowing());
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		// Only the tapped row shows its arrow.
		assertEquals(View.VISIBLE, mark(all, 0));
		assertEquals(View.GONE, mark(all, 1));
		assertEquals(View.VISIBLE, all.findViewById(R.id.all_course_mylist_shadow).getVisibility());

		groups.getChildAt(0).performClick(); // 编程语言, with Java and Python
		assertTrue(groups.isGroupExpanded(0));
		// Expanding the first group adds its two children after the two group rows, giving four
		// rows. Index 1 is the first child.
		waitFor(() -> groups.getChildCount() == 4);
		assertEquals("Java", ((TextView) groups.getChildAt(1).findViewById(R.id.child_tx)).getText().toString());
		groups.getChildAt(1).performClick();
		assertEquals("111", selected(all).getStringExtra("categoryId"));
	}

	@Test
	public void aDepartmentWithoutChildrenOrACategoryWithoutDepartmentsChoosesDirectly() throws Exception {
		AllClassActivity all = open("myClassActivity");
		ExpandableListView groups = tapCategory(all, 0);
		// A group without children chooses at once instead of expanding.
		groups.getChildAt(1).performClick(); // 网络技术
		assertFalse(groups.isGroupExpanded(1));
		assertEquals("12", selected(all).getStringExtra("categoryId"));

		((ListView) all.findViewById(R.id.mylist)).getChildAt(2).performClick(); // 职业素养
		// A category without departments chooses straight from the main list, and the panel and
		// shadow stay closed.
		assertEquals("3", selected(all).getStringExtra("categoryId"));
		assertFalse(panel().isShowing());
		assertEquals(View.GONE, all.findViewById(R.id.all_course_mylist_shadow).getVisibility());
	}

	@Test
	public void backClosesThePanelFirstThenTheScreenWithResultOneOnlyAfterAJoinOrFromRegistration() throws Exception {
		AllClassActivity all = open("myClassActivity");
		tapCategory(all, 1);
		// The first back only closes the panel and clears the arrow. The second back finishes with
		// RESULT_CANCELED, since nothing was joined.
		all.findViewById(R.id.back_department_title_button).performClick();
		assertFalse(panel().isShowing());
		assertFalse(all.isFinishing());
		assertEquals(View.GONE, mark(all, 1));
		all.findViewById(R.id.back_department_title_button).performClick();
		assertTrue(all.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(all).getResultCode());

		AllClassActivity joined = open("myClassActivity");
		((ListView) joined.findViewById(R.id.mylist)).getChildAt(2).performClick();
		// Result code 1 from SelectClassActivity marks a join, which this screen passes back when
		// it finishes.
		shadowOf(joined).receiveResult(selected(joined), 1, null);
		tapCategory(joined, 0);
		// The hardware back key takes the same two steps as the title button.
		joined.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(panel().isShowing());
		assertFalse(joined.isFinishing());
		joined.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(joined.isFinishing());
		assertEquals(1, shadowOf(joined).getResultCode());

		// Opened from the registration screen (the form value as spelled), back returns 1 even
		// without a join.
		AllClassActivity registered = open("refisterActivity");
		registered.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(registered).getResultCode());
	}

	@Test
	public void aFailedLoadShowsRetryAndNetworkSettingsAndRetryReloads() throws Exception {
		serverUnreachable(true);
		AllClassActivity all = start(AllClassActivity.class, new Intent().putExtra("form", "mainActivity"));
		View failed = all.findViewById(R.id.load_fail_layout);
		// With the proxy closed the load fails, which shows the retry layout and the
		// network-settings link.
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, all.findViewById(R.id.network_set_layout).getVisibility());

		serverUnreachable(false);
		// Once the server is reachable, retry reloads the three rows and hides both failure views.
		all.findViewById(R.id.load_fail_button).performClick();
		ListView list = (ListView) all.findViewById(R.id.mylist);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.GONE, all.findViewById(R.id.network_set_layout).getVisibility());
	}
}
