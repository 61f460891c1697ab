/*
 * Checks how the engine opens links through NativeGateway. A web URL goes through a chooser that
 * wraps a view intent, and a market URL is viewed directly. An app counts as installed only when
 * its package has something to launch. The starts are not recorded when the call returns, so the
 * test runs the clock until the activity records one.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenUrlTest {
    @Test
    public void linksOpenFromTheGame() {
        AppLauncher.launch();
        ShadowActivity activity = shadowOf(Lifecycle.gActivity);
        // Drains the activities started during launch, so the next one read belongs to the call
        // under test.
        while (activity.getNextStartedActivity() != null) { }

        // a web page goes through the chooser
        NativeGateway.openURL("https://example.com/news");
        // runUntil advances until a start is recorded. peek leaves that start in place for the get
        // below.
        AppLauncher.runUntil(() -> activity.peekNextStartedActivity() != null);
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://example.com/news"), page.getData());

        // the store page is viewed directly
        NativeGateway.openMarket("market://details?id=com.example.game");
        AppLauncher.runUntil(() -> activity.peekNextStartedActivity() != null);
        Intent market = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), market.getData());

        // installed means the package has something to launch
        assertTrue(NativeGateway.isAppInstalled("com.welletec.asqb17"));
        assertFalse(NativeGateway.isAppInstalled("com.example.absent"));
    }
}
