/*
 * Checks that the launcher screen's four tabs and its ViewPager stay in step in both directions,
 * and that message 1 sent to its handler turns to the third page.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import org.junit.Test;

/** The start: the launcher activity with its four tabs. */
public class MainBottomTabPagerActivityTest extends AppTestSupport {

	@Test
	public void tabsAndPagesFollowEachOther() throws Exception {
		MainBottomTabPagerActivity main = start(MainBottomTabPagerActivity.class, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_rg_menu);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, tabs.getChildCount());
		assertEquals(R.id.tab_rb_1, tabs.getCheckedRadioButtonId());

		main.findViewById(R.id.tab_rb_2).performClick();
		assertEquals(1, pager.getCurrentItem());

		// Moving the pager directly, not through the tab, shows that the page-change listener
		// checks tab 4; the personal-centre layout being present shows that page 3 was built.
		pager.setCurrentItem(3);
		assertEquals(R.id.tab_rb_4, tabs.getCheckedRadioButtonId());
		assertNotNull(main.findViewById(R.id.sliding_my_set_layout));
	}

	@Test
	public void messageOneTurnsToTheNotifications() throws Exception {
		MainBottomTabPagerActivity main = start(MainBottomTabPagerActivity.class, null);
		// Page index 2 is the third tab, so the wait is for item 2 and tab_rb_3 must then be
		// checked.
		main.getHandler().sendEmptyMessage(1);
		waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == 2);
		assertEquals(R.id.tab_rb_3, ((RadioGroup) main.findViewById(R.id.tab_rg_menu)).getCheckedRadioButtonId());
	}
}
