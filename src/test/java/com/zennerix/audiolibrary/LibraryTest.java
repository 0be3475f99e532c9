package com.zennerix.audiolibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testsupport.Media;
import unnamed.ResourceIds.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LibraryTest.RealTabActivity.class, LibraryTest.RealTabHost.class, LibraryTest.RealTabSpec.class, LibraryTest.Tabs.class})
public class LibraryTest {
	/** Lets the phone's own TabActivity and TabHost run (Robolectric's shadows fake them), so tabs start their activities. */
	@Implements(TabActivity.class) public static class RealTabActivity extends ShadowActivityGroup {}
	@Implements(TabHost.class) public static class RealTabHost extends ShadowViewGroup {}
	@Implements(TabHost.TabSpec.class) public static class RealTabSpec {}

	/** A tab's activity, which the phone launches inside its TabActivity, started by Robolectric with that parent. */
	@Implements(LocalActivityManager.class) public static class Tabs {
		@RealObject LocalActivityManager real;
		final Map<String, Activity> started = new HashMap<>();

		@Implementation protected Window startActivity(String id, Intent intent) throws Exception {
			if (!started.containsKey(id)) {
				Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().start().resume().get();
				ReflectionHelpers.setField(a, "mParent", ReflectionHelpers.getField(real, "mParent"));
				started.put(id, a);
			}
			return started.get(id).getWindow();
		}

		@Implementation protected Activity getActivity(String id) { return started.get(id); }
	}

	/** Test double of the phone's media store: rows per content uri, filtered, sorted and served through a MatrixCursor; a row whose _data file is gone is not served. */
	public static class Store extends ContentProvider {
		static final Map<Uri, List<Map<String, Object>>> rows = new HashMap<>();
		public static final List<ContentValues> albumArt = new ArrayList<>();
		static boolean denied;

		public static void reset() {
			denied = false;
			rows.clear();
			albumArt.clear();
			Robolectric.setupContentProvider(Store.class, "media");
		}

		public static void add(Uri uri, Object... kv) {
			Map<String, Object> r = new HashMap<>();
			for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
			rows.computeIfAbsent(uri, u -> new ArrayList<>()).add(r);
		}

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (denied) throw new SecurityException("no media permission");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> r : rows.getOrDefault(uri, new ArrayList<>())) {
				boolean ok = r.get("_data") == null || new File((String) r.get("_data")).exists();
				Matcher m = Pattern.compile("\\((\\w+) (=|LIKE) \\?\\)").matcher(selection == null ? "" : selection);
				for (int i = 0; m.find(); i++) {
					Object v = r.get(m.group(1).toLowerCase());
					ok &= v != null && (m.group(2).equals("LIKE") || String.valueOf(v).equals(args[i]));
				}
				if (ok) out.add(r);
			}
			String col = order.split(" ")[0];
			out.sort((a, b) -> String.valueOf(a.get(col)).compareToIgnoreCase(String.valueOf(b.get(col))));
			if (order.endsWith("DESC")) Collections.reverse(out);
			MatrixCursor c = new MatrixCursor(projection);
			for (Map<String, Object> r : out) {
				Object[] v = new Object[projection.length];
				for (int i = 0; i < v.length; i++) v[i] = r.get(projection[i]);
				c.addRow(v);
			}
			return c;
		}

		@Override public Uri insert(Uri uri, ContentValues values) { albumArt.add(values); return uri; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		@Override public String getType(Uri uri) { return null; }
		@Override public boolean onCreate() { return true; }
	}

	/** Makes a real mp3 and lists it in the media store under album id 7 ("First" by Ann). */
	public static File track(String title) throws Exception {
		return track(title, ".mp3");
	}

	/** The same, as a file of the given type (its extension), encoded with the given output arguments. */
	public static File track(String title, String type, String... outputArgs) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList(outputArgs));
		args.addAll(Arrays.asList("-metadata", "title=" + title, "-metadata", "artist=Ann", "-metadata", "album=First", "-metadata", "genre=Chillout",
				"-metadata", "track=2", "-metadata", "date=1999"));
		File f = Media.make(new File(Media.mount(), "Music/" + title + type), args.toArray(new String[0]));
		Store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", (long) title.hashCode(), "_data", f.getPath(), "title", title, "duration", 3000,
				"artist", "Ann", "album", "First", "album_id", 7L, "artist_id", 1L);
		return f;
	}

	/** The track screen as the album list opens it (selectTacksTab with the album's extras). */
	public static selectTrackFromAlbum openAlbum() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), selectTacksTab.class).putExtra("mAlbum", "First").putExtra("mArtist", "Ann").putExtra("mAlbumID", "7");
		return (selectTrackFromAlbum) child(Robolectric.buildActivity(selectTacksTab.class, i).setup().get(), "Tracks From First");
	}

	/** Shows the tab (as tapping it does) and gives its activity. */
	static Activity child(TabActivity tabs, String tag) {
		tabs.getTabHost().setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	/** Taps a row as ListView does: the adapter's cursor is moved by getItemId first. */
	public static void tap(Activity a, int position) {
		ListView lv = a.findViewById(android.R.id.list);
		lv.performItemClick(null, position, lv.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a row by key: its id was read when the row was selected, and the list has bound its rows since. */
	static void press(Activity a, int position) {
		ListView lv = a.findViewById(android.R.id.list);
		long id = lv.getAdapter().getItemId(position);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) lv.getAdapter().getView(i, null, lv);
		lv.performItemClick(null, position, id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> texts(Activity a, int viewId) {
		ListView lv = a.findViewById(android.R.id.list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(viewId)).getText().toString());
		return out;
	}

	static String letters(Activity a) {
		LinearLayout bar = a.findViewById(ViewIds.letterBar);
		String s = "";
		for (int i = 0; i < bar.getChildCount(); i++) s += ((TextView) bar.getChildAt(i)).getText();
		return s;
	}

	selectAudio library;

	@Before public void setUp() {
		Media.mount();
		Store.reset();
		Store.add(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 8L, "album", "second", "artist", "Bob");
		Store.add(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 7L, "album", "First", "artist", "Ann");
		Store.add(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "_id", 2L, "artist", "bob");
		Store.add(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "_id", 1L, "artist", "Ann");
		library = Robolectric.buildActivity(selectAudio.class, new Intent(RuntimeEnvironment.getApplication(), selectAudio.class)).setup().get();
	}

	@Test public void showsAlbumsAndArtistsTabs() {
		assertEquals(2, library.getTabWidget().getTabCount());
		Activity albums = child(library, "Albums");
		assertEquals(Arrays.asList("First", "second"), texts(albums, ViewIds.albumText));
		assertEquals("FS", letters(albums));
		assertEquals(Arrays.asList("Ann", "bob"), texts(child(library, "Artists"), ViewIds.artistText));
	}

	@Test public void artistOpensThatArtistsAlbums() {
		press(child(library, "Artists"), 0);
		assertEquals("Ann", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("artistname"));
		tap(child(library, "Artists"), 1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("bob", next.getStringExtra("artistname"));
		Store.add(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 9L, "album", "Third", "artist", "bob");
		TabActivity tabs = Robolectric.buildActivity(selectAlbumsFromArtists.class, next).setup().get();
		assertEquals(Arrays.asList("Third"), texts(child(tabs, "Albums From bob"), ViewIds.albumText));
	}

	@Test public void albumOpensItsTracksWithLetterBar() throws Exception {
		press(child(library, "Albums"), 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(selectTacksTab.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("mAlbumID"));
		for (String t : new String[] {"Beta", "alpha", "9 Lives", "Apple"}) track(t);
		selectTrackFromAlbum tracks = openAlbum();
		assertEquals(Arrays.asList("9 Lives", "alpha", "Apple", "Beta"), texts(tracks, ViewIds.trackTitle));
		assertEquals("00:00:03.0", texts(tracks, ViewIds.trackDuration).get(0));
		ListView lv = tracks.findViewById(android.R.id.list);
		assertNotNull(((android.widget.ImageView) lv.getAdapter().getView(0, null, lv).findViewById(ViewIds.trackCover)).getDrawable());
		// one letter per initial, case folded, pointing at its first row
		assertEquals("9AB", letters(tracks));
		((LinearLayout) tracks.findViewById(ViewIds.letterBar)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lv.getSelectedItemPosition());
	}

	@Test public void convertReturnsTrackToMainListAndClosesLibrary() throws Exception {
		File f = track("Song");
		track("Two");
		selectTrackFromAlbum tracks = openAlbum();
		press(tracks, 0);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Convert", shadowOf(options).getItems()[0].toString());
		shadowOf(options).clickOnItem(0);
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) library).getResultCode());
		assertEquals(f.getPath(), shadowOf((Activity) library).getResultIntent().getStringExtra("fileSelected"));
		assertTrue(library.isFinishing() && tracks.isFinishing());
	}

	@Test public void deleteRemovesFileAndReloads() throws Exception {
		track("Keep");
		File f = track("Gone");
		selectTrackFromAlbum tracks = openAlbum();
		tap(tracks, 0);
		texts(tracks, ViewIds.trackTitle); // the list binds its rows again while the options dialog is open
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(f.exists());
		assertEquals(Arrays.asList("Keep"), texts(tracks, ViewIds.trackTitle));
	}

	@Test public void deniedMediaQueryLeavesArtistScreenOpen() {
		Store.denied = true;
		assertNull(Robolectric.buildActivity(selectArtistActivity.class).setup().get().getListAdapter());
	}
}
