/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.talmetro.ljlife;

public final class Manifest {
  public static final class permission {
    /**
     *  for JPush
     */
    public static final String JPUSH_MESSAGE = "com.talmetro.ljlife.permission.JPUSH_MESSAGE";
  }
}
