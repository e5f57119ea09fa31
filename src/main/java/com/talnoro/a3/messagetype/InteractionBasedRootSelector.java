/*
 * Chooses the schema root tagged for a given messaging interaction, and otherwise the schema's
 * first root.
 */
package com.talnoro.a3.messagetype;

import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;

public class InteractionBasedRootSelector implements RootSelector {

    private final MessagingInteraction interaction;
    private final RootSelector parentSelector;

    public InteractionBasedRootSelector(final MessagingInteraction interaction) {
        this.interaction = interaction;
        this.parentSelector = new FirstRootSelector();
    }

    @Override
    public Root getRoot(final Schema schema) {

        if (schema == null) {
            return null;
        }

        // Roots are scanned in order and the first whose interactionType property equals the
        // interaction's identifier wins; roots lacking properties or that property are skipped.
        // Example: with R1 tagged X and R2 tagged Y, identifier Y gives R2, while identifier Z
        // matches nothing and falls through to R1.
        for (final Root root : schema.getRoots().getChildrenRO()) {
            final SchemaProperties properties = root.getProperties();
            if (properties != null) {
                final SchemaProperty property = properties.get("interactionType");
                if (property != null) {
                    if (interaction.getIdentifier().equals(property.getValue())) {
                        return root;
                    }
                }
            }
        }

        return parentSelector.getRoot(schema);
    }
}
