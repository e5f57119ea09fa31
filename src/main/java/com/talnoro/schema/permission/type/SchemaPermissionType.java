/*
 * Describes schema assets to the permission framework: one fixed identifier, the create, view,
 * modify and delete categories, and a single display label. Each value is a static constant, so
 * every call returns the same instance.
 */
package com.talnoro.schema.permission.type;

import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Permission type for schema assets.
 */
public final class SchemaPermissionType implements PermissionType {

	public static final String ID = "com_talnoro_schema_permission_type_SchemaPermissionType_id"; //$NON-NLS-1$
	
	/**
	 * EnumSet iterates in the enum's declaration order, whatever order the arguments are listed
	 * in.
	 */
	private static final Set<PermissionCategory> CATEGORIES = EnumSet.of(PermissionCategory.CREATE, PermissionCategory.VIEW, PermissionCategory.MODIFY, PermissionCategory.DELETE);
	
	private static final List<String> DISPLAY_ELEMENTS = Collections.singletonList("Schema"); //$NON-NLS-1$
	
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
