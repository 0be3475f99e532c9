/*
 * Robolectric tests for mainList, the queue screen: menu items start other screens, results are
 * fed back with receiveResult, and conversions run in a serviceconverter created in setUp. The
 * helpers chain together: menu() selects an option and returns the intent it started, answer()
 * delivers a result and returns whatever starts next, convertVideo() goes through the
 * optionconvert screen to queue an entry, and await() polls an entry's flags while idling the main
 * looper, because conversions finish asynchronously. State is shared through the statics of
 * ConverterState (tasks, BASE_DIR, listAdapter, converterService), which setUp resets before each
 * test.
 */
package com.zennerix.coddyconverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zennerix.audiolibrary.selectAudio;
import com.zennerix.coddyconverter.directorypicker.DirectoryPicker;
import com.zennerix.coddyconverter.service.serviceconverter;
import com.zennerix.coddyconverter.trimvideo.trimActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;
import testsupport.Media;
import unnamed.ConversionEntry;
import unnamed.ConverterState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OptionConvertTest.DeviceSpinner.class)
public class MainListTest {
	/**
	 * The mounted storage root returned by Media.mount(); test media and output folders are
	 * created under it.
	 */
	File storage;
	mainList main;
	/**
	 * Both main and controller are replaced on every start() call. The back-button test depends on
	 * this to check a second instance.
	 */
	ActivityController<mainList> controller;

	@Before
	public void setUp() {
		storage = Media.mount();
		// Tasks are cleared and BASE_DIR is pointed into the mounted storage before any activity
		// starts, so entries and output from earlier tests cannot leak in.
		ConverterState.tasks.clear();
		ConverterState.BASE_DIR = storage.getPath() + "/Examplesoft/CODDYconverter/";
		// The host binds the app's service: Robolectric hands over the binder that the service returns.
		Application app = RuntimeEnvironment.getApplication();
		serviceconverter service = Robolectric.buildService(serviceconverter.class).create().get();
		// Registering the binder for this component means mainList's bindService connects to this
		// very service instance. The first test checks this through converterService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceconverter.class), service.onBind(null));
	}

	mainList start() {
		controller = Robolectric.buildActivity(mainList.class).setup();
		main = controller.get();
		// Robolectric delivers service connections and other posted work through the main looper;
		// idling here lets them run before a test continues.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	Intent menu(int id) {
		// The RoboMenuItem carries only an id. getNextStartedActivity returns null when nothing
		// was started, and one test relies on that null.
		main.onOptionsItemSelected(new RoboMenuItem(id));
		return shadowOf(main).getNextStartedActivity();
	}

	/** Answers the screen that mainList started for a result, and returns what mainList starts next. */
	Intent answer(Intent request, Intent result) {
		// The result code is always RESULT_OK; tests that need another code call receiveResult
		// directly.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Picks a video, sets a title on the options screen and converts it to the default format, MP3. */
	ConversionEntry convertVideo(File video, boolean deleteOriginal) {
		// mainList must answer a picked video by opening optionconvert with FileType 1.
		Intent options = answer(menu(R.id.menuAddVideo), new Intent().putExtra("videoPath", video.getPath()));
		assertEquals(optionconvert.class.getName(), options.getComponent().getClassName());
		assertEquals(1, options.getIntExtra("FileType", 0));
		optionconvert screen = Robolectric.buildActivity(optionconvert.class, options).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((Switch) screen.findViewById(R.id.switchMetadata)).setChecked(true);
		((EditText) screen.findViewById(R.id.editTextMetdataTitle)).setText("Queued title");
		((CheckBox) screen.findViewById(R.id.checkBoxRemove)).setChecked(deleteOriginal);
		// Pressing the fab must close the options screen and add the entry to
		// ConverterState.tasks. That is why the last task is returned, even though mainList is
		// told the screen was cancelled.
		screen.findViewById(R.id.fab).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(options, Activity.RESULT_CANCELED, null);
		return (ConversionEntry) ConverterState.tasks.get(ConverterState.tasks.size() - 1);
	}

	static void await(ConversionEntry entry, boolean running) throws InterruptedException {
		// Polls at most 600 times with a 100 ms sleep each, about 60 seconds. With running true,
		// it waits until progress leaves 0; otherwise it waits until finished. A timeout returns
		// silently, so the callers' assertions report the failure.
		for (int i = 0; i < 600 && (running ? entry.progress == 0 : !entry.finished); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	String rowText(int position, int id) {
		ListView list = (ListView) main.findViewById(R.id.listQueue);
		// Builds a new row from the shared listAdapter instead of reading a laid-out child, so any
		// queue position can be checked.
		return ((TextView) ConverterState.listAdapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void startMakesTheFoldersAndReadsTheChosenOutputFolder() {
		File chosen = new File(storage, "Music");
		// The stored folder keeps its trailing slash; start must adopt it as BASE_DIR and create
		// it together with TMP_DIR and PRESET_DIR.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("FOLDER_APP", chosen.getPath() + "/").commit();
		start();
		assertEquals(chosen.getPath() + "/", ConverterState.BASE_DIR);
		assertTrue(chosen.isDirectory() && new File(ConverterState.TMP_DIR).isDirectory() && new File(ConverterState.PRESET_DIR).isDirectory());
		assertNotNull(ConverterState.converterService);
	}

	@Test
	public void addedVideoIsConvertedWithTheChosenFormatAndTags() throws Exception {
		File video = Media.make(new File(storage, "clip.mp4"));
		start();
		ConversionEntry entry = convertVideo(video, false);
		await(entry, false);
		assertFalse(entry.failed);
		// The output keeps the input's base name with an .mp3 extension, and its title tag is read
		// back with jaudiotagger.
		assertTrue(entry.outputPath.endsWith("clip.mp3"));
		assertEquals("Queued title", AudioFileIO.read(new File(entry.outputPath)).getTag().getFirst(FieldKey.TITLE));
		assertEquals(main.getString(R.string.conversion_success), rowText(0, R.id.centerText));
	}

	@Test
	public void failedConversionsEndAsFailedAndKeepTheOriginal() throws Exception {
		// a video damaged after its first quarter: ffmpeg writes part of the output, then exits with an error
		File damaged = Media.make(new File(storage, "damaged.mp4"), "-movflags", "+faststart");
		// The +faststart option passed to Media.make moves the mp4 index to the front, so it
		// survives the damage. For a 1000-byte file, bytes 250 to 999 are zeroed.
		byte[] data = Files.readAllBytes(damaged.toPath());
		Arrays.fill(data, data.length / 4, data.length, (byte) 0);
		Files.write(damaged.toPath(), data);
		// A file with no extension, forced into the mp4 container, must still end as finished and
		// failed, with nothing left running.
		File undotted = Media.make(new File(storage, "undotted"), "-f", "mp4");
		start();
		ConversionEntry first = convertVideo(damaged, true);
		await(first, false);
		// deleteOriginal was true, but the conversion failed, so the damaged input must still
		// exist.
		assertTrue(first.failed && damaged.exists());
		ConversionEntry second = convertVideo(undotted, false);
		await(second, false);
		assertTrue(second.finished && second.failed && !second.running);
	}

	@Test
	public void tappingTheRunningRowCancelsItAndAPausedQueueWaitsForResume() throws Exception {
		// Padding the audio with apad to 1200 seconds (20 minutes) keeps the conversion running
		// long enough to be cancelled.
		File video = Media.make(new File(storage, "long.mp4"), "-af", "apad", "-t", "1200");
		start();
		ConversionEntry first = convertVideo(video, false);
		// Waits until progress moves past 0, so the first entry is really converting before the
		// queue is paused.
		await(first, true);
		menu(R.id.menuPause);
		// The second entry is built directly with the first entry's input and settings and added
		// to the adapter while the queue is paused, so it must not start by itself.
		ConversionEntry second = new ConversionEntry(first.input, first.settings, main);
		ConverterState.listAdapter.add(second);
		((ListView) main.findViewById(R.id.listQueue)).performItemClick(null, 0, 0);
		await(first, false);
		assertTrue(first.cancelled && first.failed);
		// A cancelled conversion must not leave a partial output file behind.
		assertFalse(new File(first.outputPath).exists());
		assertEquals(main.getString(R.string.conversion_cancelled), rowText(0, R.id.centerText));
		// another screen covers the main one and closes: the main screen binds the service again
		controller.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// One second of real time gives a paused queue the chance to start the second entry by
		// mistake, before the assertion checks that it did not.
		Thread.sleep(1000);
		assertFalse(second.running || second.finished);
		// Only resuming may start the second entry; it is then cancelled through the service so
		// that no conversion keeps running after the test.
		menu(R.id.menuResume);
		await(second, true);
		assertTrue(second.running);
		ConverterState.converterService.cancelConversion();
		await(second, false);
	}

	@Test
	public void addedFolderQueuesOneEntryPerAudioFile() throws Exception {
		File folder = new File(storage, "Album");
		Media.make(new File(folder, "one.mp3"));
		Media.make(new File(folder, "two.ogg"));
		// notes.txt is not an audio file, so the batch list and the queue must hold two entries.
		new File(folder, "notes.txt").createNewFile();
		start();
		Intent picker = menu(R.id.menuAddFolder);
		assertEquals(DirectoryPicker.class.getName(), picker.getComponent().getClassName());
		Intent options = answer(picker, new Intent().putExtra("chosenDir", folder.getPath()));
		assertEquals(1, options.getIntExtra("batchmode", 0));
		assertEquals(2, options.getStringArrayListExtra("batchList").size());
		optionconvert screen = Robolectric.buildActivity(optionconvert.class, options).setup().get();
		((RadioButton) screen.findViewById(R.id.radioButtonVBR)).setChecked(true);
		((Spinner) screen.findViewById(R.id.spinnerAudioBitrateVBR)).setSelection(6);
		screen.findViewById(R.id.fab).performClick();
		// In batch mode, mainList receives RESULT_OK with the screen's result intent and queues
		// one entry per listed file.
		shadowOf(main).receiveResult(options, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals(2, ConverterState.tasks.size());
		for (Object o : ConverterState.tasks) {
			ConversionEntry entry = (ConversionEntry) o;
			assertTrue(entry.settings.batchMode && entry.settings.inputPath.startsWith(folder.getPath()));
			await(entry, false);
			assertTrue(new File(entry.outputPath).exists());
		}
		assertTrue(rowText(0, R.id.centerText2).contains("MP3 (100-130Kb/s VBR;"));
		// Each batch entry must get its own settings object, not one shared instance.
		assertNotSame(((ConversionEntry) ConverterState.tasks.get(0)).settings, ((ConversionEntry) ConverterState.tasks.get(1)).settings);
	}

	@Test
	public void addedLibraryTrackOpensTheOptionsAsAudio() {
		start();
		Intent library = menu(R.id.menuAddAudio);
		assertEquals(selectAudio.class.getName(), library.getComponent().getClassName());
		Intent options = answer(library, new Intent().putExtra("fileSelected", "/music/a.mp3"));
		// A track picked from the library opens optionconvert with FileType 2 and the chosen path
		// in "FileToAdd".
		assertEquals(2, options.getIntExtra("FileType", 0));
		assertEquals("/music/a.mp3", options.getStringExtra("FileToAdd"));
		// Backing out of the video list starts nothing.
		assertNull(answer(menu(R.id.menuAddVideo), new Intent().putExtra("videoPath", "")));
	}

	@Test
	public void trimmedVideoIsReported() {
		start();
		Intent trim = answer(menu(R.id.menuTrim), new Intent().putExtra("videoPath", "/movies/v.mp4"));
		assertEquals(trimActivity.class.getName(), trim.getComponent().getClassName());
		assertEquals("/movies/v.mp4", trim.getStringExtra("FileToAdd"));
		// A resultExtraction of 1 must give a success dialog, and 0 a warning dialog.
		shadowOf(main).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("resultExtraction", 1).putExtra("fileOut", "/out/v_Trim.mp4"));
		assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
		shadowOf(main).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("resultExtraction", 0).putExtra("fileOut", ""));
		assertEquals(SweetAlertDialog.WARNING_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
	}

	@Test
	public void menuOpensConvertedFilesAboutAndOtherApps() {
		start();
		assertEquals(ConvertedList.class.getName(), menu(R.id.menuConverted).getComponent().getClassName());
		assertEquals(aboutcls.class.getName(), menu(R.id.menuAbout).getComponent().getClassName());
		menu(R.id.menuOtherApps);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The other-apps dialog must list exactly the entries of the otherapps string array.
		assertEquals(main.getResources().getStringArray(R.array.otherapps).length, dialog.getListView().getCount());
	}

	@Test
	public void backAsksForARatingUntilToldNotTo() {
		start();
		// The first back press shows a prompt and must not finish the activity. Pressing the
		// neutral button finishes it.
		main.onBackPressed();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(main.isFinishing());
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		Dialog before = ShadowDialog.getLatestDialog();
		// A second instance must finish on back without a new dialog, so the choice is remembered
		// beyond the first activity instance.
		start().onBackPressed();
		assertTrue(main.isFinishing());
		assertSame(before, ShadowDialog.getLatestDialog());
	}
}
