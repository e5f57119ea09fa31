package com.talnoro.permission.api;

import java.util.List;
import java.util.Set;

/**
 * Describes a kind of asset that permissions are given on.
 */
public interface PermissionType {

    /**
     * @return the ID under which permissions of this type are granted
     */
    String getId();

    /**
     * @return the actions that can be granted on this type
     */
    Set<PermissionCategory> getCategories();

    /**
     * @return the names shown for what this type applies to
     */
    List<String> getDisplayElements();
}
