/*
 * Wraps an untitled Dialog on the dialog_box layout and looks up its four views once in the
 * constructor. Each setter changes one view or the dialog and returns the builder so calls chain.
 * build returns the same Dialog every time, so setters called after build still change it.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.briremex.free_fast_vpn_proxy.paid_vpn.R;

/**
 * A dialog with a title, a subtitle and two buttons. Each button's listener gets the dialog, so it
 * can dismiss it.
 */
public class Dialog_Box_Builder {

    private final Dialog dialog;
    private final TextView title, subTitle;
    private final Button positiveButton, negativeButton;

    public Dialog_Box_Builder(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView, because Android refuses window features once content
        // has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box);
        // The views belong to the dialog's layout, so they are looked up on the dialog, not on an
        // activity.
        title = dialog.findViewById(R.id.dialog_title);
        subTitle = dialog.findViewById(R.id.dialog_subtitle);
        positiveButton = dialog.findViewById(R.id.dialog_positive);
        negativeButton = dialog.findViewById(R.id.dialog_negative);
    }

    public Dialog_Box_Builder setTitle(String text) {
        title.setText(text);
        return this;
    }

    public Dialog_Box_Builder setSubTitle(String text) {
        subTitle.setText(text);
        return this;
    }

    public Dialog_Box_Builder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public Dialog_Box_Builder setTitleFont(Typeface typeface) {
        title.setTypeface(typeface);
        return this;
    }

    public Dialog_Box_Builder setSubTitleFont(Typeface typeface) {
        subTitle.setTypeface(typeface);
        return this;
    }

    /**
     * Calling it again replaces the earlier listener. A button never set keeps the layout's text
     * and has no listener.
     */
    public Dialog_Box_Builder setPositiveButton(String text, OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(v -> listener.onClick(dialog));
        return this;
    }

    public Dialog_Box_Builder setNegativeButton(String text, OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(v -> listener.onClick(dialog));
        return this;
    }

    /**
     * Does not show the dialog; the caller calls show() on what it returns.
     */
    public Dialog build() {
        return dialog;
    }

    public interface OnClickListener {
        void onClick(Dialog dialog);
    }
}
