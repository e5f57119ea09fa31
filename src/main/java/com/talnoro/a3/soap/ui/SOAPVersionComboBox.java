/*
 * Offers a choice between the SOAP 1.1 and SOAP 1.2 envelope namespace URIs. The model holds the
 * URIs themselves, so the selected item is a URI. The renderer swaps in the labels "SOAP 1.1" and
 * "SOAP 1.2" only for display.
 */
package com.talnoro.a3.soap.ui;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class SOAPVersionComboBox extends JComboBox {

    public SOAPVersionComboBox() {
        super();
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
        model.addElement("http://schemas.xmlsoap.org/soap/envelope/");
        model.addElement("http://www.w3.org/2003/05/soap-envelope");
        setModel(model);
        setRenderer( new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(
					@SuppressWarnings("rawtypes") JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {
				if (value instanceof String) {
					if ("http://schemas.xmlsoap.org/soap/envelope/".equals(value)) {
						value = "SOAP 1.1";
					} else if ("http://www.w3.org/2003/05/soap-envelope".equals(value)) {
						value = "SOAP 1.2";
					}
				}
				// Any other value, including null, is shown unchanged. Returning this works
				// because DefaultListCellRenderer configures itself and acts as the rendered
				// component.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				return this;
			}
        });
    }
}
