package com.coder.tssf.pullrefresh.view;

/**
 * Contract for the header or footer view that a pull-to-refresh container drives through State.
 */
public interface ILoadingLayout {

	public enum State {
		/**
		 * No state.
		 */
		NONE,

		/**
		 * When the UI is in a state which means that user is not interacting
		 * with the Pull-to-Refresh. This is usually reached after the UI comes
		 * from the refreshing state.
		 */
		RESET,

		/**
		 * When the Pull-to-Refresh UI is in a state which means that user has
		 * started to drag.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the Pull-to-Refresh UI is in a state which means that the UI
		 * delta is greater than RefreshView's height, meaning if user release
		 * the pull, the refresh handler will be called.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the PullToRefresh view is refreshing.<br>
		 * When refreshing,the view is scrolling in the refreshing state.
		 */
		REFRESHING,

		/**
		 * The PullToRefresh view is loading, but is not scrolling.
		 */
		@Deprecated
		LOADING,

		/**
		 * There is no more data to load.
		 */
		NO_MORE_DATA
	}

	/**
	 * The layout is expected to update its own look to match each State it is given.
	 */
	public void setState(State state);

	public State getState();

	/**
	 * Size of the content along the pull direction; onPull values are compared against it.
	 */
	public int getContentSize();

	/**
	 * Called while the view is being pulled, to calculate whether to refresh
	 * 
	 * @param scrollValue
	 */
	public void onPull(float scrollValue);
}
