/*
 * Shows a Swing form where the user picks a database provider from a combo box and then edits that
 * provider's connection panel, which AbstractConnectionPanel supplies. Changing the selection runs
 * X_buildConnectionPanel, which replaces both m_connectionDetailsFactory and
 * m_currentDBProviderPanel and reports validity to the optional listener. Edits made inside the
 * provider panel are passed on as this panel's own contentEdited property changes. The test
 * button, getParameters and the details panel all read from whichever factory is current at the
 * time.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DbProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class DbProviderSelectPanel extends JPanel {
	/**
	 * Property name used in both directions: it is fired by this panel, and it is listened for on
	 * the inner provider panel.
	 */
	public static final String CONTENT_EDITED_PROPERTY = "contentEdited";
	
	/**
	 * Null when AbstractConnectionPanel has no connection panel for the selected provider; it is
	 * replaced on every provider change.
	 */
	private AbstractConnectionPanel m_connectionDetailsFactory = null;
	private final DbDetailsPanel m_dbDetailsPanel = new DbDetailsPanel();

	private final JComboBox<String> m_jcbProvider = new JComboBox<>(new DefaultComboBoxModel());
	private final JButton m_jbtnTestConn = new JButton(GHMessages.DbProviderSelectPanel_testConn);
	private final JLabel m_schemaVersionLabel = new JLabel(MessageFormat.format(GHMessages.DbProviderSelectPanel_requireSchemaVer,
			  DbProvider.getRequiredSchemaVersion()));
	private final JCheckBox m_updateResultsDbWhenItemsChange = new JCheckBox(GHMessages.DbProviderSelectPanel_updateResultsDbWhenItemChanges);
	
	private final DbConnectionPoolParameters m_params;
	private final ComponentProvider m_provider;
	private final TagDataStore m_tagDataStore;
	/**
	 * Component held in layout cell 0,2, either the factory's component or an empty JPanel
	 * placeholder.
	 */
	private JComponent m_currentDBProviderPanel = null;

	/**
	 * May be null, so every call is guarded.
	 */
	private final ValidityChangeListener m_validityChangeListener;
	
	public interface ValidityChangeListener {
		public void onValidityChanged(boolean isValid);
	}
	
	/**
	 * One shared instance, because removePropertyChangeListener only detaches the exact object
	 * that was registered.
	 */
	private final PropertyChangeListener listener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent ev) {
			X_fireContentEdited();
		}
	}; 

	/**
	 * The combo box is filled and its item selected before its action listener is attached, so the
	 * initial selection does not trigger a rebuild or a contentEdited event.
	 */
	public DbProviderSelectPanel(final DbConnectionPoolParameters params, boolean updateResultsDbWhenItemChanges, final ComponentProvider componentProvider, final TagDataStore tagDataStore, final ValidityChangeListener validityChangeListener) {
		super();
		final DbProviderSelectPanel me = this;
		m_params = params;
		m_provider = componentProvider;
		m_tagDataStore = tagDataStore;
		m_validityChangeListener = validityChangeListener;
		
		m_updateResultsDbWhenItemsChange.setSelected(updateResultsDbWhenItemChanges);
		
		// Rows 1, 3, 5 and 7 are fixed-pixel gaps, so components go only in rows 0, 2, 4, 6 and 8.
		// Column 0 stretches, and the test button sits in column 2.
		setLayout(new TableLayout(new double[][] {
		                { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED},
		                { TableLayout.PREFERRED, // Provider selection
						  5,
						  TableLayout.PREFERRED, // Connection details
						  5,
						  TableLayout.PREFERRED, // Schema version and test connection button
						  1,
						  TableLayout.PREFERRED, // Db Details
						  5,
						  TableLayout.PREFERRED // update DB checkbox
		                }
		        }));

		final JPanel provider = new JPanel(new TableLayout(new double[][] {{ TableLayout.PREFERRED, 5, TableLayout.FILL,}, { TableLayout.PREFERRED,}}));
		provider.add(new JLabel(GHMessages.DbProviderSelectPanel_dbProvider),"0,0");
		provider.add(m_jcbProvider,"2,0");

		X_fillProvidersMenu();
		// If no provider can be derived from the driver, the first entry is selected and the
		// testing controls are hidden.
		X_setProvider(AbstractConnectionPanel.providerFromDriver(m_params));

		m_schemaVersionLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		m_dbDetailsPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		
		add (provider, "0,0,2,0");
		
		// Must run before the add below, because that add places m_currentDBProviderPanel, which
		// only this call sets.
		X_buildConnectionPanel();

		if (!hasConnectionDetailsFactory()) {
			setTestingEnabled(false);
		}

		add (m_currentDBProviderPanel, "0,2,2,2");
		add (m_schemaVersionLabel, "0,4");
		add (m_jbtnTestConn, "2,4");
		
		add (m_dbDetailsPanel, "0,6,2,6");
		add (m_updateResultsDbWhenItemsChange, "0,8,2,8");

		m_jbtnTestConn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// One-element array used as an out-parameter, through which testConnection returns
				// its message.
				final String [] result = new String[1];				
				
				final boolean success = new DbConnectionFactory().testConnection(m_connectionDetailsFactory.getResolvedParameters(), result);				
				if (!success) {
					GeneralGUIUtils.showErrorWithTitle(result[0], GHMessages.DbProviderSelectPanel_11, me);	
				}
				else {	
					String msg = result[0];
					boolean error = false;
					
					final Map<String, String> details = m_connectionDetailsFactory.getDbDetails();				
					if (details != null) {
						// Removing "exception" keeps it out of the rows shown by the details
						// panel. When it is present, an otherwise successful test is reported as
						// an error, with the schema failure appended after a blank line.
						String exception = details.remove("exception");
						if (exception != null) {
							msg += "\n\n";
							msg += MessageFormat.format(GHMessages.DbProviderSelectPanel_schemaFailed, exception);
							error = true;
						}
						m_dbDetailsPanel.updateDetails(details);
					}					
					
					if (!error) {
						GeneralGUIUtils.showInfoWithTitle(msg, GHMessages.DbProviderSelectPanel_11, me);
					} else {
						GeneralGUIUtils.showErrorWithTitle(msg, GHMessages.DbProviderSelectPanel_11, me);
					}
				}
			}
		});

		// On a provider change, the old panel and its listener are detached and a new panel is
		// built and placed in the same cell. Defaults are applied, the testing controls follow
		// whether a factory exists, stale details are cleared and an edit is signalled.
		m_jcbProvider.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (m_currentDBProviderPanel != null) {
					DbProviderSelectPanel.this.remove(m_currentDBProviderPanel);
					m_currentDBProviderPanel.removePropertyChangeListener(CONTENT_EDITED_PROPERTY, listener);
				}

				X_buildConnectionPanel();

				DbProviderSelectPanel.this.add( m_currentDBProviderPanel, "0,2,2,2");
				// Needed because components are swapped while the panel may already be showing.
				DbProviderSelectPanel.this.validate();

				if (hasConnectionDetailsFactory()) {
					m_connectionDetailsFactory.setDefaultValues();
				}
				
				setTestingEnabled(hasConnectionDetailsFactory());
				m_dbDetailsPanel.updateDetails(null);

				X_fireContentEdited();				
			}
		});
		
		registerGuideAccessibles();
	}

	private void registerGuideAccessibles() {
		GuideAccessibles.setGuideAccessibleContainerName(this, "databaseProvider");
		GuideAccessibles.guideEnable(m_jcbProvider, "providers");
		GuideAccessibles.guideEnable(m_jbtnTestConn, "testConnection");
		GuideAccessibles.guideEnable(m_schemaVersionLabel, "schemaVersion");
		GuideAccessibles.guideEnable(m_dbDetailsPanel, "properties");
	}
	
	private boolean hasConnectionDetailsFactory() {
		if( m_connectionDetailsFactory != null) {
			return true;
		}
		return false;
	}

	public DbConnectionPoolParameters getParameters() {
		if( hasConnectionDetailsFactory()) {
			// Wraps the factory's parameters in a new DbConnectionPoolParameters; with no factory,
			// an empty instance is returned instead of null.
			return new DbConnectionPoolParameters(m_connectionDetailsFactory.getParameters());
		}
		else {
			return new DbConnectionPoolParameters();
		}
	}

	/**
	 * Toggles visibility rather than enabled state, which is why isTestingEnabled reads the
	 * button's visibility.
	 */
	public void setTestingEnabled(final boolean isEnabled) {
		m_jbtnTestConn.setVisible(isEnabled);
		m_dbDetailsPanel.setVisible(isEnabled);
		m_schemaVersionLabel.setVisible(isEnabled);
		m_updateResultsDbWhenItemsChange.setVisible(isEnabled);
	}

	public boolean isTestingEnabled() {
		return m_jbtnTestConn.isVisible();
	}
	
	private void X_fillProvidersMenu() {
		final Iterable<String> keys = AbstractConnectionPanel.getSupportedDatabases();
		for (final String key : keys) {
			m_jcbProvider.addItem(key);
		}
	}

	/**
	 * If the name is not one of the combo items, JComboBox leaves the current selection unchanged
	 * because the box is not editable.
	 */
	private void X_setProvider(final String string) {
		if(string == null) {
			m_jcbProvider.setSelectedIndex( 0);
			this.setTestingEnabled(false);
		}
		else {
			m_jcbProvider.setSelectedItem( string);
		}
	}

	/**
	 * Reads the combo selection, so the combo must be filled first. When no factory is returned,
	 * an empty JPanel keeps cell 0,2 occupied and the validity listener receives false.
	 */
	private void X_buildConnectionPanel() {
		
		m_connectionDetailsFactory = AbstractConnectionPanel.getConnectionPanel(m_params, (String)m_jcbProvider.getSelectedItem(), m_provider, m_dbDetailsPanel, m_tagDataStore);
		
		TitledBorder dbDetailsBorder;
		if( hasConnectionDetailsFactory()) {
			m_currentDBProviderPanel = m_connectionDetailsFactory.getComponent();

			dbDetailsBorder = BorderFactory.createTitledBorder( 
					BorderFactory.createCompoundBorder(
							BorderFactory.createEtchedBorder(),
							BorderFactory.createEmptyBorder( 5, 5, 5, 5)
					), 
					GHMessages.DbProviderSelectPanel_13
				);
			m_currentDBProviderPanel.setBorder( dbDetailsBorder);
			// Paired with the removal in the combo listener, so a discarded panel stops forwarding
			// edits.
			m_currentDBProviderPanel.addPropertyChangeListener(CONTENT_EDITED_PROPERTY, listener);
		}
		else {
			m_currentDBProviderPanel = new JPanel();
		}
		
		if (m_validityChangeListener != null) {
			m_validityChangeListener.onValidityChanged(hasConnectionDetailsFactory());
		}
	}
	
	private void X_fireContentEdited() {
		// Old value false and new value true always differ, so firePropertyChange never drops the
		// event as a no-op.
		firePropertyChange(CONTENT_EDITED_PROPERTY, false, true);
	}

	public boolean isUpdateResultsDbWhenItemChanges() {
		return m_updateResultsDbWhenItemsChange.isSelected();
	}
}
