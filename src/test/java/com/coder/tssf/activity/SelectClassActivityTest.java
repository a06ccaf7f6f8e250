/*
 * Robolectric tests of the class picker for a category id passed in the "categoryId" extra. Rows
 * load asynchronously, and each shows a state label, a join button or a forbidden image. A
 * category with no classes shows the no-info view instead. Joining a class reloads the list, shows
 * a toast and sends REFRESHBROADCAST; the title back button then finishes the screen with result
 * 1.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.tssf.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing a class: the classes of a category with their state, and joining one. */
public class SelectClassActivityTest extends AppTestSupport {

	private static SelectClassActivity open(String categoryId, int rows) throws Exception {
		SelectClassActivity select = start(SelectClassActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectClassActivity.class).putExtra("categoryId", categoryId));
		ListView list = (ListView) select.findViewById(R.id.class_select_listview);
		View none = select.findViewById(R.id.no_info_layout);
		// With zero rows expected, the child count is already 0 before loading, so the wait is on
		// the no-info view instead.
		waitFor(() -> rows == 0 ? none.getVisibility() == View.VISIBLE : list.getChildCount() == rows);
		return select;
	}

	private static View row(Activity select, int i) {
		return ((ListView) select.findViewById(R.id.class_select_listview)).getChildAt(i);
	}

	private static String state(View row) {
		View state = row.findViewById(R.id.staus_tx);
		// A hidden status label reads as "", which is how a joinable class appears.
		return state.getVisibility() == View.VISIBLE ? ((TextView) state).getText().toString() : "";
	}

	@Test
	public void joiningAClassReloadsShowsSuccessBroadcastsAndBackReturnsOne() throws Exception {
		// A newly registered user has joined nothing, so the single class in category 12 offers
		// its join button.
		loggedIn(registered("新同学"), SEEDED_PASSWORD);
		SelectClassActivity select = open("12", 1);
		View join = row(select, 0).findViewById(R.id.join_class_bt);
		assertEquals(View.VISIBLE, join.getVisibility());
		// The broadcasts sent by the login are cleared so that only the join can satisfy the check
		// below.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents(); // the login's own
		join.performClick();
		waitFor(() -> "已加入".equals(state(row(select, 0))));
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row(select, 0).findViewById(R.id.join_class_bt).getVisibility());
		boolean broadcast = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= Constants.REFRESHBROADCAST.equals(sent.getAction());
		}
		assertTrue(broadcast);
		select.findViewById(R.id.back_class_select_button).performClick();
		assertTrue(select.isFinishing());
		assertEquals(1, shadowOf(select).getResultCode());
	}

	@Test
	public void eachClassShowsItsStateAndAnEmptyCategoryTheNoInfoView() throws Exception {
		loggedIn(SEEDED, SEEDED_PASSWORD);
		// For the seeded user, category 1 holds a joined class, one pending review and a joinable
		// third. The first two show neither a join button nor a forbidden image.
		SelectClassActivity select = open("1", 3);
		assertEquals("Java 一班", ((TextView) row(select, 0).findViewById(R.id.class_name_text)).getText().toString());
		assertEquals("已加入", state(row(select, 0)));
		assertEquals("待审核", state(row(select, 1)));
		assertEquals("", state(row(select, 2)));
		assertEquals(View.VISIBLE, row(select, 2).findViewById(R.id.join_class_bt).getVisibility());
		for (int i = 0; i < 2; i++) {
			assertEquals(View.GONE, row(select, i).findViewById(R.id.join_class_bt).getVisibility());
			assertEquals(View.GONE, row(select, i).findViewById(R.id.forbid_class_img).getVisibility());
		}
		// The back key here leaves RESULT_CANCELED, whereas the title back button after a join
		// returned 1.
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());

		// Category 211 holds a forbidden class, shown with a state label and the forbidden image
		// but no join button.
		SelectClassActivity forbidden = open("211", 1);
		assertEquals("禁止加入", state(row(forbidden, 0)));
		assertEquals(View.VISIBLE, row(forbidden, 0).findViewById(R.id.forbid_class_img).getVisibility());
		assertEquals(View.GONE, row(forbidden, 0).findViewById(R.id.join_class_bt).getVisibility());

		SelectClassActivity empty = open("212", 0);
		// Category 212 is empty, so the adapter holds no rows.
		assertEquals(0, ((ListView) empty.findViewById(R.id.class_select_listview)).getCount());
	}
}
