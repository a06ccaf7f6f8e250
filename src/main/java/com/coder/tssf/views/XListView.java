/*
 * A ListView with a built-in pull-to-refresh header and a tap-to-load-more footer, both reported
 * to one listener. The constructor wraps the header layout in a zero-height LinearLayout and hands
 * it to PullHeader. Every touch passes through PullHeader before the list's own handling. The
 * footer is added on the first setAdapter call, so it follows any headers the caller added
 * earlier. It is shown and made clickable only by setPullLoadEnable(true). After onRefresh the
 * caller must call stopRefresh to collapse the header.
 */
package com.coder.tssf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coder.tssf.activity.R;

/**
 * 可下拉刷新的ListView：自带一个头部（在调用者的头部之前），底部可点击加载更多
 */
public class XListView extends ListView {
	private IXListViewListener mListViewListener;

	// 头部
	private PullHeader mPullHeader;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout headerView = new LinearLayout(context);
		View headerContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Height 0 hides the header until a drag. PullHeader casts these params to
		// LinearLayout.LayoutParams, so the wrapper must stay a LinearLayout.
		headerView.addView(headerContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mPullHeader = new PullHeader(this, headerContainer,
				(TextView) headerContainer.findViewById(R.id.pull_to_refresh_header_hint_textview),
				(ProgressBar) headerContainer.findViewById(R.id.pull_to_refresh_header_progressbar));
		// Added in the constructor, so it sits before any header the caller adds, and added as not
		// selectable.
		addHeaderView(headerView, null, false);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在最后添加，保证在所有头部之后
		if (!mIsFooterReady) {
			// The flag keeps repeated setAdapter calls from adding the footer twice.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否允许加载更多 */
	public void setPullLoadEnable(boolean enable) {
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			// Each click reports onLoadMore to whichever listener is set at that moment.
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListViewListener != null) {
						mListViewListener.onLoadMore();
					}
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		mPullHeader.stop();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Refresh is allowed only with a listener set, so the callback below never meets a null
		// listener. The event then still goes on to the list's normal scrolling.
		if (mPullHeader.onTouchEvent(ev, mListViewListener != null)) {
			mListViewListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
