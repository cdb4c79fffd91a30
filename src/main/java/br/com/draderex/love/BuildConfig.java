package br.com.draderex.love;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.draderex.vloggergoviral";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 265;
  public static final String VERSION_NAME = "2.43.22";
}
