package com.talnoro.tags.context;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Provides extra context for the tag editing process.
 */
public interface ITagContext extends Envelope<MessageFieldNode> {
    
    /**
     * Values come from the wrapped or implementing context; this interface adds nothing to them.
     */
    public String getTransport();
    
    public String getFormatter();

}
