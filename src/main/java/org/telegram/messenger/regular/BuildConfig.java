package org.telegram.messenger.regular;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.telegram.group";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lanmerexApksAfat";
  public static final int VERSION_CODE = 40427;
  public static final String VERSION_NAME = "1.9.0.4.2";
  public static final boolean BUNDLE = false;
  public static final String FLAVOR_appid = "lanmerex";
  public static final String FLAVOR_gp = "apks";
  public static final String FLAVOR_minApi = "afat";
  public static final boolean IS_APP_BUNDLE = false;
}
