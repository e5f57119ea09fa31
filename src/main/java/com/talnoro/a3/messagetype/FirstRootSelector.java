/*
 * Picks the first root of a schema and gives null when the schema is null or has no roots;
 * InteractionBasedRootSelector falls back to it.
 */
package com.talnoro.a3.messagetype;

import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Schema;

public class FirstRootSelector implements RootSelector {

    @Override
    public Root getRoot(final Schema schema) {
        if (schema != null) {
            final Roots rootFolder = schema.getRoots();
            if (rootFolder.getChildrenRO().size() > 0) {
                return rootFolder.getChild(0);
            }
        }

        return null;
    }

}
