/*
 * Lets the user pick which WSDL binding supplies the SOAP settings for the selected operation, or
 * choose the custom or ignore entries, and shows those settings in a nested SOAPPropertiesPanel.
 * setValue indexes the schema's properties by "binding:operation" source category, and setRoot
 * then fills the combo with that operation's bindings plus the two fixed entries. Choosing a
 * binding pushes its stored properties into the nested panel. Any user edit in that panel raises
 * CHANGE_PROPERTY, which switches the combo to the custom entry. setValue must run before setRoot,
 * or the combo only offers the two fixed entries.
 */
package com.talnoro.a3.soap.wsdl.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SOAPBindingsPanel extends JPanel {
	/**
	 * Maps a "binding:operation" source category to every operation-level property from that
	 * category, plus all port address properties, for example "B1:getQuote" to its SOAP Version,
	 * SoapAction and address entries.
	 */
	private final Map<String, List<SchemaProperty>> m_boundOperationProperties = new HashMap<String, List<SchemaProperty>>();
	/**
	 * Maps an operation name to the binding names that define it, in schema order. A binding
	 * listed twice in the schema appears twice here.
	 */
	private final Map<String, List<String>> m_operationToBindings = new HashMap<String, List<String>>();
	private final JComboBox<String> m_jcbBindings = new JComboBox<String>();
	/**
	 * Created in X_buildPanel, so it is non-null once the constructor returns.
	 */
	private SOAPPropertiesPanel m_soapPanel;
	/**
	 * Assigned before the combo is repopulated, so the item listener's lookup of binding + ":" +
	 * m_selectedRoot uses the new operation.
	 */
	private String m_selectedRoot;
	private Schema m_selectedSchema;

	public SOAPBindingsPanel() {
		X_buildPanel();
		X_setActions();
	}

	public SOAPBindingsPanel(Schema schema) {
		this();
		setValue(schema);
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		m_jcbBindings.setEnabled(b);
		m_soapPanel.setEnabled(b);
	}

	public SchemaProperties getSchemaProperties() {
		// May be null when the combo has no items. The "binding" property is still added, with a
		// null value.
		String selectedItem = (String) m_jcbBindings.getSelectedItem();

		SchemaProperties map = new SchemaProperties();

		SchemaProperty selectedBindingProperty = new SchemaProperty("binding", selectedItem, "");

		map.add(selectedBindingProperty);

		// With the ignore entry selected, or nothing selected, only the binding choice is returned
		// and none of the SOAP fields.
		if (selectedItem != null && !selectedItem.equals(WSDLRootSelection.IGNORE)) {
			map.addAll(m_soapPanel.getSchemaProperties());
		}

		return map;
	}

	public void setSchemaProperties(SchemaProperties schemaProperties) {
		if (schemaProperties != null) {
			SchemaProperty binding = schemaProperties.get("binding");

			// NB: only set the selected item if the binding is not null
			// this prevents the call from resetting the currently selected to null
			// when calling with a set of schemaProperties that does not contain our binding property.
			if (binding != null) {
				// The combo is not editable, so a stored binding name that is not in the current
				// list leaves the selection unchanged. A change fires the item listener, which
				// loads the binding's WSDL values first.
				m_jcbBindings.setSelectedItem(binding.getValue());
			}

			// Runs after the binding selection so that the stored values overwrite whatever the
			// selection change loaded. The nested panel suppresses its change event here, so the
			// combo is not flipped to custom.
			m_soapPanel.setSchemaProperties(schemaProperties);
		}
	}

	public void setRoot(String root) {
		m_selectedRoot = root;

		// previousSelected is read from the old model, before the new one replaces it.
		String previousSelected = (String) m_jcbBindings.getSelectedItem();

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		// Swapping in an empty model first means the first addElement auto-selects its item and
		// fires the item listener for the new root.
		m_jcbBindings.setModel(model);

		for (String binding : X_bindings(root)) {
			model.addElement(binding);
		}

		// Chooses the final selection. When that item is already selected, no further SELECTED
		// event fires.
		X_selectBindingToPreference(root, previousSelected);

		String selectedBinding = (String) m_jcbBindings.getSelectedItem();
		// Loads the WSDL values explicitly, so the fields match the selection whichever listener
		// events fired during repopulation.
		if (!WSDLRootSelection.CUSTOM.equals(selectedBinding) && !WSDLRootSelection.IGNORE.equals(selectedBinding) && m_soapPanel != null && m_boundOperationProperties != null) {
			m_soapPanel.setAvailableBindingProperties(m_boundOperationProperties.get(selectedBinding + ":" + root));
		}

		// Setting enablement here also covers the case where the selection did not change and the
		// listener did not run.
		m_soapPanel.setEnabled(!WSDLRootSelection.IGNORE.equals(selectedBinding));

		X_updateTooltip();
	}

	public void setBorderTitle(String title) {
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	}

	private void X_buildPanel() {
		this.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } }));

		m_soapPanel = new SOAPPropertiesPanel();

		this.add(new JLabel(GHMessages.SOAPBindingsPanel_binding), "0,0");
		this.add(m_jcbBindings, "2,0");
		this.add(m_soapPanel, "0,2,2,2");
	}

	private void X_setActions() {
		m_jcbBindings.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String binding = (String) m_jcbBindings.getSelectedItem();
					if (m_soapPanel != null) {
						// The item is never null here, because a SELECTED event carries a real
						// item.
						m_soapPanel.setEnabled(!binding.equals(WSDLRootSelection.IGNORE));

						// Custom keeps the user's field values and ignore disables the panel, so
						// only a real binding reloads the fields.
						if (!binding.equals(WSDLRootSelection.CUSTOM) && !binding.equals(WSDLRootSelection.IGNORE)) {
							m_soapPanel.setAvailableBindingProperties(m_boundOperationProperties.get(binding + ":" + m_selectedRoot));
						}
					}
					X_updateTooltip();
				}
			}

		});

		m_soapPanel.addPropertyChangeListener(SOAPPropertiesPanel.CHANGE_PROPERTY, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Fires the item listener above with the custom entry, which re-enables the panel
				// and updates the tooltip but leaves the edited fields untouched.
				m_jcbBindings.setSelectedItem(WSDLRootSelection.CUSTOM);
			}
		});

		X_updateTooltip();
	}

	public Schema getSelectedSchema() {
		return m_selectedSchema;
	}

	public String getSelectedRoot() {
		return m_selectedRoot;
	}

	public void setValue(Schema schema) {
		m_selectedSchema = schema;

		for (SchemaProperty property : schema.getProperties()) {
			if (property.getName().startsWith("operation")) {
				if (property.getName().equals("operation")) {
					// Expects a source category of the form "binding:operation". For example,
					// "B1:getQuote" records binding "B1" under operation "getQuote".
					String []splits = property.getSourceCategory().split(":");
					if (!m_operationToBindings.containsKey(splits[1])) {
						m_operationToBindings.put(splits[1], new ArrayList<String>());
					}

					m_operationToBindings.get(splits[1]).add(splits[0]);
				}

				// Every property whose name starts with "operation" is grouped under its full
				// source category, which is the same key form setRoot and X_isVersionMatch build.
				if (!m_boundOperationProperties.containsKey(property.getSourceCategory())) {
					m_boundOperationProperties.put(property.getSourceCategory(), new ArrayList<SchemaProperty>());
				}

				m_boundOperationProperties.get(property.getSourceCategory()).add(property);
			}
		}

		// add all the 'port:address' properties to all category lists
		for (SchemaProperty property : schema.getProperties()) {
			if (property.getName().startsWith("port") && property.getName().endsWith("address")) {
				for (List<SchemaProperty> prop : m_boundOperationProperties.values()) {
					if (prop != null) {
						prop.add(property);
					}
				}
			}
		}
	}

	private List<String> X_bindings(String root) {
		List<String> ret = new ArrayList<String>();

		List<String> bindings = m_operationToBindings.get(root);
		if (bindings != null) {
			ret.addAll(bindings);
		}

		// The two fixed entries always close the list, so index 0 exists even for an operation
		// with no bindings.
		ret.add(WSDLRootSelection.CUSTOM);
		ret.add(WSDLRootSelection.IGNORE);

		return ret;
	}

	private void X_selectBindingToPreference(String root, String previousSelected) {
		// A preference match wins over the previous selection. The first binding, in list order,
		// whose SOAP Version equals the preferred value is selected.
		String soapVersion = PreferenceManager.getInstance().getValue("soapVersion");

		if (soapVersion != null) {
			ComboBoxModel<String> model = m_jcbBindings.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				String element = model.getElementAt(i);
				if (X_isVersionMatch(root, element, soapVersion)) {
					m_jcbBindings.setSelectedItem(element);
					return;
				}
			}

		}

		// Without a match, a previous custom or ignore choice survives the root change. Otherwise
		// index 0 is chosen, which is the first WSDL binding, or the custom entry when the
		// operation has none.
		if (previousSelected != null && (previousSelected.equals(WSDLRootSelection.CUSTOM) || previousSelected.equals(WSDLRootSelection.IGNORE))) {
			m_jcbBindings.setSelectedItem(previousSelected);
		} else {
			m_jcbBindings.setSelectedIndex(0);
		}
	}

	/**
	 * @return <code>true</code> if the binding is defined for the given WSDL Operation and it uses the supplied version of SOAP.
	 *         <code>false</code> otherwise.
	 */
	private boolean X_isVersionMatch(String root, String binding, String soapVersion) {
		// The custom and ignore entries have no key in the map, so they never match.
		List<SchemaProperty> props = m_boundOperationProperties.get(binding + ":" + root);

		if (props != null) {
			for (SchemaProperty prop : props) {
				if (prop.getName().endsWith("SOAP Version")) {
					if (soapVersion.equals(prop.getValue())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private void X_updateTooltip() {
		String value = (String) m_jcbBindings.getSelectedItem();
		if (value == null) {
			m_jcbBindings.setToolTipText(null);
		} else if (value.equals(WSDLRootSelection.IGNORE)) {
			m_jcbBindings.setToolTipText(GHMessages.SOAPBindingsPanel_notUseBindingProperty);
		} else {
			String string = "";

			if (value.equals(WSDLRootSelection.CUSTOM)) {
				string = GHMessages.SOAPBindingsPanel_customBinding;
			} else {
				string = GHMessages.SOAPBindingsPanel_wsdlBindingProperty;
			}

			// The HTML prefix opens a table and the localized suffix supplies the rest of the
			// markup.
			m_jcbBindings.setToolTipText("<html><table><tr><td>" + string + GHMessages.SOAPBindingsPanel_propertyUsedHtml);
		}
	}

	public void forcePreferenceSelection() {
		// Passing null as the previous selection means a failed preference match falls back to
		// index 0 rather than keeping custom or ignore.
		X_selectBindingToPreference(m_selectedRoot, null);
	}
}
