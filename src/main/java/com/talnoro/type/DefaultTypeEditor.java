/*
 * Empty TypeEditor returned by DefaultTypeInfo.createTypeEditorInstance; it adds no behaviour.
 */
package com.talnoro.type;

public class DefaultTypeEditor implements TypeEditor{
}
