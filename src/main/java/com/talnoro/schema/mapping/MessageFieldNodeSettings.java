/*
 * Supplies the options and hooks the node factory consults while building a tree; every method has
 * a default, so implementations override only what they need, and NONE runs purely on defaults.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.AssocDef;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MessageFieldNodeSettings {
	public static abstract class FactoryException extends RuntimeException {
		private static final long	serialVersionUID	= 1L;

		public FactoryException(String message) {
			super(message);
		}
	}

	MessageFieldNodeSettings NONE = new MessageFieldNodeSettings() { /* Do nothing. We do not need to implement anything. */};

	public static final int UNBOUND = -1;
	public static final int MAX_SCHEMA_DEPTH = 100;

	default boolean isAnyOrder() {return false;}
	default boolean isIgnoreAdditional() { return false; }
	default boolean isIgnoreMissing() { return false; }
	default boolean isEnableTimeBasedValidation() { return false; }
	default void applySettingsInitially(final MessageFieldNode node) {};
	default void applySettingsFinally(final MessageFieldNode node) {}
	/**
	 * The default rethrows, so createNodeFromRoot then passes the exception on to its caller.
	 */
	default void handleException(final FactoryException e) throws FactoryException { throw e; }
	default boolean isIncludeOptionalFields() { return false; }
	default boolean isIncludeTextNodes() { return false; }
	/**
	 * -1 means no override; any other value is the exact number of child nodes to create.
	 */
	default int getOverridingOccurences(final MessageFieldNode parent, final AssocDef child) { return -1; }
	default Object getOverridingExpression(MessageFieldNode node) { return null; }
	default int getMaxDepth() { return MAX_SCHEMA_DEPTH; }
	default boolean isAlsoSetValue() { return false; }
	/**
	 * Reads the workspace preference, passing 1000 as the default argument.
	 */
	default int getMaxOptionalFields() { return WorkspacePreferences.getInstance().getPreference("Workspace.optionalFieldLimit", 1000); }
	default boolean showOptionalFieldLimitWarning() { return true; }
	default void setSchemaPathPrefix(String schemaPathPrefix) { };
	default boolean isOverrideExistingSchemaData() { return true; }
	default void setOverrideExistingSchemaData(boolean overrideExistingSchemaData) { }
	/**
	 * This and getOccurences return a new empty map on each call by default, so writes to it are
	 * not kept.
	 */
	default Map<String, String> getExistingSchemaData() { return new LinkedHashMap<String, String>(); }
	default String getSchemaPathPrefix() { return null; }
	/**
	 * The factory includes an optional field whose path has a non-null entry here.
	 */
	default Map<String, Integer> getOccurences() { return new HashMap<String,Integer>(); }
}
