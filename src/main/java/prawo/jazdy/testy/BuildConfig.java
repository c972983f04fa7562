package prawo.jazdy.testy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "prawo.jazdy.testy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "goog";
  public static final int VERSION_CODE = 274;
  public static final String VERSION_NAME = "4.46";
  public static final String mycode2 = "arkusz";
  public static final String mycode = "removed";
  public static final String mycode3 = "multimedia5";
  public static final boolean goog = true;
}
