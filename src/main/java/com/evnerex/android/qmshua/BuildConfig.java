package com.evnerex.android.qmshua;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.duanju.android.asdj";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "423.101";
  public static final int VERSION_CODE = 423101;
}
