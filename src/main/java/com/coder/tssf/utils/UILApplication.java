/*
 * Application class that keeps a static reference to itself, sets up ImageLoader with its default
 * settings at startup, and keeps a list of the activities that register themselves.
 */
package com.coder.tssf.utils;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，并记录打开过的Activity
 */
public class UILApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static UILApplication instance;
	/**
	 * Activities are only ever added and never removed here, so the list keeps a reference to each
	 * registered activity.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public static UILApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because every activity that calls getInstance().addActivity
		// needs it.
		instance = this;
		// 初始化ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** 添加Activity到容器中 */
	public void addActivity(Activity activity) {
		// Called from onCreate in TitleBarActivity and MainBottomTabPagerActivity.
		activityList.add(activity);
	}
}
