package com.talnoro.permission.api;

/**
 * The actions that a permission can grant on an asset.
 */
public enum PermissionCategory {
    CREATE,
    VIEW,
    MODIFY,
    DELETE
}
