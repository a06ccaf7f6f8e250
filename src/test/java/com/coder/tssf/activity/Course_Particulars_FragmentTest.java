/*
 * Robolectric tests of the course-details page inside VideoViewPlayingActivity. The activity is
 * opened with the extras that the course list passes, and the tests wait until the details layout
 * is shown before reading name, learner count, rating and introduction. They also check how a zero
 * score and an empty introduction change what is shown.
 */
package com.coder.tssf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A course's details, the page inside VideoViewPlayingActivity. */
public class Course_Particulars_FragmentTest extends AppTestSupport {

	/** Opens the course as the course list does and waits for its details. */
	private static VideoViewPlayingActivity open(String treeid, String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayingActivity.class)
				.putExtra("flag", "online").putExtra("treeid", treeid).putExtra("tree_name", name)
				.putExtra("pic", "https://server.example/img/course1.png");
		VideoViewPlayingActivity playing = start(VideoViewPlayingActivity.class, intent);
		// The details arrive in the background, and this layout becomes visible only once they are
		// shown.
		waitFor(() -> playing.findViewById(R.id.course_info_layout).getVisibility() == View.VISIBLE);
		return playing;
	}

	private static String text(VideoViewPlayingActivity playing, int id) {
		return ((TextView) playing.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCourseDetails() throws Exception {
		VideoViewPlayingActivity playing = open("101", "Java 入门");
		assertEquals("Java 入门", text(playing, R.id.course_name));
		assertEquals("学习人数：1280", text(playing, R.id.study_text));
		RatingBar rating = (RatingBar) playing.findViewById(R.id.ratingBar1);
		assertEquals(View.VISIBLE, rating.getVisibility());
		// Course 101's score of 4.5 shows as the bar's rating; the tolerance absorbs float
		// rounding.
		assertEquals(4.5f, rating.getRating(), 0.01f);
		assertEquals(View.VISIBLE, playing.findViewById(R.id.difficulty_text).getVisibility());
		assertEquals("讲解 Java 语法、面向对象与常用类库，适合零基础。", text(playing, R.id.course_introduce_content_text));
	}

	@Test
	public void aZeroScoreHidesTheRatingAndAnEmptyIntroductionSaysSo() throws Exception {
		VideoViewPlayingActivity unrated = open("102", "Java 进阶");
		// Course 102 has a zero score, which hides both the rating bar and the difficulty text.
		assertEquals(View.GONE, unrated.findViewById(R.id.ratingBar1).getVisibility());
		assertEquals(View.GONE, unrated.findViewById(R.id.difficulty_text).getVisibility());

		VideoViewPlayingActivity bare = open("103", "Python 基础");
		// Course 103 has no introduction, so the placeholder text is shown while its rating stays
		// visible.
		assertEquals("暂无介绍", text(bare, R.id.course_introduce_content_text));
		assertEquals(View.VISIBLE, bare.findViewById(R.id.ratingBar1).getVisibility());
	}
}
