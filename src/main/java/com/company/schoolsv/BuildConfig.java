package com.company.schoolsv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.company.schoolsv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20230425;
  public static final String VERSION_NAME = "1.2.1";
}
