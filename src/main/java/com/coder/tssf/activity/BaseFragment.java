/*
 * Base fragment that waits to load data until its page is both visible and has a view. lazyLoad
 * runs from setUserVisibleHint when the view already exists, or else from onActivityCreated once a
 * stored visible hint is true. It runs again each time the hint turns true while the view exists.
 */
package com.coder.tssf.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 懒加载的Fragment基类：页面对用户可见时才调用lazyLoad加载数据
 */
public abstract class BaseFragment extends Fragment {
	/** 当前页面是否对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// 视图还没创建时先记下可见状态，等onActivityCreated再加载
		if (isVisible && getView() != null) {
			lazyLoad();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isVisible) {
			lazyLoad();
		}
	}

	/** 页面可见时加载数据 */
	protected abstract void lazyLoad();
}
