/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the activity_changeemailnumber
 * layout.
 */
package com.coder.tssf.activity;

/**
 * 绑定邮箱
 */
public class ChangeEmailActivity extends TitleBarActivity {
	public ChangeEmailActivity() {
		super(R.layout.activity_changeemailnumber);
	}
}
