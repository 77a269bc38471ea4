/*
 * Declares the string name of the app's custom JPush message permission.
 */
package mtx.andorid;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "mtx.andorid.release.permission.JPUSH_MESSAGE";
  }
}
