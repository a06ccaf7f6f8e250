/*
 * Shows the registration agreement by loading a bundled HTML asset into a WebView, and closes when
 * the back button is tapped. Page views are reported to StatService in onResume and onPause.
 */
package com.coder.tssf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.UILApplication;

/**
 * 注册协议
 */
@SuppressLint("SetJavaScriptEnabled")
public class RegisterItem extends Activity {
	private Button back_title_button;
	private WebView wb_register_item_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_item);
		UILApplication.getInstance().addActivity(this);
		back_title_button = (Button) findViewById(R.id.back_title_button);
		wb_register_item_content = (WebView) findViewById(R.id.mywebView);
		// 设置WebView的属性
		wb_register_item_content.setVerticalScrollBarEnabled(false);
		// Scroll bars are hidden in both directions, and the overlay style keeps them from taking
		// up layout width.
		wb_register_item_content.setHorizontalScrollBarEnabled(false);
		wb_register_item_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 设置支持JavaScript
		wb_register_item_content.getSettings().setJavaScriptEnabled(true);
		// JavaScript, window opening by script, and DOM storage are enabled so that the agreement
		// page's scripts can run and keep state.
		wb_register_item_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wb_register_item_content.getSettings().setDomStorageEnabled(true);// 开启Local Storage
		wb_register_item_content.requestFocus();//获取焦点
		// The page comes from the app's assets folder, so no network access is needed.
		wb_register_item_content.loadUrl("file:///android_asset/agree_item.html");// android_asset文件夹下的注册协议
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	@Override
    protected void onResume() {
        super.onResume();
        // StatService is called after the superclass in both lifecycle methods, unlike the
        // fragment above.
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
