package com.talmetro.ljlife;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.talmetro.ljlife";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 1241;
  public static final String VERSION_NAME = "2.1.5";
}
