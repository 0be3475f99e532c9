// Stand-in for the LovelyDialog library (com.yarolegovich.lovelydialog), which no registry serves:
// a dialog that asks for one line of text (optionconvert's preset name). On confirm the text goes
// through the TextFilter: a refused text shows the error text on the field and the dialog stays
// open; an accepted one closes the dialog and goes to the confirm listener.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public class LovelyTextInputDialog extends LovelyDialogBase<LovelyTextInputDialog> {

    public interface TextFilter {
        boolean check(String text);
    }

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private final EditText input;
    private String errorText;
    private TextFilter filter;
    private OnTextInputConfirmListener confirmListener;

    public LovelyTextInputDialog(Context context, int theme) {
        super(context, theme);
        input = new EditText(builder.getContext());
        builder.setView(input);
    }

    public LovelyTextInputDialog setInitialInput(String text) {
        input.setText(text);
        return this;
    }

    public LovelyTextInputDialog setInputFilter(String errorText, TextFilter filter) {
        this.errorText = errorText;
        this.filter = filter;
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        confirmListener = listener;
        builder.setPositiveButton(textRes, null);
        return this;
    }

    @Override
    public AlertDialog show() {
        final AlertDialog dialog = super.show();
        // Set on the button itself, so that a refused text does not close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (filter != null && !filter.check(text)) {
                    input.setError(errorText);
                } else {
                    dialog.dismiss();
                    confirmListener.onTextInputConfirmed(text);
                }
            }
        });
        return dialog;
    }
}
