/*
 * ViewPager that advances itself on a timer. A Handler message repeats itself every interval
 * milliseconds, moves to the next page or wraps to the first, and stops only when stopAutoScroll
 * removes the pending message.
 */
package com.coder.tssf.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：每隔interval毫秒切到下一页
 */
public class AutoScrollViewPager extends ViewPager {
	private static final int SCROLL_WHAT = 0;
	/**
	 * Default 1500 ms. A change takes effect from the next message that is scheduled.
	 */
	private long interval = 1500;
	private Handler handler;

	public AutoScrollViewPager(Context context) {
		super(context);
		init();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Created in the constructor on the thread that builds the view, which is the main thread
		// for inflated views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SCROLL_WHAT) {
					PagerAdapter adapter = getAdapter();
					// With no adapter, or with one page or none, nothing moves, but the timer
					// keeps repeating.
					if (adapter != null && adapter.getCount() > 1) {
						int next = getCurrentItem() + 1;
						// Example: with 3 pages and the current page 2, next is 3, which is not
						// below 3, so the pager goes back to page 0.
						setCurrentItem(next < adapter.getCount() ? next : 0, true);
					}
					// Schedules the next step, so scrolling continues until stopAutoScroll removes
					// this message.
					sendEmptyMessageDelayed(SCROLL_WHAT, interval);
				}
			}
		};
	}

	/** 设置切换间隔（毫秒） */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** 开始自动轮播 */
	public void startAutoScroll() {
		// Clears any pending step first, so calling start twice does not run two timers.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
	}

	/** 停止自动轮播 */
	public void stopAutoScroll() {
		handler.removeMessages(SCROLL_WHAT);
	}
}
