/*
 * Describes one contributed field action type, its class and display name.
 */
package com.talnoro.fieldactions;

public interface FieldActionExtension {

	int getOuterType();

	String getType();

	Class<? extends FieldAction> getActionClass();

	String getDisplayName();
}
