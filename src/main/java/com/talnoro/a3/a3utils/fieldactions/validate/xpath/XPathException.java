/*
 * Checked exception carrying a message for XPath check and evaluation failures.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.xpath;

public class XPathException extends Exception {
    public XPathException(String p_string) {
        super(p_string);
    }
}
