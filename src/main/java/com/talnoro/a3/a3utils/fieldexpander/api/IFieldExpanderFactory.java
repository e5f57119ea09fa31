package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Factory service for creating instances of IFieldExpander.
 *
 * <p>This acts as a service to create IFieldExpander and
 * IFieldExpanderPropertiesEditors. Each expander typically has
 * an editor that performs user customisations.</p>
 */
public interface IFieldExpanderFactory {

    /**
     * Create an instance of IFieldExpander.
     */
    IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties);

    /**
     * Returns an editor if the factory requires extra user information to use it.
     *
     * @return optional editor.
     */
    IFieldExpanderPropertiesEditor createEditor();

    /**
     * Field expanders must expose all properties in order to buffer the node before editing.
     *
     * @return all the keys that defined as field expander properties.
     */
    String[] getPropertyNames(boolean includeReadOnly);

    /**
     * When a node requires field expansion for a property a default value may be required for that
     * field expander based on the settings of the field before the operation.
     *
     * @param node
     *            the node currently being expanded.
     * @param properties
     *            the current outgoing properties.
     */
    void updatePropertiesForNode(MessageFieldNode node, FieldExpanderProperties properties);

}
