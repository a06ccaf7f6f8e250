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
	private static final float OFFSET_RADIO = 1.8f;
	private float mLastY = -1;

	// 头部
	private LinearLayout mHeadContent;
	private TextView mHeadText;
	private ProgressBar mHeadProgress;
	private int mHeadHeight;
	private boolean isRefreshing = false;
	private OnRefreshListener mRefreshListener;

	// 底部
	private TextView mFootText;
	private boolean mCanLoadMore = false;
	private boolean isLoading = false;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		LinearLayout headView = new LinearLayout(context);
		mHeadContent = new LinearLayout(context);
		mHeadContent.setGravity(Gravity.CENTER);
		mHeadProgress = new ProgressBar(context);
		mHeadProgress.setVisibility(View.GONE);
		mHeadContent.addView(mHeadProgress, new LinearLayout.LayoutParams(mHeadHeight / 2, mHeadHeight / 2));
		mHeadText = new TextView(context);
		mHeadText.setText("下拉刷新");
		mHeadContent.addView(mHeadText);
		headView.addView(mHeadContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headView, null, false);

		LinearLayout footView = new LinearLayout(context);
		mFootText = new TextView(context);
		mFootText.setGravity(Gravity.CENTER);
		mFootText.setPadding(0, mHeadHeight / 4, 0, mHeadHeight / 4);
		mFootText.setVisibility(View.GONE);
		footView.addView(mFootText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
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
		isRefreshing = false;
		mHeadProgress.setVisibility(View.GONE);
		mHeadText.setText("下拉刷新");
		setHeadHeight(0);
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

	private int getHeadHeight() {
		return mHeadContent.getLayoutParams().height;
	}

	private void setHeadHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeadContent.getLayoutParams();
		lp.height = height;
		mHeadContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!isRefreshing && getFirstVisiblePosition() == 0
					&& (getHeadHeight() > 0 || deltaY > 0)) {
				setHeadHeight(getHeadHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeadText.setText(getHeadHeight() > mHeadHeight ? "松开刷新" : "下拉刷新");
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!isRefreshing && getFirstVisiblePosition() == 0) {
				if (getHeadHeight() > mHeadHeight && mRefreshListener != null) {
					isRefreshing = true;
					mHeadText.setText("正在刷新...");
					mHeadProgress.setVisibility(View.VISIBLE);
					setHeadHeight(mHeadHeight);
					mRefreshListener.onRefresh();
				} else {
					setHeadHeight(0);
				}
			}
			break;
		}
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
