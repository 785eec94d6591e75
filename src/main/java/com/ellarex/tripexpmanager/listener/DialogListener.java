/*
 * Callback run when a button of a Utils dialog is tapped.
 */
package com.ellarex.tripexpmanager.listener;

public interface DialogListener {
    void onButtonClick();
}
