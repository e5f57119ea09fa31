package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.a3utils.configurator.Plugin;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.server.UID;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * GUI panel to select from available plugins.
 */
public class PluginPanel extends JPanel implements TableModelListener
{
	/**
	 *  Plugin that this panel represents.
	 */
	private final Plugin m_plugin;

	/**
	 *  List data model.
	 */
	private final PathSetListModel m_listModel;

	/**
	 * Panel to display the currently selected path set.
	 */
	private PathSetPanel m_pathSetPanel;

	/**
	 *  The list box.
	 */
	private final JList m_jlPathSet;

	/**
	 *  Renderer used by the list box.
	 */
	private final PathSetListCellRenderer m_renderer;

	private JButton copyPathSet;

	private JButton addPathSet;

	private JButton renamePathSet;

	private JButton removePathSet;

	/***************** CONSTRUCTION *******************************************/

	/**
	 *  Creates a plugin panel for the given plugin. The parent frame is used
	 *  to re-center dialog boxes that are popped up for the user.
	 *
	 *  @param parentFrame  Parent frame.
	 *  @param plugin       Plugin to represent.
	 */
	public PluginPanel(JFrame parentFrame, Plugin plugin)
	{
		this.parentFrame = parentFrame;
		m_plugin = plugin;

		m_listModel = new PathSetListModel(m_plugin);
		m_jlPathSet = new JList(m_listModel);
		m_renderer = new PathSetListCellRenderer(plugin);
		m_jlPathSet.setCellRenderer(m_renderer);
		m_jlPathSet.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if(m_listModel.getSize() > 0)
		{
			m_jlPathSet.setSelectedIndex(0);
		}

		m_jlPathSet.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if(SwingUtilities.isLeftMouseButton(e))
				{
					// get path set
					int index = m_jlPathSet.locationToIndex(e.getPoint());
					// locationToIndex returns -1 only when the list is empty; with items it
					// returns the nearest row even for a press below the last one.
					if(index != -1)
					{
						PathSet item = (PathSet)m_listModel.getElementAt(index);

						// see if it was on the checkbox
						JCheckBox cb = m_renderer.getCheckBoxForPathSet(item);
						// Only a press inside the checkbox's preferred width toggles the
						// selection; a press elsewhere on the row just selects it in the list. The
						// checkbox is looked up from the renderer, so the width depends on how the
						// renderer lays out that path set.
						if(e.getX() < cb.getPreferredSize().width)
						{
							if(!m_plugin.isPathSelected(item.getId()))
							{
								m_plugin.addSelectedPathSetID(item.getId());
							}
							else
							{
								m_plugin.removeSelectedPathSetID(item.getId());
							}
						}
					}
					// Repaint even when nothing was toggled, so the checkbox states drawn by the
					// renderer match the plugin's selected IDs.
					m_jlPathSet.repaint();
				}
			}
		});

		// For selection of a correct plugin we simply select the first available path
		if(!m_plugin.supportsMultiple())
		{
			// select the first path to begin with if any path is selected
			String[] selected = m_plugin.getSelectedPathSetIDs();
			// The list selection here only picks which path set the lower panel shows; it does not
			// change the plugin's selected IDs. X_makeSelectedPathSetVisible later moves it to the
			// actually selected path set.
			if(selected.length > 0)
			{
				m_jlPathSet.setSelectedIndex(0);
			}
		}
		
		// Layout must run before X_updateButtonEnablement, because the button fields are created
		// inside the layout.
		X_layoutGUI();

		// set up the list box on this panel
		m_jlPathSet.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Every selection change rebuilds the whole panel, including a new PathSetPanel
				// for the new selection.
				X_layoutGUI();
				X_updateButtonEnablement();
			}
		});
		
		X_updateButtonEnablement();

		X_makeSelectedPathSetVisible();
	}

	/**
	 *  Catches updates to the path set table model (the lower panel - user
	 *  defined paths etc) and repaints the list of path sets.
	 */
	public void tableChanged(TableModelEvent e)
	{
		m_jlPathSet.repaint();
	}

	/**
	 *  Rebuild the GUI.
	 */
	private void X_layoutGUI()
	{
		// Detach from the old PathSetPanel's table model before it is discarded, otherwise this
		// panel would keep receiving its events and hold it alive.
		if (m_pathSetPanel != null) {
			// unlisten to events from the model inside
			m_pathSetPanel.getTableModel().removeTableModelListener(this);
		}
		
		X_layoutProvider();
	}
	
	/***************** BACK-END *******************************************/

	/**
	 *  Layout with the available instances of this plugin at the top and the
	 *  currently selected instance and its path information below.
	 */
	private void X_layoutProvider()
	{
		// Components are removed and rebuilt each time; the list and its model are reused, so the
		// selection survives the rebuild.
		removeAll();
		double[][] size =
		{
			{ TableLayout.FILL },
			{ TableLayout.FILL, 5, TableLayout.FILL } };
		setLayout(new TableLayout(size));

		// add each of the main components
		add(X_buildProviderPanel(), "0,0");
		// With no selection no lower panel is added, leaving the second fill row empty and
		// m_pathSetPanel pointing to the previous panel.
		X_buildPathSetPanel();

		// reset the visible row count of the provider list
		m_jlPathSet.setVisibleRowCount(7);

		validate();
		repaint();
		m_jlPathSet.requestFocus();
	}
	
	private void X_updateButtonEnablement() {
		// With nothing selected, copy stays enabled, but the copy action then returns without
		// doing anything.
		copyPathSet.setEnabled(!X_isPathSetCommentOnly());
		addPathSet.setEnabled(true);
		// Rename and remove are only offered for user-defined path sets; built-in ones stay
		// read-only.
		renamePathSet.setEnabled(X_isPathSetUserDefined());
		removePathSet.setEnabled(X_isPathSetUserDefined());
	}
	
	private boolean X_isPathSetCommentOnly()
	{
		PathSet selectedPathSet = X_getSelectedPathSet();
		if (selectedPathSet == null) {
			return false;
		}
		
		return selectedPathSet.isCommentOnly();
	}

	private boolean X_isPathSetUserDefined()
	{
		PathSet selectedPathSet = X_getSelectedPathSet();
		if (selectedPathSet == null) {
			return false;
		}
		
		return selectedPathSet.isUserDefined();
	}
	/**
	 *  Layout for the path set. 
	 */
	private void X_buildPathSetPanel()
	{
		PathSet pathSet = (PathSet)m_jlPathSet.getSelectedValue();
		if (pathSet != null) {
			
			m_pathSetPanel = new PathSetPanel(pathSet);
			m_pathSetPanel.getTableModel().addTableModelListener(this);

			add(m_pathSetPanel, "0,2");
		}	
	}

	/**
	 *  Constructs the "available providers"
	 *  panel. This contains the list of
	 *  available providers (PlugIns) and
	 *  the buttons to modify it.
	 *
	 *  @return Panel to allow user to select PlugIns
	 */
	private JPanel X_buildProviderPanel()
	{
		double[][] size =
			{
				{ TableLayout.FILL, 5, TableLayout.PREFERRED },
				{ TableLayout.FILL }
		};
		JPanel providerPanel = new JPanel(new TableLayout(size));
		providerPanel.setBorder(new CompoundBorder(
				BorderFactory.createTitledBorder(X_getProviderLabel()),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		JScrollPane listPanel = new JScrollPane(m_jlPathSet);
		providerPanel.add(listPanel, "0,0");
		providerPanel.add(X_buildButtonPanel(), "2,0");
		return providerPanel;
	}

	/**
	 *  Make the selected path set visible in the list.
	 */
	private void X_makeSelectedPathSetVisible()
	{
		if(!m_plugin.supportsMultiple())
		{
			Collection<PathSet> paths = m_plugin.getSelectedPathSets();
			if(!paths.isEmpty())
			{
				PathSet pathSet = paths.iterator().next();
				m_jlPathSet.setSelectedValue(pathSet, false);
				m_jlPathSet.ensureIndexIsVisible(m_jlPathSet.getSelectedIndex());
			}
		}
	}

	/**
	 *  Returns the correct label text to describe whether the plugin expects
	 *  multiple plugin instances to be configured.
	 *
	 *  @return Title for the provider panel border.
	 */
	private String X_getProviderLabel()
	{
		String numberOfProvidersDescription;
		if (m_plugin.supportsMultiple())
		{
			numberOfProvidersDescription = GHMessages.PluginPanel_selectMultiProviders;
		}
		else
		{
			numberOfProvidersDescription = GHMessages.PluginPanel_selectOneProvider;
		}

		return MessageFormat.format(GHMessages.PluginPanel_provider, numberOfProvidersDescription);
	}

	/**
	 *  Builds the buttons panel that appears on the list of providers.
	 *
	 *  @return Panel with the buttons on it.
	 */
	private JComponent X_buildButtonPanel()
	{
		JPanel buttonPanel = new JPanel();
		double[][] size =
		{
			{ TableLayout.FILL },
			{
				TableLayout.PREFERRED, TableLayout.PREFERRED, 2,
				TableLayout.PREFERRED, 2, TableLayout.PREFERRED
			}
		};
		TableLayout tableLayout = new TableLayout(size);
		tableLayout.setVGap(3);
		buttonPanel.setLayout(tableLayout);
		
		// copy button
		copyPathSet = new JButton(GHMessages.PluginPanel_copy);
		copyPathSet.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					X_copySelectedPathSet();
				}
			});

		// add button
		addPathSet = new JButton(GHMessages.PluginPanel_add);
		addPathSet.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					X_addPathSet();
				}
			});

		// rename button (only allowed for user paths)
		renamePathSet = new JButton(GHMessages.PluginPanel_rename);
		renamePathSet.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					X_renameSelectedPathSetAfterPrompt();
				}
			});

		// remove button (only allowed for user paths)
		removePathSet = new JButton(GHMessages.PluginPanel_remove);
		removePathSet.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					X_removeSelectedPathSetAfterPrompt();
				}
			});

		buttonPanel.add(addPathSet, "0,0");
		buttonPanel.add(copyPathSet, "0,1");
		buttonPanel.add(renamePathSet, "0,3");
		buttonPanel.add(removePathSet, "0,5");
		return buttonPanel;
	}

	/**
	 *  Copies the selected path set from the list of options.
	 */
	private void X_copySelectedPathSet()
	{
		try
		{
			PathSet selectedPathSet = X_getSelectedPathSet();
			if (selectedPathSet == null) {
				return;
			}
			
			PathSet newPathSet = X_createNewPathSet(selectedPathSet);
			
			X_insertPathSetAndMakeVisible(newPathSet);
			// prompt the user to come up with a new name
			X_renameSelectedPathSetAfterPrompt();
		}
		catch (Exception exception)
		{
			GeneralUtils.handleException(GHMessages.PluginPanel_notCopiedProvider, exception, this);
		}
	}
	
	/**
	 *  Adds a new user defined path set after the selected item,
	 *  based on the current directory.
	 */
	private void X_addPathSet()
	{
		// The ID prefix plus a UID keeps IDs unique; the new set starts at the current directory
		// of the Configurator.
		PathSet pathSet = new PathSet("user.defined." + X_generateUniqueID(), GHMessages.PluginPanel_newProvider, Configurator.s_currentDirectory.getAbsolutePath(), m_plugin.hasNativeCodeDependency());
		pathSet.setUserDefined(true);
		X_insertPathSetAndMakeVisible(pathSet);
		X_renameSelectedPathSetAfterPrompt();
	}
	
	private void X_insertPathSetAndMakeVisible(PathSet pathSet) {

		// Inserts directly after the selection; with no selection the index is -1 + 1 = 0, so the
		// item goes to the top.
		int insertIndex = X_getSelectedIndex() + 1;
		m_listModel.insertElementAt(pathSet, insertIndex);
		
		m_jlPathSet.ensureIndexIsVisible(insertIndex);
		// Selecting after inserting triggers a rebuild, and the prompt that follows renames this
		// new item, since it is now selected.
		m_jlPathSet.setSelectedIndex(insertIndex);
	}
	
	private PathSet X_createNewPathSet(PathSet selectedPathSet) {
		// The clone keeps the original's paths; only the ID, user-defined flag and description
		// change.
		PathSet newPathSet = selectedPathSet.clone();
		// For example, ID "a.b" becomes "a.b.<uid>", so copies of copies get longer, still-unique
		// IDs.
		newPathSet.setId(selectedPathSet.getId() + "." + X_generateUniqueID());
		newPathSet.setUserDefined(true);
		newPathSet.setDescription( MessageFormat.format(GHMessages.PluginPanel_userDefined, newPathSet.getDescription()) );
		return newPathSet;
	}
	
	/**
	 *  Generates a unique ID.
	 *
	 * @return the new id
	 */
	private String X_generateUniqueID()
	{
		return new UID().toString();
	}

	/**
	 *  Returns the currently selected path set instance.
	 *
	 *  @return The path set.
	 */
	private PathSet X_getSelectedPathSet()
	{
		if(X_getSelectedIndex() == -1)
		{
			return null;
		}

		return (PathSet)m_listModel.getElementAt(X_getSelectedIndex());
	}

	/**
	 *  Prompts the user to enter a new description for this PathSet.
	 */
	private void X_renameSelectedPathSetAfterPrompt()
	{
		// get the path set
		PathSet pathSet = X_getSelectedPathSet();
		if(pathSet == null)
		{
			return;
		}

		// let them change the name
		RenameDialog dialog = new RenameDialog(parentFrame, GHMessages.PluginPanel_renameProvider1, GHMessages.PluginPanel_renameProvider2, GHMessages.PluginPanel_enterNewName);
		dialog.setCurrentName(pathSet.getDescription());
		dialog.setVisible(true);
		// On cancel the description stays as it was, so a fresh add or copy keeps its default
		// name.
		if(dialog.wasCancelled())
		{
			return;
		}

		// rename!
		X_renamePathSet(pathSet, dialog.getNewName());
	}

	private final JFrame parentFrame;
	/**
	 *  Applies the rename to a given path set.
	 *
	 *  @param pathSet  Path to rename.
	 *  @param newName  Name to change it to.
	 */
	private void X_renamePathSet(PathSet pathSet, String newName)
	{
		// set new name and update the list model
		pathSet.setDescription(newName);
		// Writing the same object back makes the list model notify the list so the new name is
		// repainted.
		m_listModel.setElementAt(pathSet, X_getSelectedIndex());
	}

	/**
	 *  Returns the selected index of the list box.
	 *
	 *  @return the index.
	 */
	private int X_getSelectedIndex()
	{
		return m_jlPathSet.getSelectedIndex();
	}

	/**
	 *  Prompt the user to confirm deletion of a path set.
	 */
	private void X_removeSelectedPathSetAfterPrompt()
	{
		// get the path set
		PathSet pathSet = X_getSelectedPathSet();
		if(pathSet == null)
		{
			return;
		}

		int option = JOptionPane.showConfirmDialog(this,
				GHMessages.PluginPanel_removeProviderConfirm,
				GHMessages.PluginPanel_renameProvider3,
				JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION)
		{
			X_removeSelectedPathSet();
		}
	}

	/**
	 *  Removes the selected path set.
	 */
	private void X_removeSelectedPathSet()
	{
		// remove the element
		int selectedIndex = X_getSelectedIndex();
		// The caller has already checked that something is selected, so the index here is not -1.
		m_listModel.remove(selectedIndex);

		// select the next logical element in the list
		X_selectNextPathSet(selectedIndex);
	}

	/**
	 *  Selects the next logical PathSet to
	 *  select in the list, after another
	 *  PathSet is removed.
	 *
	 *  @param previousSelectedIndex Index of previously selected item.
	 */
	private void X_selectNextPathSet(int previousSelectedIndex)
	{
		// keep the same index unless it is now past the end of the list
		int nextSelectedIndex = previousSelectedIndex;
		// Example: removing index 4 from a list of 5 leaves 4 items, so index 3 is selected.
		// Emptying the list gives -1, which clears the selection.
		if(previousSelectedIndex >= m_listModel.getSize())
		{
			nextSelectedIndex = m_listModel.getSize() - 1;
		}

		m_jlPathSet.setSelectedIndex(nextSelectedIndex);
	}
}
