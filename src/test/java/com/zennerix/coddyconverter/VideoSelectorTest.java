/*
 * Tests the video picker screen under Robolectric against a fake media store holding two real 3 s
 * mp4 files, one older and one newer. Each test starts the activity and checks one behaviour: the
 * list order and row text, the result intent returned on a tap or on back, and the empty screen
 * left when the media query is refused or storage is not mounted.
 */
package com.zennerix.coddyconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerix.audiolibrary.LibraryTest;
import com.zennerix.audiolibrary.LibraryTest.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectorTest {
	File older, newer;

	@Before public void setUp() throws Exception {
		// Reset before adding, since the list test expects exactly the two rows added here.
		Store.reset();
		older = video("older", 1000);
		newer = video("newer", 2000);
	}

	/**
	 * Writes a real mp4 under Movies on the mounted storage and registers a row for it whose _id
	 * and date_modified both equal modified. The row's _size is the file's real length and its
	 * duration is 3000 ms.
	 */
	File video(String title, long modified) throws Exception {
		File f = Media.make(new File(Media.mount(), "Movies/" + title + ".mp4"));
		Store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", modified, "_data", f.getPath(), "title", title,
				"duration", 3000, "_size", f.length(), "date_modified", modified);
		return f;
	}

	VideoSelector start() {
		// setup() takes the activity through create, start and resume, so the list has been
		// queried by the time it returns.
		return Robolectric.buildActivity(VideoSelector.class, new Intent(RuntimeEnvironment.getApplication(), VideoSelector.class)).setup().get();
	}

	@Test public void listsNewestFirstWithDurationAndSizeAndReturnsTapped() {
		VideoSelector s = start();
		ListView lv = s.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("newer", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		// The size is bytes / 1048576 with two decimals, so 1572864 bytes reads "1.50MB". The 3000
		// ms duration reads 00:00:03.
		assertEquals("00:00:03 [" + String.format("%.2f", newer.length() / 1048576.0) + "MB]", ((TextView) row.findViewById(R.id.row_duration)).getText().toString());
		// Newest first puts the older video at position 1, so its path must come back.
		LibraryTest.tap(s, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(older.getPath(), shadowOf(s).getResultIntent().getStringExtra("videoPath"));
		assertTrue(s.isFinishing());
	}

	@Test public void backReturnsEmptyPath() {
		VideoSelector s = start();
		s.onBackPressed();
		// Back still sets a result, with an empty path rather than a missing extra.
		assertEquals("", shadowOf(s).getResultIntent().getStringExtra("videoPath"));
		assertTrue(s.isFinishing());
	}

	/**
	 * Stands in for a media provider whose every query fails for lack of permission.
	 */
	public static class Denied extends Store {
		@Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { throw new SecurityException("no media permission"); }
	}

	@Test public void deniedMediaQueryLeavesTheScreenOpenAndEmpty() {
		// Registered under the "media" authority, so the activity's query reaches Denied instead
		// of the store.
		Robolectric.setupContentProvider(Denied.class, "media");
		VideoSelector s = start();
		assertNull(s.getListAdapter());
		assertFalse(s.isFinishing());
	}

	@Test public void unmountedStorageShowsToast() {
		// With storage removed the screen warns by toast and never builds an adapter.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		VideoSelector s = start();
		assertEquals("No SD Card mounted", ShadowToast.getTextOfLatestToast());
		assertNull(s.getListAdapter());
	}
}
