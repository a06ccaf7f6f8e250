/*
 * Runs the runnable on the view's next animation frame through postOnAnimation, an API 16 call.
 */
package com.coder.tssf.gesture.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(final View view, final Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
