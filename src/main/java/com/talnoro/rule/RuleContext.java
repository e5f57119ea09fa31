/*
 * Ties one rule to the target namespace and path that hold it.
 */
package com.talnoro.rule;

public interface RuleContext {
	String getTargetNamespace();

	Path getPath();

	Rule getRule();

	void setRule(Rule rule);
}
