package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.xml.QName;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Lists the entries of the SOAP header (the child elements of the header XML's root element)
 * with a check box each, so that they can be chosen as parts to sign or encrypt.
 */
public class SOAPHeaderPartsPanel {

    private final DefaultTableModel m_model = new DefaultTableModel(new Object[] { "", GHMessages.SOAPHeaderPartsModel_0 }, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }
    };
    private final List<QName> m_parts = new ArrayList<QName>();
    private final JTable m_table = new JTable(m_model);
    private JComponent m_component = m_table;

    /**
     * @param headerXML the header XML, may be null (no parts); when it cannot be parsed the panel
     *        shows a message instead of the parts.
     */
    public SOAPHeaderPartsPanel(String headerXML) {
        m_table.getColumnModel().getColumn(0).setMaxWidth(25);
        m_table.setTableHeader(null);
        if (StringUtils.isBlank(headerXML)) {
            return;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(headerXML))).getDocumentElement();
            for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    X_addPart(new QName(child.getNamespaceURI(), child.getLocalName()), false);
                }
            }
        } catch (Exception e) {
            m_component = new JLabel(GHMessages.SOAPHeaderPartsPanel_FailedToParse);
        }
    }

    private void X_addPart(QName part, boolean selected) {
        m_parts.add(part);
        m_model.addRow(new Object[] { selected, part.getFullName() });
    }

    public JComponent getComponent() {
        return m_component;
    }

    public void setEnabled(boolean enabled) {
        m_component.setEnabled(enabled);
    }

    /**
     * @return the checked parts, in header order.
     */
    public List<QName> getSelectedElements() {
        List<QName> selected = new ArrayList<QName>();
        for (int i = 0; i < m_parts.size(); i++) {
            if (Boolean.TRUE.equals(m_model.getValueAt(i, 0))) {
                selected.add(m_parts.get(i));
            }
        }
        return selected;
    }

    /**
     * Checks exactly the given parts; a part the header no longer has is listed (checked) so that
     * it is kept.
     */
    public void setSelectedElements(List<QName> elements) {
        for (int i = 0; i < m_parts.size(); i++) {
            m_model.setValueAt(elements.contains(m_parts.get(i)), i, 0);
        }
        for (QName element : elements) {
            if (!m_parts.contains(element)) {
                X_addPart(element, true);
            }
        }
    }
}
