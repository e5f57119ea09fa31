/*
 * Shows a PathSet as a single-selection table of path elements, with add, copy, edit and remove
 * buttons beside it and a read-only base-directory field with a browse button above it. Changes to
 * the set either go through PathSetTableModel or are followed by one of its fire events. Those
 * model events, together with table selection changes, call X_updateEnablement, so the buttons
 * follow the selection and the set's user-defined and comment-only flags. Editing and browsing
 * share X_chooseDirectory, which saves the chooser's last directory in
 * Configurator.s_currentDirectory. Later choosers start from that directory when their own
 * location does not exist.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.PathElement;
import com.talnoro.a3.a3utils.configurator.PathElementValidators;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.SwingFactory;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class PathSetPanel extends JPanel {
    private final PathSet m_pathset;
    private final PathSetTableModel m_tableModel;
    private final JTable m_table;
    private final JButton m_jbEdit = new JButton(GHMessages.PathSetPanel_edit);
    private final JButton m_jbCopy = new JButton(GHMessages.PathSetPanel_copy);
    private final JButton m_jbAdd = new JButton(GHMessages.PathSetPanel_add);
    private final JButton m_jbRemove = new JButton(GHMessages.PathSetPanel_remove);
    private final JButton m_jbSearch = new JButton(GHMessages.PathSetPanel_browse);
    private final JTextField m_directory = new JTextField(40);

    public PathSetPanel(PathSet pathset){
        m_pathset = pathset;
        m_tableModel = new PathSetTableModel(m_pathset);
        m_table = new JTable(m_tableModel);
        m_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column 0 gets a renderer that marks elements failing the search validator with a warning
        // icon, so missing files stand out.
        m_table.getColumnModel().getColumn(0).setCellRenderer(new JarTableCellRenderer());

        // The layout must be built before the actions are wired. X_layoutGUI adds m_jbSearch and
        // the buttons that X_setActions attaches listeners to.
        X_layoutGUI();
        X_setActions();

        // Inserting or removing rows can move or clear the selection, so every model event
        // re-evaluates which buttons are enabled.
        m_tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                X_updateEnablement();
            }
        });
        X_updateEnablement();
    }

    public TableModel getTableModel(){
        return m_tableModel;
    }

    /**
     * The chooser opens at the element's location with its full path preselected, and both files
     * and directories can be picked. On approval the chosen file's parent becomes the location.
     * Only user-defined sets also take the chosen name, so in other sets just the directory
     * changes. For example, picking /opt/lib/foo.jar sets the location to /opt/lib and, in a
     * user-defined set, the name to foo.jar. The result is written back through setValueAt so the
     * row repaints.
     */
    private void X_edit() { 
        if (X_isRowSelected()){
	         PathElement element = X_getSelectedElement();
	         
	         File dir = X_chooseDirectory(element.getLocation(),element.getFullPath(), false);
	         if (dir != null){
	             element.setLocation(dir.getParentFile().getAbsolutePath());
                 if (m_pathset.isUserDefined()) {
		             element.setName(dir.getName());
	             }
	             m_tableModel.setValueAt(element, m_table.getSelectedRow());
	         }
        }
    }

    /**
     * Returns null on cancel or when nothing was selected. Even then, an approved dialog still
     * records its current directory in the shared Configurator.s_currentDirectory.
     */
    private File X_chooseDirectory(String location, String fullPath, boolean showOnlyDirectories) {
        GHFileChooser chooser = new GHFileChooser();
        
        // In directory mode the accept-all filter is removed, so only the directory filter can be
        // chosen.
        if (showOnlyDirectories){
            chooser.setFileFilter(new FileFilter() { 
    	        public boolean accept(File pathname){ return pathname.isDirectory();}
    	        public String getDescription(){ return GHMessages.PathSetPanel_directories; }
    	    });
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        
        File selectFile = new File(location);
        // fullPath is preselected only when location exists. Otherwise the chooser falls back to
        // the directory last remembered by any chooser here.
        if (selectFile.exists()){
            chooser.setCurrentDirectory(selectFile);
            File f = new File(fullPath);
            if (f.exists()){
                chooser.setSelectedFile(f);
            }
        }else{
            chooser.setCurrentDirectory(Configurator.s_currentDirectory);
        }
        
        int option = chooser.showDialog(this, GHMessages.PathSetPanel_select);
        if (option == JFileChooser.APPROVE_OPTION){
            File f = chooser.getSelectedFile();
            Configurator.s_currentDirectory = chooser.getCurrentDirectory();
            if (f != null){
                return f;
            }
        }
        return null;
    }

    /**
     * Edit needs only a selection. Browse is off for comment-only sets. Copy and remove need a
     * selection and an updatable set. Add needs only an updatable set.
     */
    private void X_updateEnablement() { 
        m_jbEdit.setEnabled(X_isRowSelected());
        m_jbSearch.setEnabled(!m_pathset.isCommentOnly());
        m_jbCopy.setEnabled(X_allowElementEditing());
        m_jbAdd.setEnabled(X_isPathSetUpdateable());
        m_jbRemove.setEnabled(X_allowElementEditing());
    }

    private boolean X_allowElementEditing() {
        if (X_isRowSelected() && X_isPathSetUpdateable()){
            return true;
        }
        return false;
    }
    
    /**
     * Updatable means user-defined and not comment-only. Other sets can still have elements edited
     * but cannot gain or lose rows.
     */
    private boolean X_isPathSetUpdateable(){
        if (m_pathset.isUserDefined() && !m_pathset.isCommentOnly()){
            return true;    
        }
        return false;
    }
    
    private boolean X_isRowSelected(){
        if (m_table.getSelectedRow() != -1){
            return true;
        }
        return false;
    }
    
    private void X_setActions(){
        m_jbEdit.addActionListener(new ActionListener() { 
    	    public void actionPerformed(ActionEvent e) {
    	        X_edit();
    	    }
	    });
	    
	    // A double click does the same as the Edit button. X_edit itself ignores the click when no
	    // row is selected.
	    m_table.addMouseListener(new MouseAdapter(){ 
	        public void mouseClicked(MouseEvent e){
	            if (e.getClickCount() == 2){
	                X_edit();
	            }
	        }
	    });
	    
	    m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() { 
	        public void valueChanged(ListSelectionEvent e) {
	            X_updateEnablement();
	        }
	    });
	    
	    m_jbSearch.addActionListener(new ActionListener() { 
	          public void actionPerformed(ActionEvent e) {
                  X_search();
	          }
	      });
	      
	      m_jbCopy.addActionListener(new ActionListener() { 
	          public void actionPerformed(ActionEvent e) {
	              X_copyElement();
	          }
	      });
	      
	      m_jbAdd.addActionListener(new ActionListener() { 
	          public void actionPerformed(ActionEvent e) {
                  X_addElement();
	          }
	      });
	      
	      m_jbRemove.addActionListener(new ActionListener() { 
	          public void actionPerformed(ActionEvent e) {
                  X_removeElement();
	          }
	      });
    }

    /**
     * The clone is inserted directly below the original. For example, with row 2 selected the copy
     * becomes row 3 and later rows shift down by one.
     */
    private void X_copyElement() {
        if (!X_isRowSelected()){
            return ;
        }
        PathElement pathElement = X_getSelectedElement();
	    
        PathElement newPathElement = pathElement.clone();
        m_tableModel.insertRow(m_table.getSelectedRow()+1, newPathElement);
    }
    
    /**
     * Returns null with no selection, which is why callers check X_isRowSelected first.
     */
    private PathElement X_getSelectedElement(){
        if (m_table.getSelectedRow() == -1){
            return null;
        }
        return m_tableModel.getPathElement(m_table.getSelectedRow());

    }

	private void X_addElement() { 
        GHFileChooser fileChooser = X_setupAddFileFilter();
        
	    int option = fileChooser.showDialog(this, GHMessages.PathSetPanel_addFiles);
	    if (option == JFileChooser.APPROVE_OPTION) {
	        File[] selectedFiles = fileChooser.getSelectedFiles();
        
	        X_addSelectedFiles(selectedFiles);
	    }
    }

    /**
     * Each file becomes an element named after the file, with its parent directory as the
     * location. It is appended after the last row. Files that m_pathset.contains reports as
     * already present are skipped, so adding the same jar twice adds one row.
     */
    private void X_addSelectedFiles(File[] selectedFiles) {
        for (File f : selectedFiles) {
	        PathElement pathElement = new PathElement(f.getName(), f.getParent());
	        if (!m_pathset.contains(pathElement)) {
	            m_tableModel.insertRow(m_tableModel.getRowCount(), pathElement);
	        }
	    }
    }

	private void X_removeElement() {
        if (!X_isRowSelected()){
            return ;
        }
        
        int option = JOptionPane.showConfirmDialog(this, GHMessages.PathSetPanel_removeResourceEntryConfirm, GHMessages.PathSetPanel_removeResourceEntry, JOptionPane.YES_NO_OPTION);
        // JOptionPane.OK_OPTION and YES_OPTION share the same value, so choosing Yes removes the
        // row.
        if (option == JOptionPane.OK_OPTION){
            m_tableModel.removeRow(m_table.getSelectedRow());
        }
    }

    /**
     * The jar filter is offered, but the accept-all filter stays selected by default. Several
     * plain files can be picked at once.
     */
    private GHFileChooser X_setupAddFileFilter() {
        GHFileChooser fileChooser = new GHFileChooser();
	    fileChooser.setDialogTitle(GHMessages.PathSetPanel_selectFile);
	    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    fileChooser.setMultiSelectionEnabled(true);
        fileChooser.addChoosableFileFilter(createJarFileFilter());
        fileChooser.setFileFilter(fileChooser.getAcceptAllFileFilter());
        return fileChooser;
    }

    private FileFilter createJarFileFilter() {
        FileFilter jarFileFilter = new FileFilter(){
	      public boolean accept(File file) {
		    // Directories are accepted so the user can still navigate into them. The name check is
		    // case-insensitive, so LIB.JAR also matches.
		    if (file.isDirectory()) {
		        return true;
		    }
		    return file.getName().toLowerCase().endsWith(".jar"); //$NON-NLS-1$
	      }
		  public String getDescription() {
		      return GHMessages.PathSetPanel_javaArchive; 
		  }
        };
        return jarFileFilter;
    }

	private void X_layoutGUI(){
	    // There are two columns (fill, preferred) and two rows. The directory panel sits top-left,
	    // the table fills the lower-left cell and the buttons stand to its right.
	    double[][] size = {{TableLayout.FILL,TableLayout.PREFERRED},{TableLayout.PREFERRED,TableLayout.FILL}};
	    TableLayout tableLayout = new TableLayout(size);
	     tableLayout.setVGap(5);
	     tableLayout.setHGap(5);
	     setLayout(tableLayout);
	     add(X_buildDirectoryPanel(),"0,0");
	     add(X_buildPathSetPanel(),"0,1");
	     add(X_buildButtonPanel(),"1,1");
	     X_updateEnablement();
	}

	private Component X_buildDirectoryPanel(){
       double[][] size = {{TableLayout.PREFERRED,TableLayout.FILL,TableLayout.PREFERRED},{TableLayout.FILL}};
       TableLayout tableLayout = new TableLayout(size);
       tableLayout.setHGap(5);
       
       m_directory.setEditable(false);
       m_directory.setText(m_pathset.getBaseDirectory());
       JPanel main = new JPanel(tableLayout);
	   main.add(new JLabel(GHMessages.PathSetPanel_installDirectory),"0,0");
	   main.add(m_directory,"1,0");
	   main.add(m_jbSearch,"2,0");
	   return main;
    }

    private Component X_buildPathSetPanel() {
        double[][] size = {{TableLayout.FILL},{TableLayout.FILL}};
        JPanel main = new JPanel(new TableLayout(size));
        // The titled border is set on this PathSetPanel itself, not on the inner panel being
        // built.
        setBorder(createSettingsBorder());
	    JScrollPane listPanel = new JScrollPane(m_table);
	    main.add(listPanel,"0,0");
	    return main;
    }
	
    public static CompoundBorder createSettingsBorder() {
        return SwingFactory.createTitledBorder(GHMessages.PathSetPanel_setting);
    }

    private JPanel X_buildButtonPanel() {
		// Rows 2 and 4 are 2-pixel spacers, so Add and Copy form one group and Edit and Remove sit
		// apart below it.
		double[][] size = {{TableLayout.FILL},{TableLayout.PREFERRED,TableLayout.PREFERRED,2,TableLayout.PREFERRED,2,TableLayout.PREFERRED}};
	    TableLayout tableLayout = new TableLayout(size);
	    tableLayout.setVGap(3);
	    JPanel buttonPanel = new JPanel(tableLayout);
        buttonPanel.add(m_jbAdd,"0,0");
	    buttonPanel.add(m_jbCopy,"0,1");
		buttonPanel.add(m_jbEdit,"0,3");
	    buttonPanel.add(m_jbRemove,"0,5");
	    return buttonPanel;
	}
	
	/**
	 * Browsing picks a directory only, starting at the current base directory. The choice becomes
	 * the new base, and every element is relocated to that base joined with its default relative
	 * location. For example, /opt/app with relative location lib gives /opt/app/lib.
	 */
	private void X_search() {
	    File dir = X_chooseDirectory(m_pathset.getBaseDirectory(),"", true);
	    if (dir != null){
	        m_pathset.setBaseDirectory(dir.getAbsolutePath());
	     
            List<PathElement> paths = m_pathset.getPathElements();
            for (PathElement path : paths) {
                File newLocation = new File(dir + File.separator + path.getDefaultRelativeLocation());
                path.setLocation(newLocation.getAbsolutePath());
            }
             
            // Elements were changed in place rather than through the model's row methods, so a
            // full data-changed event is needed to refresh the table.
            m_tableModel.fireTableDataChanged();
            m_directory.setText(dir.getAbsolutePath());
            // Moving the caret to 0 keeps the start of a long path visible in the narrow field.
            m_directory.setCaretPosition(0);
        }
    }
	
	/**
	 * DefaultTableCellRenderer reuses one component for every cell, so both branches must reset
	 * foreground, icon and tooltip. Otherwise settings from an invalid row would carry over to the
	 * next valid one. Selected rows keep the selection colour.
	 */
	private class JarTableCellRenderer extends DefaultTableCellRenderer{

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The view row index is passed straight to the model, so this assumes view and model
            // order match.
            PathElement element = m_tableModel.getPathElement(row);
            if (!element.isValid(new PathElementValidators.Search())){
                if (!isSelected){
                    this.setForeground(Color.red);
                }
                setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/warning2.gif"));
                setToolTipText(GHMessages.PathSetPanel_fileNotPresent);
            }else{
                if (!isSelected){
                    this.setForeground(Color.black);
                }
                setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/classfile.gif"));
                setToolTipText(null);
            }
            return this;
        }
	}
}
