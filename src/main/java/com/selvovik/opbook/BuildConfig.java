package com.selvovik.opbook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "selvovik.com.opbook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oxfordVersion";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.4";
  // Field from product flavor: oxfordVersion
  public static final int flavorVersion = 11;
}
