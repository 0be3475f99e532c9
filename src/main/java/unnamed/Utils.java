/*
 * Static helpers used across the converter: a media-scanner broadcast, alert dialogs, size and
 * time formatting, parsing of colon-separated time strings, slicing of paths and file names,
 * choice of a free output path, and version-aware HTML parsing. The scan, dialog, time-parsing and
 * stripExtension helpers catch their own exceptions, print them and return quietly, with 0 or with
 * "".
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zennerix.coddyconverter.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {
    public static void scanMediaFile(Context context,File f) {
    	try {
	        // Broadcasting the scan intent for the file's URI asks the media scanner to index it,
	        // so newly written output shows up in media apps.
	        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        scanIntent.setData(Uri.fromFile(f));
	        context.sendBroadcast(scanIntent);
	        
    	} catch (Exception ex) { ex.printStackTrace(); }

    }

	public static void showErrorDialog(Context context,String text) {
		try {
			new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText("Oops...").setContentText(text).show();
		} catch (Exception ex) { ex.printStackTrace(); }				
	}
	public static void showSuccessDialog(Context context,String text) {
		try {
			// The success dialog's title is the conversion_success string; the error dialog's
			// title is the fixed "Oops...".
			new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getString(R.string.conversion_success)).setContentText(text).show();
		} catch (Exception ex) { ex.printStackTrace(); }				
	}
	
	public static String formatFileSize(double bytesize) {
	    String result = "";

	    // Zero and negative sizes short-circuit to "0 B", which also keeps log10 away from
	    // non-positive input.
	    if(bytesize <= 0) {
	        result = "0 B";
	    } else {
	    	final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    	
	        final short unit = 1024;

	        // Counts whole powers of 1024: for 1536 bytes, log10(1536)/log10(1024) is about 1.06,
	        // which truncates to 1 (KB), and 1536/1024 prints as "1.50 KB".
	        int digitGroups = (int) (Math.log10(bytesize) / Math.log10(unit));
	        
	        // To solve ArrayOutOfBounds errors
	        if(digitGroups > 4) {	            
	            digitGroups = 4;        	
	        }

	        // Plain bytes print without decimals, e.g. 512 gives "512 B"; the %, flag adds
	        // grouping separators of the default locale.
	        String format= "%,.2f"; if(digitGroups == 0) format = "%,.0f";

	        // The inner format turns "%,.2f" into the pattern "%,.2f %s", which the outer format
	        // fills with the scaled value and the unit.
	        result = String.format(String.format("%s %%s", format), (bytesize / Math.pow(unit, digitGroups)), units[digitGroups]);
	    }
	    return result;

	}
	
	public static String[] toStringArray(List<String> list)
	{
	    String[] array = new String[list.size()];
	    for (int i = 0; i < list.size(); i++)
	    {
	        array[i] = list.get(i);
	    }
	    return array;
	}
	
	  public static String extractBetween(String text, String leftDelimiter, String rightDelimiter)
	  {
	    int startAfter = text.indexOf(leftDelimiter,0);
	    if (startAfter < 0)
	    {
	      return "";
	    }
	    else
	    {
	      startAfter += leftDelimiter.length();
	      int endBefore = text.indexOf(rightDelimiter, startAfter);
	      // Example: text "a[bc]d" with "[" and "]" starts after index 1 at 2, finds "]" at 4 and
	      // returns "bc"; when either delimiter is missing the result is "".
	      if (endBefore > 0)
	      {
	        return text.substring(startAfter, endBefore);
	      }
	      else
	      {
	    	  return "";
	      }
	    }
	  }
	  
	  public static long parseTimeToMillis(String timeString) {
		try {
			// A null string throws here into the catch and yields 0.
			timeString = timeString.trim();
			if (timeString.length()==0) {
				return 0;
			} else {
				String[] parts = timeString.split(":");
				// Only the first three fields are used, e.g. "01:02:03" gives (3600 + 120 + 3) *
				// 1000 = 3,723,000 ms; fewer fields give 0, and a field such as "03.5" fails
				// parseLong and also gives 0.
				if(parts.length>=3) {
					return ((Long.parseLong(parts[0])*60*60)+(Long.parseLong(parts[1])*60)+Long.parseLong(parts[2]))*1000;					
				} else {
					return 0;
				}
			} 
		} catch (Exception ex) {ex.printStackTrace(); return 0;}
	}
	  
	  public static long parseTimeToSeconds(String timeString) {
			try {
				timeString = timeString.trim();
				if (timeString.length()==0) {
					return 0;
				} else {
					String[] parts = timeString.split(":");
					if(parts.length>=3) {
						// Same parsing as parseTimeToMillis without the final * 1000, so
						// "01:02:03" gives 3723.
						return ((Long.parseLong(parts[0])*60*60)+(Long.parseLong(parts[1])*60)+Long.parseLong(parts[2]));					
					} else {
						return 0;
					}
				} 
			} catch (Exception ex) {ex.printStackTrace(); return 0;}
	  }
	  
	  
	  
    /**
     * The directory is concatenated directly, so it must end with a separator, and the extension
     * must carry its own dot. The extension is lower-cased, so "/x/", "song", ".MP3" gives
     * "/x/song.mp3".
     */
    public static String uniqueFilePath(String directory, String fileName, String extension) {
        String tempFileName = fileName;
        String path = "";
        extension = extension.toLowerCase();
        String tempFileNameWithoutExtension = tempFileName;
        int tempFileNameSuffix = 1;
        boolean done;
        
        path = directory + tempFileName + extension;
        done = !(new File(path)).exists();

        // While the candidate exists, numbered names are tried from 1 upward: song(1).mp3,
        // song(2).mp3 and so on. The path is only checked, never created, so a file written in
        // between can still take it.
        while (!done) {
            tempFileName = tempFileNameWithoutExtension + "(" + tempFileNameSuffix + ")";
            path = directory + tempFileName + extension;

            done = !new File(path).exists();
            tempFileNameSuffix++;

        }

        return path;
    }
    
    
   
    
   
    
    
    
    @SuppressWarnings("deprecation")
	public static Spanned fromHtml(String text) {
			// API 24 and up need an explicit mode, and FROM_HTML_MODE_LEGACY keeps the older
			// single-argument behaviour used below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
			} else {
				return Html.fromHtml(text);
			}
	}
    
    public static String formatTimeWithTenths(long millis) {
    	// Example: 3,723,456 ms gives 1 hour, 62 - 60 = 2 minutes, 3723 - 3720 = 3 seconds and 456
    	// / 100 = 4 tenths, so "01:02:03.4"; hours are not wrapped at 24.
    	return String.format("%02d:%02d:%02d.%01d",
                TimeUnit.MILLISECONDS.toHours(millis),
    	        TimeUnit.MILLISECONDS.toMinutes(millis) - 
    	        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
    	        TimeUnit.MILLISECONDS.toSeconds(millis) - 
    	        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)),
    	        (millis % 1000) / 100);

	}
    
    public static String formatTimeWithMillis(long millis) {
    	// Same breakdown with all three millisecond digits, so 3,723,456 gives "01:02:03.456".
    	return String.format("%02d:%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toHours(millis),
    	        TimeUnit.MILLISECONDS.toMinutes(millis) - 
    	        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
    	        TimeUnit.MILLISECONDS.toSeconds(millis) - 
    	        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)),
    	        (millis % 1000));

	}
    
    /**
     * Takes an int and truncates sub-second parts: 3,723,456 gives "01:02:03". Each part is padded
     * to two digits only when it has one, so 100 hours prints as "100".
     */
    public static String formatMillisAsClock(int totalMillis) {
    	String sec = String.valueOf((totalMillis / 1000) % 60);
        String min = String.valueOf(((totalMillis / 1000) / 60) % 60);
        String hour = String.valueOf(((totalMillis / 1000) / 60) / 60);
        
        if (sec.length()==1)
            sec="0" + sec;
        
        if (min.length()==1)
            min="0" + min;
        
        if (hour.length()==1)
            hour="0" + hour;
        
        return hour + ":" + min + ":" + sec;
    }
    
    
    static String stripExtension (String str) {    		
    		try {
    			// A null input returns null; "a.b.mp3" loses only its last suffix and gives "a.b".
    			if (str == null) return null;
	    	    // Get position of last '.'.
	    	    int pos = str.lastIndexOf(".");
	    	    // If there wasn't any '.' just return the string as is.
	    	    if (pos == -1) return str;
	    	    // Otherwise return the string, up to the dot.
	    	    return str.substring(0, pos);
	    		} catch (Exception ex) {
	    			ex.printStackTrace();
	    			return "";
	    	    }
		}
    
    public static String getFileName(String path) {	    
	    	    // The greedy tail group captures the final run of characters that are neither
	    	    // slash nor backslash, so "/a/b\\c.mp3" gives "c.mp3", and a path ending in a
	    	    // separator matches nothing and gives "".
	    	    Pattern p = Pattern.compile(".*?([^\\\\/]+)$");
	    	    Matcher m = p.matcher(path);
	    	    String fileName="";
	    	    while (m.find()) {
	    	      fileName = m.group(1);
	    	    }
	    	    // last path segment, extension included
	    	    return fileName;
	}
    
    /**
     * A path with no dot has lastIndexOf -1, so the substring starts at 0 and the whole path is
     * returned; "a.mp3" gives "mp3".
     */
    public static String getFileExtension(String path) {	    
	    	    
	    	    // text after the last '.'
	    	    return path.substring(path.lastIndexOf(".") + 1, path.length());
	}
}
