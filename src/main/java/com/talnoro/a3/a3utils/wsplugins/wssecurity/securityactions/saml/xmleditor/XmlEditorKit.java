/*
 * Styled editor kit for text/xml whose views all come from the one XmlViewFactory instance held by
 * the kit.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.xmleditor;

import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

public class XmlEditorKit extends StyledEditorKit {

    private ViewFactory xmlViewFactory = new XmlViewFactory();

    public ViewFactory getViewFactory() {
        return xmlViewFactory;
    }

    public String getContentType() {
        return "text/xml"; //$NON-NLS-1$
    }
}
