package com.mukesh.countrypicker.listeners;

import android.view.View;

/**
 * What a DialogView asks of the picker, in this order: initiateUi, setCustomStyle,
 * setSearchEditText, setupRecyclerView.
 */
public interface DialogInteractionListener {
    void initiateUi(View view);

    void setCustomStyle(View view);

    void setSearchEditText();

    void setupRecyclerView(View view);
}
