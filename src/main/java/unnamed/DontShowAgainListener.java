/*
 * Click handler that, when given an editor, stores dontshowagain as true, commits it and finishes
 * the mainList context; with a null editor the click does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.zennerix.coddyconverter.mainList;

public final class DontShowAgainListener implements View.OnClickListener{
	final SharedPreferences.Editor editor;
	final Context context;	
	public DontShowAgainListener(SharedPreferences.Editor editor, Context context){
		this.editor=editor;
		this.context=context;
	}
	
	
	@Override
	public final void onClick(View v) {
		if (editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
			((mainList)context).finish();
		}
	}
}
