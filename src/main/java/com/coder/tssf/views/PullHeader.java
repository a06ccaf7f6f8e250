/*
 * Drives a pull-to-refresh header for a ListView by changing the header view's layout height from
 * touch events. The owning list forwards every touch to onTouchEvent. While the list is at its
 * first position, a downward drag grows the header by the finger distance divided by 1.8.
 * Releasing past the threshold locks the header at that height and returns true. The caller then
 * refreshes and must call stop, which clears the refreshing flag and collapses the header; until
 * then drags are ignored.
 */
package com.coder.tssf.views;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表顶部的下拉刷新头：在顶部下拉时跟着变高，超过刷新高度松开就开始刷新
 */
class PullHeader {
	// 下拉距离的阻尼
	private static final float OFFSET_RADIO = 1.8f;
	private final ListView list;
	private final View content; // 父布局是LinearLayout，初始高度为0
	private final TextView hint;
	private final ProgressBar progress;
	private final int refreshHeight; // 松开刷新需要的高度
	/**
	 * Raw Y of the previous event. The value -1 means no gesture is being tracked, so the next
	 * event seeds it.
	 */
	private float lastY = -1;
	private boolean refreshing = false;

	PullHeader(ListView list, View content, TextView hint, ProgressBar progress) {
		this.list = list;
		this.content = content;
		this.hint = hint;
		this.progress = progress;
		// The threshold is 60dp converted to pixels, e.g. 120 at density 2.0.
		refreshHeight = (int) (60 * list.getResources().getDisplayMetrics().density);
	}

	/** 处理列表的触摸事件；返回true表示松开后开始刷新 */
	boolean onTouchEvent(MotionEvent ev, boolean canRefresh) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header grows only at the top of the list, and only when it is already open or
			// the drag goes down, so an upward drag can shrink an open header. Example: a 90px
			// downward move adds 90/1.8 = 50px.
			if (!refreshing && list.getFirstVisiblePosition() == 0
					&& (getHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，头部跟着变高
				setHeight(getHeight() + (int) (deltaY / OFFSET_RADIO));
				hint.setText(getHeight() > refreshHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list positioned at its first row while the header takes up the drag.
				list.setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && list.getFirstVisiblePosition() == 0) {
				// A release refreshes only past the threshold and only if the caller allows it;
				// otherwise the header snaps closed.
				if (getHeight() > refreshHeight && canRefresh) {
					// 超过高度松开，开始刷新
					refreshing = true;
					hint.setText("正在刷新...");
					progress.setVisibility(View.VISIBLE);
					setHeight(refreshHeight);
					return true;
				}
				setHeight(0);
			}
			break;
		}
		return false;
	}

	/** 刷新完成，收起头部 */
	void stop() {
		refreshing = false;
		progress.setVisibility(View.GONE);
		hint.setText("下拉刷新");
		setHeight(0);
	}

	private int getHeight() {
		return content.getLayoutParams().height;
	}

	private void setHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
		// The height is clamped at 0 because a negative height in layout params would be read as
		// MATCH_PARENT (-1) or WRAP_CONTENT (-2).
		lp.height = Math.max(height, 0);
		content.setLayoutParams(lp);
	}
}
