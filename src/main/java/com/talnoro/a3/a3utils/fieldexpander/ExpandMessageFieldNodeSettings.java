/*
 * Message field node settings that pass every call to a delegate, except isAlsoSetValue, which
 * comes from the expand settings. The static helper reads an expression that may carry a node name
 * along with it.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.PairValue;

import java.util.Iterator;

/**
 * Message field node settings that forward to a delegate, overriding whether
 * the value is also set according to the expand settings.
 */
public class ExpandMessageFieldNodeSettings extends ForwardingMessageFieldNodeSettings {

    private final MessageFieldNodeSettings delegate;
    private final boolean alsoSetValue;

    /**
     * Consumes exactly one element, so the iterator must have one left or next() throws. If that
     * element is a PairValue, its first part, which must be a String or the cast fails, becomes
     * the node's name and its second part is returned. Any other element is returned as is.
     */
    protected static Object getOverridingExpression(MessageFieldNode node, Iterator<? extends Object> expressions) {
        Object expression = expressions.next();

        if (expression instanceof PairValue<?, ?>) {
            node.setName((String) ((PairValue<?, ?>) expression).getFirst());
            expression = ((PairValue<?, ?>) expression).getSecond();
        }

        return expression;
    }

    public ExpandMessageFieldNodeSettings(ExpandSettings expand) {
        // The delegate is taken from the expand settings, so if they have no
        // MessageFieldNodeSettings the other constructor rejects the call.
        this(expand, expand.getMessageFieldNodeSettings());
    }

    public ExpandMessageFieldNodeSettings(ExpandSettings expand, MessageFieldNodeSettings message) {
        // A null delegate is refused here, because every forwarded call would otherwise fail
        // later.
        if (message == null) {
            throw new IllegalArgumentException();
        }

        this.delegate = message;
        // The flag is read once, so later changes to the expand settings are not seen by this
        // object.
        this.alsoSetValue = expand.isSetValue();
    }

    @Override
    protected MessageFieldNodeSettings delegate() {
        return delegate;
    }

    @Override
    public boolean isAlsoSetValue() {
        return alsoSetValue;
    }
}
