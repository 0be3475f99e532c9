package unnamed;

/**
 * The same folders as ConverterState.
 */
public final class AppPaths {
	public static final String TMP_DIR = ConverterState.TMP_DIR;
	public static final String PRESET_DIR = ConverterState.PRESET_DIR;
}
