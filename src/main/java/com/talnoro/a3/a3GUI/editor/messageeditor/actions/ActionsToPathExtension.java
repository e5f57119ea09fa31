/*
 * Extension contract for turning a message field node's actions into paths when the node is
 * collapsed. Callers check canGeneratePaths first, then choose collapseAllActions or
 * collapseEnabledActions depending on whether every action/value combination or only enabled
 * actions should be kept.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.CollapsedActions;
import com.talnoro.tags.TagDataStore;

/**
 * Instances come from ActionsToPathExtensions, which creates each one from the "class" attribute
 * of an extension point contribution.
 */
public interface ActionsToPathExtension {
    /**
     * Collapses the given {@link MessageFieldNode} and returns the xPaths optimised for reading. An xPath 
     * will be created for all possible action/value combinations. Any disabled actions should be included.
     *
     * @param msgNode a {@link MessageFieldNode}
     * @param tds a {@link TagDataStore}
     * @return {@link CollapsedActions} from the given {@link MessageFieldNode} and {@link TagDataStore}
     */
    public CollapsedActions collapseAllActions(MessageFieldNode msgNode, TagDataStore tds);

    /**
     * Collapses the given {@link MessageFieldNode} and returns the xPaths optimised for reading. An xPath will
     * be created for all possible enabled actions regardless of value.
     *
     * @param msgNode a {@link MessageFieldNode}
     * @param tds a {@link TagDataStore}
     * @return {@link CollapsedActions} from the given {@link MessageFieldNode} and {@link TagDataStore}
     */
    public CollapsedActions collapseEnabledActions(MessageFieldNode msgNode, TagDataStore tds);

    /**
     * @param msgNode a {@link MessageFieldNode}
     * @return whether the given {@link MessageFieldNode} can be converted into xPath(s)
     */
    public boolean canGeneratePaths(MessageFieldNode msgNode);

}
