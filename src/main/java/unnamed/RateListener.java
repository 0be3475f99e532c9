/*
 * Click handler that opens the market details URI for this app's package. Only if that launch
 * succeeds and an editor was given does it store dontshowagain as true and finish the mainList
 * context. On any exception, such as no activity handling the URI, the error is printed, the
 * preference stays unset and the activity stays open.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.zennerix.coddyconverter.mainList;

public final class RateListener implements View.OnClickListener{
	final Context context;
	final SharedPreferences.Editor editor;
	
	public RateListener(Context context, SharedPreferences.Editor editor){
		this.context=context;
		this.editor=editor;
	}
	
	
	@Override
	public final void onClick(View v) {
		
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zennerix.coddyconverter")));
			if (editor != null) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				((mainList)context).finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}				
	}


}
