/*
 * Drives the media info screen with a real mp3 made by ffmpeg. It checks the detail labels,
 * toggles playback with the Play/Stop control, seeks by tapping the visualizer, and checks that
 * destroying the activity while it plays releases the player. Robolectric's MediaPlayer plays only
 * registered sources, so the file is registered with a 3000 ms duration to match the tone.
 */
package com.zennerix.coddyconverter.infomedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennerix.coddyconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import testsupport.Media;
import unnamed.ConverterState;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class MediaInfoTest {

	String text(mediainfo a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Lays the view out 200 px wide before touching, so x maps to a fraction of the bar. For
	 * example, x = 100 is half the width, which is 1500 ms of 3000.
	 */
	void tap(View v, float x) {
		v.layout(0, 0, 200, 20);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	@Test
	public void showsDetailsAndPlaysStopsAndSeeks() throws Exception {
		Media.mount();
		// -ar 44100 fixes the sample rate that the Audio detail line must show.
		File f = Media.make(new File(ConverterState.BASE_DIR, "song.mp3"), "-ar", "44100");
		// the host's part: Robolectric's MediaPlayer plays only registered sources
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), mediainfo.class).putExtra("FileToAdd", f.getPath());
		// The controller is kept so the test can later run pause, stop and destroy on the same
		// activity.
		ActivityController<mediainfo> c = Robolectric.buildActivity(mediainfo.class, i).setup();
		mediainfo a = c.get();

		assertEquals("song.mp3", text(a, R.id.textDetailName));
		// Matched as a pattern because other codec details sit between the codec name and the
		// rate.
		assertTrue(text(a, R.id.textDetailAudio).matches("Audio: MP3.*44100 Hz.*"));
		assertEquals("Duration: 00:00:03", text(a, R.id.textDetailDuration));
		assertEquals("Play", text(a, R.id.textView));

		a.findViewById(R.id.layoutPlay).performClick();
		// Lets the work posted to the main looper by the click run before the player state is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer mp = a.player.mediaPlayer;
		assertTrue(mp.isPlaying());
		assertEquals("Stop", text(a, R.id.textView));
		assertEquals(View.VISIBLE, a.findViewById(R.id.frameLayoutSeekbar).getVisibility());

		tap(a.player.visualizer, 100); // the middle of the bar: 1.5 s
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1500, mp.getCurrentPosition());
		// After another 500 ms of playback from 1500 ms the position is about 2000 of 3000, near
		// 0.67. The asserted bounds leave room for tick timing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(a.player.visualizer.progress > 0.5 && a.player.visualizer.progress < 0.9);

		// A second click stops playback, drops the player reference and hides the seek bar frame.
		a.findViewById(R.id.layoutPlay).performClick();
		assertNull(a.player.mediaPlayer);
		assertEquals("Play", text(a, R.id.textView));
		assertEquals(View.GONE, a.findViewById(R.id.frameLayoutSeekbar).getVisibility());

		// closing the screen while playing stops and releases the player
		a.findViewById(R.id.layoutPlay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mp = a.player.mediaPlayer;
		assertTrue(mp.isPlaying());
		// The END state of the released MediaPlayer shows that destroy released it, not just
		// paused it.
		c.pause().stop().destroy();
		assertNull(a.player.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		f.delete(); // BASE_DIR is shared with the other tests
	}
}
