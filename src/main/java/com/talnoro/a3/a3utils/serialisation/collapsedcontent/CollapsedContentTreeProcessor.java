package com.talnoro.a3.a3utils.serialisation.collapsedcontent;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.config.Config;
import com.talnoro.type.Type;

/**
 * Rebuilds the children of a node from the collapsed content tree it was saved with.
 */
public interface CollapsedContentTreeProcessor {

    /**
     * Expands the saved content into the node's children and applies the saved updates.
     *
     * @param contentTreeConfig the "contentTree" config of the node
     * @param node the node to rebuild
     * @param context the context the node is loaded under
     * @param coreType the node's core type
     * @param properties the expander properties of the node
     * @param version the version the config was saved with
     */
    void processContentTree(Config contentTreeConfig, MessageFieldNode node, DeserialisationContext context,
            Type coreType, FieldExpanderProperties properties, String version);
}
