package unnamed;

import java.io.Serializable;

/**
 * The settings of one conversion, as chosen in optionconvert. It travels through an Intent extra
 * (conversionEntryFormat) in batch mode, hence Serializable.
 */
public final class ConversionFormat implements Serializable {
	public String presetName;
	public String inputPath;
	public String outputDir;
	public String coverPath;
	public int mediaType;
	public boolean useAudioSettings;
	public String format;
	public String sampleRate;
	public String channels;
	public String bitrate;
	public int audioMode;
	public int vbrIndex;
	public int volume;
	public int tagMode;
	public String title;
	public String artist;
	public String album;
	public String track;
	public String date;
	public String genre;
	public boolean deleteOriginal;
	public long startTime;
	public long endTime;
	public boolean batchMode;
}
