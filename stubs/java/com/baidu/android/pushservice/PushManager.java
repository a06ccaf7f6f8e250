// Plain stand-in for the Baidu Cloud Push (pushservice) SDK, which no package registry serves:
// starting the push service does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
