/*
 * Gates Google Play Games sign-in on Play services being available, on top of the generic
 * initialisation. CheckPlayServicesActor checks availability on every resume and shows a
 * resolution dialog at most once, only after the game reports readiness. Once availability and
 * readiness both hold, it swaps itself in the shared actor list for PlayServicesActor. That actor
 * builds a games sign-in client, serves user sign-in and sign-out requests, tries a silent sign-in
 * on each resume, and reports each outcome to FatAppSocialGaming.gInstance as connected or
 * disconnected.
 */
package com.welletec.fatappframework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welletec.asqb17.R;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.welletec.fatapptrunk.lifecycle.LifecycleMultiActor;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FrameworkGlue extends FrameworkGlueGeneric {
  @Override
  public void addInitialisationTasks(final FrameworkOneTimeInit oti) {
    super.addInitialisationTasks(oti);
    // Only the availability check is registered here; PlayServicesActor is added later, from
    // nextActor.
    Lifecycle.gActors.addActor(new CheckPlayServicesActor());
  }

  /**
   * onActivityResult acts only on signInRequestCode, so results tagged errorDialogRequestCode are
   * not handled in this code.
   */
  private static final int signInRequestCode = 0x00040001;
  private static final int errorDialogRequestCode = 0x00040002;

  private static class CheckPlayServicesActor extends DefaultLifecycleActor {
    /**
     * True between onResume and onPause, so a late onGameReady can run the check at once instead
     * of waiting for the next resume.
     */
    boolean mResumed = false;
    boolean mGameReady = false;
    /**
     * Latches once availability is seen, turning later checks into no-ops.
     */
    boolean mSuccess = false;
    boolean mReported = false;

    private void doResumeAction() {
      // After success the handoff is left to the post below or to onGameReady, so rechecking on
      // later resumes is skipped.
      if (mSuccess) return;
      GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
      int status = availability.isGooglePlayServicesAvailable(Lifecycle.gActivity);
      if (status == ConnectionResult.SUCCESS) {
        // The play services stack is available and working.
        mSuccess = true;
        FatAppSocialGaming.gInstance.setAvailable();
        // Posted so that nextActor doesn't run inside onResume.
        if (mGameReady) Lifecycle.gHandler.post(new Runnable() {
          @Override
          public void run() { nextActor(); }
        });
        return;
      }

      // At this point, we failed and we'll need to try again.

      if (!mReported && mGameReady) {
        // Report only once, and only after the game is ready.
        if (availability.isUserResolvableError(status)) {
          // Only user-resolvable errors show a dialog and set mReported; for any other status
          // nothing is shown and each resume just checks again.
          Dialog dialog = availability.getErrorDialog(Lifecycle.gActivity, status, errorDialogRequestCode);
          dialog.show();
          mReported = true;
        }
      }
    }

    private void nextActor() {
      // If we got here, we have the Play Games stack available.
      // Replace ourselves with the rest of the code.
      LifecycleMultiActor actors = Lifecycle.gActors;
      // Removing itself keeps the check from running again once the sign-in actor takes over.
      actors.removeActor(this);
      actors.addActor(new PlayServicesActor());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      FatAppSocialGaming.gInstance.setReadinessDelegate(new FatAppSocialGaming.ReadinessDelegate() {
        @Override
        public void onGameReady() {
          // Makes repeated readiness calls no-ops.
          if (mGameReady) return;
          mGameReady = true;
          // If a resume already found Play services, only the handoff remains. If the app is
          // resumed but the check failed, it is rerun now, since the dialog was held back until
          // readiness.
          if (mSuccess) {
            Lifecycle.gHandler.post(new Runnable() {
              @Override
              public void run() { nextActor(); }
            });
          } else if (mResumed) {
            doResumeAction();
          }
        }
      });
    }

    @Override
    public void onDestroy() {
      // Drops the readiness delegate installed in onCreate.
      FatAppSocialGaming.gInstance.setReadinessDelegate(null);
    }

    @Override
    public void onPause() {
      // While paused, onGameReady skips the check; the next onResume runs it.
      mResumed = false;
    }

    @Override
    public void onResume() {
      mResumed = true;
      doResumeAction();
    }
  }

  private static class PlayServicesActor extends DefaultLifecycleActor {
    GoogleSignInClient mGoogleSignInClient;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
      // Results for any other request code are ignored here.
      if (requestCode == signInRequestCode) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
          // Passing ApiException.class makes a failed sign-in throw that exception, which routes
          // failures to the catch block.
          GoogleSignInAccount account = task.getResult(ApiException.class);
          FatAppSocialGaming.gInstance.onConnected(account);
        } catch (ApiException apiException) {
          int code = apiException.getStatusCode();
          // Every failure, including a cancel, marks the game disconnected before deciding whether
          // to show a message.
          FatAppSocialGaming.gInstance.onDisconnected();
          if (code == GoogleSignInStatusCodes.SIGN_IN_CANCELLED
              || code == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
            // Cancelled or already in progress; nothing to report.
            return;
          }
          // Not a normal failure. Display something.
          String message = apiException.getMessage();
          // Falls back to a localized generic message when the exception has no text.
          if (message == null || message.isEmpty()) {
            message = Lifecycle.gActivity.getString(R.string.signin_other_error);
          }
          new AlertDialog.Builder(Lifecycle.gActivity)
              .setMessage(message)
              .setNeutralButton(android.R.string.ok, null)
              .show();
        }
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      GoogleSignInOptions options = new GoogleSignInOptions.Builder(
          GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
      mGoogleSignInClient = GoogleSignIn.getClient(Lifecycle.gActivity, options);

      FatAppSocialGaming.gInstance.setSignInDelegate(new FatAppSocialGaming.SignInDelegate() {
        @Override
        public void beginUserInitiatedSignIn() {
          if (GoogleSignIn.getLastSignedInAccount(Lifecycle.gActivity) != null) {
            // There's already a current account. Don't open another UI.
            return;
          }

          Intent intent = mGoogleSignInClient.getSignInIntent();
          Lifecycle.gActivity.startActivityForResult(intent, signInRequestCode);
        }

        @Override
        public void beginUserInitiatedSignOut() {
          if (GoogleSignIn.getLastSignedInAccount(Lifecycle.gActivity) == null) {
            // Not signed in, bail early.
            return;
          }

          mGoogleSignInClient.signOut().addOnCompleteListener(
              new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                  // The listener does not inspect the task, so a failed sign-out still reports
                  // disconnected.
                  FatAppSocialGaming.gInstance.onDisconnected();
                }
              });
        }
      });
    }

    @Override
    public void onDestroy() {
      mGoogleSignInClient = null;
      // Drops the sign-in delegate installed in onCreate.
      FatAppSocialGaming.gInstance.setSignInDelegate(null);
    }

    @Override
    public void onResume() {
      // Each resume retries a silent sign-in. The listener is scoped to the activity, so it is
      // removed when the activity stops. Success reports the account; any failure reports
      // disconnected.
      mGoogleSignInClient.silentSignIn().addOnCompleteListener(Lifecycle.gActivity, new OnCompleteListener<GoogleSignInAccount>() {
        @Override
        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
          if (task.isSuccessful()) {
            FatAppSocialGaming.gInstance.onConnected(task.getResult());
          } else {
            FatAppSocialGaming.gInstance.onDisconnected();
          }
        }
      });
    }
  }

  public static final FrameworkGlue gInstance = new FrameworkGlue();
}
