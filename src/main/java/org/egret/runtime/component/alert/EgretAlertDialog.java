/*
 * Shows and dismisses a simple message dialog for the engine. show may run on any thread: it looks
 * up the current player's activity, does nothing when there is none, and builds and shows the
 * dialog on that activity's UI thread, keeping it for dismiss.
 */
package org.egret.runtime.component.alert;

import android.app.Activity;
import android.app.AlertDialog;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * The engine's alert. show is called from the engine's thread, so the dialog is built on the UI
 * thread of the current player's activity.
 */
public class EgretAlertDialog {
    /**
     * Set only when the posted runnable runs on the UI thread, and only the latest dialog is kept;
     * dismiss before then finds null.
     */
    private AlertDialog dialog;

    public void show(final String message) {
        final Activity activity = AndroidNativePlayer.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public void dismiss() {
        // Does nothing when no dialog has been shown yet or it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
