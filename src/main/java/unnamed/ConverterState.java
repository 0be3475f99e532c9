/*
 * Holds process-wide static state shared by the list UI and the conversion code: the task list and
 * its adapter, bound service handles, conversion and session flags, timing values, and working
 * directories built from the external storage path when the class loads.
 */
package unnamed;

import android.os.Environment;
import android.os.Vibrator;

import java.util.ArrayList;

public final class ConverterState {
	public static Vibrator vibrator;
	public static String currentPath="";
	public static ConversionListAdapter listAdapter;
	public static ArrayList tasks = new ArrayList();
	public static IConverterService converterService=null;
	public static IConverterService pendingService=null;
	public static boolean isConverting=false;
	public static int selectedIndex=0;
	public static String elapsedTime="00:00:00.0";
	public final static String PRESET_DIR = Environment.getExternalStorageDirectory().getPath()+ "/Examplesoft/CODDYconverter/preset/";
	public final static String TMP_DIR = Environment.getExternalStorageDirectory().getPath()+ "/Examplesoft/CODDYconverter/tmp/";
	public static String BASE_DIR = Environment.getExternalStorageDirectory().getPath()+"/Examplesoft/CODDYconverter/";
	public static boolean sessionActive = false;
	public static long lastTimestamp = 0;
	/**
	 * 15 * 1000 = 15,000 ms; maxDurationMillis below is 55 * 60 * 1000 = 3,300,000 ms.
	 */
	public static long timeoutMillis = 15*1000;
	public static long startTime = 0;
	public static long maxDurationMillis = (55 * 60 * 1000);
}
