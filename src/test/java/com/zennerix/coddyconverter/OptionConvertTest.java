/*
 * Robolectric tests for optionconvert, the screen where conversion settings are chosen for one
 * file or a batch, and for the DirectoryPicker it opens. Inputs are made with ffmpeg under base +
 * "in/", the screen is opened with the FileType and FileToAdd extras, and its widgets are driven
 * before goConvert or the fab is pressed. Results are then read from ConverterState.tasks entries,
 * from the result intent or from preset files. DeviceSpinner changes when spinner selections are
 * reported, so pick() idles after each selection; MainListTest uses the same shadow. setUp
 * rebuilds BASE_DIR from PRESET_DIR's parent, empties the preset folder and resets tasks,
 * listAdapter and isConverting.
 */
package com.zennerix.coddyconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zennerix.coddyconverter.directorypicker.DirectoryPicker;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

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
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import testsupport.Media;
import unnamed.ConversionEntry;
import unnamed.ConversionFormat;
import unnamed.ConversionListAdapter;
import unnamed.ConverterState;
import unnamed.FormatCatalog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OptionConvertTest.DeviceSpinner.class)
public class OptionConvertTest {
	/** As on a device, a spinner reports a new selection after layout, not inside setSelection (Robolectric's default). */
	@Implements(AbsSpinner.class)
	public static class DeviceSpinner extends ShadowAbsSpinner {
		@RealObject AbsSpinner real;

		@Implementation
		@Override
		protected void setSelection(int position) {
			// Calling AbsSpinner's own setSelection through the reflector skips ShadowAbsSpinner's
			// version, so the selection listener runs after the next layout pass instead of during
			// the call.
			reflector(Real.class, real).setSelection(position);
		}

		@ForType(AbsSpinner.class)
		interface Real {
			@Direct
			void setSelection(int position);
		}
	}

	String base;
	File ext;

	@Before
	public void setUp() {
		ext = Media.mount();
		// BASE_DIR becomes PRESET_DIR's parent plus a separator, so the preset folder sits inside
		// the output folder; base keeps the same string for later comparisons.
		base = ConverterState.BASE_DIR = new File(ConverterState.PRESET_DIR).getParent() + "/";
		new File(ConverterState.TMP_DIR).mkdirs();
		new File(ConverterState.PRESET_DIR).mkdirs();
		// Emptying the preset folder keeps the preset spinner's item counts predictable, such as 1
		// after a removal and 2 with one saved file.
		for (File f : new File(ConverterState.PRESET_DIR).listFiles()) f.delete();
		ConverterState.tasks.clear();
		// A new adapter bound to the cleared tasks list means rows built in a test show only that
		// test's entries.
		ConverterState.listAdapter = new ConversionListAdapter(RuntimeEnvironment.getApplication(), ConverterState.tasks);
		ConverterState.isConverting = false;
	}

	static void idle() {
		// idleFor also advances the clock by 100 ms, so work posted with a delay inside that
		// window runs as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	static optionconvert open(int type, File f) {
		return start(optionconvert.class, new Intent().putExtra("FileType", type).putExtra("FileToAdd", f.getPath()));
	}

	File media(String name, String... args) throws Exception {
		return Media.make(new File(base + "in/" + name), args);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Selects every matching item in turn, so the last match wins; if nothing matches, the
	 * selection stays unchanged. The idle lets the deferred selection callback run.
	 */
	static Spinner pick(Activity a, int id, String item) {
		Spinner s = (Spinner) a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
		idle();
		return s;
	}

	static void confirmSweet() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first EditText found; it is used to reach the name field
	 * inside a dialog's view tree.
	 */
	static EditText editIn(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editIn(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	@Test
	public void showsDetailsFromFfmpegAndClosesOnEmptyFile() throws Exception {
		optionconvert a = open(1, media("clip.mp4"));
		assertEquals("clip.mp4", text(a, R.id.textFileName));
		assertTrue(text(a, R.id.textDetailVideo), text(a, R.id.textDetailVideo).startsWith("Video: H264"));
		assertTrue(text(a, R.id.textDetailAudio), text(a, R.id.textDetailAudio).contains("44100 Hz"));
		assertEquals("Duration: 00:00:03", text(a, R.id.textDetailDuration));

		File tiny = new File(base + "in/tiny.mp3");
		// Five zero bytes are too small to be read as media, so the screen must show the
		// empty-file error and close after it is confirmed.
		Files.write(tiny.toPath(), new byte[5]);
		optionconvert b = open(2, tiny);
		assertEquals(b.getString(R.string.error_empty_file), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content_text));
		confirmSweet();
		assertTrue(b.isFinishing());
	}

	@Test
	public void goConvertQueuesOneEntryCarryingEveryChoice() throws Exception {
		// Makes a single red 32x32 frame, which is then attached to song.mp3 as its cover with the
		// title "Song".
		File pic = Media.make(new File(base + "in/pic.jpg"), "-f", "lavfi", "-i", "color=c=red:s=32x32", "-map", "1", "-frames:v", "1");
		File in = media("song.mp3", "-i", pic.getPath(), "-map", "0", "-map", "1", "-c:v", "copy", "-disposition:v", "attached_pic", "-metadata", "title=Song");
		optionconvert a = open(2, in);
		View picture = a.findViewById(R.id.metadataPicture);
		Object noCover = picture.getBackground();
		// The cover is loaded in the background; this polls up to 100 times at 50 ms until the
		// picture's background changes.
		for (int i = 0; i < 100 && picture.getBackground() == noCover; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("Song", text(a, R.id.editTextMetdataTitle));
		pick(a, R.id.spinnerAudioCodec, "OGG");
		pick(a, R.id.spinnerAudioFrequency, "22050");
		pick(a, R.id.spinnerAudioChannel, "Mono");
		pick(a, R.id.spinnerAudioBitrate, "96");
		((Switch) a.findViewById(R.id.switchMetadata)).setChecked(true);
		((EditText) a.findViewById(R.id.editTextMetdataArtist)).setText("Art");
		((EditText) a.findViewById(R.id.editTextMetdataAlbum)).setText("Alb");
		((EditText) a.findViewById(R.id.editTextMetdataTrack)).setText("7");
		((EditText) a.findViewById(R.id.editTextMetdataYear)).setText("2001");
		pick(a, R.id.spinnerMetadataGenre, "Jazz");
		((SeekBar) a.findViewById(R.id.seekBarVolume)).setProgress(15);
		((CheckBox) a.findViewById(R.id.checkBoxRemove)).setChecked(true);
		((Switch) a.findViewById(R.id.switchTrimmer)).setChecked(true);
		a.findViewById(R.id.btnStartMore).performClick();
		a.findViewById(R.id.fab).performClick();

		assertTrue(a.isFinishing());
		assertEquals(1, ConverterState.tasks.size());
		ConversionEntry e = (ConversionEntry) ConverterState.tasks.get(0);
		ConversionFormat f = e.settings;
		// The expected string lists the format's fields in the same order as the expression below.
		// Among them are the OGG, 22050, Mono and 96 choices, the volume of 15 set on the seek
		// bar, the artist, album, track, year and genre typed above, and deleteOriginal true from
		// the checkbox.
		assertEquals("2 " + in.getPath() + " " + base + " OGG 22050 Mono 96 0 5 15 1 Song Art Alb 7 2001 Jazz true 100 3000 false",
				f.mediaType + " " + f.inputPath + " " + f.outputDir + " " + f.format + " " + f.sampleRate + " " + f.channels + " " + f.bitrate
						+ " " + f.audioMode + " " + f.vbrIndex + " " + f.volume + " " + f.tagMode + " " + f.title + " " + f.artist + " " + f.album + " " + f.track
						+ " " + f.date + " " + f.genre + " " + f.deleteOriginal + " " + f.startTime + " " + f.endTime + " " + f.batchMode);
		// An embedded cover is written to TMP_DIR as cover.jpg, and the entry points to that file.
		assertEquals(ConverterState.TMP_DIR + "cover.jpg", f.coverPath);
		assertEquals("00:00:03", e.input.duration);
		View row = ConverterState.listAdapter.getView(0, null, new FrameLayout(a));
		// The queue row sums up the choice as format, bitrate mode, sample rate and channels.
		assertEquals(a.getString(R.string.conversion_to) + " OGG (96Kb/s CBR; 22050Hz; Mono)", text(row, R.id.centerText2));
	}

	@Test
	public void embeddedCoverIsSetOnTheMainThread() throws Exception {
		File pic = Media.make(new File(base + "in/pic.jpg"), "-f", "lavfi", "-i", "color=c=red:s=32x32", "-map", "1", "-frames:v", "1");
		File in = media("song.mp3", "-i", pic.getPath(), "-map", "0", "-map", "1", "-c:v", "copy", "-disposition:v", "attached_pic");
		// Only create() runs, and the screen's inner-class threads are joined, so the background
		// reading has finished but nothing it posted to the main thread has run yet.
		optionconvert a = Robolectric.buildActivity(optionconvert.class, new Intent().putExtra("FileType", 2).putExtra("FileToAdd", in.getPath())).create().get();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(optionconvert.class.getName() + "$")) t.join();
		Drawable noCover = a.findViewById(R.id.metadataPicture).getBackground();
		// The first goConvert runs before the looper idles, so its entry must have an empty
		// coverPath. After idling, the second entry must get cover.jpg.
		a.goConvert(null);
		idle();
		a.goConvert(null);
		assertNotSame(noCover, a.findViewById(R.id.metadataPicture).getBackground());
		assertEquals("", ((ConversionEntry) ConverterState.tasks.get(0)).settings.coverPath);
		assertEquals(ConverterState.TMP_DIR + "cover.jpg", ((ConversionEntry) ConverterState.tasks.get(1)).settings.coverPath);
	}

	@Test
	public void coverPickedOrClearedGoesWithTheEntry() throws Exception {
		File pic = Media.make(new File(base + "in/pic.jpg"), "-f", "lavfi", "-i", "color=c=red:s=32x32", "-map", "1", "-frames:v", "1");
		optionconvert a = open(2, media("a.wav"));
		a.clickChangeMetadataPicture(null);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Changing the picture opens a chooser for a result; the picked file comes back as a file
		// URI in the data.
		assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		a.goConvert(null);
		// Clearing the picture between the two goConvert calls must empty the second entry's
		// coverPath while leaving the first entry's unchanged.
		a.clickClearMetadataPicture(null);
		a.goConvert(null);
		assertEquals(ConverterState.TMP_DIR + "cover.jpg", ((ConversionEntry) ConverterState.tasks.get(0)).settings.coverPath);
		assertEquals("", ((ConversionEntry) ConverterState.tasks.get(1)).settings.coverPath);
	}

	@Test
	public void batchModeReturnsTheFormatInsteadOfQueueing() {
		Intent i = new Intent().putExtra("batchmode", 1).putExtra("batchPath", base)
				.putStringArrayListExtra("batchList", new ArrayList<>(Arrays.asList(base + "a.mp3", base + "b.mp3")));
		optionconvert a = start(optionconvert.class, i);
		// With batchmode 1, the details line shows the number of listed files, and the trim part
		// is hidden.
		assertEquals("2 " + a.getString(R.string.nb_audio_found), text(a, R.id.textDetailVideo));
		assertEquals(View.GONE, a.findViewById(R.id.timePart).getVisibility());
		a.goConvert(null);
		ShadowActivity s = shadowOf(a);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// In batch mode, goConvert returns the settings as a serialized ConversionFormat with
		// RESULT_OK instead of queueing. They carry no title and the default MP3 format.
		ConversionFormat f = (ConversionFormat) s.getResultIntent().getSerializableExtra("conversionEntryFormat");
		assertTrue(f.batchMode);
		assertNull(f.title);
		assertEquals("MP3", f.format);
		assertTrue(ConverterState.tasks.isEmpty());
	}

	@Test
	public void presetSavesLoadsAndRemovesThroughItsNameFilter() throws Exception {
		optionconvert a = open(2, media("a.wav"));
		pick(a, R.id.spinnerAudioCodec, "FLAC");
		pick(a, R.id.spinnerAudioChannel, "Mono");
		a.clickSavePreset(null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = editIn(d.getWindow().getDecorView());
		// A name containing a slash must be refused: the dialog stays open and the field shows an
		// error.
		name.setText("bad/name");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(d.isShowing());
		assertNotNull(name.getError());
		// Accented letters and parentheses are accepted, and the preset is saved as the name plus
		// ".xml" in PRESET_DIR.
		name.setText("Mine (é)");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		File xml = new File(ConverterState.PRESET_DIR + "Mine (é).xml");
		assertTrue(xml.exists());

		pick(a, R.id.spinnerAudioCodec, "MP3");
		pick(a, R.id.spinnerAudioChannel, "Stereo");
		// Choosing the saved preset must bring back FLAC and Mono over the MP3 and Stereo selected
		// just before.
		Spinner presets = pick(a, R.id.spinnerPreset, "Mine (é)");
		assertEquals("FLAC", ((Spinner) a.findViewById(R.id.spinnerAudioCodec)).getSelectedItem());
		assertEquals("Mono", ((Spinner) a.findViewById(R.id.spinnerAudioChannel)).getSelectedItem());

		a.clickRemovePreset(null);
		confirmSweet();
		assertFalse(xml.exists());
		// After removal, the spinner drops to one item because the preset folder started empty.
		assertEquals(1, presets.getCount());

		// File.delete only removes an empty directory, and the folder is empty again after the
		// removal above. Saving into the missing folder must then end in the general error dialog.
		new File(ConverterState.PRESET_DIR).delete();
		a.clickSavePreset(null);
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		editIn(d.getWindow().getDecorView()).setText("Lost");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(a.getString(R.string.general_error), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content_text));
	}

	@Test
	public void presetWhoseFolderIsGoneKeepsTheOutputFolder() throws Exception {
		// A hand-written preset whose OutputDirectory does not exist; its WAV codec must still be
		// applied.
		Files.write(new File(ConverterState.PRESET_DIR + "Old.xml").toPath(), ("<PRESET><preset_name>Old</preset_name><FileName/><OutputDirectory>/no/such/</OutputDirectory><date/>"
				+ "<volume>10</volume><cbr_bitrate>64</cbr_bitrate><channel>Mono</channel><codec>WAV</codec><frequency>44100</frequency>"
				+ "<audio_mode>0</audio_mode><audio_bitrate_vbr>5</audio_bitrate_vbr></PRESET>").getBytes());
		// Files without the .xml extension are not offered, so the spinner's count stays at 2.
		new File(ConverterState.PRESET_DIR + "notes.txt").createNewFile();
		optionconvert a = open(2, media("a.wav"));
		Spinner presets = pick(a, R.id.spinnerPreset, "Old");
		assertEquals(2, presets.getCount());
		assertEquals("WAV", ((Spinner) a.findViewById(R.id.spinnerAudioCodec)).getSelectedItem());
		// The dialog must name the missing folder, while BASE_DIR and the output field keep their
		// previous value.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content_text).endsWith("/no/such/"));
		assertEquals(base, ConverterState.BASE_DIR);
		assertEquals(base, text(a, R.id.editTextoutput));
	}

	@Test
	public void premiumGateSnapsHighQualityBackWhileUnpaid() throws Exception {
		optionconvert a = open(2, media("a.wav"));
		// Without premium, 160 is kept, but 192 snaps back to 128 and raises the high-quality
		// dialog.
		assertEquals("160", pick(a, R.id.spinnerAudioBitrate, "160").getSelectedItem());
		assertEquals("128", pick(a, R.id.spinnerAudioBitrate, "192").getSelectedItem());
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.premium_highquality_text), shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Pressing the dialog's positive button must not turn on the isConverting flag.
		assertFalse(ConverterState.isConverting);
		a.findViewById(R.id.radioButtonVBR).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.audioBitratePartVBR).getVisibility());
		// In VBR mode, "150-195" snaps back to "120-150" and raises a new dialog, so the latest
		// dialog is no longer d.
		assertEquals("120-150", pick(a, R.id.spinnerAudioBitrateVBR, "150-195").getSelectedItem());
		assertNotSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void clickPickStoresTheChosenFolder() throws Exception {
		optionconvert a = open(2, media("a.wav"));
		a.clickPick(null);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The folder picker is started for a result with request code 124 and pickDirectory set to
		// 1.
		assertEquals(124, r.requestCode);
		assertEquals(1, r.intent.getIntExtra("pickDirectory", 0));
		DirectoryPicker p = start(DirectoryPicker.class, r.intent);
		p.clickChoose(null);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Intent back = shadowOf(p).getResultIntent();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, back);
		// The picker returns its path without a trailing separator; the screen appends one before
		// storing it in BASE_DIR, in the output field and in the FOLDER_APP preference.
		String dir = back.getStringExtra("chosenDir") + "/";
		assertEquals(ext.getPath() + "/", dir);
		assertEquals(dir, ConverterState.BASE_DIR);
		assertEquals(dir, text(a, R.id.editTextoutput));
		assertEquals(dir, PreferenceManager.getDefaultSharedPreferences(a).getString("FOLDER_APP", ""));
	}

	@Test
	public void directoryPickerEntersFoldersGoesUpAndCancelsOnBack() throws Exception {
		new File(ext, "A/B").mkdirs();
		// The picker starts at the mounted root and lists only folders, so note.txt must not
		// appear inside A.
		new File(ext, "A/note.txt").createNewFile();
		DirectoryPicker p = start(DirectoryPicker.class, new Intent().putExtra("pickDirectory", 1));
		assertEquals(ext.getPath(), text(p, R.id.textDirectory));
		ListView list = (ListView) p.findViewById(R.id.listDirectories);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals("A")) list.performItemClick(null, i, 0);
		assertEquals(ext.getPath() + "/A", text(p, R.id.textDirectory));
		assertEquals(1, list.getCount());
		assertEquals("B", list.getItemAtPosition(0));
		p.clickUp(null);
		assertEquals(ext.getPath(), text(p, R.id.textDirectory));
		// Going back from the picker must finish it with RESULT_CANCELED.
		p.onBackPressed();
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
	}

	@Test
	public void everyOfferedCodecMapsToAnEncoderWhateverTheCase() throws Exception {
		Spinner codecs = (Spinner) open(2, media("a.wav")).findViewById(R.id.spinnerAudioCodec);
		// The codec spinner offers eight items, and each one must map to a non-empty ffmpeg
		// encoder name.
		assertEquals(8, codecs.getCount());
		for (int i = 0; i < codecs.getCount(); i++)
			assertNotEquals("", FormatCatalog.toFfmpegCodec((String) codecs.getItemAtPosition(i)));
		// The lookup ignores case, and an unknown name such as vp9 maps to an empty string, which
		// is why the expected text ends with a space.
		assertEquals("libmp3lame aac aac pcm_s16le ", FormatCatalog.toFfmpegCodec("mp3") + " " + FormatCatalog.toFfmpegCodec("M4a") + " "
				+ FormatCatalog.toFfmpegCodec("AAC") + " " + FormatCatalog.toFfmpegCodec("wav") + " " + FormatCatalog.toFfmpegCodec("vp9"));
	}
}
