/*
 * Screen that keeps all of TitleBarActivity's behaviour and shows the
 * activity_class_gambit_particulars layout.
 */
package com.coder.tssf.activity;

/**
 * 话题详情
 */
public class Class_Gambit_Particulars_Activity extends TitleBarActivity {
	public Class_Gambit_Particulars_Activity() {
		super(R.layout.activity_class_gambit_particulars);
	}
}
