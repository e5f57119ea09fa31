/*
 * Creates an XmlView for every element regardless of its kind.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.xmleditor;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class XmlViewFactory implements ViewFactory {
	public View create(Element element) {
		return new XmlView(element);
	}
}
