/*
 * Lets the user pick a jar file and a class inside it, showing the jar's class names in a list. An
 * editable most-recently-used combo holds the jar path, and a Browse button opens a file chooser.
 * Whenever the jar changes, setClassBrowserInfo re-selects the combo item and rebuilds the list
 * from the jar, resolving tagged paths through the tag data store. Clicking a list entry copies it
 * into the class name field. getClassBrowserInfo reads the current jar path, class name and filter
 * back out.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.javaobject.utils.URISchemaCreatorProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

class ClassBrowser extends JPanel {

	/**
	 * Accepts directories as well so the user can navigate to a jar; the suffix test is
	 * case-sensitive, so "lib.JAR" is hidden.
	 */
	private static final FileFilter FILE_FILTER = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return (pathname.getAbsolutePath().endsWith(".jar") || pathname.isDirectory());
		}

		@Override
		public String getDescription() {
			return GHMessages.ClassBrowser_jarFileDescript;
		}
	};
	
	private final JList<String> m_jlClassNames = new JList<>();
	private final MRUComboBox m_mruJarFilePaths ;
	private final JLabel m_filterLabel = new JLabel();
	private final JTextField m_jtfClassName = new JTextField(40);
	/**
	 * A change of jar selection feeds back through setClassBrowserInfo with the new path, keeping
	 * the typed class name and filter, so the class list is rebuilt for the new jar.
	 */
	private final ItemListener m_itemListener = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent e) {
			final ClassBrowserInfo info = getClassBrowserInfo();
			setClassBrowserInfo(new ClassBrowserInfoImpl(String.valueOf(m_mruJarFilePaths.getSelectedItem()), info.getClassName(), info.getFilter()));
		}
	};

	private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;

	private final TagDataStore m_tagDataStore;
	/**
	 * Shown in the filter label and returned by getClassBrowserInfo; it is null until
	 * setClassBrowserInfo supplies one.
	 */
	private String m_classFilter;

	ClassBrowser(MRUHistorySource mruHistorySource, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore tagDataStore) {
		m_baseDirectory = baseDirectory;
		m_tagDataStore = tagDataStore;
		final MRUComboBoxModel model = new MRUComboBoxModel("classBrowser", mruHistorySource, 5);
		m_mruJarFilePaths = new MRUComboBox(model);
		m_mruJarFilePaths.setEditable(true);
		X_buildPanel();
		X_addListeners();
	}

	private void X_addListeners() {
		m_mruJarFilePaths.addItemListener(m_itemListener);
	}

	
	public void setClassBrowserInfo(ClassBrowserInfo info){
		// Adds the path to the combo's model first, so that setSelectedItem below can select it
		// even when it is new.
		if(!m_mruJarFilePaths.getModel().contains(info.getJarFilePath())){
			m_mruJarFilePaths.getModel().addElement(info.getJarFilePath());
		}
		
		// setSelectedItem fires item events, and the listener calls back into this method.
		// Detaching it here stops that recursion.
		m_mruJarFilePaths.removeItemListener(m_itemListener);
		m_mruJarFilePaths.setSelectedItem(info.getJarFilePath());
		m_mruJarFilePaths.addItemListener(m_itemListener);
		
		m_classFilter = info.getFilter();

		// This must run after the combo selection is set, because X_buildClassList reads the jar
		// path back from the combo.
		X_buildClassList();
		
		// Replacing the list model clears the list selection, and the selection listener then
		// copies a null value into the field. Setting the text after the rebuild restores the
		// class name. If the name is not in the new list, no entry is selected and the field keeps
		// the name.
		m_jtfClassName.setText(info.getClassName());
		m_jlClassNames.setSelectedValue(info.getClassName(), true);
		X_updateFilterLabel();
		
	}
	
	public ClassBrowserInfo getClassBrowserInfo(){
		Object value = m_mruJarFilePaths.getSelectedItem();
		// Guards against String.valueOf turning a null selection into the text "null".
		if(value ==null){
			value = "";
		}
		String jarpath = String.valueOf(value);
		return new ClassBrowserInfoImpl(jarpath, m_jtfClassName.getText(), m_classFilter);
	}
	
	private void X_buildPanel() {
		
		// TableLayout sizes: -2 is preferred size, -1 fills the remaining space, and 5 is a gap.
		// The constraints below are "col,row" or "col1,row1,col2,row2" spans.
		double[][] size = new double[][]{{-2, 5, -1, 5, -2},{-2, 5, -2, 5 , -2, 5, -2}};
		setLayout(new TableLayout(size));
		
		add(new JLabel(GHMessages.ClassBrowser_jarFile), "0,0");
		add(m_mruJarFilePaths, "2,0");
		add(new JButton(new BrowseForJars()), "4,0");
		
		add(new JLabel(GHMessages.ClassBrowser_selectClass), "0,2");
		add(m_jtfClassName, "2,2,4,2");
		
		X_updateFilterLabel();
		add(m_filterLabel, "0,4,4,4");
		
		add(new JScrollPane(m_jlClassNames), "0,6,4,6");
		m_jlClassNames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				m_jtfClassName.setText(m_jlClassNames.getSelectedValue());
			}
		});
	}
	
	/**
	 * Resolves the tagged jar path to a real file and lists every class name the URI provider
	 * yields, in the order the provider gives them.
	 */
	private void X_buildClassList(){
		DefaultListModel<String> mod = new DefaultListModel<>();
		
		File file = new File(TaggedFilePathUtils.resolveTaggedFilePath(getClassBrowserInfo().getJarFilePath(), m_tagDataStore));
		URI uri = file.toURI();
		URISchemaCreatorProvider provider = URISchemaCreatorProvider.create(uri);
		Iterator<String> it = provider.iterator();
		while (it.hasNext()) {
			String className = it.next();
			mod.addElement(className);
		}
		m_jlClassNames.setModel(mod);
	}
	
	private void X_updateFilterLabel(){
		String filterText = "";
		if(m_classFilter!=null){
			// For example, filter "com.*" gives " ( com.* )". A null filter gives an empty string,
			// so the message shows no filter part.
			filterText = new StringBuilder(" ( ").append(m_classFilter).append(" )").toString();
		}
		String full = MessageFormat.format(GHMessages.ClassBrowser_availClass, filterText);
		m_filterLabel.setText(full);
	}
	
	private class BrowseForJars extends AbstractAction {

		public BrowseForJars() {
			super(GHMessages.ClassBrowser_browse);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			final ClassBrowserInfo info = getClassBrowserInfo();
			
			// The chooser opens in the resolved directory, with the current jar preselected.
			String resolvedFileName = TaggedFilePathUtils.resolveTaggedFilePath(info.getJarFilePath(), m_tagDataStore);
			String resolvedDir = TaggedFilePathUtils.resolveTaggedDirectoryFromFilePath(info.getJarFilePath(), m_tagDataStore);
			
			final GHFileChooser chooser = new GHFileChooser();
			chooser.setFileFilter(FILE_FILTER);
			chooser.setCurrentDirectory(new File(resolvedDir));
			chooser.setSelectedFile(new File(resolvedFileName));
			GeneralGUIUtils.centreOnScreen(chooser);

			int reply = chooser.showOpenDialog(ClassBrowser.this);
			if (reply == JFileChooser.APPROVE_OPTION) {
				// Converts the chosen file back into a tag-replaced path against the base
				// directory. The class name and filter captured before the dialog opened are kept.
				String newPath = TaggedFilePathUtils.createTagReplacedPath(chooser.getSelectedFile().toURI(), m_baseDirectory);
				setClassBrowserInfo(new ClassBrowserInfoImpl(newPath, info.getClassName(), info.getFilter()));
			}
		}

	}
}
