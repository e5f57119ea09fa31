/*
 * Handles byte-array fields that hold a Java-serialized object. Expansion reads the node's byte[]
 * value back into an object using the schema source's class loader and the inherited
 * byteArrayToObject. Collapse takes the object the base class rebuilt from the child tree and
 * writes it back to bytes through ObjectOutputStream.
 */
package com.talnoro.a3.javaobject.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.type.NativeTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class JavaObjectByteArrayFieldExpander extends JavaObjectFieldExpander {

    JavaObjectByteArrayFieldExpander(FieldExpanderProperties properties) {
        super(properties);
    }

    @Override
    protected boolean validateNodeType(MessageFieldNode node) {
        // This is an identity comparison against the shared BYTE_ARRAY instance; when it is false,
        // the base collapse returns fail() instead of serializing.
        if (node.getCoreType() == NativeTypes.BYTE_ARRAY.getInstance()) {
            return true;
        }
        return false;
    }

    @Override
    protected Object getCollapsedValue(Object value) throws Exception {
        return X_objectToByteArray(value);
    }

    @Override
    protected Object getObjectToExpand(MessageFieldNode node) throws Exception {
        // The node value must be a byte[]; any other value throws ClassCastException out of this
        // hook.
        return byteArrayToObject((byte[])node.getValue(), getClassLoader());
    }

    private byte[] X_objectToByteArray(Object object) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        // Closing flushes the object stream's buffered data into baos, so the array read on the
        // next line is complete.
        oos.close();
        return baos.toByteArray();
    }
}
