/*
 * Full-screen image viewer that loads the URL from the "imgurl" extra into a single ImageView.
 */
package com.coder.tssf.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图：显示extra "imgurl"的图片
 */
public class Show_Image_Activity extends TitleBarActivity {
	public Show_Image_Activity() {
		super(R.layout.activity_show_image);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView show_img = (ImageView) findViewById(R.id.show_img);
		// Relies on ImageLoader having been initialised in UILApplication.onCreate before any
		// activity is created.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgurl"), show_img);
	}
}
