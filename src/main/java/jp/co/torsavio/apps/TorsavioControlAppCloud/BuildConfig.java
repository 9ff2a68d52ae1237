package jp.co.torsavio.apps.TorsavioControlAppCloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.torsavio.apps.TorsavioControlAppCloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "origin";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "9.3.0";
}
