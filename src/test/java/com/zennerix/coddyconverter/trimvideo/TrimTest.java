/*
 * Exercises the trim screen with small real media files. The file path reaches the activity as a
 * FileToAdd extra or a file: data URI, and the main looper is idled so setup work posted there has
 * run. Tests move the range with step buttons and drags on the range bar, then pick Trim now from
 * the inflated options menu. They poll the looper until the activity finishes and read
 * resultExtraction and fileOut. TrimTask's static flags are shared across tests, so they are reset
 * before each test and before a second run in one test. Outputs land in ConverterState.BASE_DIR.
 */
package com.zennerix.coddyconverter.trimvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zennerix.coddyconverter.R;
import com.zennerix.coddyconverter.metaVideoRetriever;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Media;
import unnamed.ConverterState;
import unnamed.RangeSeekBar2;
import unnamed.TrimTask;
import unnamed.Utils;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
	File dir;

	@Before
	public void setUp() {
		// The mounted external storage root, where each test writes its input file.
		dir = Media.mount();
		// BASE_DIR must exist because the trimmed output is written there.
		new File(ConverterState.BASE_DIR).mkdirs();
		// A static flag that would otherwise carry over from an earlier test.
		TrimTask.finished = false;
	}

	/** Opens trimActivity as mainList does, with FileToAdd. */
	private trimActivity open(File f) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), trimActivity.class).putExtra("FileToAdd", f.getPath());
		return open(i);
	}

	private trimActivity open(Intent i) {
		trimActivity a = Robolectric.buildActivity(trimActivity.class, i).setup().get();
		// Runs what setup posted to the main looper, such as the duration labels, before a test
		// reads the views.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void click(trimActivity a, int id, int times) {
		for (int n = 0; n < times; n++)
			a.findViewById(id).performClick();
	}

	private static String text(trimActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The menu's Trim now, through the inflated menu_trim_activity. */
	private static void trimNow(trimActivity a) {
		// The PopupMenu only supplies an empty Menu for the activity to inflate into; the anchor
		// view is just a required argument.
		Menu menu = new PopupMenu(a, a.findViewById(R.id.play)).getMenu();
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(R.id.menuTrimNow));
	}

	/** Runs the progress handler until the activity finishes; returns its result. */
	private static Intent waitForResult(trimActivity a) throws Exception {
		// Each round sleeps 50 ms of real time so the background trim can advance, then moves the
		// looper clock 1 s so the progress handler's delayed posts run. 300 rounds cap the wait at
		// about 15 s of sleeping.
		for (int n = 0; n < 300 && !a.isFinishing(); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(a.isFinishing());
		// Success and failure both finish with RESULT_OK; resultExtraction tells them apart.
		assertEquals(trimActivity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	/**
	 * One down, move and up at the same timestamp along the vertical middle. With fromX equal to
	 * toX it acts as a tap.
	 */
	private static void drag(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void trimNowCutsTheChosenRangeIntoBaseDir() throws Exception {
		trimActivity a = open(Media.make(new File(dir, "tone.mp3")));
		assertEquals("00:00:03.0", text(a, R.id.endVideoPosition));
		// Each step is 100 ms: 10 clicks move the start from 0 to 1.0 s.
		click(a, R.id.btnStartMore, 10);
		assertEquals("00:00:01.0", text(a, R.id.startVideoPosition));

		trimNow(a);
		Intent result = waitForResult(a);

		// The output keeps the input's base name with _Trim before the original extension.
		String out = ConverterState.BASE_DIR + "tone_Trim.mp3";
		assertEquals(1, result.getIntExtra("resultExtraction", -1));
		assertEquals(out, result.getStringExtra("fileOut"));
		metaVideoRetriever info = new metaVideoRetriever();
		info.retrieveVideoInfo(out);
		// Trimming 1.0 to 3.0 s of the 3 s tone leaves 2 s.
		assertEquals("00:00:02", info.duration.trim());
		// The first broadcast must ask the media scanner to index the new output file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(new File(out)), scan.getData());
		assertFalse(a.progressDialog.isShowing());
	}

	@Test
	public void cancelStopsFfmpegAndLeavesNoOutput() throws Exception {
		trimActivity a = open(Media.make(new File(dir, "cancelled.mp3")));
		trimNow(a);
		// Waits up to about 2000 ms for the ffmpeg process to exist, so the cancel hits a running
		// process.
		for (int n = 0; n < 2000 && a.converter.process == null; n++)
			Thread.sleep(1);
		a.progressDialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();

		Intent result = waitForResult(a);
		// A cancel reports 0 with an empty path, the process is no longer alive, and no output
		// file remains.
		assertEquals(0, result.getIntExtra("resultExtraction", -1));
		assertEquals("", result.getStringExtra("fileOut"));
		assertFalse(a.converter.process.isAlive());
		assertFalse(new File(a.outputPath).exists());
	}

	@Test
	public void aTrimThatFfmpegCannotDoReturnsZero() throws Exception {
		File in = Media.make(new File(dir, "gone.mp3"));
		trimActivity a = open(in);
		// Deleted after opening, so the screen sets up normally but ffmpeg then fails on the
		// missing input.
		in.delete();
		trimNow(a);

		Intent result = waitForResult(a);
		assertEquals(0, result.getIntExtra("resultExtraction", -1));
		assertEquals("", result.getStringExtra("fileOut"));
		assertTrue(TrimTask.failed);

		// a name without an extension fails before ffmpeg runs, and ends the same way
		TrimTask.failed = false;
		// With no extension, ffmpeg is told the container with -f mp3.
		a = open(Media.make(new File(dir, "noext"), "-f", "mp3"));
		trimNow(a);
		assertEquals(0, waitForResult(a).getIntExtra("resultExtraction", -1));
		assertTrue(TrimTask.failed);
	}

	@Test
	public void openedWithoutAFileTheScreenEnds() {
		// With neither a FileToAdd extra nor data, the screen finishes at once.
		assertTrue(open(new Intent(RuntimeEnvironment.getApplication(), trimActivity.class)).isFinishing());
	}

	@Test
	public void pauseAndStopEndTheTickerAndPlayRunsOne() throws Exception {
		trimActivity a = open(Media.make(new File(dir, "ticks.mp3")));
		trimdealer t = a.trimmer;
		// Round 0 presses play twice, pausing again; round 1 presses play then stop. After either,
		// 200 ms of looper time must produce no ticks.
		for (int stop = 0; stop < 2; stop++) {
			click(a, R.id.play, 1);
			click(a, stop == 0 ? R.id.play : R.id.stop, 1);
			t.tickCount = 0;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(0, t.tickCount);
		}
		click(a, R.id.play, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		// Exactly one tick in 40 ms after a single play; more would show a ticker left over from
		// the earlier rounds.
		assertEquals(1, t.tickCount);
	}

	@Test
	public void thumbsSetTheRangeAndATapBetweenThemScrubs() throws Exception {
		trimActivity a = open(Media.make(new File(dir, "thumbs.mp3")));
		trimdealer t = a.trimmer;
		RangeSeekBar2 bar = t.rangeSeekBar;
		float w = bar.getWidth();
		// A laid-out bar of some width is needed for the drag fractions to mean anything.
		assertTrue(w > 100);

		// a step forth and back, then the end thumb: the end label follows the end mark
		click(a, R.id.btnStartMore, 1);
		click(a, R.id.btnStartLess, 1);
		// Dragging the end thumb from the right edge to three quarters gives about 0.75 × 3000 =
		// 2250 ms. The 2000 to 2500 bounds allow for thumb padding.
		drag(bar, w - 1, w * 0.75f);
		assertTrue(t.endMs > 2000 && t.endMs < 2500);
		assertEquals(Utils.formatTimeWithTenths(t.endMs), text(a, R.id.endVideoPosition));
		assertEquals(0, t.startMs);

		// The start thumb dragged to the middle lands near 1500 ms, and the player seeks to the
		// new start.
		drag(bar, 1, w / 2);
		assertTrue(t.startMs > 1200 && t.startMs < 1800);
		assertEquals(Utils.formatTimeWithTenths(t.startMs), text(a, R.id.startVideoPosition));
		assertEquals(t.startMs, t.videoView.getCurrentPosition());

		// a tap between the thumbs moves the player there and leaves the range alone
		long start = t.startMs, end = t.endMs;
		// A tap at 0.6 of the width is near 1800 ms, between the start of about 1500 ms and the
		// end of about 2250 ms.
		drag(bar, w * 0.6f, w * 0.6f);
		int pos = t.videoView.getCurrentPosition();
		assertTrue(pos > start && pos < end);
		assertEquals(Utils.formatTimeWithTenths(pos), text(a, R.id.currentVideoPosition));
		assertEquals(start, t.startMs);
		assertEquals(end, t.endMs);
	}

	@Test
	public void stepButtonsKeepTheRangeInsideTheFile() throws Exception {
		trimActivity a = open(Media.make(new File(dir, "steps.mp3")));
		trimdealer t = a.trimmer;
		// The step buttons clamp to the file: the start stays at 0 and the end at 3000.
		click(a, R.id.btnStartLess, 1);
		click(a, R.id.btnEndMore, 1);
		assertEquals(0, t.startMs);
		assertEquals(3000, t.endMs);

		click(a, R.id.btnEndLess, 1);
		// 40 steps would reach 4000 ms, but the start stops at 2800, 100 ms below the 2900 ms end.
		// The next end step then cannot pass the start, so the end stays at 2900.
		click(a, R.id.btnStartMore, 40);
		assertEquals(2800, t.startMs);
		click(a, R.id.btnEndLess, 1);
		assertEquals(2900, t.endMs);
		assertEquals("00:00:02.8", text(a, R.id.startVideoPosition));
		assertEquals("00:00:02.9", text(a, R.id.endVideoPosition));
	}

	@Test
	public void anAudioFileTheViewCannotPlayGetsTheAudioOnlyLayout() throws Exception {
		// an extension the player does not take, opened through a file: data URI with a space
		File mp2 = Media.make(new File(dir, "a tone.mp2"));
		// An ACTION_VIEW file: URI whose name has a space; filePath must come back as the plain
		// path.
		trimActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(mp2), RuntimeEnvironment.getApplication(), trimActivity.class));
		assertEquals(mp2.getPath(), new File(a.filePath).getPath());
		assertEquals("00:00:03.0", text(a, R.id.endVideoPosition));
		// The audio-only layout hides both the picture area and the player controls.
		assertEquals(View.GONE, a.findViewById(R.id.layoutMainView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layoutControl).getVisibility());

		// an mp3 goes to the player, and the player's error falls back to the same layout
		a = open(Media.make(new File(dir, "error.mp3")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutMainView).getVisibility());
		// Calls the player's error listener directly to simulate a playback failure.
		shadowOf(a.trimmer.videoView).getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.GONE, a.findViewById(R.id.layoutMainView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.currentVideoPosition).getVisibility());
	}
}
