/*
 * Hosts a video ad: on creation it takes the video adapter from the shared ad manager singleton,
 * and each resume either closes the activity once the adapter reports the ad finished, or has the
 * adapter show the ad in this activity.
 */
package com.fyber.mediation.mediabrix.rv;

import android.app.Activity;
import android.os.Bundle;

import com.fyber.mediation.mediabrix.ads.MediaBrixAdManager;
import com.mediabrix.android.a.c;

public class MediaBrixVideoHelperActivity extends Activity {

    private MediaBrixVideoAdapter mediaBrixAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per activity instance, so every later onResume call uses this same adapter.
        mediaBrixAd = MediaBrixAdManager.getInstance().getAdapter().getVideoAdapter();
    }

    @Override
    protected void onResume() {
        // Passes the application context to the MediaBrix SDK before resuming.
        c.a().a(getApplicationContext());
        super.onResume();
        // When the activity resumes after the ad has finished, it closes instead of showing the ad
        // again.
        if (mediaBrixAd.isFinished()) {
            finish();
        } else {
            mediaBrixAd.show(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
