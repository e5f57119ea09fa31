/*
 * Root selector for WSDL schemas, where each root is an operation, with an extra SOAP bindings tab
 * backed by a SOAPBindingsPanel. The panel comes from the tab factory in the constructor. The
 * operation chosen in the root combo is forwarded to it, as are enablement, preference selection
 * and properties in both directions. CUSTOM and IGNORE are the two fixed entries the bindings
 * panel adds to every operation's binding list.
 */
package com.talnoro.a3.soap.wsdl.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.AbstractPreviewSchemaRootSelectable;
import com.talnoro.schema.roots.RootsModel;
import com.talnoro.schema.roots.TabFactory;
import com.talnoro.schema.roots.TabFactoryConstants;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

public class WSDLRootSelection extends AbstractPreviewSchemaRootSelectable {
    public static final String TYPE = "wsdl";

    /**
     * A localized label, compared by the bindings panel against combo items to detect the custom
     * choice.
     */
    public static final String CUSTOM = GHMessages.WSDLRootSelection_CustomBinding;

    /**
     * A localized label, compared against combo items to detect that binding properties should not
     * be used.
     */
    public static final String IGNORE = GHMessages.WSDLRootSelection_IgnoreBinding;

    private final SOAPBindingsPanel m_jpBindings;

    public WSDLRootSelection(SchemaProvider schemaProvider, MessageFieldNodeSettings settings, MRUHistorySource registry, TagDataStore tags,
            RootsModel model, AbstractPreviewSchemaRootSelectable.AbstractBuilder modelTransformer, TabFactory tabFactory) {
        super(schemaProvider, settings, registry, tags, model, modelTransformer, tabFactory);

        // Assigned before buildPanel so the bindings panel exists when the tab is requested.
        m_jpBindings = tabFactory.create(TabFactoryConstants.SOAP_BINDINGS, SOAPBindingsPanel.class);

        buildPanel();
    }

    @Override
    protected final void buildPanel() {
        // Prepares the preview panel before it is placed in the second layout row.
        buildPreview(m_jpPreviewPanel);

        setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } }));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        add(new JLabel(GHMessages.WSDLRootSelection_operation), "0,0");
        add(getJcbRootName(), "2,0");
        add(getPreviewPanel(), "0,2,2,2");
    }

    @Override
    protected JComponent getTabComponent(String tabName) {
        if (StringUtils.equals(tabName, TabFactoryConstants.SOAP_BINDINGS)) {
            return m_jpBindings;
        }

        return super.getTabComponent(tabName);
    }

    @Override
    protected void addTabNames(Collection<? super String> tabNames) {
        // The bindings tab is only offered when the schema carries properties, since the binding
        // lists are built from them. It is added ahead of the superclass's tab names.
        if (getRootsModel().getSchema().hasProperties()) {
            tabNames.add(TabFactoryConstants.SOAP_BINDINGS);
        }

        super.addTabNames(tabNames);
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        m_jpBindings.setEnabled(b);
    }

    @Override
    protected String getBrowserRootName() {
        return GHMessages.WSDLRootSelection_operations;
    }

    @Override
    protected String getBrowserTitle() {
        return "WSDL"; //$NON-NLS-1$
    }

    @Override
    protected String getBrowserDescription() {
        return GHMessages.WSDLRootSelection_chooseOperationInWsdl;
    }

    @Override
    protected void applySelectedRoot(String selectedRoot) {
        super.applySelectedRoot(selectedRoot);
        // m_jpBindings stays null until the constructor assigns it, so a selection applied before
        // then updates only the superclass state.
        if (m_jpBindings != null) {
            // Repopulates the binding combo for the new operation and reapplies the soap version
            // preference.
            m_jpBindings.setRoot(selectedRoot);
        }
    }

    @Override
    public void forcePreferenceSelection() {
        // Reselects by preference and otherwise falls back to the first binding, dropping any
        // earlier custom or ignore choice.
        m_jpBindings.forcePreferenceSelection();
    }

    @Override
    public SchemaProperties getSchemaProperties() {
        // Holds only the bindings panel's properties and is empty while that panel is null.
        SchemaProperties primarySchemaProperties = new SchemaProperties();

        if (m_jpBindings != null) {
            primarySchemaProperties.addAll(m_jpBindings.getSchemaProperties());
        }

        return primarySchemaProperties;
    }

    @Override
    public void setSchemaProperties(SchemaProperties SchemaProperties) {
        if (m_jpBindings != null) {
            // A null argument is ignored by the bindings panel, leaving the current selection and
            // fields unchanged.
            m_jpBindings.setSchemaProperties(SchemaProperties);
        }
    }
}
