/*
 * Holds fixed build constants: the application id, build type, empty flavor, version code and
 * name, and a debug flag that is off.
 */
package com.jalvavo.newcleaner;

public final class AppBuildInfo {
  public static final String APPLICATION_ID = "team.ultraapp.cleaner.booster.master";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1008108;
  public static final String VERSION_NAME = "1.0.8.108";
  public static final boolean DEBUG_ENABLED = false;
}
