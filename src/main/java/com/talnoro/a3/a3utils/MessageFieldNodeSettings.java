package com.talnoro.a3.a3utils;

import com.talnoro.lang.Provider;
import com.talnoro.schema.AssocDef;

/**
 * Settings that steer how a schema root is expanded into a MessageFieldNode tree and how the
 * result is validated.
 */
public interface MessageFieldNodeSettings {

	/**
	 * Sentinel for "no limit", returned by getMaxDepth; any negative check should treat -1 as
	 * unbounded rather than as a depth.
	 */
	public static final int UNBOUND = -1;

	/**
	 * If true then any required elements may be matched in any order
	 * @return
	 */
	public abstract boolean isAnyOrder();

	/**
	 * If true then extra message elements not in the schema do not cause a
	 * validation error
	 * @return
	 */
	public abstract boolean isIgnoreAdditional();

	/**
	 * If true then missing message elements from the schema do not cause a
	 * validation error
	 * @return
	 */
	public abstract boolean isIgnoreMissing();

	/**
	 * If true then time based validation is enabled
	 * @return
	 */
	public abstract boolean isEnableTimeBasedValidation();

	/**
	 * Applies general settings to the given node.
	 * @param node
	 */
	public abstract void applySettingsInitially(MessageFieldNode node)
	;

	/**
	 * Applies "last tweaks" to the node - for example setting the expression from the value
	 * @param node
	 */
	public abstract void applySettingsFinally(MessageFieldNode node)
	;

	/**
	 * Optional fields shall be created
	 * @return the includeOptionalFields
	 */
	public abstract boolean isIncludeOptionalFields() ;

	/**
	 * The text nodes decorations shall be created
	 * @return the createTextNodes
	 */
	public abstract boolean isIncludeTextNodes() ;
	/**
	 *
	 * @param aDef
	 * @return
	 */
	public abstract int getOverridingOccurences(AssocDef aDef, Provider<String> pathProcess) ;

	/**
	 *
	 * @param node
	 * @return
	 */
	public abstract Object getOverridingExpression(MessageFieldNode node, Provider<String> pathProcess) ;

	/**
	 * The depth of creation
	 * @return an integer representing the depth, UNBOUND meaning that is not limited
	 */
	public abstract int getMaxDepth();

	/**
	 * Returns true if the value shall be also populated
	 * @return
	 */
	public abstract boolean isAlsoSetValue();

}
