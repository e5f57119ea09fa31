/*
 * Builds a Swing form for the application settings held in an ApplicationConfig and keeps that
 * config in step with the user's edits. The constructor lays out the fields, fills them from the
 * config, then attaches listeners, in that order, so the initial fill does not echo back into the
 * config. Text fields are wired to config setters through document listeners, and buttons open
 * file and key dialogs. The network device combo is filled from a packet-capture device lookup
 * matched to Java network interfaces. The subclass decides through hideTesterComponents whether
 * the tester rows, including the device list, are built.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.ApplicationConfig;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.FeatureDecoder;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.icu.text.MessageFormat;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import net.sourceforge.jpcap.capture.CaptureDeviceLookupException;
import net.sourceforge.jpcap.capture.PacketCapture;

/**
 * Panel with the application configuration settings. Subclasses decide
 * whether the tester-only components are shown.
 *
 */
public abstract class AppPropertiesPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JTextField maxMemory = new JTextField(10);

	private final JTextField httpBindAddress = new JTextField("", 30);

	private final JTextField idbPort = new JTextField(GHMessages.AppPropertiesPanel_idbPort1,10);
	private final JTextField viePort = new JTextField(GHMessages.AppPropertiesPanel_viePort1,10);
	private final JTextField vieBindAddress = new JTextField("", 30);

	private final JTextField wmisPort = new JTextField(GHMessages.AppPropertiesPanel_wmisPort1,10);
	private final JTextField wmisBindAddress = new JTextField("", 30);

	private final JTextField cicsPort = new JTextField(GHMessages.AppPropertiesPanel_cicsPort1,10);
	private final JTextField cicsBindAddress = new JTextField("", 30);

	private final JTextField iconBindAddress = new JTextField("", 30);

	/**
	 * Read-only field; its text only changes through the browse button, which also updates the
	 * config.
	 */
	private final JTextField securityPolicy = new JTextField(40);
	private final JButton jbBrowseSecurityFile = new JButton(GHMessages.AppPropertiesPanel_browse1);

	private final JTextField httpProxyAddress = new JTextField(GHMessages.AppPropertiesPanel_httpProxyServer1, 30);
	private final JTextField httpProxyPort = new JTextField(GHMessages.AppPropertiesPanel_httpProxyPort1, 10);
	/**
	 * Items are the display names that key deviceMap; updateNetworkDevice turns the selected name
	 * into a stored full path.
	 */
	private final JComboBox networkDevices = new JComboBox();
	private final JTextArea jvmArguments = new JTextArea(4, 50);
	/**
	 * Maps a device display name to a two-item list: the full device path as a String, then an
	 * ArrayList of InetAddress. Replaced by populateData, and reset to empty if the device lookup
	 * throws.
	 */
	private Map<String, List<Serializable>> deviceMap = new HashMap<>();
	/**
	 * Shows the HTML device details that updateProperties builds for the selected device.
	 */
	private final JLabel description = new JLabel();

	private final ApplicationConfig appConfig;

	private final JTextField featuresDescription = new JTextField();
	private final JButton jbChangeFeaturesKey = new JButton(GHMessages.AppPropertiesPanel_editButton);
	
	private final JRadioButton preferIPv4 = new JRadioButton(GHMessages.AppPropertiesPanel_preferIPv4);
	private final JRadioButton preferIPv6 = new JRadioButton(GHMessages.AppPropertiesPanel_preferIPv6);

	/**
	 * Fields are filled before any listener exists, so the setText calls in populateData do not
	 * write back into the config, and populateData needs the combo and labels that layoutGUI
	 * creates.
	 */
	public AppPropertiesPanel(ApplicationConfig config)
	{
		this.appConfig = config;

		layoutGUI();
		populateData();
		bindActions();
	}
	
	/**
	 * Called from this class's constructor, through layoutGUI and populateData, so an override
	 * runs before the subclass's own fields are initialised and should not depend on them. It must
	 * give the same answer both times, or the device combo would be filled without being laid out,
	 * or laid out without data.
	 */
	public abstract boolean hideTesterComponents();

	/**
	 * Copies config values into the fields and picks the network device. A null port shows as "0"
	 * for CICS and VIE and as "1527" for the IDB port, while null HTTP proxy and WMIS ports are
	 * passed as null text.
	 */
	private void populateData()
	{
		securityPolicy.setText( appConfig.getSecurityFile() );
		jvmArguments.setText( appConfig.getJvmArgs() );
		this.maxMemory.setText( Integer.toString( this.appConfig.getMaxMemoryUsage() ) );

		this.httpBindAddress.setText( this.appConfig.getHttpBindAddress() );
		this.httpProxyAddress.setText( this.appConfig.getHttpProxyAddress() );
		this.httpProxyPort.setText( this.appConfig.getHttpProxyPort() == null ? null : Integer.toString( this.appConfig.getHttpProxyPort() ) );
		
		this.featuresDescription.setText( extractFeaturesDescription( this.appConfig.getFeatureEnablement() ) );
		
		this.wmisBindAddress.setText(this.appConfig.getWMISBindAddress());
		this.wmisPort.setText(this.appConfig.getWMISPort() == null ? null : Integer.toString( this.appConfig.getWMISPort() ));

		this.cicsBindAddress.setText( this.appConfig.getCICSBindAddress() );
		this.cicsPort.setText(this.appConfig.getCICSPort() == null ? "0" : Integer.toString(this.appConfig.getCICSPort()));

		this.iconBindAddress.setText( this.appConfig.getICONBindAddress() );
		this.vieBindAddress.setText(this.appConfig.getVIEBindAddress());
		this.viePort.setText(this.appConfig.getVIEPort() == null ? "0" : Integer.toString(this.appConfig.getVIEPort()));

		this.idbPort.setText(this.appConfig.getIDBPort() == null ? "1527" : Integer.toString(this.appConfig.getIDBPort()));

		// Only the displayed text is corrected here; the config keeps its stored value until the
		// field is edited, because no listeners are bound yet. Example: a stored 32 shows as 64,
		// and unparseable text shows as 256.
		try
		{
			if( Integer.parseInt( maxMemory.getText() ) < 64 )
			{
				this.maxMemory.setText("64");
			}
		}
		catch( Exception ex )
		{
			this.maxMemory.setText("256");
		}
		
		// Exactly one radio button starts selected; they share a ButtonGroup, so later clicks keep
		// the selection to one.
		if( this.appConfig.isPreferIPv6() )
		{
			this.preferIPv6.setSelected( true );
		}
		else
		{
			this.preferIPv4.setSelected( true );
		}

		// Device lookup only runs when the tester rows exist. Any Throwable, including a native
		// library load failure, leaves an empty map and a disabled combo.
		if( !hideTesterComponents() )
		{
			try
			{
				// The combo lists keys in HashMap iteration order, so the first device used below
				// is not necessarily the first one the capture library reported.
				this.deviceMap = createNetworkDeviceMap();
				final String[] deviceNames = this.deviceMap.keySet().toArray(new String[this.deviceMap.keySet().size()]);

				final DefaultComboBoxModel model = new DefaultComboBoxModel(deviceNames);
				this.networkDevices.setModel(model);
				@SuppressWarnings( "null" )
				String networkDevice = this.appConfig.getDefaultNetworkDevice();
				boolean networkDeviceValid = false;
				// Matches the stored default against each device's full path (list index 0), not
				// its display name, and selects the matching display name.
				for (final Map.Entry<String, List<Serializable>> deviceName : this.deviceMap.entrySet() )
				{
					@SuppressWarnings( "null" )
					Serializable networkDeviceName = deviceName.getValue().get(0);
					if (networkDevice.equals(networkDeviceName))
					{
						networkDevices.setSelectedItem(deviceName.getKey());
						networkDeviceValid = true;
						break;
					}
				}
				
				// When the stored device is absent, the first listed device becomes the new
				// default in the config; with no devices the default is cleared to an empty
				// string.
				if (!networkDeviceValid)
				{
					if (this.deviceMap.size() > 0)
					{
						final String firstDevice = (String) this.networkDevices.getItemAt(0);
						updateNetworkDevice(firstDevice);
					}
					else
					{
						this.appConfig.setDefaultNetworkDevice("");
					}
				}

				// With an empty model getSelectedItem returns null, which updateProperties shows
				// as the libpcap-not-found message.
				updateProperties((String) this.networkDevices.getSelectedItem());
			}
			catch(Throwable t)
			{
				LoggerFactory.getLogger( AppPropertiesConfigPage.class.getName() ).log(Level.ERROR, t, "Failed to load pcap", new Object[0]); //$NON-NLS-1$

				this.deviceMap = new HashMap<>();
				this.networkDevices.setEnabled(false);
			}
		}
	}

	/**
	 * Convert internal code to a user-friendly string
	 *
	 * @param featureKey
	 * @return
	 */
	private String extractFeaturesDescription( String featureKey )
	{
		// Turns a feature key into display text. A null or empty key gives an empty string, and a
		// decode error gives the defaults message with that error. A key without the "S" extended
		// feature gives the unable message; otherwise it reports enabled, naming the "O" value
		// when present.
		if( featureKey != null && featureKey.length() > 0 )
		{
			FeatureDecoder fd = new FeatureDecoder( featureKey );
			if( fd.getErrorString() != null )
			{
				return MessageFormat.format( GHMessages.AppPropertiesPanel_usingDefaultsDueTo, new Object[] {fd.getErrorString()} );
			}

			String restrictions = fd.getExtendedFeature("S"); //$NON-NLS-1$
			if( restrictions == null )
			{
				return GHMessages.AppPropertiesPanel_unableToConfigureFeatures;
			}

			String company = fd.getExtendedFeature("O"); //$NON-NLS-1$
			if( company != null )
			{
				return MessageFormat.format(GHMessages.AppPropertiesPanel_enabledFor, new Object[] {company});
			}
			else
			{
				return GHMessages.AppPropertiesPanel_enabled;
			}
		}
		else
		{
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Update the currently selected network device
	 *
	 * @param deviceName
	 */
	private void updateNetworkDevice(final String deviceName)
	{
		// Refreshes the details label first, then stores the device's full path as the config
		// default, or an empty string for a name not in deviceMap.
		this.updateProperties(deviceName);
		// store the full device path if the device is known
		final List<Serializable> list = this.deviceMap.get(deviceName);
		if (list == null)
		{
			this.appConfig.setDefaultNetworkDevice("");
		}
		else
		{
			this.appConfig.setDefaultNetworkDevice((String) list.get(0));
		}
	}

	private void bindActions()
	{
		// Browse lets the user pick a policy file; the chosen absolute path goes to both the
		// read-only field and the config.
		this.jbBrowseSecurityFile.addActionListener(e -> 
        {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setFileFilter(new FileFilter()
            {
                @Override
                public boolean accept(File f)
                {
                    // Directories are accepted so the user can navigate into them; files must end
                    // in .policy.
                    if (f.getName().endsWith(".policy") || f.isDirectory()) //$NON-NLS-1$
                    {
                        return true;
                    }
                    return false;
                }

                @Override
                public String getDescription()
                {
                    return GHMessages.AppPropertiesPanel_policyFile;
                }
            });

            File initialFile = new File(appConfig.getSecurityFile());
            // JFileChooser opens the parent folder when given a file rather than a directory, so
            // an existing policy file opens in its own folder. Otherwise the last folder, shared
            // through Configurator.s_currentDirectory, is used.
            if (initialFile.exists())
            {
                chooser.setCurrentDirectory(initialFile);
            }
            else
            {
                chooser.setCurrentDirectory(Configurator.s_currentDirectory);
            }

            // Pop it up
            int option = chooser.showDialog(AppPropertiesPanel.this, GHMessages.AppPropertiesPanel_selectPolicy);

            if (option == JFileChooser.APPROVE_OPTION)
            {
                File file = chooser.getSelectedFile();
                if (file != null)
                {
                    securityPolicy.setText(file.getAbsolutePath());
                    appConfig.setSecurityFile(file.getAbsolutePath());
                }

                // Only an approved dialog updates the shared last folder, so cancelling leaves it
                // as it was.
                Configurator.s_currentDirectory = chooser.getCurrentDirectory();
            }
        });
		
		this.jbChangeFeaturesKey.addActionListener( e -> 
        {
            String key = (String) JOptionPane.showInputDialog(
                    GeneralGUIUtils.getWindowForParent(AppPropertiesPanel.this),
                    GHMessages.AppPropertiesPanel_enterLicenseString,
                    GHMessages.AppPropertiesPanel_featureEnablement,
                    JOptionPane.PLAIN_MESSAGE,
                    null, null,
                    appConfig.getFeatureEnablement());

            // Cancel returns null and leaves everything unchanged; an empty string is stored and
            // shows as empty text.
            if (key != null)
            {
                featuresDescription.setText(extractFeaturesDescription(key));
                appConfig.setFeatureEnablement(key);
            }
        });

		// JComboBox fires a deselect event for the old item before the select event for the new
		// one, and both reach updateNetworkDevice, so the new device is what ends up in the label
		// and config.
		this.networkDevices.addItemListener(e -> updateNetworkDevice( (String) e.getItem()));

		// Each bound field writes its whole text to the matching config setter on every edit.
		bindString(jvmArguments, appConfig::setJvmArgs);
		bindString(httpProxyAddress, appConfig::setHttpProxyAddress);
		bindString(httpBindAddress, appConfig::setHttpBindAddress);
		bindString(wmisBindAddress, appConfig::setWMISBindAddress);
		bindString(vieBindAddress, appConfig::setVIEBindAddress);
		bindInteger(wmisPort, appConfig::setWMISPort);
		bindInteger(viePort, appConfig::setVIEPort);
		bindString(cicsBindAddress, appConfig::setCICSBindAddress);
		bindInteger(cicsPort, appConfig::setCICSPort);
		bindInteger(idbPort, appConfig::setIDBPort);
		bindInteger(httpProxyPort, appConfig::setHttpProxyPort);
		// Unparseable memory text is ignored, so the config keeps the last valid number; e.g.
		// typing "12a" after "12" leaves 12 stored. Values below the 64 floor applied in
		// populateData are passed on unchanged.
		bindInteger(maxMemory, v -> 
		{
			if (v != null)
			{
				appConfig.setMaxMemoryUsage(v);
			}
		});
		
		// Only the IPv6 button is watched; selecting IPv4 deselects IPv6 through the ButtonGroup,
		// which fires this listener and stores false.
		this.preferIPv6.addItemListener( e-> 
		{
		    appConfig.setPreferIPv6( this.preferIPv6.isSelected() );
		});
	}

	/**
	 * Callback that receives a field's new value; bindString and bindInteger adapt it to document
	 * events.
	 */
	private interface Setter<T>
	{
		void setValue(T t);
	}

	/**
	 * Binds an integer Setter to the text field
	 *
	 * @param jTextField
	 * @param s
	 */
	private void bindInteger(final JTextComponent jTextField, final Setter<Integer> s)
	{
		// Parse failures, such as an empty field or "abc", pass null to the setter, so clearing a
		// port field sets that port to null in the config; "8080" passes 8080.
		bindString(jTextField, v -> 
		{
			try
			{
				s.setValue(Integer.valueOf(v));
			}
			catch (NumberFormatException e1)
			{
				s.setValue(null);
			}
		});
	}

	/**
	 * Binds a String Setter to the text field
	 *
	 * @param jTextField
	 * @param s
	 */
	private void bindString(final JTextComponent jTextField, final Setter<String> s)
	{
		// All three document events push the full current text, so the setter always sees the
		// field as displayed after the change, whether characters were inserted, removed or
		// attributes changed.
		jTextField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				s.setValue(jTextField.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				s.setValue(jTextField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				s.setValue(jTextField.getText());
			}
		});
	}

	/**
	 * Layout the GUI
	 *
	 */
	private void layoutGUI()
	{
		// Eleven columns: content sits in even columns 0 to 10 with 5-pixel gaps between them, and
		// column 8 is the only one that grows with the panel. Wide controls span columns 6 to 10
		// or 2 to 10. Rows start empty and are inserted one by one.
		final double[][] size =
			{
				{	TableLayout.PREFERRED,
					5,
					TableLayout.PREFERRED,
					5,
					TableLayout.PREFERRED,
					5,
					TableLayout.PREFERRED,
					5,
					TableLayout.FILL,
					5,
					TableLayout.PREFERRED
				},
				{} // will add rows
			};

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		TableLayout layout = new TableLayout(size);
		setLayout(layout);

		int row = 0;
		// Row 0 always holds the memory field; the HTTP bind address joins it only when tester
		// rows are shown.
		layout.insertRow(row, TableLayout.PREFERRED);
		this.add(new JLabel(GHMessages.AppPropertiesPanel_maxMemoryUsage2), "0," + 0); //$NON-NLS-1$

		this.add(this.maxMemory, "2," + 0); //$NON-NLS-1$



		if( !hideTesterComponents() )
		{
			this.add(new JLabel(GHMessages.AppPropertiesPanel_httpBindAddress), "4," + 0); //$NON-NLS-1$
			this.httpBindAddress.setToolTipText(GHMessages.AppPropertiesPanel_bindingAddressForServer);
			this.add(this.httpBindAddress, "6," + 0 + ",10," + 0);

			// Each content row below is preceded by a 5-pixel spacer row, so content sits on even
			// row indexes.
			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(new JLabel(GHMessages.AppPropertiesPanel_httpProxyPort2), "0," + row); //$NON-NLS-1$

			this.add(this.httpProxyPort, "2," + row); //$NON-NLS-1$

			this.add(new JLabel(GHMessages.AppPropertiesPanel_httpProxyServer2), "4," + row); //$NON-NLS-1$
			this.add(this.httpProxyAddress, "6," + row + ",10," + row);
			this.httpProxyAddress.setToolTipText(GHMessages.AppPropertiesPanel_setAddressForProxyServer);

			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(new JLabel(GHMessages.AppPropertiesPanel_viePort2), "0," + row); //$NON-NLS-1$
			this.add(this.viePort, "2," + row); //$NON-NLS-1$
			this.add(new JLabel(GHMessages.AppPropertiesPanel_vieBindAddress), "4," + row); //$NON-NLS-1$
			this.add(this.vieBindAddress, "6," + row + ",10," + row);
			this.vieBindAddress.setToolTipText(GHMessages.AppPropertiesPanel_setAddressForVie);

			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(new JLabel(GHMessages.AppPropertiesPanel_wmisPort2), "0," + row); //$NON-NLS-1$
			this.add(this.wmisPort, "2," + row); //$NON-NLS-1$

			this.add(new JLabel(GHMessages.AppPropertiesPanel_wmisServerBindAddress), "4," + row); //$NON-NLS-1$

			this.add(this.wmisBindAddress, "6," + row + ",10," + row);

			this.wmisBindAddress.setToolTipText(GHMessages.AppPropertiesPanel_setAddressForWMIS);

			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(new JLabel(GHMessages.AppPropertiesPanel_cicsPort2), "0," + row); //$NON-NLS-1$
			this.add(this.cicsPort, "2," + row); //$NON-NLS-1$

			this.add(new JLabel(GHMessages.AppPropertiesPanel_cicsServerBindAddress), "4," + row); //$NON-NLS-1$

			this.add(this.cicsBindAddress, "6," + row + ",10," + row);

			this.cicsBindAddress.setToolTipText(GHMessages.AppPropertiesPanel_setAddressForCICS);

			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(new JLabel(GHMessages.AppPropertiesPanel_idbPort2), "0," + row); //$NON-NLS-1$
			this.add(this.idbPort, "2," + row); //$NON-NLS-1$

			this.add(new JLabel(GHMessages.AppPropertiesPanel_iconServerBindAddress), "4," + row); //$NON-NLS-1$

			this.add(this.iconBindAddress, "6," + row + ",10," + row);

			this.iconBindAddress.setToolTipText(GHMessages.AppPropertiesPanel_setAddressForICON);

			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(new JLabel(GHMessages.AppPropertiesPanel_securityPolicy), "0," + row); //$NON-NLS-1$
			// The path field spans columns 2 to 8 so the browse button fits in column 10; the
			// feature row below uses the same split.
			this.add(this.securityPolicy, "2," + row + ",8," + row); //$NON-NLS-1$
			this.add( this.jbBrowseSecurityFile, "10," + row ); //$NON-NLS-1$

			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(new JLabel(GHMessages.AppPropertiesPanel_featureEnablement), "0," + row); //$NON-NLS-1$
			this.add(this.featuresDescription, "2," + row + ",8,"+row ); //$NON-NLS-1$
			this.add( this.jbChangeFeaturesKey, "10,"+row ); //$NON-NLS-1$

			this.description.setBorder(BorderFactory.createTitledBorder(GHMessages.AppPropertiesPanel_networkProperty));

			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(new JLabel(GHMessages.AppPropertiesPanel_defaultNetworkDevice), "0," + row); //$NON-NLS-1$
			this.add(this.networkDevices, "2," + row + ",10," + row); //$NON-NLS-1$ //$NON-NLS-2$

			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(this.description, "2," + row + ",10," + row); //$NON-NLS-1$

			
			row++;
			layout.insertRow(row, 5);

			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(new JLabel(GHMessages.AppPropertiesPanel_networking), "0," + row ); //$NON-NLS-1$
			JPanel ipPanel = new JPanel();
			// Two radio buttons side by side with a 5-pixel gap, grouped so that only one IP
			// preference is selected at a time.
			ipPanel.setLayout( new TableLayout( new double[][] {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}} ));
			ipPanel.add( this.preferIPv4, "0,0" );
			ipPanel.add( this.preferIPv6, "2,0" );
			ButtonGroup ipGroup = new ButtonGroup();
			ipGroup.add( this.preferIPv4 );
			ipGroup.add( this.preferIPv6 );
			this.add( ipPanel, "2,"+row + ",10," + row ); //$NON-NLS-1$
		}

		// With tester rows hidden, row is still 0 here, so the JVM arguments land on row 2 under
		// the memory field.
		row++;
		layout.insertRow(row, 5);

		row++;
		layout.insertRow(row, TableLayout.PREFERRED);

		// The text area sits in a scroll pane inside a BorderLayout panel so that it fills the
		// cell spanning columns 2 to 10.
		final JScrollPane scrollingArea = new JScrollPane(this.jvmArguments);
		final JPanel jtaContent = new JPanel();
		jtaContent.setLayout(new BorderLayout());
		jtaContent.add(scrollingArea, BorderLayout.CENTER);

		this.jvmArguments.setToolTipText(GHMessages.AppPropertiesPanel_additionalArgPassToJvm);
		// Uses the text fields' font so the area matches them.
		this.jvmArguments.setFont(this.maxMemory.getFont());

		this.add(new JLabel(GHMessages.AppPropertiesPanel_jvmArg2), "0," + row); //$NON-NLS-1$
		this.add(jtaContent, "2," + row + ",10," + row); //$NON-NLS-1$

		// These two fields are read-only; their values change only through the browse and edit
		// buttons.
		this.securityPolicy.setEditable(false);
		this.featuresDescription.setEditable(false);
	}

	/**
	 * Update GUI to correspond to currently selected network device
	 *
	 * @param deviceName	String	name of device in combo box:
	 * 							null if getting devices fails
	 * 							"" if could not work out libpcap location or no devices configured
	 *
	 */
	private void updateProperties(String deviceName)
	{
		// note: deviceName can be null

		final StringBuilder details = new StringBuilder();
		// Null means no device is selected, as with an empty device list, and gets the
		// libpcap-missing text.
		if (deviceName == null)
		{
			details.append(GHMessages.AppPropertiesPanel_libpcapLib)
				.append(GHMessages.AppPropertiesPanel_unableLocateLibpcap)
				.append(GHMessages.AppPropertiesPanel_ensureLibInstalled);
		}
		else if (deviceName.equals("")) //$NON-NLS-1$
		{
			// can't get the libpcap path
			details.append(GHMessages.AppPropertiesPanel_deviceName1).
			append(GHMessages.AppPropertiesPanel_devicePath1);
		}
		else if (this.deviceMap.containsKey(deviceName))
		{
			// Known device: list index 0 is the full path and index 1 the address list, as built
			// by createNetworkDeviceMap.
			final List<Serializable> list = this.deviceMap.get(deviceName);

			final String fullDeviceName = (String) list.get(0);
			@SuppressWarnings("unchecked")
			final List<InetAddress> ipAddresses = (List<InetAddress>) list.get(1);

			details.append(GHMessages.AppPropertiesPanel_deviceName2).append(deviceName).append("</td></tr>"). //$NON-NLS-1$
					append(GHMessages.AppPropertiesPanel_devicePath2).append(fullDeviceName).append("</td></tr>"); //$NON-NLS-1$
			if (ipAddresses != null)
			{
				for (final InetAddress address : ipAddresses)
				{
					// getHostName may perform a reverse DNS lookup for each address, on the
					// calling thread.
					details.append(GHMessages.AppPropertiesPanel_name).append(address.getHostName()).append(" (").append(address.getHostAddress())  //$NON-NLS-1$
					.append(")</td></tr>"); //$NON-NLS-1$
				}
			}
			details.append("</table></body></html>"); //$NON-NLS-1$
		}
		else
		{
			// A name absent from deviceMap gets the not-found message.
			details.append(GHMessages.AppPropertiesPanel_deviceName3).append(deviceName).append("</td></tr>"). //$NON-NLS-1$
				append(GHMessages.AppPropertiesPanel_notFoundDevice); 
		}

		this.description.setText(details.toString());
	}

	/**
	 * Create a {@link Map} of the network device IDs
	 *
	 * @return	a {@link Map} from the network device display name to a list containing:
	 * 				1)  the full device name
	 * 				2)  {@link List} containing the IP addresses of the device
	 */
	public static Map<String, List<Serializable>> createNetworkDeviceMap()
	{

		// Returns an empty immutable map if the capture library can't list devices or its native
		// part fails to load. Otherwise each device ID is split into a full path and a display
		// name. Its addresses come from every Java network interface whose display name contains
		// the device's display name, so several interfaces can add to one device. A later device
		// with the same display name replaces an earlier one.
		final Logger logger = LoggerFactory.getLogger(AppPropertiesPanel.class.getName());


		logger.log(Level.INFO, "Starting to look for Network Devices"); //$NON-NLS-1$

		String[] devices = null;

		try
		{
			devices = PacketCapture.lookupDevices();
			logger.log(Level.INFO, "Found devices"); //$NON-NLS-1$
		}
		catch (final CaptureDeviceLookupException e)
		{
			logger.log(Level.INFO, "Could not find devices: " + e.getMessage()); //$NON-NLS-1$
			return Collections.emptyMap();
		}
		catch (UnsatisfiedLinkError e)
		{
			logger.log(Level.INFO, "Packet capture failed to load: " + e.toString()); //$NON-NLS-1$
			return Collections.emptyMap();
		}

		final Map<String, List<Serializable>> deviceMap = new java.util.HashMap<>();

		for (final String device : devices)
		{
			logger.log(Level.INFO, "Device name: " + device); //$NON-NLS-1$
			final String[] tokens = tokeniseDeviceID(device);
			final String displayName = tokens[1];
			final String fullPath = tokens[0];

			final ArrayList<InetAddress> inetaddresses = new ArrayList<>();

			// An error while reading interfaces is logged, and the device is still added with
			// whatever addresses were gathered.
			try
			{
				final Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
				while (e.hasMoreElements())
				{
					final NetworkInterface ni = e.nextElement();
					logger.log(Level.INFO, "Comparing to Java NI: " + ni.getDisplayName()); //$NON-NLS-1$
					if (ni.getDisplayName().indexOf(displayName) != -1)
					{
						final Enumeration<InetAddress> addresses = ni.getInetAddresses();
						while (addresses.hasMoreElements())
						{
							inetaddresses.add(addresses.nextElement());
						}
					}
				}
			}
			catch (Exception e)
			{
				logger.log(Level.INFO, "Encountered error mapping device to network device: " + e.getMessage()); //$NON-NLS-1$
			}

			final List<Serializable> details = new ArrayList<>();
			details.add(fullPath);
			// ArrayList is Serializable, which lets the address list sit in the List<Serializable>
			// beside the path.
			details.add(inetaddresses);

			deviceMap.put(displayName, details);
		}

		return deviceMap;
	}

	private static String[] tokeniseDeviceID(final String deviceID)
	{
		// Without a newline both entries are the whole ID. With one, entry 0 is the text before it
		// and entry 1 starts two characters after it, both trimmed: "dev0\n  Ethernet adapter"
		// gives "dev0" and "Ethernet adapter".
		final String[] details = new String[]{deviceID, deviceID};

		final int indexOf = deviceID.indexOf("\n"); //$NON-NLS-1$

		if (indexOf != -1)
		{
			details[0] = deviceID.substring(0, indexOf).trim();
			details[1] = deviceID.substring(indexOf + 2).trim();
		}

		return details;
	}
}
