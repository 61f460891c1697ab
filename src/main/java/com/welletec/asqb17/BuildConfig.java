package com.welletec.asqb17;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welletec.asqb17";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "2.5.0_36";
  public static final boolean SANDBOX = false;
  public static final boolean GOOGLEPLAY = true;
  public static final boolean AMAZON = false;
}
