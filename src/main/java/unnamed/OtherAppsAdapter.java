/*
 * Shows AppEntry items in a list, each row with a title, a description and an icon looked up by
 * drawable name. getView inflates other_apps_layout only when there is no row to recycle, and it
 * keeps the row's child views in a ViewHolder stored as the row's tag so that recycled rows skip
 * the findViewById lookups.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennerix.coddyconverter.R;

import java.util.List;

@SuppressWarnings({"rawtypes"})
public final class OtherAppsAdapter extends ArrayAdapter {
	public OtherAppsAdapter(Context context, List list) {
		super(context, 0, list);
	}

	static final class ViewHolder {
		TextView descriptionView;
		ImageView iconView;
		RelativeLayout backgroundLayout;
		TextView titleView;

		public ViewHolder(View view) {
			descriptionView = (TextView) view.findViewById(R.id.description);
			titleView = (TextView) view.findViewById(R.id.title);
			iconView = (ImageView) view.findViewById(R.id.image);
			backgroundLayout = (RelativeLayout) view.findViewById(R.id.relativeMainLayout);
		}
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			int layoutId = R.layout.other_apps_layout;
			view = inflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder)view.getTag();
		AppEntry app = (AppEntry)getItem(position);
		
		// Rows whose packageName equals the literal tested here get the semi-transparent
		// background. Every other row is set back to transparent, which a recycled row needs
		// because it may still carry the other color.
		if (app.packageName.compareTo("com.nothing") == 0) {
			int colorId = R.color.type_bkgnd_semitrans;
			viewHolder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
		} else {
			int colorId = R.color.transparent;
			viewHolder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
		}
		
		viewHolder.descriptionView.setText(app.description);
		viewHolder.titleView.setText(app.title);
		Context context = this.getContext();
		Resources resources = context.getResources();
		String iconName = app.iconName;
		// The icon is resolved by name at run time from this package's drawables; a name with no
		// matching drawable gives id 0.
		int resId = resources.getIdentifier("drawable/" + iconName, null, context.getPackageName());
		viewHolder.iconView.setImageResource(resId);
		return view;
	}
}
