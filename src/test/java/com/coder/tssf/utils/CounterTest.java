/*
 * Robolectric tests of Counter that call onTick and onFinish directly instead of running a timer.
 * Each tick saves the remaining milliseconds under USERINGTIME and shows them as HH:MM:SS.
 * Finishing sets both to zero, sets the ISSTOPUSERINGTIME flag and broadcasts
 * TSSF_TIME_TO_COMPLETE.
 */
package com.coder.tssf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The use-time counter: HH:MM:SS in a TextView, the time saved at each tick, the finish. */
@RunWith(RobolectricTestRunner.class)
public class CounterTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TextView text = new TextView(app);
	private final Counter counter = new Counter(app, text, 7200000, 1000);
	private final SharedPreferences sp = app.getSharedPreferences(Constants.CACHE_FLAG, 0);

	private String tick(long seconds) {
		// The extra 400 ms is dropped from the display but saved in full. For example, 3725400 ms
		// shows as 01:02:05 and is saved as 3725400.
		counter.onTick(seconds * 1000 + 400);
		assertEquals(seconds * 1000 + 400, sp.getLong(Constants.USERINGTIME, -1));
		return text.getText().toString();
	}

	@Test
	public void ticksShowTheRemainingTimeAndSaveIt() {
		assertEquals("00:00:07", tick(7));
		assertEquals("00:02:05", tick(125));
		assertEquals("00:02:00", tick(120));
		assertEquals("01:00:00", tick(3600));
		assertEquals("01:00:09", tick(3609));
		assertEquals("01:02:00", tick(3720));
		assertEquals("01:02:05", tick(3725));
	}

	@Test
	public void finishStopsClearsAndBroadcasts() {
		tick(30);
		counter.onFinish();
		assertEquals("00:00:00", text.getText().toString());
		assertEquals(0, sp.getLong(Constants.USERINGTIME, -1));
		assertTrue(sp.getBoolean(Constants.ISSTOPUSERINGTIME, false));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, so any earlier broadcasts do not affect the result.
		assertEquals(Constants.TSSF_TIME_TO_COMPLETE, sent.get(sent.size() - 1).getAction());
	}
}
