/*
 * Shows a Yes/No exit dialog from a Runnable queued through Gateway.queueEvent. Yes calls exitGame
 * and No only dismisses. The static mAlertDialog stops a second dialog while one is open, and the
 * dismiss listener clears it so that a later request can show a new one.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

public class RequestExitConfirmation {

	static void askForConfirmation() {
		Gateway.queueEvent(new Runnable() {

			@Override
			public void run() {
				presentDialog();
			}
		});
	}

	static void presentDialog()
	{
		if(mAlertDialog==null)
		{
			mAlertDialog = new AlertDialog.Builder(Gateway.getActivity()).create();
			mAlertDialog.setTitle("Exit?");
			mAlertDialog.setMessage("Are you sure you want to exit?");
			mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// just dismiss
				}
			});
			mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Gateway.getActivity().exitGame();
				}
			});
			
			mAlertDialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the field here lets the next request build a fresh dialog.
					mAlertDialog = null;
				}
			});

			mAlertDialog.show();
		}
	}
	
	protected static AlertDialog mAlertDialog;
}
