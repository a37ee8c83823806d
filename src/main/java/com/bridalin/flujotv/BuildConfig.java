package com.bridalin.flujotv;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.bridalin.flujotv";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "1.3.12";
}
