/*
 * Strategy for choosing one root from a schema, or null.
 */
package com.talnoro.a3.messagetype;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

public interface RootSelector {

    Root getRoot(Schema schema);

}
