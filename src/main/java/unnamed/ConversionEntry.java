package unnamed;

import android.content.Context;
import android.util.Log;

import com.zennerix.coddyconverter.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One conversion job: its settings, the ffmpeg process it runs and the status fields read
 * elsewhere. ConversionEntry$1 sets these flags from its worker thread.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public final class ConversionEntry implements Serializable {
	public boolean finished = false;
	public boolean running = false;
	public boolean failed = false;
	public boolean ended = false;
	public boolean cancelled = false;
	
	public MediaFileInfo input;
	String output = "";
	public ConversionFormat settings;
	public long elapsedMillis = 0;
	public String elapsedText = "00:00:00";
	public int progress = 0;
	public boolean paused = false;
	public boolean verbose = false;
	public String outputPath = "";
	public String fps = "0";
	public String speed = "0.0";
	public String duration = "00:00:00";
	public String errorText = "";
	public String uuid;
	
	private String ffmpegPath;
	
	Process process;
	DataOutputStream processInput;
	Context context;
	List arguments;
	
	private String fileName;
	private String trackNumber = "";
	private String artist = "";
	
	private final String logTag = "CONVERSIONENTRY";
	
	public ConversionEntry(MediaFileInfo input, ConversionFormat settings, Context context) {
		this.input = input;
		this.settings = settings;
		this.context = context;
		// The ffmpeg binary is expected under the name "ffmpeg" in this app's private files
		// directory.
		ffmpegPath = this.context.getFilesDir().getPath() + "/ffmpeg";
		uuid = UUID.randomUUID().toString();
	}
	
	public final String getFileName() {
		fileName = new File(settings.inputPath).getName();
		return fileName;
	}
	
	// Starts the worker that runs ffmpeg for this entry and returns it, so the caller can wait for it.
	public final Thread start() {
		Thread worker = new ConversionEntry$1(this);
		worker.start();
		return worker;
	}
	
	// Sets cancelled first, so the worker deletes the partial output once ffmpeg's stderr ends.
	// "q" on stdin asks ffmpeg to stop. If processInput is not yet set, the write throws and is
	// only logged.
	public final void cancel() {
		try {
			cancelled = true;
			processInput.write("q\n".getBytes("UTF-8"));
			processInput.write("exit\n".getBytes("UTF-8"));
			processInput.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Copies the input's video stream, which is its embedded picture, to cover.jpg in the temp dir
	// without re-encoding. Returns that path, or "" when no file was written or anything threw.
	public static String extractCover(String inputFile) {
		try {
			String outputCoverFile = AppPaths.TMP_DIR + "cover.jpg";
			File outputFile = new File(outputCoverFile);
			
			// A stale cover is removed first, so the exists check below only sees this run's
			// output.
			if (outputFile.exists())
				outputFile.delete();
			
			List arguments = new ArrayList();
			String ffmpegPath = "/data/data/com.zennerix.coddyconverter/files/ffmpeg";
			
			arguments.add(ffmpegPath);
			arguments.add("-i");
			arguments.add(inputFile);
			arguments.add("-an");
			arguments.add("-vcodec");
			arguments.add("copy");
			arguments.add("-y");
			arguments.add(outputCoverFile);
			
			Process process = Runtime.getRuntime().exec(Utils.toStringArray(arguments));
			BufferedReader reader = new BufferedReader(new InputStreamReader( process.getErrorStream() ));
			String buffer = "";
			String line = reader.readLine();
			
			while (line != null) {
				buffer = line;
				Log.d("covergetter", buffer);
				line = reader.readLine();
				
				// At end of stream line is null. The calls below then throw, the empty catch
				// ignores it, and the while condition ends the loop. Reading stops early at the
				// final "muxing overhead" summary or at a message containing "any stream".
				try {
					String overheadAmount = Utils.extractBetween(line, "muxing overhead", "%");
					if (overheadAmount.length() > 0)
						break;
					if (line.contains("muxing overhead"))
						break;
					if (line.contains("any stream"))
						break;
				}
				catch (Exception ex) { }
			}
			// ffmpeg is waited for, so the cover is complete, and its streams are then released.
			process.waitFor();
			process.destroy();
			
			if (outputFile.exists())
				return outputCoverFile;
			
			return "";
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
	
	final void addSampleRateArgs() {
		// The localised "same as original" label means no -ar, so ffmpeg keeps the input rate.
		if (settings.sampleRate.compareTo(context.getString(R.string.sameasoriginal)) != 0) {
			arguments.add("-ar");
			arguments.add(settings.sampleRate);
		}
	}
	
	final void addChannelArgs() {
		if (settings.channels.compareTo(context.getString(R.string.sameasoriginal)) != 0) {
			arguments.add("-ac");
			// Any value other than "Stereo" (case-insensitive) gives one channel.
			if (settings.channels.compareToIgnoreCase("Stereo") == 0)
				arguments.add("2");
			else
				arguments.add("1");
		}
	}
}
