/*
 * Holds the app's custom permission name as a string constant.
 */
package com.weldanor.screenshotpro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.weldanor.screenshotpro.permission.C2D_MESSAGE";
  }
}
