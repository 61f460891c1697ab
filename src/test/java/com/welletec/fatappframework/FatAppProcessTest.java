/*
 * Launches the app and checks FatAppProcess's config map. Id 4122 holds a UUID that is also stored
 * in shared preferences under "UniqueUserID", other ids give the app name, bundle version and a
 * native config string, and getGameSaveContainer returns the preferences file TemplateActivity
 * names. A second FatAppProcess, set up through asyncInit alone, acts as a later process and must
 * read the same id back from preferences.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.welletec.android.library.AppLauncher;
import com.welletec.asqb17.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FatAppProcessTest {
    @Test
    public void launchFillsConfigAndKeepsUserIdAndSaveContainer() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        Context context = controller.get().getApplicationContext();
        FatAppProcess process = FatAppProcess.getInstance();

        String userId = process.getConfigString(4122);
        // UUID.toString always gives the canonical lowercase form, so the round trip equals the
        // stored text only if the id is a canonical UUID.
        assertEquals(userId, UUID.fromString(userId).toString());
        assertEquals(userId, context.getSharedPreferences("com.welletec.android.framework.FatAppProcess", 0)
                .getString("UniqueUserID", null));
        assertEquals("ASQB17", process.getConfigString(16553));
        // The bundle version comes back as an int, 29 here.
        assertEquals(29, process.getBundleVersion());
        // The engine reads the same map through b(int[]); unknown ids give null.
        assertEquals("2.5.0_36", process.getNativeConfigString(20010));
        assertNull(process.getNativeConfigString(1));

        // The save container is the one TemplateActivity names.
        process.getGameSaveContainer().edit().putInt("level", 4).commit();
        assertEquals(4, context.getSharedPreferences("com.welletec.android.template.TemplateActivity$gamesave", 0)
                .getInt("level", 0));

        // The next launch (a new process) keeps the id; with no name set, the container is named
        // after the activity.
        FatAppProcess next = new FatAppProcess();
        // asyncInit is called directly on the new instance, so the id it holds can only come from
        // the preferences the first launch wrote.
        next.asyncInit("ASQB17");
        assertEquals(userId, next.getConfigString(4122));
        // Context.getSharedPreferences returns the same object for a name within a process, so
        // this handle sees the commit made through the container below.
        SharedPreferences defaultContainer = context.getSharedPreferences("TemplateActivity$gamesave", 0);
        next.getGameSaveContainer().edit().putInt("level", 5).commit();
        assertEquals(5, defaultContainer.getInt("level", 0));
        controller.pause().stop().destroy();
    }
}
