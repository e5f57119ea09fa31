/*
 * Builds and drives a Swing editor for Kerberos settings, and converts between its widgets and
 * KerberosSettings, which is the form stored in Config. getEditorComponent lays out a text-field
 * grid and a checkbox grid. It wraps them either in a titled panel headed by the enable checkbox
 * or in plain panels, then wires listeners and applies defaults. The credential-style combo and
 * the enable checkbox both feed X_setState, which swaps the username/password rows for the
 * config-location row and enables fields to match. saveState goes through getSettings, and
 * restoreState builds a KerberosSettings from the Config and passes it to setSettings.
 */
package com.talnoro.a3.a3utils.kerberos;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class KerberosConfigPanel extends A3GUIPane {

	private final JComboBox<String>		m_jcbCredentialsStyle = new JComboBox<String>();
	/**
	 * Holds the external config path; it sits in the grid only while the URI style is selected,
	 * and is otherwise detached and disabled.
	 */
	private final ScrollingTagAwareTextField	m_jtfLocation;
	private final ScrollingTagAwareTextField	m_jtfPrincipal;
	private final ScrollingTagAwareTextField	m_jtfUsername;
	private final JPasswordProviderField m_jtfPassword;
	private final JCheckBox			m_jcbAnonymity				= new JCheckBox( GHMessages.KerberosConfigPanel_anonymity );
	private final JCheckBox			m_jcbConfidentiality		= new JCheckBox( GHMessages.KerberosConfigPanel_confidentiality );
	private final JCheckBox			m_jcbIntegrity				= new JCheckBox( GHMessages.KerberosConfigPanel_integrity );
	private final JCheckBox			m_jcbMutualAuthentication	= new JCheckBox( GHMessages.KerberosConfigPanel_mutualAuth );
	private final JCheckBox			m_jcbReplayDetection		= new JCheckBox( GHMessages.KerberosConfigPanel_replayDetect );
	private final JCheckBox			m_jcbSequenceChecking		= new JCheckBox( GHMessages.KerberosConfigPanel_seqCheck );
	private final JCheckBox 		m_jcbIsEnabled					= new JCheckBox( GHMessages.KerberosConfigPanel_useKerberos );
	private final JLabel 			m_jlUsername				= new JLabel( GHMessages.KerberosConfigPanel_userName );
	private final JLabel 			m_jlPassword				= new JLabel( GHMessages.KerberosConfigPanel_password );
	private final JLabel 			m_jlExternalConfig				= new JLabel( GHMessages.KerberosConfigPanel_configLocate );
	private final JButton			m_jbExternalConfig = new JButton(GHMessages.KerberosConfigPanel_selectConfigButton);
	/**
	 * Grid for the principal, the credential style, and either the username/password rows or the
	 * location row; X_setState adds and removes its children, and it is also the parent of the
	 * file chooser dialog.
	 */
	private final JPanel			m_jpTextBoxComponent		= new JPanel();

	private final TagDataStore m_tdsTagDataStore;
	
	/**
	 * When true, the enable checkbox is placed in no panel and is forced on, both when the editor
	 * is built and in setSettings.
	 */
	private final boolean noBorder;
	
	public KerberosConfigPanel( TagSupport ts) {
		this(ts, false);
	}
	
	public KerberosConfigPanel( TagSupport ts, boolean noBorder) {
		super(ts);
		
		m_jtfLocation = ts.createTagAwareTextField();
		m_jtfUsername = ts.createTagAwareTextField();
		m_jtfPassword = new JPasswordProviderField();
		m_jtfPrincipal = ts.createTagAwareTextField();
		// The first item added becomes the selection, so USERPASS is selected from the start and
		// the combo is never without a selection.
		m_jcbCredentialsStyle.removeAllItems();
		m_jcbCredentialsStyle.addItem(KerberosConstants.USERPASS);
		m_jcbCredentialsStyle.addItem(KerberosConstants.URI);
		m_tdsTagDataStore = ts.getTagDataStore();
		this.noBorder = noBorder;
	}

	@Override
	public void saveState( Config config ) {
		getSettings().saveState(config);
	}
	
	public KerberosSettings getSettings(){
		Object obj = m_jcbCredentialsStyle.getSelectedItem();
		// Realm and KDC go in as null, SSO as false and custom as true, so any state saved from
		// this panel records those values; the password field's config string is passed as the
		// password, and KerberosSettings keeps it as the config value and derives the plain
		// password from it.
		KerberosSettings settings = new KerberosSettings(
				m_jcbIsEnabled.isSelected(),
				m_jtfPrincipal.getText(),
				obj.toString(),
				m_jtfLocation.getText(),
				m_jtfUsername.getText(),
				m_jtfPassword.getPasswordConfig(), null, null, 
				m_jcbAnonymity.isSelected(),
				m_jcbConfidentiality.isSelected(),
				m_jcbIntegrity.isSelected(),
				m_jcbMutualAuthentication.isSelected(),
				m_jcbReplayDetection.isSelected(),
				m_jcbSequenceChecking.isSelected()
				, false, true);
		
		return settings;
	}
	
	@Override
	protected JComponent getEditorComponent() {
		// Gap in pixels between the tracks of both grids.
		double hg = 5;
		double vg = 5;
		
		//Create text field layout component
		double[][] size = { { hg, TableLayout.PREFERRED, hg, TableLayout.FILL, hg, TableLayout.PREFERRED, hg }, //Columns
				{ vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg } }; //Rows
		// Even indexes are gap tracks, so content goes in columns 1, 3, 5 and rows 1, 3, 5, 7;
		// "3,1,5,1" stretches the principal field from column 3 through column 5, across the
		// browse-button column.
		m_jpTextBoxComponent.setLayout( new TableLayout( size ) );
		m_jpTextBoxComponent.add( new JLabel( GHMessages.KerberosConfigPanel_principal ), "1,1" );
		m_jpTextBoxComponent.add( m_jtfPrincipal, "3,1,5,1" );
		m_jpTextBoxComponent.add( new JLabel( GHMessages.KerberosConfigPanel_credentialType ), "1,3" );
		m_jpTextBoxComponent.add( m_jcbCredentialsStyle, "3,3,5,3" );
		m_jpTextBoxComponent.add( m_jlUsername, "1,5" );
		// Username and password take only column 3, which leaves column 5 free for the browse
		// button that X_setState puts on row 5 in URI mode.
		m_jpTextBoxComponent.add( m_jtfUsername, "3,5" );
		m_jpTextBoxComponent.add( m_jlPassword, "1,7" );
		m_jpTextBoxComponent.add( m_jtfPassword, "3,7" );
		
		double[][] size2 = { { hg, TableLayout.PREFERRED, hg, TableLayout.PREFERRED, hg, TableLayout.PREFERRED, hg }, //Columns
				{ vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg } }; //Rows
		JPanel jpCheckBoxComponent = new JPanel();
		// The six option checkboxes form three columns of two rows each.
		jpCheckBoxComponent.setLayout( new TableLayout( size2 ) );
		jpCheckBoxComponent.add( m_jcbAnonymity, "1,1" );
		jpCheckBoxComponent.add( m_jcbConfidentiality, "1,3");
		jpCheckBoxComponent.add( m_jcbIntegrity, "3,1");
		jpCheckBoxComponent.add( m_jcbMutualAuthentication, "3,3");
		jpCheckBoxComponent.add( m_jcbReplayDetection, "5,1");
		jpCheckBoxComponent.add( m_jcbSequenceChecking, "5,3");

		JComponent innerPanel;
		JComponent internalPanel;
		
		// Here the enable checkbox is switched on before any listener exists, so no item event
		// fires for it.
		if (noBorder) {
			innerPanel = new JPanel();
			internalPanel = new JPanel();
			innerPanel.add(internalPanel);
			m_jcbIsEnabled.setSelected(true);
		} else {
			ButtonTitledPanel krbButtonTitledPanel;
			// The titled panel uses the enable checkbox as its header control.
			innerPanel = krbButtonTitledPanel = new ButtonTitledPanel(m_jcbIsEnabled);
			internalPanel = krbButtonTitledPanel.getContentPane();
			internalPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		}
		
		internalPanel.setLayout( new BorderLayout() );
		internalPanel.add( m_jpTextBoxComponent, BorderLayout.NORTH);
		internalPanel.add( jpCheckBoxComponent, BorderLayout.CENTER );
		JPanel panel = new JPanel();
		panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		panel.setLayout(new BorderLayout());
		panel.add(innerPanel, BorderLayout.CENTER);

		// set listeners
		X_setupListeners();
		
		//Set default values
		m_jcbCredentialsStyle.setSelectedItem(KerberosConstants.USERPASS);
		// Selecting USERPASS just above normally fires no event because it is already the
		// selection, so the location field is disabled directly here.
		m_jtfLocation.setEnabled(false);
		// If the checkbox was off, as in the bordered case, this fires its item listener, which
		// enables the controls and runs X_setState; in the noBorder case it is already on and
		// nothing fires.
		m_jcbIsEnabled.setSelected(true);
		
		return panel;
	}
	
	/**
	 * Wires the two listeners that keep field enablement and layout matched to the credential
	 * style and the enable checkbox, plus the browse action that fills the location field.
	 */
	private void X_setupListeners() {
		//Change UI when credential style changes
		m_jcbCredentialsStyle.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A combo change also fires DESELECTED for the old item, so reacting only to
				// SELECTED runs X_setState once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					X_setState();
				}
			}
		});
		
		m_jcbIsEnabled.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED) {
					// The principal, the style combo and the six option checkboxes simply follow
					// the checkbox.
					m_jtfPrincipal.setEnabled(m_jcbIsEnabled.isSelected());
					m_jcbCredentialsStyle.setEnabled(m_jcbIsEnabled.isSelected());
					m_jcbAnonymity.setEnabled(m_jcbIsEnabled.isSelected());
					m_jcbConfidentiality.setEnabled(m_jcbIsEnabled.isSelected());
					m_jcbIntegrity.setEnabled(m_jcbIsEnabled.isSelected());
					m_jcbMutualAuthentication.setEnabled(m_jcbIsEnabled.isSelected());
					m_jcbReplayDetection.setEnabled(m_jcbIsEnabled.isSelected());
					m_jcbSequenceChecking.setEnabled(m_jcbIsEnabled.isSelected());

					// Enabling defers to X_setState so only the fields of the current style come
					// back on, while disabling turns off all three credential fields whatever the
					// style.
					if (m_jcbIsEnabled.isSelected()) {
						X_setState();
					} else {
						m_jtfUsername.setEnabled(m_jcbIsEnabled.isSelected());
						m_jtfLocation.setEnabled(m_jcbIsEnabled.isSelected());
						m_jtfPassword.setEnabled(m_jcbIsEnabled.isSelected());
					}
				}
			}
		});
		
		m_jbExternalConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GHFileChooser chooser = new GHFileChooser();
				chooser.setFileFilter(X_getFileFilter());
				chooser.setDialogTitle(GHMessages.KerberosConfigPanel_selectConfigTitle);
				// Only an approved dialog changes the location; cancelling leaves the field as it
				// was.
				if (chooser.showDialog(m_jpTextBoxComponent, GHMessages.KerberosConfigPanel_selectConfigButton) == GHFileChooser.APPROVE_OPTION) {
					// The field gets the path that TagUtils.getProjectRelativePath returns for the
					// chosen file and this panel's tag data store, not the raw selected path.
					m_jtfLocation.setText(TagUtils.getProjectRelativePath(m_tdsTagDataStore, chooser.getSelectedFile()));
				}
			}
		});
	}
	
	/**
	 * Regular files ending in ".ini" pass, and directories pass too so the chooser can
	 * navigate into folders.
	 */
	private FileFilter X_getFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				// The suffix check is case-sensitive, so "krb5.ini" is shown but "krb5.INI" is
				// not.
				if (file.isDirectory() || (file.isFile() && file.getName().endsWith(".ini"))) { //$NON-NLS-1$
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return GHMessages.KerberosConfigPanel_selectConfigDescription;
			}
		};
	}
	
	/**
	 * Sets the UI state based on the currently selected credential style
	 */
	private void X_setState() {
		// The combo only ever holds USERPASS or URI, so any selection other than URI takes the
		// username/password branch.
		boolean isURI = m_jcbCredentialsStyle.getSelectedItem().equals(KerberosConstants.URI);
		if (isURI) {
			// Removing a component that is not a child does nothing, so this works whichever rows
			// are currently shown.
			m_jpTextBoxComponent.remove(m_jlUsername);
			m_jpTextBoxComponent.remove(m_jtfUsername);
			m_jpTextBoxComponent.remove(m_jlPassword);
			m_jpTextBoxComponent.remove(m_jtfPassword);

			// The location row reuses row 5, and row 7 stays empty in URI mode.
			m_jpTextBoxComponent.add(m_jlExternalConfig, "1,5" );
			m_jpTextBoxComponent.add( m_jtfLocation, "3,5" );
			m_jpTextBoxComponent.add( m_jbExternalConfig, "5,5" );
			
			// Hidden fields are disabled too; the location field turns on only while Kerberos is
			// enabled.
			m_jtfUsername.setEnabled(false);
			m_jtfPassword.setEnabled(false);
			m_jtfLocation.setEnabled(m_jcbIsEnabled.isSelected());
		}
		else {
			m_jpTextBoxComponent.remove(m_jlExternalConfig);
			m_jpTextBoxComponent.remove(m_jtfLocation);
			m_jpTextBoxComponent.remove(m_jbExternalConfig);
			// Adding a component that is already a child first removes it, so repeated USERPASS
			// selections do not duplicate rows.
			m_jpTextBoxComponent.add( m_jlUsername, "1,5" );
			m_jpTextBoxComponent.add( m_jtfUsername, "3,5" );
			m_jpTextBoxComponent.add( m_jlPassword, "1,7" );
			m_jpTextBoxComponent.add( m_jtfPassword, "3,7" );

			m_jtfUsername.setEnabled(m_jcbIsEnabled.isSelected());
			m_jtfPassword.setEnabled(m_jcbIsEnabled.isSelected());
			m_jtfLocation.setEnabled(false);
		}
		// Without a new layout pass after swapping children, the grid would keep showing the old
		// rows.
		m_jpTextBoxComponent.revalidate();
	}
	
	@Override
	public void getMessage( Message message ) {
	}

	public void setSettings(KerberosSettings settings){
		// Enabled is set first so that, when the style change below triggers X_setState, it reads
		// the new enabled state; with noBorder it is forced on whatever the settings hold.
		m_jcbIsEnabled.setSelected(noBorder || settings.isEnabled());
		m_jtfPrincipal.setText(settings.getPrincipal());
		// A style that is not one of the two items leaves the non-editable combo's selection
		// unchanged, and a style equal to the current selection fires no event, so the layout
		// stays as is in both cases.
		m_jcbCredentialsStyle.setSelectedItem(settings.getCredentialsStyle());
		m_jcbAnonymity.setSelected(settings.isUseAnonymity());
		m_jcbConfidentiality.setSelected(settings.isUseConfidentiality());
		m_jcbIntegrity.setSelected(settings.isUseIntegrity());
		m_jcbMutualAuthentication.setSelected(settings.isUseMutualAuthentication());
		m_jcbReplayDetection.setSelected(settings.isUseReplayDetection());
		m_jcbSequenceChecking.setSelected(settings.isUseSequenceChecking());
		m_jtfUsername.setText(settings.getUsername());
		m_jtfLocation.setText(settings.getLocation());
		// The password config string, not the decrypted password, goes back into the field,
		// mirroring what getSettings reads from it.
		m_jtfPassword.setPasswordConfig(settings.getKrbPasswordConfig());
	}
	

	
	@Override
	public void restoreState( Config config ) {
		// A null config yields disabled settings with the USERPASS style.
		setSettings(new KerberosSettings(config));
	}

	@Override
	public void setEnabled( boolean enabled ) {
	}

	@Override
	public void setListeners( ListenerFactory factory ) {
		// Every user edit, including pressing the browse button, is reported through listeners
		// from the factory; the password field takes its document listener directly rather than
		// through a document.
		m_jcbIsEnabled.addItemListener( factory.createItemListener() );
		m_jcbCredentialsStyle.addItemListener( factory.createItemListener() );
		m_jcbAnonymity.addActionListener( factory.createActionListener() );
		m_jcbConfidentiality.addActionListener( factory.createActionListener() );
		m_jcbIntegrity.addActionListener( factory.createActionListener() );
		m_jcbMutualAuthentication.addActionListener( factory.createActionListener() );
		m_jcbReplayDetection.addActionListener( factory.createActionListener() );
		m_jcbSequenceChecking.addActionListener( factory.createActionListener() );
		m_jtfPrincipal.getDocument().addDocumentListener( factory.createDocumentListener() );
		m_jtfUsername.getDocument().addDocumentListener( factory.createDocumentListener() );
		m_jtfLocation.getDocument().addDocumentListener( factory.createDocumentListener() );
		m_jbExternalConfig.addActionListener( factory.createActionListener() );
		m_jtfPassword.addDocumentListener( factory.createDocumentListener() );
	}

	@Override
	public void setMessage( Message message ) {
	}

	public void onChanged(MapChangeListener.Change change) {
	}
}
