// Stand-in for the LovelyDialog library (com.yarolegovich.lovelydialog), which no registry serves:
// what its three dialogs share, as their callers use them. Each builds a framework AlertDialog with
// a title, a message and an icon; the top colour fills the dialog's title bar.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

abstract class LovelyDialogBase<T extends LovelyDialogBase<T>> {
    final AlertDialog.Builder builder;
    private int topColorRes;

    LovelyDialogBase(Context context, int theme) {
        builder = new AlertDialog.Builder(context, theme);
    }

    public T setTopColorRes(int colorRes) {
        topColorRes = colorRes;
        return self();
    }

    public T setTitle(String title) {
        builder.setTitle(title);
        return self();
    }

    public T setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return self();
    }

    public T setMessage(String message) {
        builder.setMessage(message);
        return self();
    }

    public T setIcon(int iconRes) {
        builder.setIcon(iconRes);
        return self();
    }

    public AlertDialog show() {
        AlertDialog dialog = builder.create();
        dialog.show();
        if (topColorRes != 0) {
            // The icon sits in the title bar, so its parent is the bar.
            View titleBar = (View) dialog.findViewById(android.R.id.icon).getParent();
            titleBar.setBackgroundColor(color(topColorRes));
        }
        return dialog;
    }

    int color(int colorRes) {
        return builder.getContext().getResources().getColor(colorRes);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
