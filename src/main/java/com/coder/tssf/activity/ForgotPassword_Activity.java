/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the activity_forgotpassword
 * layout.
 */
package com.coder.tssf.activity;

/**
 * 忘记密码
 */
public class ForgotPassword_Activity extends TitleBarActivity {
	public ForgotPassword_Activity() {
		super(R.layout.activity_forgotpassword);
	}
}
