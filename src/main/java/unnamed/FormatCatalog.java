/*
 * Supplies the choice lists for conversion settings and maps format names to ffmpeg encoder names.
 * loadOptions refills the audio format, sample rate, channel mode, bitrate and quality-range lists
 * with fixed values and sets the matching defaults, using context for the localized "same as
 * original" label. loadOutputFiles builds the outputs list from a fixed first entry followed by
 * the preset XML files in AppPaths.PRESET_DIR, and reloadOutputs clears that list first. The list
 * fields and context must already be set before these calls, because the methods clear and fill
 * the lists but never create them.
 */
package unnamed;

import android.content.Context;

import com.zennerix.coddyconverter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("rawtypes")
public final class FormatCatalog {
	public List presets;
	public List audioFormats;
	public List videoCodecs;
	public List outputs;
	public List qualityRanges;
	public List containers;
	public List channelModes;
	public List bitrates;
	String extra;
	public String defaultQualityRange;
	public String defaultChannelMode;
	public String defaultSampleRate;
	public String defaultBitrate;
	public List sampleRates;
	public int index;
	public List frameRates;
	public List extraOptions;
	public String format;
	public Context context;
	public static ArrayList allFormats;
	
	/**
	 * Returns outputs in list order, so once loaded "Audio Output" is element 0.
	 */
	public final String[] getOutputNames() {
		return (String[]) outputs.toArray(new String[outputs.size()]);
	}
	
	/**
	 * Clearing first matters because loadOutputFiles only appends; calling it alone twice would
	 * list every entry twice.
	 */
	public final void reloadOutputs() {
		outputs.clear();
		loadOutputFiles();
	}
	
	/**
	 * containers, videoCodecs, frameRates and extraOptions are cleared and left empty, presets is
	 * not touched, and format resets to "MP3".
	 */
	public final void loadOptions() {
		containers.clear();
		audioFormats.clear();
		videoCodecs.clear();
		frameRates.clear();
		extraOptions.clear();
		sampleRates.clear();
		channelModes.clear();
		bitrates.clear();
		qualityRanges.clear();
		
		audioFormats.add("AAC");
		audioFormats.add("FLAC");
		audioFormats.add("M4A");
		audioFormats.add("MP3");
		audioFormats.add("MP2");
		audioFormats.add("OGG");
		audioFormats.add("WAV");
		audioFormats.add("WMA");
		
		this.extra = "";
		
		this.format = "MP3";
		
		sampleRates.add(context.getString(R.string.sameasoriginal));
		sampleRates.add("11025");
		sampleRates.add("12000");
		sampleRates.add("16000");
		sampleRates.add("22050");
		sampleRates.add("24000");
		sampleRates.add("32000");
		sampleRates.add("44100");
		sampleRates.add("48000");
		// The default sample rate is the "same as original" label, the same string
		// addSampleRateArgs checks for before adding -ar.
		defaultSampleRate = context.getString(R.string.sameasoriginal);
		
		channelModes.add(context.getString(R.string.sameasoriginal));
		channelModes.add("Mono");
		channelModes.add("Stereo");
		// Stereo is the default channel mode even though "same as original" is listed first.
		defaultChannelMode = "Stereo";
		
		bitrates.add("32");
		bitrates.add("48");
		bitrates.add("56");
		bitrates.add("64");
		bitrates.add("80");
		bitrates.add("96");
		bitrates.add("112");
		bitrates.add("128");
		bitrates.add("160");
		bitrates.add("192");
		bitrates.add("224");
		bitrates.add("256");
		bitrates.add("320");
		qualityRanges.add("220-260");
		qualityRanges.add("190-250");
		qualityRanges.add("170-210");
		qualityRanges.add("150-195");
		qualityRanges.add("140-185");
		qualityRanges.add("120-150");
		qualityRanges.add("100-130");
		qualityRanges.add("80-120");
		qualityRanges.add("70-105");
		qualityRanges.add("45-85");
		defaultBitrate = "128";
		defaultQualityRange = "120-150";
	}

    /**
     * Keeps non-hidden files and sorts them by path name. A null array, which listFiles returns
     * when a directory cannot be listed, throws in the loop and is caught, giving an empty list.
     */
    private static ArrayList visibleFiles(File[] list) {
        ArrayList<File> visible = new ArrayList<File>();

        try {
            for (File f : list) {
                if (!f.isHidden()) {
                    visible.add(f);
                }
            }

            Collections.sort(visible);
        } catch (Exception e) {
        }

        return visible;
    }

	/**
	 * Only appends: first the fixed "Audio Output" entry, then each visible .xml preset's name
	 * without its extension, sorted by path, e.g. "Podcast.xml" adds "Podcast". When PRESET_DIR
	 * does not exist, only the fixed entry is added.
	 */
	public final void loadOutputFiles() {
		outputs.add("Audio Output");
		File file = new File(AppPaths.PRESET_DIR);
		if (file.exists()) {
			AudioExtensionFilter filter = new AudioExtensionFilter(new String[]{".xml"});
			File[] files = file.listFiles(filter);
            ArrayList<File> presetFiles = visibleFiles(files);
			Collections.sort(presetFiles);
			
			int index = 0;
            int size = presetFiles.size();
			while (index < size) {
				String name = presetFiles.get(index).getName();
				name = Utils.stripExtension(name);
				outputs.add(name);
				++ index;
			}
		}
	}
	
	/**
	 * Matches the name case-insensitively against a fixed table and returns the first hit, e.g.
	 * "mp3" gives "libmp3lame", and both "AAC" and "M4A" give "aac". Any other name, including "",
	 * returns "". The name must not be null, since compareToIgnoreCase is called on it.
	 */
	public static String toFfmpegCodec(String codecName) {
		int val = codecName.compareToIgnoreCase("DIVX");
		if (val == 0)
			return "mpeg4 -vtag DIVX";
		
		val = codecName.compareToIgnoreCase("DIVX5");
		if (val == 0)
			return "mpeg4 -vtag DIVX5";
		
		val = codecName.compareToIgnoreCase("THEORA");
		if (val == 0)
			return "libtheora";
		
		val = codecName.compareToIgnoreCase("XVID");
		if (val == 0)
			return "libxvid";
		
		val = codecName.compareToIgnoreCase("H.263");
		if (val == 0)
			return "h263";
		
		val = codecName.compareToIgnoreCase("H.264");
		if (val == 0)
			return "libx264";
		
		val = codecName.compareToIgnoreCase("MPEG4");
		if (val == 0)
			return "mpeg4";
		
		val = codecName.compareToIgnoreCase("MPEG-4");
		if (val == 0)
			return "mpeg4";
		
		val = codecName.compareToIgnoreCase("MP4");
		if (val == 0)
			return "mpeg4";
		
		val = codecName.compareToIgnoreCase("MS-MPEG4-V2");
		if (val == 0)
			return "msmpeg4v2";
		
		val = codecName.compareToIgnoreCase("MS-MPEG4-V1");
		if (val == 0)
			return "msmpeg4v1";
		
		val = codecName.compareToIgnoreCase("MP2");
		if (val == 0)
			return "mp2";
		
		val = codecName.compareToIgnoreCase("MP3");
		if (val == 0)
			return "libmp3lame";
		
		val = codecName.compareToIgnoreCase("AAC");
		if (val == 0)
			return "aac";
		
		val = codecName.compareToIgnoreCase("M4A");
		if (val == 0)
			return "aac";
		
		val = codecName.compareToIgnoreCase("WMV7");
		if (val == 0)
			return "wmv1";
		
		val = codecName.compareToIgnoreCase("WMV8");
		if (val == 0)
			return "wmv2";
		
		val = codecName.compareToIgnoreCase("WMA");
		if (val == 0)
			return "wmav2";
		
		val = codecName.compareToIgnoreCase("FLV");
		if (val == 0)
			return "flv";
		
		val = codecName.compareToIgnoreCase("MPEG2");
		if (val == 0)
			return "mpeg2video";
		
		val = codecName.compareToIgnoreCase("MPEG-2");
		if (val == 0)
			return "mpeg2video";
		
		val = codecName.compareToIgnoreCase("MPEG1");
		if (val == 0)
			return "mpeg1video";
		
		val = codecName.compareToIgnoreCase("MPEG-1");
		if (val == 0)
			return "mpeg1video";
		
		val = codecName.compareToIgnoreCase("AC3");
		if (val == 0)
			return "ac3";
		
		val = codecName.compareToIgnoreCase("OGG");
		if (val == 0)
			return "libvorbis";
		
		val = codecName.compareToIgnoreCase("FLAC");
		if (val == 0)
			return "flac";
		
		val = codecName.compareToIgnoreCase("WAV");
		if (val == 0)
			return "pcm_s16le";
		
		return "";
	}
}
