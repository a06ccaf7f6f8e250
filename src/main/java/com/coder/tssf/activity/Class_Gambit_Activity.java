/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the activity_class_gambit
 * layout.
 */
package com.coder.tssf.activity;

/**
 * 班级话题
 */
public class Class_Gambit_Activity extends TitleBarActivity {
	public Class_Gambit_Activity() {
		super(R.layout.activity_class_gambit);
	}
}
