package com.jaltara.prd_sr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltara.prd_sr";
  public static final String BUILD_TYPE = "distribute";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1182;
  public static final String VERSION_NAME = "1.1.8.2";
}
