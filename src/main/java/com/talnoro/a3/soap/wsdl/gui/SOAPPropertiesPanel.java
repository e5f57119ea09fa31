/*
 * Holds the editable SOAP settings for one operation (version, address, SoapAction, content type,
 * style and use, namespace) and converts them to and from SchemaProperties.
 * setAvailableBindingProperties and setSchemaProperties fill the fields by matching property name
 * suffixes. The m_customBinding flag is raised while they run, so their programmatic changes are
 * not reported. After a load, the first user edit in a listened field fires one CHANGE_PROPERTY
 * notification to registered listeners. The flag then stays set, so further edits stay silent
 * until the next load clears it.
 */
package com.talnoro.a3.soap.wsdl.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.soap.ui.SOAPVersionComboBox;
import com.talnoro.a3.soap.wsdl.WSDLConstants;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class SOAPPropertiesPanel extends JPanel {
    /**
     * Property name used both to register and to notify listeners that the user has edited a
     * value.
     */
    public static final String CHANGE_PROPERTY = "binding.panel.change";

    private final SOAPVersionComboBox m_jcbSoapVersions = new SOAPVersionComboBox();
    /**
     * Stores "style|use" strings. The Usage renderer only changes how they are displayed, so the
     * pipe form is what gets saved and matched.
     */
    private final JComboBox m_jcbStyleAndUsage = new JComboBox();
    private final JComboBox m_jcbAddresses = new JComboBox();
    private final JTextField m_jtfSoapAction = new JTextField();
    private final JTextField m_jtfContentType= new JTextField();
    private final JTextField m_jtfNamespaceURI= new JTextField();

    /**
     * When true, X_fireChangeEvent does nothing. It is raised during loads and after the first
     * notification, and cleared only at the end of each load.
     */
    private boolean m_customBinding = false;

    public SOAPPropertiesPanel() {
        ComboBoxModel model = new DefaultComboBoxModel(new Object[]{
                "document|literal",
                "rpc|encoded",
                "rpc|literal"});

        m_jcbStyleAndUsage.setModel(model);

        // set some default values for the Content-Type and Soap Versions
        m_jtfContentType.setText("text/xml");
        m_jcbAddresses.setEditable(true);
        m_jcbSoapVersions.setSelectedItem("http://schemas.xmlsoap.org/soap/envelope/");
        X_buildPanel();

        m_jcbStyleAndUsage.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    X_fireChangeEvent();
                }
            }
        });

        m_jcbSoapVersions.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    X_fireChangeEvent();
                }
            }

        });

        // Listens to insert, remove and change events alike. Because setText can fire a remove
        // followed by an insert, loads must run with the flag raised.
        DocumentListener documentListener = new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                X_fireChangeEvent();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                X_fireChangeEvent();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                X_fireChangeEvent();
            }
        };

        // Only these three text fields, the style combo and the version combo report edits. The
        // address combo has no listener, so changing the address alone raises no event.
        m_jtfSoapAction.getDocument().addDocumentListener(documentListener);
        m_jtfContentType.getDocument().addDocumentListener(documentListener);
        m_jtfNamespaceURI.getDocument().addDocumentListener(documentListener);

        m_jcbSoapVersions.setToolTipText(GHMessages.SOAPPropertiesPanel_soapVerUsed);
        m_jcbAddresses.setToolTipText(GHMessages.SOAPPropertiesPanel_soapAddForWsAddProperty);
        m_jtfSoapAction.setToolTipText(GHMessages.SOAPPropertiesPanel_soapActDeclaredInTransportHeader);
        m_jtfContentType.setToolTipText(GHMessages.SOAPPropertiesPanel_contentTypeInTransportHeader);
        m_jtfNamespaceURI.setToolTipText(GHMessages.SOAPPropertiesPanel_appliedUriToPayload);
        m_jcbStyleAndUsage.setToolTipText(GHMessages.SOAPPropertiesPanel_soapMsgStyleUse);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_jcbSoapVersions.setEnabled(enabled);
        m_jcbAddresses.setEnabled(enabled);
        // Editability follows enablement, so a disabled panel also stops free typing of an
        // address.
        m_jcbAddresses.setEditable(enabled);
        m_jtfSoapAction.setEnabled(enabled);
        m_jtfContentType.setEnabled(enabled);
        m_jtfNamespaceURI.setEnabled(enabled);
        m_jcbStyleAndUsage.setEnabled(enabled);
    }

    public void setAvailableBindingProperties(List<SchemaProperty> bindingProperties) {
        // Raised first so that the selection and text changes below do not notify listeners.
        m_customBinding = true;

        DefaultComboBoxModel model = new DefaultComboBoxModel();

        if (bindingProperties != null) {
            for (SchemaProperty schemaProperty : bindingProperties) {
                // Matching is by name suffix, so "port:address" and "operation:SOAP Version" both
                // qualify. Fields with no matching property keep their previous values, and
                // several addresses all become choices.
                if (schemaProperty.getName().endsWith("address")) {
                    model.addElement(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("SOAP Version")) {
                    m_jcbSoapVersions.setSelectedItem(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("SoapAction")) {
                    m_jtfSoapAction.setText(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("Content-Type")) {
                    m_jtfContentType.setText(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("namespaceURI")) {
                    m_jtfNamespaceURI.setText(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("StyleUseAndEncoding")) {
                    m_jcbStyleAndUsage.setSelectedItem(schemaProperty.getValue());
                }
            }
        }

        if (model.getSize() > 0) {
            // Preselects the first address, so a binding with ports shows one without user action.
            model.setSelectedItem(model.getElementAt(0));
        }

        m_jcbAddresses.setModel(model);

        // Cleared after loading so that the next user edit is reported again.
        m_customBinding = false;
    }

    public SchemaProperties getSchemaProperties() {
        SchemaProperties map = new SchemaProperties();

        String address = "port:address";
        // Reads the editor rather than the selection, so an address typed but not picked from the
        // list is still captured.
        map.add(new SchemaProperty(address, m_jcbAddresses.getEditor().getItem(), ""));

        // SoapAction is left out when blank. Every other property is always written, even when
        // empty.
        if (StringUtils.isNotBlank(m_jtfSoapAction.getText())) {
            // These names end in the suffixes that the two setters match, so the output can be
            // loaded back with setSchemaProperties.
            String soapAction = "operation:SoapAction";
            map.add(new SchemaProperty(soapAction, m_jtfSoapAction.getText(), ""));
        }

        String soapVersion = "operation:SOAP Version";
        map.add(new SchemaProperty(soapVersion, m_jcbSoapVersions.getSelectedItem(), ""));

        String contentType = "operation:Content-Type";
        map.add(new SchemaProperty(contentType, m_jtfContentType.getText(), ""));

        String namespace = "operation:namespaceURI";
        map.add(new SchemaProperty(namespace, m_jtfNamespaceURI.getText(), ""));

        String styleAndUsage = "operation:StyleUseAndEncoding";
        map.add(new SchemaProperty(styleAndUsage, m_jcbStyleAndUsage.getSelectedItem(), ""));

        return map;
    }

    public void setSchemaProperties(SchemaProperties schemaProperties) {
        // Suppresses notifications while the stored values are written into the fields.
        m_customBinding = true;

        if (schemaProperties != null) {
            for (SchemaProperty schemaProperty : schemaProperties) {
                if (schemaProperty.getName().endsWith("address")) {
                    // Unlike setAvailableBindingProperties, this selects a single address in the
                    // existing list instead of replacing the list. While the combo is editable, a
                    // value absent from the list is still shown.
                    m_jcbAddresses.setSelectedItem(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("SoapAction")) {
                    m_jtfSoapAction.setText(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("SOAP Version")) {
                    m_jcbSoapVersions.setSelectedItem(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("Content-Type")) {
                    m_jtfContentType.setText(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("namespaceURI")) {
                    m_jtfNamespaceURI.setText(schemaProperty.getValue());
                } else if (schemaProperty.getName().endsWith("StyleUseAndEncoding")) {
                    m_jcbStyleAndUsage.setSelectedItem(schemaProperty.getValue());
                }
            }
        }

        m_customBinding = false;
    }

    private void X_buildPanel() {
        setLayout(new TableLayout(new double[][]{
                {TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED}
        }));

        // Installed before the combo is added, so it displays readable names while the model keeps
        // the pipe-joined values.
        m_jcbStyleAndUsage.setRenderer(new Usage());

        add(new JLabel(GHMessages.SOAPPropertiesPanel_soapVer), "0,0");
        add(m_jcbSoapVersions, "2,0");
        add(new JLabel(GHMessages.SOAPPropertiesPanel_soapAddress), "0,2");
        add(m_jcbAddresses, "2,2");
        add(new JLabel(GHMessages.SOAPPropertiesPanel_soapAction), "0,4");
        add(m_jtfSoapAction, "2,4");
        add(new JLabel(GHMessages.SOAPPropertiesPanel_contentType), "0,6");
        add(m_jtfContentType, "2,6");
        add(new JLabel(GHMessages.SOAPPropertiesPanel_soapBody), "0,8");
        add(m_jcbStyleAndUsage, "2,8");
        add(new JLabel(GHMessages.SOAPPropertiesPanel_namespace), "0,10");
        add(m_jtfNamespaceURI, "2,10");
    }

    private void X_fireChangeEvent() {
        if (!m_customBinding) {
            // Calls each listener registered under CHANGE_PROPERTY directly, with a fresh
            // FALSE-to-TRUE event.
            for (PropertyChangeListener listener : getPropertyChangeListeners(CHANGE_PROPERTY)) {
                listener.propertyChange(new PropertyChangeEvent(this, CHANGE_PROPERTY, Boolean.FALSE, Boolean.TRUE));
            }
            // Setting the flag makes only the first edit after a load notify, so the bindings
            // panel switches to custom once rather than on every keystroke.
            m_customBinding = true;
        }
    }

    /**
     * Maps the three known style and use values to localized display names. Any other value is
     * shown as it is.
     */
    private class Usage extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value != null) {
                if ("document|literal".equals(value)) {
                    value = WSDLConstants.DOCUMENT_LITERAL_SOAP_MESSAGE_NAME;
                } else if ("rpc|encoded".equals(value)) {
                    value = WSDLConstants.RPC_ENCODED_SOAP_MESSAGE_NAME;
                } else if ("rpc|literal".equals(value)) {
                    value = WSDLConstants.RPC_LITERAL_SOAP_MESSAGE_NAME;
                }
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

    }
}
