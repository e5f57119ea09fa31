/*
 * Builds a modal About dialog: an AboutPanel with product and build text on top, and a row of
 * buttons below that open further dialogs for application properties, JVM configuration details
 * and an optional console. Application properties live in one static sorted map shared by every
 * instance. AboutPanel writes the build details into that map while it is constructed, and the
 * buttons panel is built only afterwards, so those entries count when deciding whether the
 * application-details button appears. The console view is created on first use and disposed
 * together with the dialog.
 */
package com.talnoro.about;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.swing.ui.JVMInfoMOD;
import com.talnoro.utils.genericGUI.GHConsole;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

public class AboutBox extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * One table model shared by every AboutBox; each configuration-details table is pointed at it
	 * and given a different model again once setVisible returns.
	 */
	private static JVMInfoMOD m_jvmInfo = new JVMInfoMOD();
	
	@SuppressWarnings("nls")
	static class AppPropertyMap extends TreeMap<String, AppPropertyValue> {
		private static final long serialVersionUID = 1L;
		

		private AppPropertyMap() {
			
		}
		
		/**
		 * Builds a read-only two-column table. It first adds every stored property whose
		 * shouldShow accepts modifiers, in key order, then one row per registered plugin with its
		 * unique identifier and description. Returns null only when both sources yield no rows,
		 * which the buttons panel uses to decide whether to offer the details view.
		 */
		public TableModel getTableModel(int modifiers) {
			DefaultTableModel tm = null;
			List<String> properties = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			Iterator<String> i = keySet().iterator();
			while ( i.hasNext() ) {
				String key = i.next();
				AppPropertyValue value = get(key);
				if (value.shouldShow(modifiers)) {
					properties.add(key);
					String val = "";
					// A value that throws is still listed, with the exception message in place of
					// the value, so one failing property does not lose the whole table.
					try {
						val = value.getValue();
					} catch (Exception ex) {
						val = ex.getMessage();
					}
					values.add(val);
				}
			}
			Iterator<A3Plugin> it = m_plugins.values().iterator();
			while (it.hasNext()) {
				A3Plugin plugin = it.next();
				properties.add(plugin.getUniqueIdentifier());
				values.add(plugin.getDescription());
			}
			
			if (properties.size() > 0) {
				tm = new DefaultTableModel() {
					private static final long serialVersionUID = 1L;
					@Override
					public boolean isCellEditable(int row, int col) {
						return false;
					}
				};
				// The two lists grow in step, so row n pairs properties[n] with values[n].
				tm.addColumn(GHMessages.AboutBox_property, properties.toArray());
				tm.addColumn(GHMessages.AboutBox_value, values.toArray());
			}
			
			return tm;
		}
	}
	/**
	 * Static, so properties set through setApplicationProperty before or after any dialog exists
	 * are seen by every later table model.
	 */
	private static AppPropertyMap m_appProperties = new AppPropertyMap();
	/**
	 * The loaded plug-ins by unique identifier, in the order they were first added.
	 */
	private static final Map<String, A3Plugin> m_plugins = new LinkedHashMap<String, A3Plugin>();
	
	private final JButton m_jbOK = new JButton(GHMessages.AboutBox_ok);
	private final JButton m_jbApplicationDetails = new JButton(GHMessages.AboutBox_appDetail);
	private final JButton m_jbJVMConsole = new JButton(GHMessages.AboutBox_jvmConsole1);
	private final JButton m_jbConfigurationDetails = new JButton(GHMessages.AboutBox_configDetail);
	/**
	 * May be null, in which case the console button is never added and its listener does nothing.
	 */
	private final Document m_consoleDocument;
	/**
	 * Created on the first console click and reused afterwards; dispose releases it.
	 */
	private GHConsole m_console;

	public AboutBox(Frame owner, ImageIcon image, String productName, String ibmCopyrightYear,String hclCopyrightYear, String versionInfo, Document consoleDocument, String buildDate, String buildPluginID, String buildID) {
		// Pass 'true' so its modal.
		super(owner, MessageFormat.format(GHMessages.AboutBox_about, productName), true);
		m_consoleDocument = consoleDocument;

		getContentPane().setLayout(new BorderLayout());
		JPanel main = new JPanel(new BorderLayout());
		// AboutPanel must be created first: its constructor stores the build date and IDs in the
		// shared property map, which the buttons panel then queries.
		main.add(new AboutPanel(owner, image, productName, ibmCopyrightYear,hclCopyrightYear, versionInfo, buildDate, buildPluginID, buildID), BorderLayout.NORTH);
		main.add(X_getButtonsPanel(0), BorderLayout.SOUTH);
		getContentPane().add(main, BorderLayout.NORTH);
		setResizable(false);
		pack();
		// Closing the window runs dispose, which also disposes any console that was opened.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
	
	/**
	 * Puts the detail buttons on the left and OK on the right, adding each detail button only if
	 * it has something to show, and attaches every button's listener; the constructor calls it
	 * once with modifiers 0.
	 */
	private JPanel X_getButtonsPanel(int modifiers) {
		JPanel detailsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		// Built here only to test for null; the click handler builds a fresh model so properties
		// added later still appear.
		TableModel appAtm = m_appProperties.getTableModel(modifiers);
		if (appAtm != null) {
			detailsPanel.add(m_jbApplicationDetails);
		}
		detailsPanel.add(m_jbConfigurationDetails);
		if (m_consoleDocument != null) {
			detailsPanel.add(m_jbJVMConsole);
		}
		JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okPanel.add(m_jbOK);
		// Column 0 takes the detail buttons' preferred width and column 1 fills the rest, which
		// pushes OK to the right edge.
		double[][] size = { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED} };
		JPanel buttonsPanel = new JPanel(new TableLayout(size));
		buttonsPanel.add(detailsPanel, "0,0");
		buttonsPanel.add(okPanel, "1,0");
		
		// Set up action listeners.
		m_jbOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AboutBox.this.dispose();
			}
		});
		m_jbApplicationDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Create a table
				JTable table = new JTable(m_appProperties.getTableModel(0));
				GHGenericDialog dialog = GHGenericDialog.createDialog(AboutBox.this, new JScrollPane(table), GHMessages.AboutBox_appDetails, null, 1);
				dialog.setVisible(true);			
				// Swapping in an empty model once setVisible returns drops the table's reference
				// to the rows built for this click.
				table.setModel(new DefaultTableModel());
			}
		});
		m_jbJVMConsole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(m_consoleDocument != null){
					// Only the first click builds a GHConsole; every later click shows the same
					// one.
					if (m_console == null) {
						m_console = new GHConsole(m_consoleDocument);
					}
					GHGenericDialog dialog = GHGenericDialog.createDialog(AboutBox.this, m_console, GHMessages.AboutBox_jvmConsole2, null, 1);
					dialog.setSize(800, 600);
					GeneralGUIUtils.centreOnParent(dialog, dialog.getParent());
					dialog.setVisible(true);
				}
			}
		});
		m_jbConfigurationDetails.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JTable table = new JTable(m_jvmInfo);
				GHGenericDialog dialog = GHGenericDialog.createDialog(AboutBox.this, new JScrollPane(table), GHMessages.AboutBox_configDetails, null, 1);
				dialog.setVisible(true);			
				// Giving the table a new model makes Swing remove the table's listener from the
				// shared m_jvmInfo, so repeated clicks do not leave old tables attached to it.
				table.setModel(new DefaultTableModel());
			}
		});
		
		return buttonsPanel;
	}
	
	/**
	 * Wraps the string so it is shown whatever the modifiers; synchronized on the class like the
	 * private overload.
	 */
	public static synchronized void setApplicationProperty(String name, String value) {
		setApplicationProperty(name, new DefaultAppPropertyValue(value));
	}
	
	private static synchronized void setApplicationProperty(String name, AppPropertyValue value) {
		m_appProperties.put(name, value);
	}

	/**
	 * Lists a loaded plug-in in the application details. Both plug-in registries report the
	 * plug-ins they load, so a plug-in is listed once under its unique identifier.
	 */
	public static synchronized void addPlugin(A3Plugin plugin) {
		m_plugins.put(plugin.getUniqueIdentifier(), plugin);
	}

	
	/**
	 * Lets a property decide per modifier flags whether it appears, and supply its value only when
	 * a table model is built.
	 */
	private interface AppPropertyValue {
		boolean shouldShow(int modifierFlags);
		String getValue();
	}
	
	private static class DefaultAppPropertyValue implements AppPropertyValue {
		private final String m_value;
		DefaultAppPropertyValue(String value) {
			m_value = value;
		}

		public String getValue() {
			return m_value;
		}

		/**
		 * Ignores the flags, so plain string properties appear in every table.
		 */
		public boolean shouldShow(int modifierFlags) {
			return true;
		}
	}
	
	@Override
	public void dispose() {
		// The console exists only if its button was clicked, so an unopened console needs no
		// cleanup.
		super.dispose();
		if (m_console != null) {
			m_console.dispose();
		}
	}

}
