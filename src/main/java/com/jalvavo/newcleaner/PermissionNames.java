/*
 * Holds one permission name string in a nested Permission class.
 */
package com.jalvavo.newcleaner;

public final class PermissionNames {
  public static final class Permission {
    public static final String C2D_MESSAGE = "team.ultraapp.cleaner.booster.master.permission.C2D_MESSAGE";
  }
}
