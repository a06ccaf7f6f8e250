/*
 * ListView that builds a pull-to-refresh header and a load-more footer in code. Touch events go to
 * PullHeader, and when it returns true onRefresh is called. onScroll calls onLoadMore when the
 * last row comes into view, and the caller reports back through onRefreshComplete,
 * onLoadMoreComplete or onLoadMoreComplete_full.
 */
package com.coder.tssf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView（头部和底部在代码中创建）
 */
public class CustomListView extends ListView implements OnScrollListener {
	// 头部
	private PullHeader mPullHeader;
	private OnRefreshListener mRefreshListener;

	// 底部
	private TextView mFootText;
	private boolean mCanLoadMore = false;
	private boolean isLoading = false;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels: at density 2 this is 120 px, which gives a 60 px progress bar and 30 px
		// footer padding.
		int headHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		LinearLayout headView = new LinearLayout(context);
		LinearLayout headContent = new LinearLayout(context);
		headContent.setGravity(Gravity.CENTER);
		ProgressBar headProgress = new ProgressBar(context);
		headProgress.setVisibility(View.GONE);
		headContent.addView(headProgress, new LinearLayout.LayoutParams(headHeight / 2, headHeight / 2));
		TextView headText = new TextView(context);
		headText.setText("下拉刷新");
		headContent.addView(headText);
		// The header content starts with zero height.
		headView.addView(headContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as a header that cannot be selected, so it counts in getHeaderViewsCount.
		addHeaderView(headView, null, false);
		mPullHeader = new PullHeader(this, headContent, headText, headProgress);

		LinearLayout footView = new LinearLayout(context);
		mFootText = new TextView(context);
		mFootText.setGravity(Gravity.CENTER);
		mFootText.setPadding(0, headHeight / 4, 0, headHeight / 4);
		mFootText.setVisibility(View.GONE);
		footView.addView(mFootText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Added as a footer that cannot be selected, so it counts in getFooterViewsCount.
		addFooterView(footView, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		mLoadMoreListener = l;
	}

	/** 是否还可以加载更多 */
	public void setCanLoadMore(boolean canLoadMore) {
		// The footer shows only while more can be loaded.
		mCanLoadMore = canLoadMore;
		if (canLoadMore) {
			mFootText.setText("加载更多");
			mFootText.setVisibility(View.VISIBLE);
		} else {
			mFootText.setVisibility(View.GONE);
		}
	}

	/** 下拉刷新完成 */
	public void onRefreshComplete() {
		mPullHeader.stop();
	}

	/** 加载更多完成 */
	public void onLoadMoreComplete() {
		// Clears the loading flag so the next scroll to the bottom can ask for more. Footer
		// visibility is left unchanged.
		isLoading = false;
		mFootText.setText("加载更多");
	}

	/** 加载更多完成，并且已经没有更多数据 */
	public void onLoadMoreComplete_full() {
		isLoading = false;
		// Disables further load-more calls until setCanLoadMore(true) is called again, and leaves
		// the footer showing.
		mCanLoadMore = false;
		mFootText.setText("没有更多了");
		mFootText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滑到最后一项时加载更多
		if (mCanLoadMore && !isLoading && mLoadMoreListener != null
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// isLoading blocks repeat calls from later scroll events until a complete method
			// clears it. The row-count test needs at least one data row: with one header, one
			// footer and no data, the total of 2 is not enough.
			isLoading = true;
			mFootText.setText("正在加载...");
			mLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Passes whether a refresh listener is set, and calls onRefresh only when PullHeader
		// returns true.
		if (mPullHeader.onTouchEvent(ev, mRefreshListener != null)) {
			mRefreshListener.onRefresh();
		}
		// Always passes the event on, so normal list scrolling works while the header tracks the
		// pull.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 加载更多回调 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
