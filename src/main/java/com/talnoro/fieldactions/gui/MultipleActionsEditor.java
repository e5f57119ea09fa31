/*
 * Swing editor for an ordered group of field actions. A single-selection table lists the group, a
 * button row adds, deletes and clones entries, and a panel below edits the selected action.
 * Selecting a row first stops editing of the previous action, then makes the selected one current.
 * That reloads the type combo box, the description field and a type-specific component obtained
 * from MessageFieldActionFactory. Choosing another type in the combo box replaces the action at
 * the selected row with a fresh instance, carrying over its common data. Table model changes, name
 * edits and button actions all report through fieldActionEditorChanged.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.ResourceSelectionSupport;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

/**
 * A GUI for editing/creating field actions
 */
class MultipleActionsEditor extends FieldActionGroupEditor
		                    implements ListSelectionListener, ItemListener {
  /**
   * Each panel and control is created lazily by its getter, so layout code can ask for any of them
   * in any order.
   */
  private JPanel m_jpListPanel;
  private JTable m_jtActions;
  private JPanel m_jpButtonPanel;
  private JPanel m_jpEditor;
  private JTextField m_jtfName;

  /**
   * Field initializers run after the superclass constructor and before the constructor body, so
   * the mediator and category are already available here; the items are the types the mediator
   * supports for this category, and this editor is passed as the third argument.
   */
  final JComboBox<Class<? extends FieldAction>> fieldActionComboBox = buildFieldActionComboBox(getSupportedFieldActions(), getActionTypeMediator(), this);
  /**
   * The action shown in the editor panel, or null; setCurrentAction is its only writer.
   */
  private FieldAction m_currentAction;
  /**
   * Created inside getJtActions; setFieldActionGroup uses it directly, which works because the
   * protected constructor builds the table through buildListPanel first.
   */
  private FieldActionTableModel m_tableModel;
  /**
   * These three are handed to MessageFieldActionFactory when an action's component is built; they
   * stay null until the public constructor assigns them after delegating.
   */
  private TagFrameProvider m_tagFrameProvider;
  private BinaryLoader m_binaryLoader;
  private ResourceSelectionSupport m_rss;

  MultipleActionsEditor(MRUHistorySource mfrSource, FieldActionCategory category,
                        FieldActionTypeMediator mediator, TagDataStore tagDataStore,
                        ActionTypeMediator actionTypeMediator, FieldActionEditingContext context,
                        FieldActionGroup fieldActionGroup, TagFrameProvider tagFrameProvider,
                        BinaryLoader binaryLoader, ResourceSelectionSupport rss, TaggedFilePathUtils.BaseDirectory baseDirectory) {
    // The providers must be stored before setFieldActionGroup runs, because selecting row 0 there
    // leads to setCurrentAction, which passes them to the factory.
    this(mfrSource, category, mediator, tagDataStore, actionTypeMediator, context, baseDirectory);

    m_tagFrameProvider = tagFrameProvider;
    m_binaryLoader = binaryLoader;
    m_rss = rss;

    setFieldActionGroup(fieldActionGroup);
  }

  protected MultipleActionsEditor(final MRUHistorySource mfrSource, final FieldActionCategory category,
                        final FieldActionTypeMediator mediator, final TagDataStore tagDataStore,
                        final ActionTypeMediator actionTypeMediator, final FieldActionEditingContext context, final TaggedFilePathUtils.BaseDirectory baseDirectory) {
    // The list panel is built before the button panel because key bindings are registered on the
    // list panel, and both exist before buildPanel places them.
    super(mfrSource, category, mediator, tagDataStore, actionTypeMediator, context, baseDirectory);

    buildListPanel();
    buildButtonPanel();
    buildPanel();
  }

  private void buildListPanel() {
    m_jpListPanel = new JPanel(new BorderLayout());

    // getJtActions creates the table and its model on first call.
    m_jpListPanel.add(new JScrollPane(getJtActions()), BorderLayout.NORTH);
  }

  private void buildButtonPanel() {
    // The first column fills the spare width, pushing the three buttons to the right; they sit in
    // columns 1, 3 and 5 with 5-pixel gaps between.
    double[][] tableSize = {{TableLayout.FILL, TableLayout.PREFERRED, 5.0d, TableLayout.PREFERRED, 5.0d, TableLayout.PREFERRED}, {TableLayout.PREFERRED}};
    m_jpButtonPanel = new JPanel(new TableLayout(tableSize));

    // Bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the first character of each localized
    // mnemonic, pressed without modifiers, fires the action while focus is anywhere inside the
    // list panel.
    InputMap iMap = getJpListPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap aMap = getJpListPanel().getActionMap();

    NewAction newAction = new NewAction();
    iMap.put(KeyStroke.getKeyStroke(GHMessages.MultipleDataActionsEditor_vkN_mnemonic.charAt(0), 0), "newAction");
    aMap.put("newAction", newAction);

    DeleteAction deleteAction = new DeleteAction();
    // Delete and clone listen to the table selection to keep their enabled state current; the new
    // action has no such listener and stays enabled.
    getJtActions().getSelectionModel().addListSelectionListener(deleteAction);
    iMap.put(KeyStroke.getKeyStroke(GHMessages.MultipleDataActionsEditor_vkD_mnemonic.charAt(0), 0), "deleteAction");
    aMap.put("deleteAction", deleteAction);

    CloneAction cloneAction = new CloneAction();
    getJtActions().getSelectionModel().addListSelectionListener(cloneAction);
    iMap.put(KeyStroke.getKeyStroke(GHMessages.MultipleDataActionsEditor_vkL_mnemonic.charAt(0), 0), "cloneAction");
    aMap.put("cloneAction", cloneAction);

    m_jpButtonPanel.add(new JButton(newAction), "1,0");
    m_jpButtonPanel.add(new JButton(deleteAction), "3,0");
    m_jpButtonPanel.add(new JButton(cloneAction), "5,0");
  }

  private void buildPanel() {
    JPanel panel = getComponent();
    // Rows are list, gap, buttons, gap, then the editor taking all remaining height.
    double[][] tableSize = {{TableLayout.FILL}, {TableLayout.PREFERRED, 5.0d, TableLayout.PREFERRED, 5.0d, TableLayout.FILL}};
    panel.setLayout(new TableLayout(tableSize));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    panel.add(getJpListPanel(), "0,0");
    panel.add(getJpButtonPanel(), "0,2");
    panel.add(getJpEditor(), "0,4");
  }

  @Override
  public void cancelEditing() {
    // Cancels the type-specific component before any table cell edit; the name field is not
    // written back to the action here.
    FieldActionComponent component = getFieldActionComponent();
    if (component != null) {
      component.cancelEditing();
    }

    TableCellEditor editor = getJtActions().getCellEditor();
    if (editor != null) {
      editor.cancelCellEditing();
    }
  }

  @Override
  public boolean stopEditing() {
    // Commits in order: table cell, then the name text into the current action, then the
    // component; the result is always true.
    TableCellEditor editor = getJtActions().getCellEditor();
    if (editor != null) {
      editor.stopCellEditing();
    }

    FieldAction action = getCurrentAction();
    if (action != null) {
      action.setName(getJtfName().getText());
    }

    FieldActionComponent component = getFieldActionComponent();
    if (component != null) {
      component.stopEditing();
    }

    return true;
  }

  @Override
  public boolean isEditing() {
    // While a component exists its state decides; the table's cell editing is consulted only when
    // there is none.
    FieldActionComponent component = getFieldActionComponent();

    if (component != null) {
      return component.isEditing();
    }

    return getJtActions().isEditing();
  }


  /**
   * This method is invoked when an item in {@link #fieldActionComboBox} is selected
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    // Ignore any de-selection events
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // setCurrentAction assigns the current action before updating the combo box, so a selection
      // event raised by that update finds matching types below and returns.
      FieldAction currentAction = getCurrentAction();
      final Class<?> type = (Class<?>) e.getItem();

      if (FieldActionUtils.isActionOfType(currentAction, type)) {
        // The current action already has the selected type, there is nothing to do
        return;
      }

      // Stopping first writes the typed name into the old action so exchangeData copies the latest
      // text.
      stopEditing();
      FieldAction action = FieldActionRegistry.newInstance(type);

      // The action type has changed, so we copy any common data
      exchangeData(action, currentAction);

      // With no selected row the new action is appended; otherwise it replaces the old one in
      // place, e.g. selected row 2 becomes remove(2) then add(2, action), so other rows keep their
      // positions.
      int index = getJtActions().getSelectedRow();
      if (index == -1) {
        getFieldActionGroup().add(action);

      } else {
        getFieldActionGroup().remove(index);
        getFieldActionGroup().add(index, action);
      }

      // setCurrentAction then rebuilds the editor panel around the new action's component.
      m_tableModel.fireTableRowsUpdated(getJtActions().getSelectedRow(), getJtActions().getSelectedRow());
      setCurrentAction(action);
      fieldActionEditorChanged();
    }
  }

  /**
   * Copies the common state from the old action to the newly created
   * action
   *
   * @param newAction The new action
   * @param currentAction The action being replaced
   */
  protected void exchangeData(FieldAction newAction, FieldAction currentAction) {
    // When nothing was current the new action keeps its own defaults.
    if (currentAction != null) {
      newAction.setEnabled(m_currentAction.isEnabled());
      newAction.setName(m_currentAction.getName());

      // The expression is copied only when both actions are TagExpressionAction; a failed cast
      // skips just this step, leaving the enabled flag and name already copied.
      try {
        ((TagExpressionAction) newAction).setExpression(((TagExpressionAction) currentAction).getExpression());

      } catch (ClassCastException e) {
        // Do nothing - one of the actions has no expression to copy
      }
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Intermediate events during a drag are ignored; only the settled selection changes the
    // current action.
    if (!e.getValueIsAdjusting()) {

      // Stop the editing of the current field action
      if (getCurrentAction() != null) {
        // Saves edits to the outgoing action before the editor switches to the newly selected one.
        stopEditing();
      }

      FieldAction action = getFieldActionGroup().get(getJtActions().getSelectedRow());
      setCurrentAction(action);
    }
  }

  public JPanel getJpListPanel() {
    if (m_jpListPanel == null) {
      m_jpListPanel = new JPanel();
    }
    return m_jpListPanel;
  }

  public JPanel getJpButtonPanel() {
    if (m_jpButtonPanel == null) {
      m_jpButtonPanel = new JPanel();
    }
    return m_jpButtonPanel;
  }

  public JTable getJtActions() {
    if (m_jtActions == null) {

      // Any table model change, including rows added or removed by the button actions, is reported
      // as an editor change.
      m_tableModel = new FieldActionTableModel();
      m_tableModel.addTableModelListener(new TableModelListener() {
        public void tableChanged(final TableModelEvent e) { fieldActionEditorChanged(); }});

      m_jtActions = new JTable(m_tableModel);
      m_jtActions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_jtActions.getSelectionModel().addListSelectionListener(this);
      // No header is shown, and column 0 is capped at 25 pixels wide.
      m_jtActions.setTableHeader(null);
      m_jtActions.getColumnModel().getColumn(0).setMaxWidth(25);

      // Enlarges the viewport size to five rows
      Dimension d = m_jtActions.getPreferredScrollableViewportSize();
      // The height in the returned Dimension becomes five row heights; with 16-pixel rows that is
      // 80 pixels.
      d.height = m_jtActions.getRowHeight() * 5;
    }

    return m_jtActions;
  }

  public JPanel getJpEditor() {
    if (m_jpEditor == null) {
      m_jpEditor = new JPanel();
    }
    return m_jpEditor;
  }

  public JTextField getJtfName() {
    if (m_jtfName == null) {
      m_jtfName = new JTextField();

      // Insertions and removals notify the editor, which includes the setText done by
      // setCurrentAction; changedUpdate covers attribute changes only and is ignored.
      m_jtfName.getDocument().addDocumentListener(new DocumentListener() {
        public void changedUpdate(final DocumentEvent e) { }
        public void insertUpdate(final DocumentEvent e) { fieldActionEditorChanged(); }
        public void removeUpdate(final DocumentEvent e) { fieldActionEditorChanged(); }
       });
    }
    return m_jtfName;
  }

  /*==================================================================================
   * Delegate accessor/mutator methods
   *==================================================================================*/
  private List<Class<? extends FieldAction>> getSupportedFieldActions() {
    // These types become the combo box items.
    return getMediator().getSupportedTypes(getCategory());
  }

  private FieldAction getNewFieldActionInstance() {
    // Used by NewAction to create the entry it appends.
    return getMediator().getNewFieldActionInstance(getCategory());
  }

  private boolean canDeleteAction(Class<? extends FieldAction> action, FieldActionGroup group) {
    // Decides whether DeleteAction is enabled for the selected row.
    return getMediator().canRemoveAction(action, group);
  }

  @Override
  public void setFieldActionGroup(final FieldActionGroup fieldActionGroup) {
    // The superclass stores the group; the model is then pointed at it so the table shows its
    // actions.
    super.setFieldActionGroup(fieldActionGroup);

    m_tableModel.setFieldActionGroup(fieldActionGroup);
    // Selecting row 0 fires valueChanged, which makes the first action current; an empty group
    // leaves nothing selected and the current action untouched.
    if (getJtActions().getRowCount() > 0) {
      getJtActions().setRowSelectionInterval(0, 0);
    }
    fieldActionEditorChanged();
  }

  @Override
  public FieldActionGroup getFieldActionGroup() {
    return super.getFieldActionGroup();
  }

  public void setCurrentAction(FieldAction newAction) {
    m_currentAction = newAction;

    // With null the combo box and name field keep their previous contents, but the factory is
    // still asked for a component.
    if (newAction != null) {
      setComboBoxSelectedItem(fieldActionComboBox, newAction);
      getJtfName().setText(newAction.getName());
    }

    setFieldActionComponent(MessageFieldActionFactory.getFieldActionComponent(getMRUHistorySource(), newAction, getTagDataStore(), m_tagFrameProvider, m_binaryLoader, m_rss, getEditingContext(), getBaseDirectory()));
  }

  public FieldAction getCurrentAction() {
    return m_currentAction;
  }

  @Override
  public void setFieldActionComponent(FieldActionComponent fieldActionComponent) {
    super.setFieldActionComponent(fieldActionComponent);

    JPanel editor = getJpEditor();
    // The old editor contents are discarded on every change of component, then validate recomputes
    // the layout for the new contents.
    editor.removeAll();

    buildEditorPanel(editor, fieldActionComponent);
    getComponent().validate();
  }

  protected void buildEditorPanel(JPanel editor, FieldActionComponent fieldActionComponent) {

    if (fieldActionComponent != null) {
      // Columns are label, gap, control; rows are type, gap, description, gap, then the component,
      // which spans all three columns.
      double[][] tableSize = {{TableLayout.PREFERRED, 5.0d, TableLayout.FILL}, {TableLayout.PREFERRED, 5.0d, TableLayout.PREFERRED, 5.0d, TableLayout.FILL}};

      editor.setLayout(new TableLayout(tableSize));
      editor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 3, 6)));
      editor.setBorder(null);
      editor.add(new JLabel(GHMessages.MultipleActionsEditor_actionType), "0,0");
      editor.add(fieldActionComboBox, "2,0");
      editor.add(new JLabel(GHMessages.MultipleActionsEditor_description), "0,2");
      editor.add(getJtfName(), "2,2");

      // The component chooses whether it needs a scroll pane around it.
      if(fieldActionComponent.wrapInScrollPane()) {
        JScrollPane editorScrollPane = new JScrollPane();
        editorScrollPane.setViewportView(fieldActionComponent);
        editor.add(editorScrollPane, "0,4,2,4");

      } else {
        editor.add(fieldActionComponent, "0,4,2,4");
      }

    } else {
      // Without a component the area holds only an empty placeholder panel.
      editor.setLayout(new BorderLayout());
      editor.setBorder(BorderFactory.createEmptyBorder(6, 6, 3, 6));
      editor.add(new JPanel(), BorderLayout.CENTER);
    }
  }

  /*==================================================================================
   * Action Classes
   *==================================================================================*/
  private class NewAction extends AbstractAction {

    public NewAction() {
      super(GHMessages.MultipleActionsEditor_new, ImageRegistry.getImage(SharedImages.NEW));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Add the new action to the table
      int lastRow = getJtActions().getRowCount();
      FieldAction action = getNewFieldActionInstance();
      action.setEnabled(true);

      //set default value for StoreActionTypes
      if(action.getActionType() == 2){
        StoreAction storeAction = (StoreAction)action;
        String storeAcionName;
        String storeActionDescription;
        if(getEditingContext() != null){
          storeAcionName = getEditingContext().generateActionValue();
          storeActionDescription = getEditingContext().generateActionName();
        } else {
          storeAcionName = GHMessages.MultipleActionsEditor_newTag;
          storeActionDescription = GHMessages.MultipleActionsEditor_storeNewTag;
        }

        //set new tag value
        storeAction.setValue(storeAcionName);

        //set action description
        storeAction.setName(storeActionDescription);
      }

      // Selecting the new row fires valueChanged, which makes it the current action.
      m_tableModel.addFieldAction(lastRow, action);
      getJtActions().setRowSelectionInterval(lastRow, lastRow);
      fieldActionEditorChanged();
    }
  }

  private class CloneAction extends AbstractAction implements ListSelectionListener {

    public CloneAction() {
      super(GHMessages.MultipleActionsEditor_clone, ImageRegistry.getImage(SharedImages.COPY));
      setEnabled(false);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // Enabled only when a row is selected and the mediator allows another action of that class
      // in the group.
      if (!e.getValueIsAdjusting()) {
        if (getJtActions().getSelectedRowCount() > 0) {
          int row = getJtActions().getSelectedRow();
          FieldAction action = getFieldActionGroup().get(row);
          setEnabled(getMediator().canAddAction(action.getClass(), getFieldActionGroup()));

        } else {
          setEnabled(false);
        }
      }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Stopping first ensures pending name and component edits are part of the saved state.
      stopEditing();

      // Clone the selected action and add the clone at the end
      int row = getJtActions().getSelectedRow();
      int lastRow = getJtActions().getRowCount();
      FieldAction action = getFieldActionGroup().get(row);

      // The copy is made by saving the action's state to a config and building a new action from
      // it through the factory, rather than reusing the same object.
      Config config = new SimpleXMLConfig();
      action.saveState(config);

      FieldAction newAction = MessageFieldActionFactory.getFieldActionInstance(config);

      m_tableModel.addFieldAction(lastRow, newAction);
      getJtActions().setRowSelectionInterval(lastRow, lastRow);
      fieldActionEditorChanged();
    }
  }

  private class DeleteAction extends AbstractAction implements ListSelectionListener {

    public DeleteAction() {
      super(GHMessages.MultipleActionsEditor_delete, ImageRegistry.getImage(SharedImages.DELETE));
      setEnabled(false);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // Enabled only when a row is selected and the mediator allows removing an action of that
      // class from the group.
      if (!e.getValueIsAdjusting()) {
        if (getJtActions().getSelectedRowCount() > 0) {
          int row = getJtActions().getSelectedRow();
          FieldAction action = getFieldActionGroup().get(row);
          setEnabled(MultipleActionsEditor.this.canDeleteAction(action.getClass(), getFieldActionGroup()));

        } else {
          setEnabled(false);
        }
      }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // After removal the selection moves to the row now at the same index, or else to the
      // previous row; e.g. deleting row 2 of 3 leaves 2 rows and selects row 1, and deleting the
      // only row leaves nothing selected.
      int row = getJtActions().getSelectedRow();
      m_tableModel.remove(row);

      if (row < getJtActions().getModel().getRowCount()) {
        getJtActions().setRowSelectionInterval(row, row);

      } else if (row > 0) {
        getJtActions().setRowSelectionInterval(row - 1, row - 1);

      } else if (getJtActions().getModel().getRowCount() > 0) {
        getJtActions().setRowSelectionInterval(0, 0);
      }
      fieldActionEditorChanged();
    }
  }
}
