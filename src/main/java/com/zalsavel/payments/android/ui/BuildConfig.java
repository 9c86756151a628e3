package com.zalsavel.payments.android.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.zalsavel.payments.android.ui";
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13200;
  public static final String VERSION_NAME = "1.32.0";
  public static final boolean IS_SNAPSHOT = Boolean.parseBoolean("false");
  public static final boolean IS_PUBLIC_BUILD = true;
}
