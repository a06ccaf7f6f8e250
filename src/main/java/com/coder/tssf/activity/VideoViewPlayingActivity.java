/*
 * Course playback screen. It puts the "tree_name" extra in the title, then shows one
 * Course_Particulars_Fragment in a ViewPager, handing that fragment the "treeid" extra as an
 * argument.
 */
package com.coder.tssf.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

/**
 * 课程播放页：标题显示课程名，下方页面显示课程详情
 */
public class VideoViewPlayingActivity extends TitleBarActivity {
	public VideoViewPlayingActivity() {
		super(R.layout.activity_videoview_playing);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("tree_name"));
		final Course_Particulars_Fragment particulars = new Course_Particulars_Fragment();
		Bundle args = new Bundle();
		args.putString("treeid", getIntent().getStringExtra("treeid"));
		// Arguments are set before the adapter attaches the fragment, because setArguments cannot
		// be called once the fragment is active.
		particulars.setArguments(args);
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Only one page exists, so every position returns the same fragment instance.
				return particulars;
			}

			@Override
			public int getCount() {
				return 1;
			}
		});
	}
}
