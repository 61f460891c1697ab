package com.welletec.android.library;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welletec.asqb17.R;
import com.welletec.asqb17.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsTheGame() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        AppLauncher.advance(Duration.ofSeconds(3));
        MainActivity activity = controller.get();
        assertTrue(activity.mLifecycleBuffer.m_bPreconditionMet);
        assertNull(activity.findViewById(R.id.SplashScreen));
        controller.pause().stop().destroy();
    }
}
