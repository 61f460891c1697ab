/*
 * Checks NativeAlerts dialogs under Robolectric. In the callback form, showAlert takes six
 * strings: title, message, initial text for a text field, then the negative, neutral and positive
 * button titles. The callback then gets onDismissed with the pressed button's index and the
 * field's text, or onCancelled. Dialogs appear only after the main looper runs, so the helpers
 * idle it before reading the latest dialog and again after a click.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welletec.android.library.AppLauncher;
import com.welletec.asqb17.R;
import com.welletec.asqb17.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAlertsTest {
    /**
     * Each callback call is kept as one string, "index text" or "cancelled", so a run of dialogs
     * is checked with one list comparison.
     */
    private final List<String> reports = new ArrayList<String>();
    private final NativeAlerts.Callback recorder = new NativeAlerts.Callback() {
        @Override public void onDismissed(int buttonIndex, String inputText) { reports.add(buttonIndex + " " + inputText); }
        @Override public void onCancelled() { reports.add("cancelled"); }
    };

    private static AlertDialog shown() {
        // showAlert posts its work to the main looper, so the dialog exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The dismissal report is also posted, so the looper is idled again before reports is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertShowsItsPartsAndReportsThePressedButton() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        // As the engine asks: title, message, text field, and buttons whose titles it gets back.
        NativeAlerts.showAlert(7, 3, "name", new String[] { "Your name", "For the scores", "Ann", "Cancel", "", "OK" },
                new String[] { "cancel", "", "ok" });
        AlertDialog dialog = shown();
        assertEquals("Your name", shadowOf(dialog).getTitle());
        assertEquals("For the scores", shadowOf(dialog).getMessage());
        assertEquals("Ann", ((EditText) dialog.findViewById(R.id.plain_text_input_edittext)).getText().toString());
        // An empty neutral title leaves that button hidden rather than shown with no text.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        // The pressed button's index and the edited text are what is reported.
        NativeAlerts.showAlert(recorder, new String[] { "Your name", null, "Ann", "Cancel", null, "OK" });
        dialog = shown();
        ((EditText) dialog.findViewById(R.id.plain_text_input_edittext)).setText("Bob");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Without a text field no text is reported.
        NativeAlerts.showAlert(recorder, new String[] { null, "Quit?", null, "No", "Later", "Yes" });
        dialog = shown();
        // A null text entry leaves the dialog with no text field.
        assertNull(dialog.findViewById(R.id.plain_text_input_edittext));
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        // Buttons are indexed in array order, negative 0, neutral 1, positive 2. So the positive
        // press with edited text gives "2 Bob", and the neutral press without a field gives "1
        // null". The first dialog used the other form of showAlert and reported nothing here.
        assertEquals(List.of("2 Bob", "1 null"), reports);
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutAnActivityTheAlertIsCancelled() {
        // No activity has been launched in this test, so the alert is cancelled and no dialog is
        // made.
        NativeAlerts.showAlert(recorder, new String[] { "Title", "Message", null, "OK", null, null });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancelled"), reports);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
