/*
 * Shows three pieces of platform UI on the activity held in Lifecycle.gActivity. The first is a
 * warning for a fixed list of device models, which the user can silence for good. The second is an
 * error dialog whose button closes the current activity, and the third is a share chooser for
 * text, a subject and an optional image file. checkAutohaptic decides whether to warn and passes
 * its preferences to showAutoHapticDialog, whose button stores the user's choice there. The two
 * dialog methods build and show their dialogs on the calling thread, while showShareSheet posts
 * its work to the main looper and so may be called from any thread.
 */
package com.welletec.fatappframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.welletec.asqb17.R;
import com.welletec.fatapptrunk.Lifecycle;

import java.io.File;

@SuppressWarnings("unused")
public class FatAppAlerts {

    /**
     * Only the listed Build.MODEL values can trigger the warning, and only until the user has
     * tapped its button once. That choice is stored in the "com.welletec.android.library.Popup"
     * preferences. Requires Lifecycle.gActivity to be set.
     */
    public static void checkAutohaptic() {
        String sModel = Build.MODEL;
        // Exact, case-sensitive match against seven model strings; any other device returns
        // without touching preferences.
        if (        sModel.equals("GT-I9300")
                ||  sModel.equals("SHV-E210K")
                ||  sModel.equals("SGH-T999")
                ||  sModel.equals("SGH-I747")
                ||  sModel.equals("SCH-R530")
                ||  sModel.equals("SCH-I535")
                ||  sModel.equals("SPH-L710")
        ) {
            // Mode 0 is the value of Context.MODE_PRIVATE.
            SharedPreferences prefs = Lifecycle.gActivity.getSharedPreferences("com.welletec.android.library.Popup", 0);
            // check for last shown status here
            boolean dontshowagain = prefs.getBoolean("dontshowagain", false);
            // The flag defaults to false, so a listed device sees the dialog on every call until
            // the button is tapped; closing the dialog with the back key leaves the flag unset.
            if (!dontshowagain) {
                showAutoHapticDialog(prefs);
            }
        }
    }

    /**
     * Builds a plain Dialog holding a vertical layout of the caption and one button. If prefs is
     * null, tapping the button only dismisses the dialog and nothing is remembered.
     */
    public static void showAutoHapticDialog(SharedPreferences prefs) {
        Context context = Lifecycle.gActivity;
        Dialog dialog = new Dialog(context);
        dialog.setTitle(context.getText(R.string.fatappactivity_autohaptic_warning_title));
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);
        // A null Locale makes String.format apply no localisation; the caption resource is the
        // pattern and the app name is its argument.
        String caption = String.format((java.util.Locale) null, context.getString(R.string.fatappactivity_autohaptic_warning_caption), context.getString(R.string.app_name));
        TextView text = new TextView(context);
        text.setText(caption);
        // setWidth takes pixels, so the text column is 500 px wide whatever the screen density.
        text.setWidth(500);
        text.setPadding(4,0,4,10);
        lay.addView(text);
        Button buttonOk = new Button(context);
        buttonOk.setText(context.getText(R.string.fatappactivity_autohaptic_warning_button));
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (prefs != null) {
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("dontshowagain", true);
                    // commit writes synchronously before the dialog closes, so a checkAutohaptic
                    // call right after already sees the flag.
                    prefsEditor.commit();
                }
                dialog.dismiss();
            }
        });
        lay.addView(buttonOk);
        dialog.setContentView(lay);
        dialog.show();
    }

    /**
     * Does nothing when there is no current activity. The single button both closes the dialog and
     * finishes the activity with RESULT_CANCELED.
     */
    public static void showDocStoreErrorDialog() {
        Context context = Lifecycle.gActivity;
        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            String message = String.format(
                    (java.util.Locale) null,
                    context.getString(R.string.fatappactivity_no_external_storage_caption),
                    context.getString(R.string.app_name));
            CharSequence buttonText = context.getString(R.string.fatappactivity_no_external_storage_button);
            alertDialog.setTitle(R.string.fatappactivity_no_external_storage_title);
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Read again at click time, because the activity that was current when the
                    // dialog was built may be gone by then.
                    Activity activity = Lifecycle.gActivity;
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_CANCELED);
                        Lifecycle.gActivity.finish();
                    }
                }
            });
            alertDialog.show();
        }
    }

    public static void showShareSheet(final String text, final String subject, final File imageFile) {
        // Posting to the main looper lets callers on any thread start the chooser, which must be
        // launched from the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = Lifecycle.gActivity;
                final int senderImageTextResId;
                final int senderTextResId;
                final int senderGenericResId;
                String auth = null;
                // The resource ids are picked by what was passed. With an image file, all three
                // hints are set and the FileProvider authority is looked up. With only text, the
                // image hint is 0, and with neither only the generic hint is set. A hint left at 0
                // is never used, because the branches below only switch to a hint whose content is
                // present.
                if (imageFile != null) {
                    senderImageTextResId = R.string.fatappactivity_send_image_to;
                    senderTextResId = R.string.fatappactivity_send_text_to;
                    senderGenericResId = R.string.fatappactivity_send_unknown_to;
                    // look up the authority of the app's own FileProvider
                    try {
                        // Only the app's own package is searched, and the first provider whose
                        // class is androidx FileProvider supplies the authority. If there is none,
                        // or the lookup fails, auth stays null and the image is silently left out.
                        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
                        if (packageInfo.providers != null) {
                            for (ProviderInfo pi : packageInfo.providers) {
                                if (pi.name.equals("androidx.core.content.FileProvider")) {
                                    auth = pi.authority;
                                    break;
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (text != null) {
                    senderImageTextResId = 0;
                    senderTextResId = R.string.fatappactivity_send_text_to;
                    senderGenericResId = R.string.fatappactivity_send_unknown_to;
                } else {
                    senderImageTextResId = 0;
                    senderTextResId = 0;
                    senderGenericResId = R.string.fatappactivity_send_unknown_to;
                }

                int senderHintResId = senderGenericResId;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                if (auth != null) {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // paths the provider is configured to share.
                    Uri uri = FileProvider.getUriForFile(activity, auth, imageFile);
                    // The MIME type comes from the content resolver, which asks the FileProvider
                    // for the file's type.
                    String mimeType = activity.getContentResolver().getType(uri);
                    intent.setDataAndType(uri, mimeType);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Lets whichever app the user picks read the content URI without any storage
                    // permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    senderHintResId = senderImageTextResId;
                }
                if (text != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    // Data is set only when an image was attached. So with image plus text, the
                    // image type and the image hint are kept and the text rides along as an extra.
                    // With text alone, the type becomes text/plain and the text hint is used.
                    if (intent.getData() == null) {
                        intent.setType("text/plain");
                        senderHintResId = senderTextResId;
                    }
                }
                if (subject != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }

                // Wrapping the intent in a chooser makes the user pick a target every time, with
                // the selected hint as the title.
                Intent chooser = Intent.createChooser(intent, activity.getText(senderHintResId));
                activity.startActivity(chooser);
            }
        });
    }
}
