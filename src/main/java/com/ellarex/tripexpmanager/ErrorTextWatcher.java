package com.ellarex.tripexpmanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Hides the error view under a field as soon as the user types in it. With isGone the view is
 * removed from the layout, otherwise it keeps its space.
 */
public class ErrorTextWatcher implements TextWatcher {

    private TextView errorView;
    private boolean isGone;

    public ErrorTextWatcher(TextView errorView) {
        this(errorView, false);
    }

    public ErrorTextWatcher(TextView errorView, boolean isGone) {
        this.errorView = errorView;
        this.isGone = isGone;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        errorView.setVisibility(isGone ? View.GONE : View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
