package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names ending in one of the given extensions, in any letter case.
 */
public final class AudioExtensionFilter implements FilenameFilter {
	private final String[] extensions;

	public AudioExtensionFilter(String[] extensions) {
		this.extensions = extensions;
	}

	public boolean accept(File dir, String name) {
		for (String ext : extensions) {
			if (name.toLowerCase().endsWith(ext.toLowerCase()))
				return true;
		}
		return false;
	}
}
