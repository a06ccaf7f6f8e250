/*
 * Robolectric tests of Course_List_Activity, which is opened with a major_id extra. It lists the
 * major's courses with name, subtitle and picture, and tapping one starts VideoViewPlayingActivity
 * with the course's id, name and picture as extras. Native graphics mode lets centreColour draw a
 * row's image and read its centre pixel. Other cases cover an empty major, a failed load with
 * retry, and the result code passed back on finish.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A course list: the courses of a major, and the way to a course and back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Course_List_ActivityTest extends AppTestSupport {

	private static Course_List_Activity open(String majorId) {
		return start(Course_List_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Course_List_Activity.class).putExtra("major_id", majorId));
	}

	@Test
	public void listsTheCoursesOfAMajorAndOpensOne() throws Exception {
		Course_List_Activity courses = open("111");
		ListView list = (ListView) courses.findViewById(R.id.course_listview);
		// Major 111 has two courses in the server data.
		waitFor(() -> list.getChildCount() == 2);
		View first = list.getChildAt(0);
		assertEquals("Java 入门", ((TextView) first.findViewById(R.id.course_name_text)).getText().toString());
		assertEquals("从零开始学 Java", ((TextView) first.findViewById(R.id.sub_text)).getText().toString());
		assertEquals("Java 进阶", ((TextView) list.getChildAt(1).findViewById(R.id.course_name_text)).getText().toString());
		// The picture loads in the background, so the test waits until the drawn image shows the
		// expected colour.
		waitFor(() -> centreColour(list.getChildAt(1).findViewById(R.id.course_img)) == 0xff607d8b); // course2.png

		// Clicks the second row. The started intent carries that course's fields plus flag
		// "online".
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent playing = shadowOf(courses).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), playing.getComponent().getClassName());
		assertEquals("online", playing.getStringExtra("flag"));
		assertEquals("102", playing.getStringExtra("treeid"));
		assertEquals("Java 进阶", playing.getStringExtra("tree_name"));
		assertEquals("https://server.example/img/course2.png", playing.getStringExtra("pic"));
	}

	@Test
	public void noCoursesShowTheNoInfoViewAndAFailedLoadRetry() throws Exception {
		Course_List_Activity none = open("4"); // a major without courses
		View noInfo = none.findViewById(R.id.no_info_layout);
		waitFor(() -> noInfo.getVisibility() == View.VISIBLE);
		// With no courses, the no-info view takes the list's place.
		assertEquals(View.GONE, none.findViewById(R.id.course_listview).getVisibility());

		// The proxy goes on before the screen opens, so the first load fails.
		serverUnreachable(true);
		Course_List_Activity courses = open("3");
		View failed = courses.findViewById(R.id.load_fail_layout);
		ListView list = (ListView) courses.findViewById(R.id.course_listview);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, courses.findViewById(R.id.network_set_layout).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		serverUnreachable(false);
		courses.findViewById(R.id.load_fail_button).performClick();
		// After retry, major 3 shows its one course and the list becomes visible again.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
		assertEquals(View.GONE, failed.getVisibility());
	}

	@Test
	public void backReturnsResultTwoOnlyAfterTheCourseReturnedIt() throws Exception {
		Course_List_Activity plain = open("3");
		// When no course has returned anything, the title back button finishes with
		// RESULT_CANCELED.
		plain.findViewById(R.id.back_title_button).performClick();
		assertTrue(plain.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());

		Course_List_Activity courses = open("3");
		ListView list = (ListView) courses.findViewById(R.id.course_listview);
		waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Code 2 from the course screen is passed back when this screen finishes.
		shadowOf(courses).receiveResult(shadowOf(courses).getNextStartedActivity(), 2, null);
		courses.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(courses.isFinishing());
		assertEquals(2, shadowOf(courses).getResultCode());
	}
}
