package unnamed;

import android.content.Context;

import com.zennerix.coddyconverter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the option lists for the converter settings and maps format names to ffmpeg encoder names.
 * The List fields and context must be set before loadOptions or loadOutputFiles runs, because
 * neither method creates them.
 */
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
	 * toArray into a String[] throws ArrayStoreException if outputs holds anything other than
	 * strings.
	 */
	public final String[] getOutputNames() {
		return (String[]) outputs.toArray(new String[outputs.size()]);
	}
	
	/**
	 * loadOutputFiles only appends, so outputs must be cleared first to avoid duplicate entries.
	 */
	public final void clearOutputs() {
		outputs.clear();
		loadOutputFiles();
	}
	
	/**
	 * Every list is cleared before refilling, so repeated calls do not duplicate entries. Each
	 * list keeps the order in which items are added.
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
		
		String item1 = "AAC";
		audioFormats.add(item1);
		String item2 = "FLAC";
		audioFormats.add(item2);
		String item3 = "M4A";
		audioFormats.add(item3);
		String item4 = "MP3";
		audioFormats.add(item4);
		String item5 = "MP2";
		audioFormats.add(item5);
		String item6 = "OGG";
		audioFormats.add(item6);
		String item7 = "WAV";
		audioFormats.add(item7);
		String item8 = "WMA";
		audioFormats.add(item8);
		
		this.extra = "";
		
		this.format = "MP3";
		
		// The first sample rate and channel entries are the localised "same as original" label.
		// addSampleRateArgs and addChannelArgs compare against it to leave out -ar and -ac.
		String item11 = context.getString(R.string.sameasoriginal);
		sampleRates.add(item11);
		String item12 = "11025";
		sampleRates.add(item12);
		String item13 = "12000";
		sampleRates.add(item13);
		String item14 = "16000";
		sampleRates.add(item14);
		String item15 = "22050";
		sampleRates.add(item15);
		String item16 = "24000";
		sampleRates.add(item16);
		String item17 = "32000";
		sampleRates.add(item17);
		String item18 = "44100";
		sampleRates.add(item18);
		String item19 = "48000";
		sampleRates.add(item19);
		String item20 = context.getString(R.string.sameasoriginal);
		defaultSampleRate = item20;
		
		String item21 = context.getString(R.string.sameasoriginal);
		channelModes.add(item21);
		String item22 = "Mono";
		channelModes.add(item22);
		String item23 = "Stereo";
		channelModes.add(item23);
		String item24 = "Stereo";
		// The default channel mode is Stereo, not "same as original", so -ac 2 is passed unless
		// the user changes it.
		defaultChannelMode = item24;
		
		// Bitrates are in kbit/s; the conversion thread appends "K" when it passes them to ffmpeg.
		String item25 = "32";
		bitrates.add(item25);
		String item26 = "48";
		bitrates.add(item26);
		String item27 = "56";
		bitrates.add(item27);
		String item28 = "64";
		bitrates.add(item28);
		String item29 = "80";
		bitrates.add(item29);
		String item30 = "96";
		bitrates.add(item30);
		String item31 = "112";
		bitrates.add(item31);
		String item32 = "128";
		bitrates.add(item32);
		String item33 = "160";
		bitrates.add(item33);
		String item34 = "192";
		bitrates.add(item34);
		String item35 = "224";
		bitrates.add(item35);
		String item36 = "256";
		bitrates.add(item36);
		String item37 = "320";
		bitrates.add(item37);
		// Quality ranges are plain labels, listed from highest to lowest. The default "120-150" is
		// the sixth entry.
		String item38 = "220-260";
		qualityRanges.add(item38);
		String item39 = "190-250";
		qualityRanges.add(item39);
		String item40 = "170-210";
		qualityRanges.add(item40);
		String item41 = "150-195";
		qualityRanges.add(item41);
		String item42 = "140-185";
		qualityRanges.add(item42);
		String item43 = "120-150";
		qualityRanges.add(item43);
		String item44 = "100-130";
		qualityRanges.add(item44);
		String item45 = "80-120";
		qualityRanges.add(item45);
		String item46 = "70-105";
		qualityRanges.add(item46);
		String item47 = "45-85";
		qualityRanges.add(item47);
		String item48 = "128";
		defaultBitrate = item48;
		String item49 = "120-150";
		defaultQualityRange = item49;
	}

    /**
     * Returns the non-hidden files sorted by path. A null array (missing or unreadable directory)
     * throws in the loop, and the empty catch then returns an empty list.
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
	 * Adds the fixed "Audio Output" entry first, then one entry per .xml file in the preset dir,
	 * without extension and sorted by name.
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
	 * Case-insensitive lookup from a format or codec name to an ffmpeg encoder name. Aliases share
	 * an encoder: AAC and M4A map to aac, and MP4, MPEG4 and MPEG-4 map to mpeg4. Unknown names,
	 * including "", return "". A null name throws NullPointerException.
	 */
	public static String toFfmpegCodec(String codecName) {
		String item = "DIVX";
		int val = codecName.compareToIgnoreCase(item);
		if (val == 0)
			return "mpeg4 -vtag DIVX";
		
		String item2 = "DIVX5";
		val = codecName.compareToIgnoreCase(item2);
		if (val == 0)
			return "mpeg4 -vtag DIVX5";
		
		String item3 = "THEORA";
		val = codecName.compareToIgnoreCase(item3);
		if (val == 0)
			return "libtheora";
		
		String item4 = "XVID";
		val = codecName.compareToIgnoreCase(item4);
		if (val == 0)
			return "libxvid";
		
		String item5 = "H.263";
		val = codecName.compareToIgnoreCase(item5);
		if (val == 0)
			return "h263";
		
		String item6 = "H.264";
		val = codecName.compareToIgnoreCase(item6);
		if (val == 0)
			return "libx264";
		
		String item7 = "MPEG4";
		val = codecName.compareToIgnoreCase(item7);
		if (val == 0)
			return "mpeg4";
		
		String item8 = "MPEG-4";
		val = codecName.compareToIgnoreCase(item8);
		if (val == 0)
			return "mpeg4";
		
		String item9 = "MP4";
		val = codecName.compareToIgnoreCase(item9);
		if (val == 0)
			return "mpeg4";
		
		String item10 = "MS-MPEG4-V2";
		val = codecName.compareToIgnoreCase(item10);
		if (val == 0)
			return "msmpeg4v2";
		
		String item11 = "MS-MPEG4-V1";
		val = codecName.compareToIgnoreCase(item11);
		if (val == 0)
			return "msmpeg4v1";
		
		String item12 = "MP2";
		val = codecName.compareToIgnoreCase(item12);
		if (val == 0)
			return "mp2";
		
		String item13 = "MP3";
		val = codecName.compareToIgnoreCase(item13);
		if (val == 0)
			return "libmp3lame";
		
		String item14 = "AAC";
		val = codecName.compareToIgnoreCase(item14);
		if (val == 0)
			return "aac";
		
		String item15 = "M4A";
		val = codecName.compareToIgnoreCase(item15);
		if (val == 0)
			return "aac";
		
		String item16 = "WMV7";
		val = codecName.compareToIgnoreCase(item16);
		if (val == 0)
			return "wmv1";
		
		String item17 = "WMV8";
		val = codecName.compareToIgnoreCase(item17);
		if (val == 0)
			return "wmv2";
		
		String item18 = "WMA";
		val = codecName.compareToIgnoreCase(item18);
		if (val == 0)
			return "wmav2";
		
		String item19 = "FLV";
		val = codecName.compareToIgnoreCase(item19);
		if (val == 0)
			return "flv";
		
		String item20 = "MPEG2";
		val = codecName.compareToIgnoreCase(item20);
		if (val == 0)
			return "mpeg2video";
		
		String item21 = "MPEG-2";
		val = codecName.compareToIgnoreCase(item21);
		if (val == 0)
			return "mpeg2video";
		
		String item22 = "MPEG1";
		val = codecName.compareToIgnoreCase(item22);
		if (val == 0)
			return "mpeg1video";
		
		String item23 = "MPEG-1";
		val = codecName.compareToIgnoreCase(item23);
		if (val == 0)
			return "mpeg1video";
		
		String item24 = "AC3";
		val = codecName.compareToIgnoreCase(item24);
		if (val == 0)
			return "ac3";
		
		String item25 = "OGG";
		val = codecName.compareToIgnoreCase(item25);
		if (val == 0)
			return "libvorbis";
		
		String item26 = "FLAC";
		val = codecName.compareToIgnoreCase(item26);
		if (val == 0)
			return "flac";
		
		String item27 = "WAV";
		val = codecName.compareToIgnoreCase(item27);
		// WAV output is encoded as 16-bit little-endian PCM.
		if (val == 0)
			return "pcm_s16le";
		
		String item28 = "";
		return item28;
	}
}
