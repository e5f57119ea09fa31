/*
 * Describes the permission type attached to rules. It reports a fixed identifier, a single display
 * element "Rule" and the four categories create, view, modify and delete. Each getter returns the
 * same static instance on every call, so all callers share these collections.
 */
package com.talnoro.rule.permission.type;

import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Defines a permission type descriptor which equips rules with permission types.
 * </p>
 */
@SuppressWarnings("nls")
public final class RulePermissionType implements PermissionType {

	/**
	 * The ID of the permission type descriptor.
	 */
	public static final String ID = "com_talnoro_rule_permission_type_RulePermissionType_id";

	/**
	 * A one-element list naming what the permission applies to.
	 */
	private static final List<String> DISPLAY_ELEMENTS = Collections.singletonList("Rule");

	/**
	 * These are the actions a rule permission can grant or deny.
	 */
	private static final Set<PermissionCategory> CATEGORIES = EnumSet.of(PermissionCategory.CREATE, PermissionCategory.VIEW, PermissionCategory.MODIFY, PermissionCategory.DELETE);

	@Override
	public Set<PermissionCategory> getCategories() {
		return CATEGORIES;
	}

	@Override
	public List<String> getDisplayElements() {
		return DISPLAY_ELEMENTS;
	}

	@Override
	public String getId() {
		return ID;
	}

}
