package com.ralnevan.ww.a1912.Godus_Android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralnevan.ww.a1912.Godus_Android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 28239;
  public static final String VERSION_NAME = "0.0.28239";
}
