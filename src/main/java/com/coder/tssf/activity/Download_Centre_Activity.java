/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the activity_download_centre
 * layout.
 */
package com.coder.tssf.activity;

/**
 * 下载管理
 */
public class Download_Centre_Activity extends TitleBarActivity {
	public Download_Centre_Activity() {
		super(R.layout.activity_download_centre);
	}
}
