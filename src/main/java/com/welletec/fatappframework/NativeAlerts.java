/*
 * Shows an AlertDialog built from a six-entry params array: title, message, optional input text,
 * and negative, neutral and positive button texts. It reports the outcome through Callback. The
 * dialog is built on Lifecycle.gHandler's thread. The @Keep overload binds Callback to the native
 * cancelled and dismissed methods, passing through the tag and instance values along with the
 * chosen button's title.
 */
package com.welletec.fatappframework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Keep;

import com.welletec.asqb17.R;
import com.welletec.fatapptrunk.Lifecycle;

public class NativeAlerts
{
    /**
     * onDismissed gets the button index (negative 0, neutral 1, positive 2) and the edit text, or
     * null if no input field was shown.
     */
    interface Callback
    {
        void onDismissed(int buttonIndex, String inputText);
        void onCancelled();
    }
    
    static void showAlert(final Callback callback, final String[] params)
    {
        // params must hold at least six entries; empty or null title, message and button texts are
        // skipped.
        final String titleText = params[0];
        final String messageText = params[1];
        final String inputText = params[2];
        final String negativeButtonText = params[3];
        final String neutralButtonText = params[4];
        final String positiveButtonText = params[5];

        // create the GUI dialog
        Lifecycle.gHandler.post(new Runnable()
        {
            // Set only when the input field is inflated; onDismissed uses it to decide whether to
            // send text.
            EditText mEditText;

            @Override
            public void run() {

                // Without an activity, onCancelled is the only callback made; within this code it
                // is never called anywhere else.
                if (Lifecycle.gActivity == null) {
                    // No activity present yet. Fire cancel.
                    callback.onCancelled();
                    return;
                }

                AlertDialog alertDialog = new AlertDialog.Builder(Lifecycle.gActivity).create();

                // A non-null input string, even an empty one, adds the edit field prefilled with
                // it.
                if (inputText != null) {
                    View inflatedView = Lifecycle.gActivity.getLayoutInflater().inflate(R.layout.plain_text_input_layout, null);
                    alertDialog.setView(inflatedView);

                    mEditText = inflatedView.findViewById(R.id.plain_text_input_edittext);
                    mEditText.setText(inputText);
                }

                if (supplied(titleText)) {
                    alertDialog.setTitle(titleText);
                }
                if (supplied(messageText)) {
                    alertDialog.setMessage(messageText);
                }

                conditionalAddButton(alertDialog, DialogInterface.BUTTON_NEGATIVE, 0, negativeButtonText);
                conditionalAddButton(alertDialog, DialogInterface.BUTTON_NEUTRAL, 1, neutralButtonText);
                conditionalAddButton(alertDialog, DialogInterface.BUTTON_POSITIVE, 2, positiveButtonText);

                alertDialog.show();
            }

            private void conditionalAddButton(AlertDialog alertDialog, int buttonCode, final int buttonIndex, String buttonText) {
                if (supplied(buttonText)) {
                    // The listener dismisses the dialog itself, then reports the fixed index of
                    // the button pressed.
                    alertDialog.setButton(buttonCode, buttonText, (dialog, which) -> {
                        dialog.dismiss();
                        onDismissed(buttonIndex);
                    });
                }
            }
            
            private void onDismissed(int buttonIndex) {

                if (mEditText == null) {
                    callback.onDismissed(buttonIndex, null);
                } else {
                    callback.onDismissed(buttonIndex, mEditText.getText().toString());
                }
            }
            
            private boolean supplied(String input) {
                return input != null && !input.isEmpty();
            }
        });
    }
    
    /**
     * buttonTitles is indexed with the button index 0 to 2, so it needs an entry for every button
     * that can be shown.
     */
    @Keep
    static void showAlert(final int tag,
                          final int instanceInt,
                          final String instanceString,
                          final String[] params,
                          final String[] buttonTitles)
    {
        showAlert(new NativeAlerts.Callback()
        {
            @Override
            public void onDismissed(int buttonIndex, String inputText)
            {
                notifyDismissed(tag, instanceInt, instanceString, buttonIndex,
                        buttonTitles[buttonIndex], inputText);
            }

            @Override
            public void onCancelled()
            {
                notifyCancelled(tag, instanceInt, instanceString);
            }
        }, params);
    }

    static void notifyCancelled(int tag, int instanceInt, String instanceString)
    {
        cancelled(tag, instanceInt, instanceString);
    }
    
    static void notifyDismissed(int tag,
                                int instanceInt,
                                String instanceString,
                                int buttonIndex,
                                String buttonString,
                                String inputText)
    {
        dismissed(tag, instanceInt, instanceString, buttonIndex, buttonString, inputText);
    }
    
    private static native void cancelled(int tag, int instanceInt, String instanceString);
    private static native void dismissed(int tag, int instanceInt, String instanceString,
                                         int buttonIndex, String buttonString, String inputText);
}
