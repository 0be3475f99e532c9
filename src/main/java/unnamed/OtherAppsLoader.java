/*
 * Builds a list of AppEntry objects from the otherapps string array resource. Each item is split
 * on '%' and its first four fields are passed in order; an item with fewer than four fields throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

import android.content.Context;

import com.zennerix.coddyconverter.R;

import java.util.ArrayList;
import java.util.List;

public final class OtherAppsLoader {
	public static List loadOtherApps(Context context) {
		List otherApplist = new ArrayList();
		String[] otherapps = context.getResources().getStringArray(R.array.otherapps);
		for(String str : otherapps){
			String[] parts = str.split("%");
			otherApplist.add(new AppEntry(parts[0], parts[1], parts[2], parts[3]));
		}
		return otherApplist;
	}
}
