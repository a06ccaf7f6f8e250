/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the activity_publish_gambit
 * layout.
 */
package com.coder.tssf.activity;

/**
 * 发表话题
 */
public class PublishGambitActivity extends TitleBarActivity {
	public PublishGambitActivity() {
		super(R.layout.activity_publish_gambit);
	}
}
