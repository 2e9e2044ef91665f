package com.lansatra.simbox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lansatra.simbox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "V1.0.03";
  // Fields from the variant
  public static final String FILE_PROVIDER = "com.lansatra.simbox.fileprovder";
}
