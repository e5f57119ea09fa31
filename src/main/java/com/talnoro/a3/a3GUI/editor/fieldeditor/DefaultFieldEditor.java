/*
 * Swing editor for a single message field node, laid out as a name text pane, a type combo and an
 * actions editor panel. setMessageFieldNode loads a node into all three controls and then clears
 * the changed flag. stopEditing writes the actions back first and then the name and type through
 * populateMessageFieldNode. Picking a new type in the combo goes through itemStateChanged, which
 * asks for confirmation when a message becomes a scalar, and then processTypeChange saves and
 * reloads the node so the actions panel is rebuilt for the new type. Child controls are created
 * lazily by their getters.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaTypeAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.fieldactions.gui.ActionEditorPanelFactory;
import com.talnoro.fieldactions.gui.ActionsEditorPanel;
import com.talnoro.fieldactions.gui.DefaultActionsEditorPanel;
import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.rule.gui.RuleCacheWrappedComponent;
import com.talnoro.rule.gui.WrappedComponentPartsStrategy;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.tags.context.ITagEditingContext;
import com.talnoro.tags.context.TagEditingContextTagDataStore;
import com.talnoro.tags.context.WrapperTagEditingContext;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.ObjectUtils;

/**
 * Default editor for message field nodes. Provides a completely generic
 * field action editor.
 * @param <T> The type of {@link MessageFieldNode} that this editor is editing.
 */
public class DefaultFieldEditor<T extends MessageFieldNode> extends FieldEditor<T> implements ItemListener, BinaryLoader, FieldActionEditorListener {

    /**
     * The name pane switches between these two borders to flag whether the typed name is valid.
     */
    private static Border emptyBorder;
    private static Border errorBorder;
    
    static {
        // get the default border from the ui manager and use
        // that for the empty border. this means we will use
        // the correct border for this look and feel
        emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");
        // The red line wraps the look-and-feel text field border, so an invalid name keeps its
        // normal inset inside the red outline.
        errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), emptyBorder);
    }

    private JTextPane jtfName;
    private JComboBox jcbType;
    private ActionsEditorPanel editorPanel;
    /**
     * The type the combo compares a new selection against and reverts to on refusal; it is set on
     * load and whenever a type change is accepted.
     */
    private Type openingType;
    private final TagDataStore tagDataStore;
    private final TagFrameProvider tagFrameProvider;
    /**
     * Stays null when no ITagContext is passed, in which case getTagEditingContext returns null
     * and the tag store is used unwrapped.
     */
    private ITagEditingContext context;
    private final FieldActionCategory[] supportedFieldActionCategorys;
    private final MRUHistorySource source;
    private final FieldActionEditingContext contextSupport;
    
    private final TaggedFilePathUtils.BaseDirectory baseDirectory;

    public DefaultFieldEditor(MRUHistorySource source, TagDataStore tagDataStore, TypeMediator mediator, ActionTypeMediator actionTypeMediator, TagFrameProvider tagFrameProvider, ITagContext context, TaggedFilePathUtils.BaseDirectory baseDirectory, FieldActionCategory... supportedFieldActionGroups) {
        
        this.baseDirectory = baseDirectory;
        
        this.contextSupport = new FieldActionEditingContextSupport(this);
        
        this.source = source;
        this.supportedFieldActionCategorys = supportedFieldActionGroups;
        this.tagFrameProvider = tagFrameProvider;
        
        if (context != null) {
            this.context = new WrapperTagEditingContext(context);
            
            // The parameter is reassigned, so the stored tag data store routes through the wrapped
            // editing context.
            tagDataStore = new TagEditingContextTagDataStore(tagDataStore, this.context);
        }
        
        this.tagDataStore = tagDataStore;
        
        setMediator(mediator);
        setActionTypeMediator(actionTypeMediator);

        // buildPanel reaches getEditorPanel, which builds the actions panel from source, the tag
        // data store, the tag frame provider, contextSupport and baseDirectory, so all of these
        // must be assigned before this call.
        buildPanel();
        // A freshly built editor starts out unchanged.
        setChanged(false);
    }

    protected final FieldActionEditingContext getEditingContext() {
        return contextSupport;
    }

	@Override
	public ITagEditingContext getTagEditingContext() {
		return this.context;
	}
    
    protected void buildPanel() {

        JPanel panel = getComponent();
        // Column 0 holds the labels at preferred width, then a 5 pixel gap and a filling column 2.
        // The rows are name, a 5 pixel gap, type, an 8 pixel gap, and the actions panel taking the
        // remaining height.
        panel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 8, TableLayout.FILL}}));

        JLabel name = new JLabel(GHMessages.DefaultFieldEditor_name);
        JLabel type = new JLabel(GHMessages.DefaultFieldEditor_type);

        JScrollPane scrollPane = new JScrollPane(getJtfName());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        
        panel.add(name, "0,0");
        panel.add(scrollPane, "2,0");
        panel.add(type, "0,2");
        panel.add(getJcbType(), "2,2");
        // "0,4,2,4" spans the actions panel from column 0 to column 2 in row 4.
        panel.add(getEditorPanel().getComponent(), "0,4,2,4");

    }

    @Override
    public void cancelEditing() {
        getEditorPanel().cancelEditing();
    }

    @Override
    public boolean stopEditing() {
        // The node is written only when the actions panel accepts stopping; otherwise the node is
        // left untouched and false is returned.
        if (getEditorPanel().stopEditing()) {
            
            T node = super.getMessageFieldNode();
            populateMessageFieldNode(node);            
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
        getEditorPanel().dispose();
        super.dispose();
    }

    /**
     * The actions panel writes first, and only then is the type captured for comparison. A fresh
     * clone is given the selected type so it holds the field actions that fit that type, and the
     * name and value or core type are applied. When the type differs, the node takes the clone's
     * action group and SchemaTypeAction reapplies the relevant old actions.
     */
    @SuppressWarnings("unchecked")
	protected void populateMessageFieldNode(T node) {
        getEditorPanel().populateMessageFieldNode(node);        
        //reapply schema actions here...
        final Type beforeType = node.getType();
        final Type afterType = (Type) getJcbType().getSelectedItem();
        MessageFieldNode clone = node.createNewNode();
        
        // For XML nodes, the clone also carries the schema name and meta type, set before its
        // expression is typed.
        if (XMLFieldExpander.isXMLNode(node)) {
        	clone.setSchemaName(node.getSchemaName());
        	clone.setMetaType(node.getMetaType());
        }
        
        // Uses the clone's own value, not the edited node's.
        clone.setExpression(clone.getValue(), afterType);
        
        node.setName(getJtfName().getText());
        
        // Expanded fields keep their value and change only the core type.
        if (node.getFieldExpanderProperties() == null) {
        	node.setValue(node.getValue(), afterType);
        } else {
        	node.setCoreType(afterType);
        }
        
        // ObjectUtils.equals treats two nulls as equal, so a null type that stays null does not
        // swap the action group.
        if (!(ObjectUtils.equals(beforeType, afterType))){
            FieldActionGroup oldFAG = node.getFieldActionGroup();
            node.setFieldActionGroup(clone.getFieldActionGroup());
            SchemaTypeAction.reapplyRelevantFieldActions(node, oldFAG);
        }
    }

    @Override
    public boolean isEditing() {
        return getEditorPanel().isEditing();
    }

    @Override
    public void setEditable(boolean isEditable) {
        super.setEditable(isEditable);
        getJcbType().setEnabled(isEditable);
        getJtfName().setEditable(isEditable);
        getEditorPanel().setEditable(isEditable);
    }

    @Override
    public boolean isBinary() {
        // True only when the opening type is the byte array or Java object instance, compared by
        // identity; a null opening type gives false.
        return !(getOpeningType() != NativeTypes.BYTE_ARRAY.getInstance() && getOpeningType() != NativeTypes.JAVA_OBJECT.getInstance());
    }

    public final FieldActionCategory[] getSupportedFieldActionCategorys() {
        return supportedFieldActionCategorys;
    }


    /**
     * @see com.talnoro.fieldactions.gui.FieldActionEditorListener#fieldActionEditorChanged()
     */
    @Override
    public void fieldActionEditorChanged() {
        setChanged(true);
        // Besides marking the editor changed, this notifies field editor listeners so they see
        // edits made inside the actions panel.
        fireFieldEditorEvent(true);
    }
    
    protected TaggedFilePathUtils.BaseDirectory getBaseDirectory() {
        return baseDirectory;
    }

    public ActionsEditorPanel getEditorPanel() {

        // The listener is registered once, when the panel is created, so each action edit reaches
        // fieldActionEditorChanged exactly once.
        if (editorPanel == null) {
            editorPanel = createEditorPanel();
            editorPanel.addFieldActionEditorListener(this);
        }

        return editorPanel;
    }

    /**
     * Creates the editor panel that will be used to edit the field actions
     * associated with the current node.
     * 
     * @return The action editor panel.
     */
    protected ActionsEditorPanel createEditorPanel() {
        // Subclasses override this to supply a different actions panel. Each action component is
        // wrapped by both an optional wrapper and a rule cache wrapper.
        return new DefaultActionsEditorPanel<>(new ActionEditorPanelFactory(source, getTagDataStore(), tagFrameProvider, this, contextSupport, baseDirectory),
                new WrappedComponentPartsStrategy(new OptionalWrappedComponent(), new RuleCacheWrappedComponent()), getSupportedFieldActionCategorys());
    }

    public JTextPane getJtfName() {
        if (jtfName == null) {
            jtfName = new JTextPane();
            
            // Inserts and removals both mark the editor changed and revalidate the name;
            // attribute-only changes are ignored. Because setText also fires these events,
            // setMessageFieldNode clears the changed flag at its end.
            jtfName.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                    // nothing to do
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    setChanged(true);
                    processNameChange();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    setChanged(true);
                    processNameChange();
                }
            });
        }
        return jtfName;
    }

    public JComboBox getJcbType() {
        if (jcbType == null) {
            jcbType = new JComboBox();
            jcbType.setRenderer(new TypeComboCellRenderer());
            // Selection changes in the combo are routed to itemStateChanged.
            jcbType.addItemListener(this);
        }
        return jcbType;
    }

    public Type getOpeningType() {
        return openingType;
    }

    public void setOpeningType(Type openingType) {
        this.openingType = openingType;
    }

    @Override
    public void setMessageFieldNode(T messageFieldNode) {
        super.setMessageFieldNode(messageFieldNode);
        
        getJtfName().setText(messageFieldNode.getName());
        // Validates the loaded name so the border matches the new node.
        processNameChange();
        populateTypeCombo(messageFieldNode);

        // The collapsed type drives both the combo selection and the opening type that later
        // selections are compared against.
        Type type = MessageFieldNodes.getCollapsedType(messageFieldNode);
        setSelectedType(type);

        setOpeningType(type);
        
        populateActionsEditor(messageFieldNode);        

        getEditorPanel().setFieldValueToolTipText(getFieldValueToolTipText());

        // Schema definitions can fix the name or ID, which disables the matching control. None of
        // these checks enables a control that a read-only editor has disabled.
        if (messageFieldNode.getAssocDef() != null && messageFieldNode.getSchemaName() != null && messageFieldNode.getSchemaName().length()>0) {
            getJtfName().setEnabled(!messageFieldNode.getAssocDef().isNameFixed());
            getJcbType().setEnabled(getJtfName().isEditable() && !messageFieldNode.getAssocDef().isIDFixed());
        }
        
        // Nodes without a parent or without a schema name can never change type, whatever the
        // earlier checks decided.
        if (messageFieldNode.getParent() == null ||
                messageFieldNode.getSchemaName() == null) {
            getJcbType().setEnabled(false);
        }
        
        // XML element nodes keep a fixed type.
        if ("xml.Element".equals(messageFieldNode.getMetaType())) {
            getJcbType().setEnabled(false);
        }
        getComponent().validate();
        // Loading fires the document listener and item listener, which both set the changed flag,
        // so it is reset once loading is complete.
        setChanged(false);
    }

    protected void populateActionsEditor(T messageFieldNode) {
        getEditorPanel().populateActionsEditor(messageFieldNode, getFieldActionTypeMediatorInstance(messageFieldNode), getActionTypeMediator());
    }


    /**
     * Allows subclasses to override the behaviour retrieving the
     * instance of the {@link FieldActionTypeMediator}.
     * 
     * @param messageFieldNode The message field node that the
     * mediator is working on.
     * @return The mediator object to use for this node, never
     * null.
     */
	protected FieldActionTypeMediator getFieldActionTypeMediatorInstance(MessageFieldNode messageFieldNode) {
        return new DefaultFieldActionTypeMediator(messageFieldNode);
    }

    public TagDataStore getTagDataStore() {
        return tagDataStore;
    }

    protected TagFrameProvider getTagFrameProvider() {
        return tagFrameProvider;
    }


    /**
     * @see com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor#setCategoryVisible(com.talnoro.fieldactions.FieldActionCategory)
     */
    @Override
    public void setCategoryVisible(FieldActionCategory category) {
        getEditorPanel().setCategoryVisible(category);
    }

    /**
     * @see com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor#requestFocusOnName()
     */
    @Override
    public void requestFocusOnName() {
        getJtfName().requestFocus();
        getJtfName().selectAll();
    }

    @SuppressWarnings("unchecked")
	private void populateTypeCombo(MessageFieldNode node) {
        
        // The mediator's supported types are shown in their given order.
        List<Type> sort = getMediator().getSupportedTypes(node).toList();

        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (int i = 0; i < sort.size(); i++) {
            Type type = sort.get(i);
          	// Null entries are skipped, and nodes with field expander properties are not offered
          	// the message type.
          	if (type != null && !(node.getFieldExpanderProperties() != null && type.equals(NativeTypes.MESSAGE.getInstance()))) {
                model.addElement(type);

            }
        }

        // Replacing the model drops any earlier selection, so setMessageFieldNode selects a type
        // right after this.
        getJcbType().setModel(model);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events are acted on; deselect events, and any event while there is no
        // opening type, just mark the editor changed.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (getOpeningType() != null) {
                Type type = (Type) getJcbType().getSelectedItem();
                if (getOpeningType().isMessage() && !type.isMessage()) {
                    int option = GeneralGUIUtils.showConfirm(GHMessages.DefaultFieldEditor_changeMsgToScalarType, GHMessages.DefaultFieldEditor_changeType, getComponent());
                    // Accepting returns early, because processTypeChange has already set the
                    // changed flag. Declining reselects the opening type, which fires another
                    // SELECTED event that sees no change.
                    if (option == JOptionPane.YES_OPTION) {
                        setOpeningType(type);
                        processTypeChange();
                        return;
                    } else {
                        setSelectedType(getOpeningType());
                    }
                } else if (!type.equals(getOpeningType())) {
                    setOpeningType(type);
                    processTypeChange();
                }
            }
        }
        setChanged(true);
    }

    @SuppressWarnings("unchecked")
	protected void setSelectedType(Type type) {

        // Searches the combo items by equals and selects the first match.
        for (int i = 0; i < getJcbType().getItemCount(); i++) {
            Type item = (Type) getJcbType().getItemAt(i);
            if (item.equals(type)) {
                getJcbType().setSelectedIndex(i);
                return;
            }
        }

        // A missing non-native type is retried as its native type. A missing native type is
        // appended, and the recursive call then finds it. Example: with items String and Integer,
        // a missing native type is added at index 2 and selected there.
        if (!TypeManager.INSTANCE.isNativeType(type)) {
            setSelectedType(TypeManager.INSTANCE.getNativeType(type));
        } else {
            getJcbType().addItem(type);
            setSelectedType(type);
        }
    }
    
    public void processTypeChange() {
        // save the working values to the node and then
        // repopulate the editor from the node.
        stopEditing();
        T node = getMessageFieldNode();
        setMessageFieldNode(node);
        
        // setMessageFieldNode cleared the changed flag, so it is set again to keep the type change
        // pending.
        setChanged(true);
    }

    private void processNameChange() {
        // Validity is decided by FieldExpanderUtils against the current node, on every edit and on
        // load.
        boolean isValidConents = FieldExpanderUtils.isValidName(getMessageFieldNode(), getJtfName().getText());
        if (isValidConents) {
            getJtfName().setBorder(emptyBorder);
        } else {
            getJtfName().setBorder(errorBorder);
        }
    }

    /**
     * Shows each type by its name converted against the current node, with the icon taken from the
     * type's info.
     */
    private class TypeComboCellRenderer extends DefaultListCellRenderer {

        @SuppressWarnings("unchecked")
		@Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        	
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Type type = (Type)value;
            setText(SchemaNodeUtils.convertMetaType(getMessageFieldNode(), type.getName()));
            setIcon(GeneralGUIUtils.getIcon(type.getTypeInfo().getIconPath()));
            return this;
        }
    }
}
