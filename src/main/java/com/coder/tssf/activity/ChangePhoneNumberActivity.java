/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the activity_changephonenumber
 * layout.
 */
package com.coder.tssf.activity;

/**
 * 绑定手机
 */
public class ChangePhoneNumberActivity extends TitleBarActivity {
	public ChangePhoneNumberActivity() {
		super(R.layout.activity_changephonenumber);
	}
}
