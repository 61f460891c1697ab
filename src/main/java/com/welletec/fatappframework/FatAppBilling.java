package com.welletec.fatappframework;

/**
 * Settings of the billing module.
 */
public class FatAppBilling {
  /**
   * Turns on the billing module's debug log lines.
   */
  public static boolean gLogActivity;
}
