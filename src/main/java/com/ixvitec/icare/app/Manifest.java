/*
 * Holds custom Android permission names as compile-time string constants, grouped under a nested
 * permission class so callers refer to them by field name.
 */
package com.ixvitec.icare.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "cn.rongcloud.im.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.ixvitec.icare.app.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "cn.rongcloud.im.permission.MIPUSH_RECEIVE";
  }
}
