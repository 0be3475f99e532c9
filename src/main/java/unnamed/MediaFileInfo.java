package unnamed;

import java.io.Serializable;

/**
 * Details of the input file, copied from metaVideoRetriever.
 */
public final class MediaFileInfo implements Serializable {
	public String filePath;
	public String format;
	public String duration;
	public String creationTime;
	public String bitrate;
	public String frameRate;
	public String resolution;
	public String videoInfo;
	public String videoCodec;
	public String audioInfo;
	public String audioCodec;
	public String audioBitrate;
	public String sampleRate;
	public String channels;
}
