/*
 * Walks the user through a series of launch-time choice dialogs, one at a time, before running a
 * completion callback. Each page is a runnable in mQueue that fills in a freshly created Dialog.
 * Every button on a page writes a global setting and calls advance, which dismisses the current
 * dialog and shows the next page, or runs the completion runnable once the queue is empty. The
 * constructor queues only the device-capability page and starts the chain immediately.
 */
package com.welletec.android.library;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welletec.android.library.audiostub.ResourceManager;

import java.util.LinkedList;

public class LaunchOptions
{
    private final Context mContext;
    private final Runnable mCompletionRunnable;
    /**
     * Pages still to show, in order; advance polls from the head, so each page is consumed once it
     * is shown.
     */
    private LinkedList<Runnable> mQueue;
    private Dialog mDialog;

    public LaunchOptions(Context context, Runnable runnable)
    {
        mContext = context;
        mCompletionRunnable = runnable;
        mQueue = new LinkedList<>();
        // Field initialisers run before the constructor body regardless of where they appear in
        // the class, so mCapabilityRunnable is already non-null here.
        mQueue.add(mCapabilityRunnable);

        // Shows the first dialog during construction; with an empty queue the completion runnable
        // would run before the constructor returns.
        advance();
    }

    private void advance()
    {
        // Dismiss the page whose button was just pressed, so at most one dialog from this chain is
        // on screen.
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }

        Runnable r = mQueue.poll();
        if (r != null)
        {
            // The dialog must exist before the page runs, because each page sets its title and
            // content view on mDialog.
            mDialog = new Dialog(mContext);
            r.run();
            mDialog.show();
        }
        else
        {
            // Reached once every queued page has been answered; mDialog is null at this point
            // because it was dismissed above.
            mCompletionRunnable.run();
        }
    }

    private Runnable mCapabilityRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mDialog.setTitle("Device capability");

            LinearLayout li = new LinearLayout(LaunchOptions.this.mContext);
            li.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(LaunchOptions.this.mContext);
            tv.setText("No capability test yet, please choose...");
            // Each page uses the same 500-pixel-wide text with padding of 4 left and right and 10
            // below, placed above its buttons.
            tv.setWidth(500);
            tv.setPadding(4, 0, 4, 10);
            li.addView(tv);

            Button buttonPoor = new Button(LaunchOptions.this.mContext);
            buttonPoor.setText("Poor");
            buttonPoor.setOnClickListener((View view) ->
            {
                // Capability choices map Poor, OK and Good to 0, 1 and 2 respectively.
                FatApp.gCapabilityInt = 0;
                LaunchOptions.this.advance();
            });
            li.addView(buttonPoor);

            Button buttonOK = new Button(LaunchOptions.this.mContext);
            buttonOK.setText("OK");
            buttonOK.setOnClickListener((View view) ->
            {
                FatApp.gCapabilityInt = 1;
                LaunchOptions.this.advance();
            });
            li.addView(buttonOK);

            Button buttonRich = new Button(LaunchOptions.this.mContext);
            buttonRich.setText("Good");
            buttonRich.setOnClickListener((View view) ->
            {
                FatApp.gCapabilityInt = 2;
                LaunchOptions.this.advance();
            });
            li.addView(buttonRich);

            mDialog.setContentView(li);
        }
    };

    /**
     * Chooses between OpenSL and AudioTrack for sounds by setting
     * ResourceManager.gEnableOpenSLSound, which is false for AudioTrack.
     */
    private Runnable mSoundRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mDialog.setTitle("Sound Options");

            LinearLayout li = new LinearLayout(LaunchOptions.this.mContext);
            li.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(LaunchOptions.this.mContext);
            tv.setText("Sounds usually played with OpenSL. Try AudioTrack instead?");
            tv.setWidth(500);
            tv.setPadding(4, 0, 4, 10);
            li.addView(tv);

            Button bTrack = new Button(LaunchOptions.this.mContext);
            bTrack.setText("AudioTrack");
            bTrack.setOnClickListener((View view) ->
            {
                ResourceManager.gEnableOpenSLSound = false;
                LaunchOptions.this.advance();
            });
            li.addView(bTrack);

            Button bSL = new Button(LaunchOptions.this.mContext);
            bSL.setText("OpenSL");
            bSL.setOnClickListener((View view) ->
            {
                ResourceManager.gEnableOpenSLSound = true;
                LaunchOptions.this.advance();
            });
            li.addView(bSL);

            mDialog.setContentView(li);
        }
    };

    private Runnable mMusicRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mDialog.setTitle("Music Options");

            LinearLayout li = new LinearLayout(LaunchOptions.this.mContext);
            li.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(LaunchOptions.this.mContext);
            tv.setText("Can now play music using OpenSL. Needs more testing though...");
            tv.setWidth(500);
            tv.setPadding(4, 0, 4, 10);
            li.addView(tv);

            Button bMediaPlayer = new Button(LaunchOptions.this.mContext);
            bMediaPlayer.setText("MediaPlayer");
            bMediaPlayer.setOnClickListener((View view) ->
            {
                ResourceManager.gEnableOpenSLMusic = false;
                LaunchOptions.this.advance();
            });
            li.addView(bMediaPlayer);

            Button bSL = new Button(LaunchOptions.this.mContext);
            bSL.setText("OpenSL");
            bSL.setOnClickListener((View view) ->
            {
                ResourceManager.gEnableOpenSLMusic = true;
                // Both OpenSL buttons enable OpenSL music and differ only in
                // gEnableOpenSLMusicQueue, false here and true for the alt button; MediaPlayer
                // just disables OpenSL music and leaves the queue flag as it was.
                ResourceManager.gEnableOpenSLMusicQueue = false;
                LaunchOptions.this.advance();
            });
            li.addView(bSL);

            Button bSLAlt = new Button(LaunchOptions.this.mContext);
            bSLAlt.setText("OpenSL alt");
            bSLAlt.setOnClickListener((View view) ->
            {
                ResourceManager.gEnableOpenSLMusic = true;
                ResourceManager.gEnableOpenSLMusicQueue = true;
                LaunchOptions.this.advance();
            });
            li.addView(bSLAlt);

            mDialog.setContentView(li);
        }
    };
}
