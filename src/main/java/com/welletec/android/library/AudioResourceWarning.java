/*
 * Shows a single-button alert on the current activity about missing audio resources, with at most
 * one such dialog open at a time.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welletec.asqb17.R;

public class AudioResourceWarning {
    protected static AlertDialog mAlertDialog = null;

    public static void presentDialog() {
        // The static field doubles as the guard: the dismiss listener nulls it, so a call made
        // after dismissal builds and shows a new dialog.
        if(mAlertDialog != null) return;
        Context activity = Gateway.getActivity();

        mAlertDialog = new AlertDialog.Builder(activity).create();
        mAlertDialog.setTitle(activity.getText(R.string.lack_of_audio_resources_title));
        mAlertDialog.setMessage(activity.getText(R.string.lack_of_audio_resources_caption));

        mAlertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                activity.getText(R.string.lack_of_audio_resources_button),
                (dialogInterface, i) -> mAlertDialog.dismiss());

        mAlertDialog.setOnDismissListener(dialogInterface -> mAlertDialog = null);

        mAlertDialog.show();
    }
}
