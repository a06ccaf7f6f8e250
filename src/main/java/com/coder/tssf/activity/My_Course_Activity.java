/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the activity_my_course layout.
 */
package com.coder.tssf.activity;

/**
 * 我的课程
 */
public class My_Course_Activity extends TitleBarActivity {
	public My_Course_Activity() {
		super(R.layout.activity_my_course);
	}
}
