/*
 * Wraps envelopes so they also carry a formatter ID. Every overload ends in the two-argument
 * create, whose local class forwards header and body to the given envelope and returns the
 * captured formatter. A null formatter, which the shorter overloads pass, means none is selected.
 * The header and body overloads first build a plain envelope through Envelopes.create.
 */
package com.talnoro.a3.a3utils;

public class FormattedEnvelopes {

    private FormattedEnvelopes() {}

    public static FormattedEnvelope create(final Envelope<MessageFieldNode> envelope) {
        return create(envelope, null);
    }

    public static FormattedEnvelope create(final Envelope<MessageFieldNode> envelope, final String formatter) {
        class EnvelopeWithFormatter extends ForwardingEnvelope<MessageFieldNode> implements FormattedEnvelope {

            @Override
            public String getFormatter() {
                return formatter;
            }

            @Override
            protected Envelope<MessageFieldNode> delegate() {
                return envelope;
            }

        }
        return new EnvelopeWithFormatter();
    }

    public static FormattedEnvelope create(MessageFieldNode header, MessageFieldNode body, String formatterId) {
        return create(Envelopes.create(header, body), formatterId);
    }

    public static FormattedEnvelope create(MessageFieldNode header, MessageFieldNode body) {
        return create(header, body, null);
    }

}
