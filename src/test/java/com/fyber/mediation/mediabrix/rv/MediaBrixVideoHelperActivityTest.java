/*
 * Checks that opening the video helper activity in a launched app shows a new dialog while the
 * activity stays open, and that a pause followed by a resume makes it finish.
 */
package com.fyber.mediation.mediabrix.rv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.welletec.android.library.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaBrixVideoHelperActivityTest {
    @Test
    public void showsTheVideoThenClosesOnceFinished() {
        AppLauncher.launch();
        // The latest dialog before setup is kept so the assertion below can tell the video's
        // dialog apart from any dialog shown during the launch.
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<MediaBrixVideoHelperActivity> helper =
                Robolectric.buildActivity(MediaBrixVideoHelperActivity.class).setup();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video != before && video.isShowing());
        assertFalse(helper.get().isFinishing());

        // back from the finished video, the helper closes instead of showing it again
        helper.pause().resume();
        assertTrue(helper.get().isFinishing());
    }
}
