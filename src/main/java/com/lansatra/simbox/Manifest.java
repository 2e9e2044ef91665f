/*
 * Holds the app's custom permission name strings as constants for use in code.
 */
package com.lansatra.simbox;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.lansatra.simbox.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.lansatra.simbox.permission.MIPUSH_RECEIVE";
  }
}
