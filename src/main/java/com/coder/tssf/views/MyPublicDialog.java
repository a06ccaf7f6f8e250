/*
 * Builds a loading dialog: it inflates the loading layout, puts the given message in its text
 * view, and wraps it in a titleless dialog with a transparent window background that the back key
 * cannot dismiss. The caller shows and dismisses the returned dialog.
 */
package com.coder.tssf.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.coder.tssf.activity.R;

/**
 * 公用的对话框
 */
public class MyPublicDialog {

	/**
	 * 加载中对话框：转圈加提示文字
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.textView1);// 提示文字
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context);
		// Window features must be requested before setContentView, so this call has to come first.
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(v);
		return loadingDialog;
	}
}
