/*
 * Settings screen. A tap on the first middle row opens the user-info screen when the stored login
 * flag is set, and otherwise opens the login screen, tagged with where the request came from.
 */
package com.coder.tssf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.coder.tssf.utils.PublicUtils;

/**
 * 设置：个人资料需要先登录
 */
public class SettingActivity extends TitleBarActivity {
	public SettingActivity() {
		super(R.layout.activity_setting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first, because super sets the content view that findViewById searches.
		super.onCreate(savedInstanceState);
		findViewById(R.id.setting_middle_first_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login flag, which is also the stored default, counts as logged out. The
				// "from" extra names this screen as the caller.
				if (TextUtils.isEmpty(new PublicUtils(SettingActivity.this).getIsLogin())) {
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					intent.putExtra("from", "SettingActivity");
					startActivity(intent);
				} else {
					startActivity(new Intent(SettingActivity.this, User_Info_Activity.class));
				}
			}
		});
	}
}
