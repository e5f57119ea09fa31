package com.talnoro.wsSecurity.action;

import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.message.WSSecTimestamp;

/**
 * Adds a Timestamp whose Expires lies the time to live after its Created.
 */
public class TimeStampTokenAction extends SecurityAction {
    private boolean millis;
    private int ttl;

    public void setMillis(boolean millis) {
        this.millis = millis;
    }

    /** Sets the time to live in seconds; 0 or less leaves Expires out. */
    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public void apply(WSSecurityActionProcessor processor) throws WSSecurityException {
        WSSecTimestamp ts = new WSSecTimestamp(processor.getSecurityHeader(this));
        ts.setPrecisionInMilliSeconds(millis);
        ts.setTimeToLive(ttl);
        ts.build();
        setTokenId(ts.getId());
    }
}
