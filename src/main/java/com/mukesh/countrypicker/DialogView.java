package com.mukesh.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mukesh.countrypicker.listeners.DialogInteractionListener;

/**
 * The searchable country list. The listener fills the inflated picker layout; dismiss() closes
 * it.
 */
public class DialogView extends Dialog {

    public DialogView(Context context, DialogInteractionListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.country_picker, null);
        listener.initiateUi(view);
        listener.setCustomStyle(view);
        listener.setSearchEditText();
        listener.setupRecyclerView(view);
        setContentView(view);
    }
}
