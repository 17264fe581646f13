package com.jalsarix.enjiaoyun;

public final class Manifest {
  /**
   * Permission name built on the app package name, so each installed package defines its own.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.jalsarix.enjiaoyun.permission.JPUSH_MESSAGE";
  }
}
