/*
 * Holds the custom permission name for receiving Mi push messages.
 */
package com.lanrevo.magicrush.mi;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.lanrevo.magicrush.mi.permission.MIPUSH_RECEIVE";
  }
}
