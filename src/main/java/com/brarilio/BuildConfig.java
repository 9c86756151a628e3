package com.brarilio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.brarilio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 230;
  public static final String VERSION_NAME = "2.34.4";
}
