/*
 * Choice-dialog handler that casts the selected item to AppEntry. When the entry's package name
 * equals one fixed value, it writes a true boolean into private shared preferences and commits it.
 * For any other package it opens the market details URI for that package, printing and swallowing
 * any launch failure.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

public final class skip implements LovelyChoiceDialog.OnItemSelectedListener {
	final Context context;	
	public skip(Context context){
		this.context=context;
	}
	@Override
	public final void onItemSelected(int i, Object o) {
		AppEntry appEntry = (AppEntry) o;
		if (appEntry.packageName.compareTo("com.nothing") == 0){
			SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
			if (editor != null) {
				editor.putBoolean("", true);
				editor.commit();
			}
		}else{
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appEntry.packageName)));			
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
