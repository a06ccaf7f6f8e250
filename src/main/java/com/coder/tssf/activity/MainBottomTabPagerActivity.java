/*
 * Hosts four fragments in a ViewPager that stays in step with a bottom RadioGroup, and passes app
 * events on to those fragments. A Handler refreshes the fragment at index 3, refreshes the
 * notification page too when it is showing, or jumps to that page. A broadcast receiver asks the
 * notification page to show its unread mark. Selecting a page checks its radio button, and
 * checking a button moves the pager; each side guards against calling back into the other. The
 * fragment at index 2 must implement OnMainListener and the one at index 3 must implement
 * OnMainUpdateListener, because they are cast to those types.
 */
package com.coder.tssf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.UILApplication;

/**
 * 主界面：首页、全部课程、通知、个人中心四个底部标签页
 */
public class MainBottomTabPagerActivity extends FragmentActivity {
	/** 用户状态改变（登录、注册、加入班级）时由首页通知个人中心刷新 */
	public interface OnMainUpdateListener {
		/**
		 * Called on the fragment at index 3 when the Handler receives message 0.
		 */
		void onMainUpadtection();
	}

	/** 通知页显示时刷新，有新消息时显示未读标记 */
	public interface OnMainListener {
		/**
		 * Both callers shown here, the Handler and setPrimaryItem, pass true.
		 */
		void onMainAction(boolean updateUi);

		void onShowNoRead();
	}

	/**
	 * Index of the notification page in both fragments and tabIds.
	 */
	private static final int NOTIFICATION_PAGE = 2;
	private ViewPager pager;
	private RadioGroup tab_rg_menu;
	/**
	 * tabIds[i] is the radio button for fragments[i]. Both arrays must keep the same length and
	 * order, because the page listener and the check listener translate between them by index.
	 */
	private final int[] tabIds = { R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_4 };
	private final Fragment[] fragments = { new MainFragment(), new AllCourseFragment(),
			new Notification_Fragment(), new PersonCentreFragment() };
	private NewMsgReceiver receiver;

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread,
	 * including ones sent through getHandler. what 0 refreshes pages, what 1 switches to the
	 * notification page, and any other value is ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				((OnMainUpdateListener) fragments[3]).onMainUpadtection();
				// Only a notification page that is showing is refreshed here. A hidden one is told
				// through setPrimaryItem when it next becomes the current page.
				if (pager.getCurrentItem() == NOTIFICATION_PAGE) {
					((OnMainListener) fragments[NOTIFICATION_PAGE]).onMainAction(true);
				}
			} else if (msg.what == 1) {
				pager.setCurrentItem(NOTIFICATION_PAGE);
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_bottom_pager);
		// Adds this activity to the application's activity list.
		UILApplication.getInstance().addActivity(this);
		pager = (ViewPager) findViewById(R.id.pager);
		tab_rg_menu = (RadioGroup) findViewById(R.id.tab_rg_menu);
		// With four pages a limit of 3 keeps the views of all pages created, whichever page is
		// current.
		pager.setOffscreenPageLimit(fragments.length - 1);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				// the notifications page hears that it is shown before it turns visible, so that its
				// own first load (lazyLoad) knows the lists are already on their way
				if (position == NOTIFICATION_PAGE && !((Fragment) object).getUserVisibleHint()) {
					((OnMainListener) object).onMainAction(true);
				}
				// Super must run after the check, because it is what sets the user-visible hint
				// that the check reads as still false.
				super.setPrimaryItem(container, position, object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab bar in step with a swipe. The check-changed callback that follows
				// finds the pager already on that page and does nothing.
				tab_rg_menu.check(tabIds[position]);
			}
		});
		tab_rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabIds.length; i++) {
					// Comparing with the current item stops a loop back through onPageSelected.
					// The switch happens without animation.
					if (tabIds[i] == checkedId && pager.getCurrentItem() != i) {
						pager.setCurrentItem(i, false);
					}
				}
			}
		});
		receiver = new NewMsgReceiver();
		// Registered here and unregistered in onDestroy. The two calls must stay paired: without
		// the unregister the receiver leaks, and unregistering a receiver that was never
		// registered throws.
		registerReceiver(receiver, new IntentFilter(Constants.TSSF_CLASS_NEW_MSG));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 有新的站内消息 */
	private class NewMsgReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread. It ignores the intent's extras and only asks the notification
		 * page to show its unread mark.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			((OnMainListener) fragments[NOTIFICATION_PAGE]).onShowNoRead();
		}
	}
}
