/*
 * Robolectric tests for the ConvertedList screen, which lists the audio files found in
 * ConverterState.BASE_DIR. Each test fills that folder through make(), starts the activity with
 * start(), and then reads the ListView, its adapter and freshly built rows to check the order, the
 * row details, the banner area and deletion. clear() runs both before and after every test, so the
 * shared folder and the static isConverting flag are empty and false at the start and at the end.
 * Helpers such as titles(), text() and confirm() only read or press what the activity has already
 * built.
 */
package com.zennerix.coddyconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.facebook.ads.AdView;
import com.zennerix.coddyconverter.infomedia.mediainfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import testsupport.Media;
import unnamed.ConversionRecord;
import unnamed.ConverterState;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ConvertedListTest {
	/**
	 * Set by clear() from ConverterState.BASE_DIR on each run; make() and the assertions about
	 * deleted files both resolve names against it.
	 */
	File base;

	@Before
	@After
	public void clear() {
		Media.mount();
		base = new File(ConverterState.BASE_DIR);
		base.mkdirs();
		// File.delete also removes empty directories, such as the folder.mp3 directory that one
		// test creates.
		for (File f : base.listFiles()) f.delete(); // the folder is shared with the other tests
		ConverterState.isConverting = false; // a static that other tests read
	}

	// an audio file made by ffmpeg, modified ageSeconds ago; its duration is registered for the retriever (the host's part)
	File make(String name, int ageSeconds) throws Exception {
		File f = Media.make(new File(base, name));
		// The multiplication uses a long literal, so large ages cannot overflow int; for example,
		// 600 seconds becomes 600000 ms before it is subtracted from the current time.
		f.setLastModified(System.currentTimeMillis() - ageSeconds * 1000L);
		// Robolectric's retriever only knows metadata registered for a path; 3000 ms is what the
		// row's "Duration: 00:00:03" assertion is built from.
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		return f;
	}

	ActivityController<ConvertedList> start() {
		// as mainList opens it: a plain startActivity
		ActivityController<ConvertedList> c = Robolectric.buildActivity(ConvertedList.class,
				new Intent(RuntimeEnvironment.getApplication(), ConvertedList.class)).setup();
		// Idling the main looper runs any work the screen posted while it was being set up, so the
		// list is filled before a test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.mylistRecords);
	}

	/**
	 * Joins the record titles in adapter order, separated by spaces; trim drops the last space, so
	 * an empty list gives an empty string.
	 */
	String titles(Activity a) {
		String s = "";
		for (int i = 0; i < list(a).getCount(); i++)
			s += ((ConversionRecord) list(a).getItemAtPosition(i)).title + " ";
		return s.trim();
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Presses the confirm button of the most recent SweetAlertDialog and then idles, so the
	 * deletion and the list reload it triggers finish before the assertions.
	 */
	void confirm() {
		SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsAudioFilesNewestFirstWithDetails() throws Exception {
		// The ages set the expected order: new.wav (10 s), then mid.ogg (300 s), then old.mp3 (600
		// s). conv_tmp.mp3, notes.txt and the folder.mp3 directory must not appear among the
		// titles.
		make("old.mp3", 600);
		make("new.wav", 10);
		make("mid.ogg", 300);
		make("conv_tmp.mp3", 0);
		new File(base, "notes.txt").createNewFile();
		new File(base, "folder.mp3").mkdir();
		ConvertedList a = start().get();

		assertEquals("new.wav mid.ogg old.mp3", titles(a));
		// the rows are laid out on screen, beside the unpaid user's banner
		assertTrue(list(a).getChildCount() > 0);
		assertEquals("new.wav", text(list(a).getChildAt(0), R.id.toptext));
		assertEquals(ConverterState.BASE_DIR, ((TextView) a.findViewById(R.id.textDetailPath)).getText().toString());
		// Passing a null convertView makes the adapter build a new row for position 2, so the row
		// can be checked even if it is not laid out on screen.
		View row = list(a).getAdapter().getView(2, null, list(a));
		assertEquals("old.mp3", text(row, R.id.toptext));
		assertTrue(text(row, R.id.centerText).matches("Size: [\\d.]+ KB"));
		assertTrue(text(row, R.id.bottomtext).matches("Duration: 00:00:03 Date: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		// Outside select mode, the row's checkbox is expected to be hidden.
		assertEquals(View.GONE, row.findViewById(R.id.checkBox).getVisibility());
	}

	@Test
	public void adBannerIsTheStandInExceptForPremium() {
		// While isConverting is false, the first child of layoutPub must be the ad view.
		LinearLayout pub = (LinearLayout) start().get().findViewById(R.id.layoutPub);
		assertTrue(pub.getChildAt(0) instanceof AdView);

		ConverterState.isConverting = true; // the premium flag optionconvert sets
		// A new activity is started after the flag is set, so the flag is already in place when
		// that screen builds its banner area.
		pub = (LinearLayout) start().get().findViewById(R.id.layoutPub);
		assertEquals(View.GONE, pub.getVisibility());
		assertEquals(0, pub.getChildCount());
	}

	@Test
	public void selectModeDeletesOnlyTheCheckedFiles() throws Exception {
		make("a.mp3", 30);
		make("b.mp3", 20);
		File c = make("c.mp3", 10);
		ConvertedList a = start().get();
		View menuBar = a.findViewById(R.id.layoutMenuBar);

		// Entering select mode must show the menu bar and the checkboxes.
		a.clickSelect(null);
		assertEquals(View.VISIBLE, menuBar.getVisibility());
		View row = list(a).getAdapter().getView(0, null, list(a));
		assertEquals(View.VISIBLE, row.findViewById(R.id.checkBox).getVisibility());

		a.clickRemoveAll(null); // nothing checked yet
		assertEquals("Nothing is selected.", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());

		// Selecting all and then unselecting all must leave every record unchecked, so only the
		// click below selects a file.
		a.clickSelectAll(null);
		a.clickUnSelectAll(null);
		for (int i = 0; i < 3; i++)
			assertFalse(((ConversionRecord) list(a).getItemAtPosition(i)).selected);
		// Row 0 holds c.mp3, because it is the newest file. This row was built while select mode
		// was on, so its checkbox is visible and clickable.
		row.findViewById(R.id.checkBox).performClick(); // c.mp3, the newest
		a.clickRemoveAll(null);
		confirm();

		assertFalse(c.exists());
		assertTrue(new File(base, "a.mp3").exists() && new File(base, "b.mp3").exists());
		// After the confirmed deletion, the list reloads to the remaining files and select mode
		// ends, which hides the menu bar.
		assertEquals("b.mp3 a.mp3", titles(a));
		assertEquals(View.GONE, menuBar.getVisibility());
	}

	@Test
	public void deleteOutsideSelectModeRemovesEveryAudioFile() throws Exception {
		make("a.mp3", 20);
		make("b.flac", 10);
		File hidden = make("conv_tmp.mp3", 0);
		File other = new File(base, "notes.txt");
		other.createNewFile();
		ConvertedList a = start().get();

		// Without select mode, confirming removal deletes every audio file in the folder. The text
		// file is kept.
		a.clickRemoveAll(null);
		confirm();

		assertEquals(0, list(a).getCount());
		assertFalse(new File(base, "a.mp3").exists() || new File(base, "b.flac").exists());
		assertFalse(hidden.exists()); // not listed, but an audio file: deleted too
		assertTrue(other.exists());
	}

	@Test
	public void rowClickOpensMediaInfoAndReturnReloads() throws Exception {
		make("a.mp3", 10);
		ActivityController<ConvertedList> c = start();
		ListView lv = list(c.get());
		// The row view comes from getView and is passed with position 0; the id argument is not
		// used for the check.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);

		ShadowActivity.IntentForResult next = shadowOf(c.get()).getNextStartedActivityForResult();
		// The row click must start mediainfo for a result, with request code 5 and the full path
		// in "FileToAdd". The path is BASE_DIR plus the name, so BASE_DIR is expected to end with
		// a separator.
		assertEquals(5, next.requestCode);
		assertEquals(mediainfo.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(ConverterState.BASE_DIR + "a.mp3", next.intent.getStringExtra("FileToAdd"));

		// b.mp3 is created only after the list was first shown, so it can appear only if the list
		// is reloaded when the result comes back.
		make("b.mp3", 0);
		// Even a cancelled result must trigger the reload that puts b.mp3 first.
		shadowOf(c.get()).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("b.mp3 a.mp3", titles(c.get()));
	}
}
