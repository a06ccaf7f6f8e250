/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the activity_my_question layout.
 */
package com.coder.tssf.activity;

/**
 * 我的问题
 */
public class My_Question_Activity extends TitleBarActivity {
	public My_Question_Activity() {
		super(R.layout.activity_my_question);
	}
}
