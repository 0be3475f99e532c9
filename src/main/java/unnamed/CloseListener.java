/*
 * Click handler that finishes its context on click; the context must be a mainList activity, or
 * the cast throws.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.zennerix.coddyconverter.mainList;

public final class CloseListener implements View.OnClickListener{
	final Context context;
	public CloseListener(Context context){
		this.context=context;
	}
	@Override
	public final void onClick(View v) {
		((mainList)context).finish();
	}

}
