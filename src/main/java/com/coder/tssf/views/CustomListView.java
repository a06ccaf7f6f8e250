package com.coder.tssf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView：下拉刷新沿用XListView的头部，底部在代码中创建
 */
public class CustomListView extends XListView implements OnScrollListener {
	// 底部
	private TextView mFootText;
	private boolean mCanLoadMore = false;
	private boolean isLoading = false;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(false);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		LinearLayout footView = new LinearLayout(context);
		mFootText = new TextView(context);
		mFootText.setGravity(Gravity.CENTER);
		mFootText.setPadding(0, padding, 0, padding);
		mFootText.setVisibility(View.GONE);
		footView.addView(mFootText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footView, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(final OnRefreshListener l) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		mLoadMoreListener = l;
	}

	/** 是否还可以加载更多 */
	public void setCanLoadMore(boolean canLoadMore) {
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
		stopRefresh();
	}

	/** 加载更多完成 */
	public void onLoadMoreComplete() {
		isLoading = false;
		mFootText.setText("加载更多");
	}

	/** 加载更多完成，并且已经没有更多数据 */
	public void onLoadMoreComplete_full() {
		isLoading = false;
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
			isLoading = true;
			mFootText.setText("正在加载...");
			mLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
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
