package com.zenvalin.barcode;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvalin.barcode";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "44.0";
}
