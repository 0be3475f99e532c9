// Stand-in for the LovelyDialog library (com.yarolegovich.lovelydialog), which no registry serves:
// a dialog that lists the items of an ArrayAdapter (mainList's other apps); a tap closes it and
// passes the position and the item to the OnItemSelectedListener.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

public class LovelyChoiceDialog extends LovelyDialogBase<LovelyChoiceDialog> {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, Object item);
    }

    public LovelyChoiceDialog(Context context) {
        super(context, 0);
    }

    public LovelyChoiceDialog setItems(final ArrayAdapter adapter, final OnItemSelectedListener listener) {
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onItemSelected(which, adapter.getItem(which));
            }
        });
        return this;
    }
}
