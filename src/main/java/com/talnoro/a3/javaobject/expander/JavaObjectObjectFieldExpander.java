/*
 * Handles fields whose value is already a live Java object. Expansion reads the node value
 * directly, and collapse returns the rebuilt object unchanged, with no serialization step.
 */
package com.talnoro.a3.javaobject.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.type.NativeTypes;

public class JavaObjectObjectFieldExpander extends JavaObjectFieldExpander {

    JavaObjectObjectFieldExpander(FieldExpanderProperties properties) {
        super(properties);
    }

    @Override
    protected boolean validateNodeType(MessageFieldNode node) {
        // Any core type other than JAVA_OBJECT makes the base collapse return fail().
        if (node.getCoreType() == NativeTypes.JAVA_OBJECT.getInstance()) {
            return true;
        }
        return false;
    }

    @Override
    protected Object getCollapsedValue(Object object) throws Exception {
        return object;
    }

    @Override
    protected Object getObjectToExpand(MessageFieldNode node) throws Exception {
        return node.getValue();
    }

}
