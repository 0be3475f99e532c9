/*
 * Represents one audio conversion job and runs it. start() hands the entry to a Worker thread,
 * which builds an ffmpeg command line from the ConversionFormat settings and executes it. The
 * worker parses ffmpeg's stderr into the public progress, elapsedText, fps, speed, duration and
 * errorText fields that other code polls, and at the end it sets the running, ended, failed and
 * finished flags. While ffmpeg runs, cancel() writes to the stdin of the process held in process
 * and processInput, and the worker deletes the output once it sees cancelled. After a successful
 * run the output gets cover art through jaudiotagger and a media scan, while the static
 * extractCover runs a separate ffmpeg call that copies an input's picture stream to a temporary
 * JPEG.
 */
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

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * One conversion job: its settings, the ffmpeg process it runs and the status fields read
 * elsewhere. Worker sets these flags from its thread.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public final class ConversionEntry implements Serializable {
	// After any run, finished and ended both end up true and running false; failed is what tells
	// success from failure.
	public boolean finished = false;
	public boolean running = false;
	public boolean failed = false;
	public boolean ended = false;
	public boolean cancelled = false;
	
	public MediaFileInfo input;
	// Every stderr line of a conversion, each followed by "|\n"; it is only appended to and is not
	// cleared between runs.
	String output = "";
	public ConversionFormat settings;
	// Set from Utils.parseTimeToSeconds applied to the time= text of ffmpeg's progress lines.
	public long elapsedMillis = 0;
	public String elapsedText = "00:00:00";
	// Percent done, kept between 0 and 100, derived from elapsedText over the clip length and
	// forced to 100 on success.
	public int progress = 0;
	public boolean paused = false;
	public boolean verbose = false;
	// Path chosen through Utils.uniqueFilePath in Worker.run; ffmpeg writes here and the success
	// test reads this file's size.
	public String outputPath = "";
	public String fps = "0";
	public String speed = "0.0";
	// Length being converted, as formatted by Utils.formatTimeWithMillis: the clip end minus
	// start, or the whole input.
	public String duration = "00:00:00";
	public String errorText = "";
	// Random UUID made once per entry in the constructor.
	public String uuid;
	
	private String ffmpegPath;
	
	// First a placeholder shell, then the ffmpeg process itself; during a run processInput is the
	// stdin of whichever one is current.
	Process process;
	DataOutputStream processInput;
	Context context;
	// Command line for ffmpeg with the binary as element 0; each run clears and rebuilds it, and
	// addSampleRateArgs and addChannelArgs append to it.
	List arguments;
	
	private String fileName;
	private String trackNumber = "";
	private String artist = "";
	
	private final String logTag = "CONVERSIONENTRY";
	
	public ConversionEntry(MediaFileInfo input, ConversionFormat settings, Context context) {
		this.input = input;
		this.settings = settings;
		this.context = context;
		ffmpegPath = this.context.getFilesDir().getPath() + "/ffmpeg";
		uuid = UUID.randomUUID().toString();
	}
	
	// Recomputes the cached fileName on every call as the last path component of
	// settings.inputPath, e.g. "/sdcard/a/song.flac" gives "song.flac".
	public final String getFileName() {
		fileName = new File(settings.inputPath).getName();
		return fileName;
	}
	
	// Starts the worker that runs ffmpeg for this entry and returns it, so the caller can wait for it.
	public final Thread start() {
		Thread worker = new Worker(this);
		worker.start();
		return worker;
	}
	
	// cancelled is set first, so the worker deletes the output even if writing fails. "q" asks
	// ffmpeg to stop and finish its file, and "exit" ends the shell when the placeholder is still
	// current. Before start() processInput is null, and that exception is printed and swallowed
	// like any other.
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
	
	// Any earlier cover.jpg in TMP_DIR is deleted first, so the file existing afterwards shows
	// this call produced it. ffmpeg runs with -an and -vcodec copy, so an embedded picture stream
	// is copied without re-encoding. Returns the cover path, or "" when no file resulted or
	// anything threw. Every call uses the same file name, so a later call replaces an earlier
	// result.
	public static String extractCover(String inputFile) {
		try {
			String outputCoverFile = AppPaths.TMP_DIR + "cover.jpg";
			File outputFile = new File(outputCoverFile);
			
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
			
			// Each line is logged and the next one read. Reading stops early once a line mentions
			// "muxing overhead" (ffmpeg's closing summary) or "any stream", and exceptions from
			// these checks are ignored.
			while (line != null) {
				buffer = line;
				Log.d("covergetter", buffer);
				line = reader.readLine();
				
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
	
	// Adds -ar only when the chosen rate differs from the localized "same as original" label, e.g.
	// "44100" adds -ar 44100; otherwise ffmpeg keeps the input's rate.
	final void addSampleRateArgs() {
		if (settings.sampleRate.compareTo(context.getString(R.string.sameasoriginal)) != 0) {
			arguments.add("-ar");
			arguments.add(settings.sampleRate);
		}
	}
	
	// Adds -ac unless the label is "same as original": "Stereo" in any letter case gives 2, and
	// any other value, such as "Mono", gives 1.
	final void addChannelArgs() {
		if (settings.channels.compareTo(context.getString(R.string.sameasoriginal)) != 0) {
			arguments.add("-ac");
			if (settings.channels.compareToIgnoreCase("Stereo") == 0)
				arguments.add("2");
			else
				arguments.add("1");
		}
	}
	
	// Runs one conversion for its entry on its own thread; each path through run ends with ended
	// and finished set and running cleared.
	static final class Worker extends Thread {
		final ConversionEntry entry;

		Worker(ConversionEntry entry) {
			this.entry = entry;
		}

		@Override
		public final void run() {
			try {
				// Background priority keeps the encode from competing with the UI thread.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// Flags are reset so a restarted entry reports running again; cancelled is left as
				// it is, so once set it also applies to a later run of the same entry.
				this.entry.finished = false;
				this.entry.running = true;
				this.entry.failed = false;
				this.entry.ended = false;
				if (this.entry.arguments == null) {
					this.entry.arguments = new ArrayList();
				}
				// Clearing stops arguments from a previous run from being repeated.
				this.entry.arguments.clear();
				this.entry.arguments.add("/data/data/com.zennerix.coddyconverter/files/ffmpeg");
				// This gives cancel() a stdin to write to before ffmpeg starts. The shell is ended and
				// both fields are replaced when ffmpeg is executed further down.
				this.entry.process = Runtime.getRuntime().exec("sh");
				this.entry.processInput = new DataOutputStream(this.entry.process.getOutputStream());
				if (!this.entry.settings.batchMode) {
					// -ss placed before -i makes ffmpeg seek in the input. startTime and endTime
					// are on the same millisecond scale as the parseTimeToMillis values they are
					// compared with.
					if (this.entry.settings.startTime > 0L) {
						this.entry.arguments.add("-ss");
						this.entry.arguments.add(Utils.formatTimeWithMillis(this.entry.settings.startTime));
					}
					this.entry.duration = this.entry.input.duration;
					long totalDuration = Utils.parseTimeToMillis(this.entry.input.duration);
					long endTime = this.entry.settings.endTime;
					// Example: startTime 30000 and endTime 90000 give clipLength 60000. That value
					// becomes duration and, when 90000 is below the input's length, the -t value.
					long clipLength = this.entry.settings.endTime - this.entry.settings.startTime;
					this.entry.duration = Utils.formatTimeWithMillis(clipLength);
					// an end time of 0 means the whole file
					if (endTime == 0L) {
						// settings.endTime is overwritten with the full length, so the progress
						// total later is length minus start; the local endTime stays 0, which
						// keeps -t out.
						this.entry.settings.endTime = totalDuration;
						this.entry.duration = Utils.formatTimeWithMillis(totalDuration);
					}
					if (this.entry.settings.useAudioSettings) {
						String inputPath = this.entry.settings.inputPath;
						this.entry.arguments.add("-i");
						this.entry.arguments.add(inputPath);
						this.entry.arguments.add("-vn");
						// volume is in tenths, with 10 meaning unchanged: 15 gives volume=1.5 and
						// 5 gives volume=0.5.
						if (this.entry.settings.volume != 10) {
							double volume = this.entry.settings.volume / 10.0D;
							this.entry.arguments.add("-af");
							this.entry.arguments.add("volume=" +
	                                String.valueOf(volume));
						}
						try {
							// tagMode 1 writes title, artist, album, date, genre and an encoder
							// name, plus the track outside batch mode, and asks for an ID3v2.3 and
							// an ID3v1 tag. In batch mode the title is the input file name without
							// its extension.
							if (this.entry.settings.tagMode == 1) {
								if (!this.entry.settings.batchMode) {
									this.entry.arguments.add("-metadata");
									this.entry.arguments.add("title=" +
	                                        this.entry.settings.title);
								} else {
									String title = Utils.stripExtension(new File(this.entry.settings.inputPath).getName());
									this.entry.arguments.add("-metadata");
									this.entry.arguments.add("title=" + title);
								}
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("artist=" +
	                                    this.entry.settings.artist);
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("album=" +
	                                    this.entry.settings.album);
								if (!this.entry.settings.batchMode) {
									this.entry.arguments.add("-metadata");
									this.entry.arguments.add("track=" +
	                                        this.entry.settings.track);
								}
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("date=" + this.entry.settings.date);
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("genre=" + this.entry.settings.genre);
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("encoded_by=Coddy Audio Converter");
								this.entry.arguments.add("-id3v2_version");
								this.entry.arguments.add("3");
								this.entry.arguments.add("-write_id3v1");
								this.entry.arguments.add("1");
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						// audioMode 0 uses a fixed bitrate: -ab with the value in kbit/s, e.g.
						// "128K". Any other mode uses -qscale:a with settings.vbrIndex.
						if (this.entry.settings.audioMode == 0) {
							this.entry.arguments.add("-acodec");
							this.entry.arguments.add(FormatCatalog.toFfmpegCodec(this.entry.settings.format));
							this.entry.addSampleRateArgs();
							this.entry.addChannelArgs();
							this.entry.arguments.add("-ab");
							this.entry.arguments.add(this.entry.settings.bitrate + "K");
						} else {
							this.entry.arguments.add("-acodec");
							this.entry.arguments.add(FormatCatalog.toFfmpegCodec(this.entry.settings.format));
							this.entry.addSampleRateArgs();
							this.entry.addChannelArgs();
							this.entry.arguments.add("-qscale:a");
							this.entry.arguments.add(String.valueOf(this.entry.settings.vbrIndex));
						}
					}
					// -t limits the output to clipLength; it is skipped when the end is 0 or at or
					// beyond the input's length.
					if (endTime < totalDuration && endTime > 0L)
					{
						this.entry.arguments.add("-t");
						this.entry.arguments.add(Utils.formatTimeWithMillis(clipLength));
					}
				} else {
					// Batch mode converts whole files, with no -ss or -t, and duration comes from
					// the input's length; a parse failure leaves duration unchanged.
					try {
						long totalDuration = Utils.parseTimeToMillis(this.entry.input.duration);
						this.entry.duration = Utils.formatTimeWithMillis(totalDuration);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					if (this.entry.settings.useAudioSettings) {
						String inputPath = this.entry.settings.inputPath;
						this.entry.arguments.add("-i");
						this.entry.arguments.add(inputPath);
						this.entry.arguments.add("-vn");
						if (this.entry.settings.volume != 10) {
							double volume = this.entry.settings.volume / 10.0D;
							this.entry.arguments.add("-af");
							this.entry.arguments.add("volume=" +
	                                String.valueOf(volume));
						}
						try {
							if (this.entry.settings.tagMode == 1) {
								if (!this.entry.settings.batchMode) {
									this.entry.arguments.add("-metadata");
									this.entry.arguments.add("title=" +
	                                        this.entry.settings.title);
								} else {
									String title = Utils.stripExtension(new File(this.entry.settings.inputPath).getName());
									this.entry.arguments.add("-metadata");
									this.entry.arguments.add("title=" + title);
								}
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("artist=" +
	                                    this.entry.settings.artist);
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("album=" +
	                                    this.entry.settings.album);
								if (!this.entry.settings.batchMode) {
									this.entry.arguments.add("-metadata");
									this.entry.arguments.add("track=" +
	                                        this.entry.settings.track);
								}
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("date=" + this.entry.settings.date);
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("genre=" + this.entry.settings.genre);
								this.entry.arguments.add("-metadata");
								this.entry.arguments.add("encoded_by=Coddy Audio Converter");
								this.entry.arguments.add("-id3v2_version");
								this.entry.arguments.add("3");
								this.entry.arguments.add("-write_id3v1");
								this.entry.arguments.add("1");
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						if (this.entry.settings.audioMode == 0) {
							this.entry.arguments.add("-acodec");
							this.entry.arguments.add(FormatCatalog.toFfmpegCodec(this.entry.settings.format));
							this.entry.addSampleRateArgs();
							this.entry.addChannelArgs();
							this.entry.arguments.add("-ab");
							this.entry.arguments.add(this.entry.settings.bitrate + "K");
						} else {
							this.entry.arguments.add("-acodec");
							this.entry.arguments.add(FormatCatalog.toFfmpegCodec(this.entry.settings.format));
							this.entry.addSampleRateArgs();
							this.entry.addChannelArgs();
							this.entry.arguments.add("-qscale:a");
							this.entry.arguments.add(String.valueOf(this.entry.settings.vbrIndex));
						}
					}
				}
				String fileName = this.entry.getFileName();
				// The input name must contain a dot. Otherwise substring throws, and the outer catch
				// marks the entry failed.
				String baseName = fileName.substring(0, fileName.lastIndexOf("."));
				// Example: input "song.flac" with format "mp3" passes outputDir, "song" and ".mp3"
				// to Utils.uniqueFilePath, whose result becomes outputPath.
				this.entry.outputPath = Utils.uniqueFilePath(this.entry.settings.outputDir, baseName, "." + this.entry.settings.format);
				// -y lets ffmpeg overwrite an existing file without asking on stdin.
				this.entry.arguments.add("-y");
				this.entry.arguments.add(this.entry.outputPath);
				// The placeholder shell is destroyed before ffmpeg starts. Each list element
				// becomes one argv entry, with no shell parsing of spaces or quotes.
				this.entry.process.destroy();
				this.entry.process = Runtime.getRuntime().exec(Utils.toStringArray(this.entry.arguments));
				this.entry.processInput = new DataOutputStream(this.entry.process.getOutputStream());
				this.entry.errorText = "";
				// ffmpeg reports its progress on stderr
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.entry.process.getErrorStream()));
				String line = bufferedReader.readLine();
				// Each pass logs the current line, reads the next one and parses that one; any
				// exception while parsing is swallowed so reading goes on.
				while (line != null) {
					Log.d("CONVERSIONENTRY", line);
					line = bufferedReader.readLine();
					try {
						// A "|" is appended as an end marker, so errorText gets "Error " plus the
						// text Utils.extractBetween finds up to it, e.g. "Error opening output
						// file".
						if (line.contains("Error ")) {
							line = line + "|";
							this.entry.errorText = "Error ";
							this.entry.errorText = this.entry.errorText + Utils.extractBetween(line, "Error ", "|");
						}
						// From a line like "size= 512kB time=00:01:23.45 bitrate=... speed=2.1x",
						// elapsedText becomes "00:01:23" and speed "2.1"; fps is tried first with
						// and then without a space after "fps=".
						if (line.contains("time=")) {
							this.entry.elapsedMillis = Utils.parseTimeToSeconds(Utils.extractBetween(line, " time=", "."));
							this.entry.elapsedText = Utils.extractBetween(line, " time=", ".");
							this.entry.fps = Utils.extractBetween(line, " fps= ", " ");
							if (this.entry.fps.length() == 0) {
								this.entry.fps = Utils.extractBetween(line, "fps=", " ");
							}
							this.entry.speed = Utils.extractBetween(line, " speed=", "x").trim();
						}
						// Example: 60000 ms elapsed over a total of 240000 gives 25. A total of 0
						// makes the float division NaN, which casts to 0, or Infinity, which casts
						// to Integer.MAX_VALUE and is clamped to 100.
						if (this.entry.elapsedText.length() > 0) {
							long elapsed = Utils.parseTimeToMillis(this.entry.elapsedText);
							long total = this.entry.settings.batchMode ? Utils.parseTimeToMillis(this.entry.input.duration) : this.entry.settings.endTime - this.entry.settings.startTime;
							float percent = ((float) elapsed) / total * 100.0f;
							this.entry.progress = (int) percent;
							if (this.entry.progress > 100) {
								this.entry.progress = 100;
							}
							if (this.entry.progress < 0) {
								this.entry.progress = 0;
							}
						}
						// Reading stops at ffmpeg's closing summary, and that line is not added to
						// output.
						if (Utils.extractBetween(line, "muxing overhead", "%").length() > 0)
							break;
						if (line.contains("muxing overhead"))
							break;
					} catch (Exception exception) { }
					this.entry.output = this.entry.output + line + "|\n";
				}
				// ffmpeg's exit status is waited for, then its streams are released.
				int exitCode = this.entry.process.waitFor();
				this.entry.process.destroy();
				File file = new File(this.entry.outputPath);
				long fileSize;
				// A cancelled job's output is deleted even if ffmpeg exited with 0.
				if (this.entry.cancelled) {
					file.delete();
					fileSize = 0L;
				} else {
					// A failed ffmpeg may leave a partial output, so it counts as size 0 as well.
					fileSize = exitCode == 0 ? file.length() : 0L;
				}
				// A non-empty output file from an ffmpeg that exited with 0 is the test of success.
				if (fileSize > 0L) {
					// Cover art from settings.coverPath replaces any artwork in the output's tag
					// and is written back by commit. Failures here, in the scans and in deleting
					// the input are each caught separately and do not stop the entry from being
					// marked successful.
					try {
						AudioFile audioFile = AudioFileIO.read(new File(this.entry.outputPath));
						Tag tag = audioFile.getTag();
						if (this.entry.settings.coverPath.length() != 0 && this.entry.settings.coverPath != null && this.entry.settings.coverPath.length() > 0) {
							Artwork artwork = ArtworkFactory.createArtworkFromFile(new File(this.entry.settings.coverPath));
							tag.deleteArtworkField();
							tag.setField(artwork);
							audioFile.commit();
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					try {
						Utils.scanMediaFile(this.entry.context, new File(this.entry.outputPath));
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					try {
						// The input is deleted only after a successful conversion, and its path is
						// then passed to Utils.scanMediaFile as well.
						if (this.entry.settings.deleteOriginal) {
							new File(this.entry.settings.inputPath).delete();
							Utils.scanMediaFile(this.entry.context, new File(this.entry.settings.inputPath));
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					this.entry.ended = true;
					this.entry.failed = false;
					this.entry.finished = true;
					this.entry.running = false;
					// progress is forced to 100 because the last parsed time may fall short of the
					// total.
					this.entry.progress = 100;
					return;
				}
				// A missing, empty, failed or cancelled output sets both failed and finished.
				this.entry.ended = true;
				this.entry.failed = true;
				this.entry.finished = true;
				this.entry.running = false;
				return;
			} catch (Exception exception) {
				exception.printStackTrace();
				// Any exception ends the job as failed, like a failed output above.
				this.entry.ended = true;
				this.entry.failed = true;
				this.entry.finished = true;
				this.entry.running = false;
			}
		}
	}
}
