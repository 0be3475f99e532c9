package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennerix.audiolibrary.LibraryTest;
import com.zennerix.audiolibrary.LibraryTest.Store;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;

import unnamed.ResourceIds.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LibraryTest.RealTabActivity.class, LibraryTest.RealTabHost.class, LibraryTest.RealTabSpec.class, LibraryTest.Tabs.class})
public class TagEditorTest {
	File song;
	Activity tracks;

	@Before public void setUp() throws Exception {
		Store.reset();
		new File(AudioSelection.tmpDir).mkdirs();
		song = LibraryTest.track("Song");
		tracks = LibraryTest.openAlbum();
	}

	/** Edit tags, from the track's options. */
	Dialog edit() {
		LibraryTest.tap(tracks, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Choose artwork, answered by the image chooser with a picture of the given colour. */
	void pick(Dialog d, String colour) throws Exception {
		click(d, ViewIds.chooseArtworkButton);
		IntentForResult chooser = shadowOf(tracks).getNextStartedActivityForResult();
		Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", get.getAction() + " " + get.getType());
		File png = new File(AudioSelection.tmpDir, colour + ".png");
		new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=" + colour + ":s=64x48", "-frames:v", "1", png.getPath()).start().waitFor();
		shadowOf(tracks).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	Tag tag() throws Exception {
		return AudioFileIO.read(song).getTag();
	}

	@Test public void showsTagsAndSavesEditsRemovingEmptiedField() throws Exception {
		Dialog d = edit();
		assertEquals("Song", ((TextView) d.findViewById(ViewIds.titleEdit)).getText().toString());
		assertEquals("Ann", ((TextView) d.findViewById(ViewIds.artistEdit)).getText().toString());
		// a genre missing from the list is appended after the 148 known ones and selected, so saving keeps it
		Spinner genre = d.findViewById(ViewIds.genreSpinner);
		assertEquals(148, genre.getSelectedItemPosition());
		((EditText) d.findViewById(ViewIds.titleEdit)).setText("New");
		((EditText) d.findViewById(ViewIds.albumEdit)).setText("");
		click(d, ViewIds.saveButton);
		assertFalse(d.isShowing());
		Tag t = tag();
		assertEquals("New|Ann||Chillout", t.getFirst(FieldKey.TITLE) + "|" + t.getFirst(FieldKey.ARTIST) + "|" + t.getFirst(FieldKey.ALBUM) + "|" + t.getFirst(FieldKey.GENRE));
	}

	@Test public void pickedArtworkReplacesOldAndUpdatesAlbumArt() throws Exception {
		Dialog d = edit();
		pick(d, "red");
		click(d, ViewIds.saveButton);
		d = edit();
		pick(d, "blue");
		click(d, ViewIds.saveButton);
		assertEquals(1, tag().getArtworkList().size());
		assertArrayEquals(Files.readAllBytes(new File(AudioSelection.tmpDir + "cover.jpg").toPath()), tag().getFirstArtwork().getBinaryData());
		assertEquals("7 " + AudioSelection.tmpDir + "cover.jpg", Store.albumArt.get(1).getAsLong("album_id") + " " + Store.albumArt.get(1).getAsString("_data"));
	}

	@Test public void artworkStates() throws Exception {
		Dialog d = edit();
		assertNull(d.findViewById(ViewIds.artworkImage).getBackground());
		pick(d, "red");
		click(d, ViewIds.saveButton);
		// embedded artwork is shown, and kept by a save, also after the image chooser was cancelled
		d = edit();
		assertTrue(d.findViewById(ViewIds.artworkImage).getBackground() instanceof BitmapDrawable);
		click(d, ViewIds.chooseArtworkButton);
		shadowOf(tracks).receiveResult(shadowOf(tracks).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(d, ViewIds.saveButton);
		assertNotNull(tag().getFirstArtwork());
		// removed: the default picture is shown and the save deletes the artwork
		d = edit();
		click(d, ViewIds.removeArtworkButton);
		assertEquals(ResourceIds.DrawableIds.defaultArtwork, shadowOf(d.findViewById(ViewIds.artworkImage).getBackground()).getCreatedFromResId());
		click(d, ViewIds.saveButton);
		assertNull(tag().getFirstArtwork());
	}

	@Test public void clearTagsRemovesEveryTag() throws Exception {
		Dialog d = edit();
		click(d, ViewIds.clearTagsButton);
		assertFalse(d.isShowing());
		// no tag is left, not even the encoder field that the clear does not name, and the audio still plays
		assertNull(tag());
		assertTrue(duration().startsWith("3.0"));
	}

	@Test public void clearTagsOnAnM4aRemovesTheListedFields() throws Exception {
		Store.reset();
		// MP3 audio in an MP4 container: jaudiotagger reads it as an M4A, and new MP3File(...) also opens it, finding no tag,
		// as it does by chance with some AAC files
		song = LibraryTest.track("Song", ".m4a", "-c:a", "libmp3lame", "-f", "mp4");
		tracks = LibraryTest.openAlbum();
		Dialog d = edit();
		assertEquals("1999", ((TextView) d.findViewById(ViewIds.yearEdit)).getText().toString());
		click(d, ViewIds.clearTagsButton);
		assertFalse(d.isShowing());
		Tag t = tag();
		for (FieldKey k : new FieldKey[] {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.TRACK, FieldKey.YEAR, FieldKey.GENRE})
			assertEquals(k.name(), "", t.getFirst(k));
		assertTrue(duration().startsWith("3.0"));
	}

	/** The file's duration as ffprobe reads it, so the audio is still there. */
	String duration() throws Exception {
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", song.getPath()).start();
		return new String(probe.getInputStream().readAllBytes());
	}
}
