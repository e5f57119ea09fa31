package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A statement that an assertion makes.
 */
public abstract class Statement {

    abstract void save(Config c);

    abstract void restore(Config c);

    /**
     * @param processor gives the key stores of the run
     */
    abstract Element toElement(Document doc, WSSecurityActionProcessor processor) throws WSSecurityException;
}
