package com.talnoro.permission.api.impl;

import com.talnoro.permission.api.PermissionCategory;

import java.util.function.BiPredicate;

/**
 * Answers whether the current user may act on assets of a permission type. No permission server
 * governs the workspace, so every action is allowed.
 */
public final class PermissionUtils {

    private static volatile BiPredicate<String, PermissionCategory> s_policy = (typeId, category) -> true;

    private PermissionUtils() {
    }

    /**
     * @return whether the user may create assets of the type
     */
    public static boolean canCreate(String permissionTypeId) {
        return s_policy.test(permissionTypeId, PermissionCategory.CREATE);
    }

    /**
     * @return whether the user may modify assets of the type
     */
    public static boolean canModify(String permissionTypeId) {
        return s_policy.test(permissionTypeId, PermissionCategory.MODIFY);
    }

    /**
     * @return whether the user may delete assets of the type
     */
    public static boolean canDelete(String permissionTypeId) {
        return s_policy.test(permissionTypeId, PermissionCategory.DELETE);
    }
}
