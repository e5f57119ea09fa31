package com.talnoro.permission.api.impl;

/**
 * Stand-in for the permission server (not rebuilt): answers whether the current user may act on
 * assets of a permission type. No permission server governs the workspace, so every action is
 * allowed.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * @return whether the user may create assets of the type
     */
    public static boolean canCreate(String permissionTypeId) {
        return true;
    }

    /**
     * @return whether the user may modify assets of the type
     */
    public static boolean canModify(String permissionTypeId) {
        return true;
    }

    /**
     * @return whether the user may delete assets of the type
     */
    public static boolean canDelete(String permissionTypeId) {
        return true;
    }
}
