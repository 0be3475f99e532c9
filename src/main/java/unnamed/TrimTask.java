package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies one span of a media file with ffmpeg. The status fields are static because the progress
 * handler polls them; it resets finished once it has read the result.
 */
public final class TrimTask {
	public static boolean finished = false;
	public static boolean failed = false;
	public static String lastLine = "";
	// seconds of output written so far
	public static float progress = 0;

	public boolean cancelled = false;
	public Process process;

	public final void trim(long startMs, long durationMs, String inputPath, String outputPath) {
		failed = false;
		progress = 0;
		lastLine = "";
		try {
			List arguments = new ArrayList();
			arguments.add("/data/data/com.zennerix.coddyconverter/files/ffmpeg");
			arguments.add("-ss");
			arguments.add(Utils.formatTimeWithMillis(startMs));
			arguments.add("-i");
			arguments.add(inputPath);
			arguments.add("-t");
			arguments.add(Utils.formatTimeWithMillis(durationMs));
			arguments.add("-c");
			arguments.add("copy");
			arguments.add("-y");
			arguments.add(outputPath);

			process = Runtime.getRuntime().exec(Utils.toStringArray(arguments));
			// ffmpeg reports its progress on stderr, e.g. "... time=00:00:02.50 bitrate=..."
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line = reader.readLine();
			while (line != null) {
				Log.d("TRIMTASK", line);
				lastLine = line;
				if (line.contains(" time=")) {
					progress = Utils.parseTimeToSeconds(Utils.extractBetween(line, " time=", "."));
				}
				line = reader.readLine();
			}
			failed = process.waitFor() != 0 || cancelled;
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		}
		// A cancelled trim leaves no output behind.
		if (cancelled) {
			new File(outputPath).delete();
		}
		finished = true;
	}
}
