package com.welletec.fatappframework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class LauncherActivity extends Activity
{
    /**
     * Only replaced when an intent carries data, so it keeps the last non-null value.
     */
    public static Uri newIntentData;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        Uri startupData = intent.getData();

        // Without NEW_TASK this activity runs inside the caller's task, so it relaunches itself in
        // its own task with the same data.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
        {
            // Not started in a new task: relaunch this activity in one, passing the data on.
            Intent relaunchIntent = new Intent(this, this.getClass());
            relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if (startupData != null)
            {
                relaunchIntent.setData(startupData);
            }
            
            startActivity(relaunchIntent);
            finish();
        }
        else if (isTaskRoot())
        {
            // Root of its task: start the main activity in a cleared task with the data.
            Intent mainIntent = new Intent();
            mainIntent.setComponent(FatApp.mainActivityName);
            // CLEAR_TASK with NEW_TASK clears the main activity's task before starting it.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (startupData != null)
            {
                mainIntent.setData(startupData);
            }

            startActivity(mainIntent);
        }
        else
        {
            // Otherwise keep the intent data for the running app to pick up, then finish.
            if (startupData != null)
            {
                newIntentData = startupData;
            }            
            finish();
        }
    }
}
