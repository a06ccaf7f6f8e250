/*
 * Counts down a usage period. On each tick it shows the time left as hh:mm:ss in the given
 * TextView and saves the milliseconds left through PublicUtils. When the countdown ends, it marks
 * the timer stopped, clears the saved time, shows 00:00:00 and broadcasts TSSF_TIME_TO_COMPLETE.
 * Callers begin it with CountDownTimer.start().
 */
package com.coder.tssf.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

public class Counter extends CountDownTimer {
	private TextView textView;
	private Context context;
	// 每分钟的秒数
	private static final int SECONDS_PER_MINUTE = 60;
	// 每小时的秒数
	private static final int SECONDS_PER_HOUR = 60 * 60;
	private PublicUtils pu;
	/**
	 * Scratch values overwritten on every tick: the whole seconds left, then the remainders and
	 * quotients of the hour and minute splits.
	 */
	private long first = 0;
	private long twice = 0;
	private long third = 0;
	private long mtmp = 0;
	private long mtmp2 = 0;

	public Counter(Context context, TextView textView,
			final long millisInFuture, final long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		this.context = context;
		pu = new PublicUtils(context);
	}

	@Override
	public void onFinish() {
		pu.setIsStopUseringTime(true);
		pu.setUseringTime(0);
		textView.setText("00:00:00");
		Intent intent = new Intent();
		intent.setAction(Constants.TSSF_TIME_TO_COMPLETE);
		context.sendBroadcast(intent);
		//到一个小时计算一次
		Log.v("tangcy","使用时间已到一个小时发送广播");
	}

	@Override
	public void onTick(long millisUntilFinished) {

		// 倒计时过程中
		first = millisUntilFinished / 1000;
		
		pu.setUseringTime(millisUntilFinished);
		//以秒为单位
		if (first < SECONDS_PER_MINUTE) {
			textView.setText("00:00:"
					+ (first < 10 ? ("0" + first) : first));
		} else if (first < SECONDS_PER_HOUR) {
			twice = first % SECONDS_PER_MINUTE;
			mtmp = first / SECONDS_PER_MINUTE;
			if (twice == 0) {
				textView.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00");
			} else {
				textView.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":"
						+ (twice < 10 ? ("0" + twice) : twice));
			}
		} else {
			// For 3725 s, 3725 % 3600 = 125 and 3725 / 3600 = 1, then 125 % 60 = 5 and 125 / 60 =
			// 2, which gives 01:02:05. Hours above 99 print with more digits.
			twice = first % SECONDS_PER_HOUR;
			mtmp = first / SECONDS_PER_HOUR;
			if (twice == 0) {
				textView.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:00");
			} else if (twice < SECONDS_PER_MINUTE) {
				textView.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:"
						 + (twice < 10 ? ("0" + twice) : twice));
			} else {
				third = twice % SECONDS_PER_MINUTE;
				mtmp2 = twice / SECONDS_PER_MINUTE;
				if (third == 0) {
					textView.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":"
							+ (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":00");
				} else {
					textView.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":"
							+(mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":"
							+ (third < 10 ? ("0" + third) : third));
				}
			}
		}
	}

}
