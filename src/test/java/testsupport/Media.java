package testsupport;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Small real media files for the tests, made with the machine's ffmpeg, and mounted external storage. */
public final class Media {
	public static File mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Environment.getExternalStorageDirectory();
	}

	/** A 3 s tone (with a small test picture when out ends in .mp4), encoded with the given output arguments. */
	public static File make(File out, String... outputArgs) throws Exception {
		out.getParentFile().mkdirs();
		List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=3"));
		if (out.getName().endsWith(".mp4"))
			cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=3"));
		cmd.addAll(Arrays.asList(outputArgs));
		cmd.add(out.getPath());
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed: " + log);
		return out;
	}
}
