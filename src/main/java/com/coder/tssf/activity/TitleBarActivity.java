/*
 * Base for screens with a title bar. A subclass passes its layout id through a no-argument
 * constructor. onCreate shows that layout, adds the activity to the application's list, and makes
 * the back button finish the screen. onResume and onPause report to the statistics service.
 */
package com.coder.tssf.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.UILApplication;

/**
 * 带标题栏的界面：显示自己的布局，标题栏的返回按钮关闭界面
 */
public class TitleBarActivity extends FragmentActivity {
	/**
	 * Passed to setContentView in onCreate. Subclasses fix it with a constant in their own
	 * constructors.
	 */
	private final int layoutId;

	public TitleBarActivity(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		UILApplication.getInstance().addActivity(this);
		// Every layout passed in must contain back_title_button, or findViewById returns null and
		// this call throws.
		findViewById(R.id.back_title_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below must stay paired, so that each
		// visible period is reported as a whole.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
