/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the activity_class_particulars
 * layout.
 */
package com.coder.tssf.activity;

/**
 * 班级详情
 */
public class Class_Particulars_Activity extends TitleBarActivity {
	public Class_Particulars_Activity() {
		super(R.layout.activity_class_particulars);
	}
}
