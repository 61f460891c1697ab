package com.welletec.fatappframework;

import com.welletec.fatapptrunk.OneTimeInit;

/**
 * The framework's one-time initialisation: mAsync is the stage that runs on the game thread
 * before the native code is bound.
 */
public class FrameworkOneTimeInit extends OneTimeInit {
  public final String productName;
  public final Stage mAsync;

  public FrameworkOneTimeInit(String productName, Stage mainThreadEarlyInit, Stage clientInit, Stage clientLateInit) {
    this.productName = productName;
    mAsync = clientInit;
  }
}
