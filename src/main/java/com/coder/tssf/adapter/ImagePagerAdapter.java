/*
 * Adapter for an image carousel. Each page is a new ImageView, loaded through ImageLoader from the
 * "img" entry of one map in the list. With infinite loop on, the count becomes Integer.MAX_VALUE
 * and positions wrap onto the list by modulo.
 */
package com.coder.tssf.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coder.tssf.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页轮播图的适配器，每页一张图片（取"img"地址）
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<HashMap<String, String>> imageList;
	private boolean isInfiniteLoop = false;
	private DisplayImageOptions options;

	public ImagePagerAdapter(Context context, List<HashMap<String, String>> imageList) {
		this.context = context;
		this.imageList = imageList;
		// The default drawable shows while loading, for an empty URL and on failure. Images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_imglist_default)
				.showImageForEmptyUri(R.drawable.imageloader_imglist_default)
				.showImageOnFail(R.drawable.imageloader_imglist_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 是否无限循环 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns this so the call can be chained onto the constructor.
		return this;
	}

	@Override
	public int getCount() {
		// In infinite mode the list must not be empty, because instantiateItem takes the position
		// modulo the list size.
		return isInfiniteLoop ? Integer.MAX_VALUE : imageList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(
				imageList.get(position % imageList.size()).get("img"), imageView, options);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so identity is enough here.
		return view == object;
	}
}
