package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A condition under which an assertion holds.
 */
public abstract class Condition {

    void save(Config c) {
        // Nothing beyond the kind, which the assertion writes.
    }

    void restore(Config c) {
        // Nothing beyond the kind.
    }

    abstract Element toElement(Document doc);
}
