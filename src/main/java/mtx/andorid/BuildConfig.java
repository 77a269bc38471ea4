package mtx.andorid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mtx.andorid.release";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dev";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.2.3.release";
}
