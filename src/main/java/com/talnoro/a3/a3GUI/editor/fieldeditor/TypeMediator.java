/*
 * Supplies the set of types that a given message field node may take; FieldEditor holds one.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.TypeSet;

public interface TypeMediator {
    public TypeSet getSupportedTypes(MessageFieldNode node);
}
