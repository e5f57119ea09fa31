package com.talnoro.a3.a3utils.serialisation;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;

/**
 * What the updates of a collapsed content tree are written against: the expander that collapsed
 * it and the default field actions of message and scalar nodes.
 */
class UpdateConfigContext {
    private final IFieldExpander expander;
    private final FieldActionGroup defaultMessageFag;
    private final FieldActionGroup defaultScalarFag;

    UpdateConfigContext(IFieldExpander expander, FieldActionGroup defaultMessageFag, FieldActionGroup defaultScalarFag) {
        this.expander = expander;
        this.defaultMessageFag = defaultMessageFag;
        this.defaultScalarFag = defaultScalarFag;
    }

    /**
     * @return the default actions of a message node, or of a scalar node
     */
    FieldActionGroup getDefaultFieldActionGroup(MessageFieldNode node) {
        return node.isMessage() ? defaultMessageFag : defaultScalarFag;
    }

    /**
     * @return whether the expander can hold the node's action in the collapsed content
     */
    boolean isCollapsible(MessageFieldNode node, FieldAction fieldAction, FieldAction fieldActionCopy) {
        return expander.isCollapsibleOnSerialisation(node, fieldAction, fieldActionCopy);
    }
}
