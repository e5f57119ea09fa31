package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3GUI.editor.messageeditor.CollapseFieldAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.DefaultFieldActionMappingStrategy;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.PathNode;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.problems.gui.GoToProblemActionFactory;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GHJFrame;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Function;
import com.google.common.base.Functions;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.apache.commons.lang.StringUtils;

/**
 * Frame that edits a clone of a message field node and, on OK, validates the clone and copies it
 * back onto the original node.
 */
public class FieldEditorFrame extends GHJFrame implements FieldEditorListener {

	// default width and height of the frame
	private final int DEFAULT_WIDTH = 535;
	private final int DEFAULT_HEIGHT = 681;
	// field to indicate editing a basic node
	public final static int EDIT_BASIC_NODE = 3;

	/**
	 * The name used for the window (title and ID).
	 */
        private static final String WINDOW_NAME = GHMessages.FieldEditorFrame_fieldEditor;
	/**
	 * The type of the window.
	 */
	private static final String WINDOW_TYPE = "fieldEditor"; //$NON-NLS-1$

	/** OK button of the pop-up */
	private JButton m_jbOk = null;
	/** Cancel button */
	private JButton m_jbCancel = null;
	/** Field editor panel */
	private JPanel m_jpEditor = new JPanel(new BorderLayout());
	/** Button panel */
	private JPanel m_jpButtons = new JPanel(new BorderLayout());

	/** we need this reference to pass into our post-edit processor */
	private MessageFieldNode m_messageFieldNode = null;

	/** PDX: Determine if the user pressed OK or not */
	private boolean m_okPressed = false;
	/** PDX: The field editor shown in this frame */
	private FieldEditor m_fieldEditor = null;
	/** PDX: The tag data store */
	private TagDataStore m_tagDataStore = null;

	/** PDX: Determine if this frame is editable or not */
	private boolean m_isEditable = true;
	/** NON-PDX: Is the text field view only. */
	private boolean m_viewOnly = false;
	/** The current message field node settings. */
	private MessageFieldNodeSettings m_messageFieldNodeSettings;

	private JPanel gui;

	private WindowAdapter windowCloseAdapter;

	/**
	 * PDX: Constructor for a generic field editor frame. Uses the
	 * default frame settings that are provided.
	 * @param editor The field editor to use for editing
	 * @param tagDataStore The tag data store to use for obtaining tag data
	 * @param node The node that is being edited
	 * @param isViewOnly True to only be able to view the contents
	 */
	public FieldEditorFrame(final FieldEditor editor, final TagDataStore tagDataStore,
		final MessageFieldNode node, final boolean isViewOnly, MessageFieldNodeSettings messageFieldNodeSettings) {

		// The window type and name are used as both the window ID and its title.
		super(WINDOW_TYPE, WINDOW_NAME);

		super.setIconImage(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/a3Message.png").getImage());

		// The editor must be set before the panels are built, because buildEditorPanel reads it
		// through getFieldEditor().
		m_fieldEditor = editor;
		// The frame listens so onFieldEditorEvent can enable or disable OK as the editor's
		// contents become valid or invalid.
		m_fieldEditor.addFieldEditorListener(this);
		m_messageFieldNodeSettings = messageFieldNodeSettings;

		m_tagDataStore = tagDataStore;

		// build up the panels and buttons
		buildButtonPanel();
		// The button panel is built first, and buildFrame needs both panels to exist before it
		// adds them.
		buildEditorPanel();
		buildFrame();

		// set the view only property
		setIsViewOnly(isViewOnly);

		// store the node for editing on the panel
		setMessageFieldNode(node);
	}

	/**
	 * PDX: Set the message context information, such as the raw source of the node
	 *
	 * @param contextInfo context information for the editor
	 */
    public void setMessageContextInfo(final ObservableMap contextInfo) {
	}

	/**
	 * PDX: Get the default height of the container used to hold the components
	 * @return integer - default component height
	 */
    protected int getDefaultHeight() {
		return(DEFAULT_HEIGHT);
	}

	/**
	 * PDX: Get the default width of the container used to hold the components
	 * @return integer - default component width
	 */
    protected int getDefaultWidth() {
		return(DEFAULT_WIDTH);
	}

	/**
	 * PDX: Builds up the button panel for the frame
	 */
	protected void buildButtonPanel() {
		// Columns are filler, first button, a 5 pixel gap and second button, so the buttons sit on
		// the right.
		final double[][] size = {
				{TableLayout.FILL, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
				{TableLayout.PREFERRED}};

		m_jpButtons = new JPanel(new TableLayout(size));

		m_jbOk = new JButton(GHMessages.FieldEditorFrame_ok);
		m_jbOk.setMnemonic(GHMessages.FieldEditorFrame_ok_mnemonic.charAt(0));

		m_jbOk.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				// In a non-editable frame OK only closes the frame, so no edit is ever applied.
				if (isEditable())
					onOk();
				else
					onCancel();
			}
		});

		m_jbCancel = new JButton(GHMessages.FieldEditorFrame_cancel);
		m_jbCancel.setMnemonic(GHMessages.FieldEditorFrame_cancel_mnemonic.charAt(0));

		m_jbCancel.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});

		// Editable frames show OK then Cancel. Otherwise Cancel keeps the first slot but is
		// hidden, leaving only OK in the rightmost slot.
		if (isEditable()) {
			m_jpButtons.add(m_jbOk, "1,0");
			m_jpButtons.add(m_jbCancel, "3,0");

		} else {
			m_jpButtons.add(m_jbCancel, "1,0");
			m_jbCancel.setVisible(false);

			m_jpButtons.add(m_jbOk, "3,0");
		}
	}

	/**
	 * PDX: Adds a generic field editor to the frame
	 */
	protected void buildEditorPanel() {
		final FieldEditor editor = getFieldEditor();
		m_jpEditor = new JPanel(new BorderLayout());
		m_jpEditor.add(editor.getComponent(), BorderLayout.CENTER);
	}

	/**
	 * PDX: Puts the field editor and button panels together
	 */
	protected void buildFrame() {
		final double[][] size = {
				{TableLayout.FILL},
				{TableLayout.FILL, 5, TableLayout.PREFERRED}};

		gui = new JPanel(new TableLayout(size));

		gui.setBorder(BorderFactory.createEmptyBorder(8, 8, 5, 8));

		gui.add(m_jpEditor, "0,0");
		gui.add(m_jpButtons, "0,2");

		getContentPane().add(gui);

		// add ESCAPE key handler
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

		// The binding is on the panel for any focused descendant, so Escape works wherever focus
		// is inside the frame.
		gui.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "escape");
		gui.getActionMap().put("escape", new AbstractAction() {
			@Override
            public void actionPerformed(ActionEvent e) {
				// A first Escape cancels only the edit in progress; a second Escape, with nothing
				// being edited, closes the frame.
				if (getFieldEditor().isEditing()) {
		  			getFieldEditor().cancelEditing();
				} else {
		  			onCancel();
				}
		  	}
		});

		// The frame must not close by itself, because windowClosing decides whether to close, save
		// or stay open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		//add a window listener to catch the window event
		windowCloseAdapter = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent p_evt) {
				boolean performClose = true;
				// Unchanged contents close straight away through onCancel.
				if (getFieldEditor().hasChanged()) {
					final int reply = JOptionPane.showConfirmDialog(FieldEditorFrame.this,
						GHMessages.FieldEditorFrame_fieldEditorContentChanged,
						GHMessages.FieldEditorFrame_saveChange, JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);
					// Yes goes through onOk, which may keep the frame open if validation fails or
					// the user declines. No discards the edit. Cancel, or closing the dialog,
					// leaves the frame open.
					if (reply == JOptionPane.YES_OPTION) {
						onOk();
						performClose = false;
					} else if (reply == JOptionPane.NO_OPTION) {
						onCancel();
						performClose = false;
					} else {
						performClose = false;
					}
				}
				if (performClose) {
					onCancel();
				}
			}
		};
		addWindowListener(windowCloseAdapter);
	}

	/**
	 * PDX: Handle the user pressing the OK button
	 */
	protected void onOk() {
		// OK is refused while a value is still being edited, so no half-entered value is applied.
		if (getFieldEditor().isEditing())
		{
			GeneralGUIUtils.showWarningWithTitle(
				GHMessages.FieldEditorFrame_fieldEditorCurrentEditing,
				WINDOW_NAME, this);
		}
		else if (getFieldEditor().stopEditing())
		{
			MessageFieldNode editorNode = getFieldEditor().getMessageFieldNode();
			// The edited node is cloned so updateNode can alter it without touching the node the
			// editor holds.
			MessageFieldNode newNode = editorNode.cloneNode();
			if (editorNode.getParent() != null) {
				// The clone is put under a clone of the parent so it has a parent chain, while the
				// real tree stays unchanged.
				MessageFieldNode clonedParentNode = editorNode.getParent().cloneNode();
				clonedParentNode.addChild(newNode);
			}
			PostEditProcessor postEditProcessor = getFieldEditor().getPostEditProcessor();
			MessageFieldNodeSettings mfnSettings = m_messageFieldNodeSettings;
			FieldExpanderProperties expanderProperties = newNode.getFieldExpanderProperties();
			INodeProcessorConfiguration nodeProcessor = newNode.getNodeProcessor();
			MessageFieldNode oldNode = getMessageFieldNode();

			final boolean nodeUpdated = updateNode(newNode, oldNode,
			        postEditProcessor, mfnSettings,
			        getRootPane(), getTagDataStore(),
			        expanderProperties, nodeProcessor,
			        new FieldActionFrameGotoActionFactory());

			// This is set only when nodeUpdated is true; otherwise the frame stays open for
			// further editing.
			if (nodeUpdated) {
			    m_okPressed = true;
			    getFieldEditor().removeFieldEditorListeners(this);
			    dispose();
			}
		}
		else // editor is not happy with end editing.
		{
			GeneralGUIUtils.showWarningWithTitle(
				GHMessages.FieldEditorFrame_fieldEditorUnableClose, WINDOW_NAME,
				this);
		}
	}

	/**
	 * Validates the edited node and copies it onto the target node.
	 * @param tempNode the edited copy
	 * @param targetNode the node to update
	 * @param postEditProcessor optional processor run after a plain copy
	 * @param tds the tag data store
	 * @return false if validation failed or the user declined the update
	 */
	public static boolean updateNode(MessageFieldNode tempNode, MessageFieldNode targetNode,
	        PostEditProcessor postEditProcessor, MessageFieldNodeSettings mfnSettings, JRootPane component,
	        TagDataStore tds, FieldExpanderProperties expanderProperties, INodeProcessorConfiguration nodeProcessor,
	        GoToProblemActionFactory actionFactory) {

        // If validation problems are shown and the user cancels that dialog, nothing is copied.
        if (!validateNode(tempNode, component, actionFactory)) {
            return false;
        }

		// A null content type means no formatter owns this node; the other branch keeps the
		// target's formatter.
		if (targetNode.getContentType() == null) {
            // if expanding value
		    if (targetNode.getFieldExpanderProperties() != null) {
		        // An empty expression means the expanded children would be dropped, so the user is
		        // asked before losing them.
		        if (StringUtils.isEmpty(tempNode.getExpression())) {
		            //check now if will definitely prevent updating because data has not
		            //been collapsed (may still prevent if expanded field would fail xsd validation if collapsed)
		            if (!mayRemoveExpandedContent(targetNode, component)) {
		                return false;
		            }
		        } else {
	                if (!mayReplaceExpandedContent(
	                        targetNode, tempNode, mfnSettings, component, tds,
	                        expanderProperties, nodeProcessor)) {

	                    return false;
	                }
		        }

		        // The copy here uses DefaultFieldActionMappingStrategy and false, unlike the plain
		        // copyOf used in the other branches.
		        targetNode.copyOf(tempNode, DefaultFieldActionMappingStrategy.INSTANCE, false);
		        // don't copy the collapse field actions across
		        MessageFieldNode oldCollapseNode = FieldExpanderUtils.getCollapseNodeForViewer(targetNode);
		        MessageFieldNode newCollapseNode = FieldExpanderUtils.getCollapseNodeForViewer(tempNode);
		        // Only the collapse node's own settings are taken from the edited node, so its
		        // collapse field actions stay with the target.
		        oldCollapseNode.copyOf(newCollapseNode);
		    } else {
                targetNode.copyOf(tempNode);
                if (postEditProcessor != null) {
                    // The post-edit processor runs only on the plain-copy path, after the copy, so
                    // it sees the final target node.
                    postEditProcessor.visit(component, targetNode, tds);
                }
		    }
        } else {
        	// set the formatter on the temp node so the copyOf doesn't blow it away
        	tempNode.setContentType(targetNode.getContentType());
        	// Content type, formatter and processor are copied onto the temp node first, so copyOf
        	// writes the target's own values back instead of clearing them.
        	tempNode.setNodeFormatter(targetNode.getNodeFormatter());
        	tempNode.setNodeProcessor(targetNode.getNodeProcessor());
        	targetNode.copyOf(tempNode);
        }

        // Add new store actions if requested
        // Make sure we do this after the PostEditProcessor's visit method
        // is invoked.
        MessageFieldActionFactory.addNewStoreActionTags(targetNode.getFieldActionGroup(), tds);

        // Store-action tags are added last, after any post-edit processing, so they reflect the
        // final field actions.
        return true;
    }

    /**
     * Collects name and field-action problems. With none, it returns true without showing a
     * dialog. With some, it returns false only if the user cancels the dialog.
     */
    public static boolean validateNode(MessageFieldNode tempNode, JRootPane component, GoToProblemActionFactory actionFactory) {
        // loop over field actions and let them validate

        ProblemsModel model = new ProblemsModel();
        validateNameValue(tempNode, model);
        validateFieldValues(tempNode, model);
        if (model.getCount() > 0) {

            DefaultProblemsDialog dialog = new DefaultProblemsDialog(
                component,
                GHMessages.FieldEditorFrame_validWarning,
                GHMessages.FieldEditorFrame_validWarningOccurred,
                model,
                actionFactory,
                0);

            // The dialog opens centred on the frame. The code reads wasCancelled right after
            // setVisible, so it relies on the dialog blocking until closed.
            GeneralGUIUtils.centreOnParent(dialog, component);
            dialog.setVisible(true);

            if (dialog.wasCancelled()) {
                return false;
            }
        }
        return true;
    }

    private static boolean mayRemoveExpandedContent(
            MessageFieldNode originalNode, Component parent) {

        // Only an explicit Yes counts as permission to drop the children.
        if (promptAllowDataLose(originalNode.getChildren(),
            child -> MessageFieldNodePath.getDisplayPath((PathNode) child),
            parent) == JOptionPane.YES_OPTION) {

            return true;
        }

        return false;
    }

    private static <T> int promptAllowDataLose(Iterable<T> fields, Function<T, String> displayNameOfField,
            Component parent) {

        // One display path per line, for example two children give "a/b\na/c\n" in the warning.
        StringBuilder buffer = new StringBuilder();
        for (T field : fields) {
            buffer.append(displayNameOfField.apply(field));
            buffer.append("\n"); //$NON-NLS-1$
        }

        return GeneralGUIUtils.showConfirmYesNo(
            MessageFormat.format(GHMessages.FieldEditorFrame_xmlNodeWillLost, buffer.toString()), GHMessages.FieldEditorFrame_warning, parent);
    }

    private static boolean mayReplaceExpandedContent(
            MessageFieldNode targetNode, MessageFieldNode tempNode, MessageFieldNodeSettings mfnSettings,
            Component component, TagDataStore tds, FieldExpanderProperties expanderProperties,
            INodeProcessorConfiguration nodeProcessor) {

        SchemaProvider schemaProvider = StaticSchemaProvider.getSchemaProvider();

        // The target's formatter and the expander schema and root re-expand the edited expression
        // into tempNode. A null result means it failed, and the update is refused.
        if (MessageEditorActionUtils.applyFormatterToNode(
                        new ApplyFormatterToNodeParameter(
                                targetNode.getNodeFormatter(), schemaProvider, mfnSettings)
                            .withErrorsShown(component).tags(tds)
                            .schema(targetNode.getFieldExpanderProperties().getSchemaName(),
                                    targetNode.getFieldExpanderProperties().getRoot())
                            .fieldExpanderProperties(expanderProperties, nodeProcessor)
                            .recursivelyExpandContents(), tempNode) != null) {
            if (tempNode.getFieldExpanderProperties() != null) {
                List<String> lostInfo = new ArrayList<String>();
                // false leaves tempNode's own top-level actions alone; only matched descendants
                // take the user's settings from the target.
                replaceActions(targetNode, tempNode, false, lostInfo);

                if (!lostInfo.isEmpty()) {
                    // Here, as in the removal prompt, only an explicit Yes continues.
                    if (promptAllowDataLose(lostInfo, Functions.<String>identity(), component) != JOptionPane.YES_OPTION) {
                        return false;
                    }
                }
                // Child 0 is the expanded root that the schema is mapped and validated on.
                MessageFieldNode applicationNode = tempNode.getChild(0);
                // set schema first on application node
                if (targetNode.getChildCount() > 0) {
                    // The target's existing schema name is kept, so a re-expansion does not switch
                    // schemas.
                    String oldSchemaName = targetNode.getChild(0).getSchemaName();
                    applicationNode.setSchemaName(oldSchemaName);
                }
                MessageSchemaMapper.mapToSchema(schemaProvider, applicationNode);
                MessageSchemaValidator.validate(applicationNode, schemaProvider);
            }
            // The formatter and processor are restored from the target, because
            // prepareNodeForEditor nulled them on the editing clone.
            tempNode.setNodeFormatter(targetNode.getNodeFormatter());
            tempNode.setNodeProcessor(targetNode.getNodeProcessor());
            return true;

        }
        return false;
    }

    /**
     * Method called to collect all of the problems for the field values.
     * <p> This is accomplished by iterating over all the field actions and
     * using the action result collection to describe those field actions
     * which are mis-configured
     *
     * @param node The message node of concern
     * @param model The problems model
     */
    protected static void validateFieldValues(MessageFieldNode node, ProblemsModel model) {
        // Filter actions and field actions report into one collection, which holds warning-level
        // results.
        ActionResultCollection results = new ActionResultList();
        results.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);

        FieldActionGroup group = node.getFieldActionGroup();
        for (int i = 0; i < group.size(); i++) {
            FieldAction action = group.get(i);
            // Disabled actions are never validated.
            if (action.isEnabled()) {
                action.validate(node, results);
            }
        }

        group = node.getFilterActionGroup();
        for (int i = 0; i < group.size(); i++) {
            FieldAction action = group.get(i);
            if (action.isEnabled()) {
                action.validate(node, results);
            }
        }

        // Once any warning exists, every collected result becomes a problem, not only the
        // warnings.
        if (results.getStatusCount(ActionResultCollection.ResultLevel.WARNING) > 0) {
            for (final ActionResult result : results.asCollection()) {
                FieldActionEditorProblem problem = new FieldActionEditorProblem(result);
                model.addProblem(problem);
            }
        }
    }

    /**
     * Check the name of the editing node is not empty, where the name is mandatory.
     *
     * @param node The node of concern
     * @param model The problems model
     */
    private static void validateNameValue(MessageFieldNode node, ProblemsModel model) {

        String name = node.getName();
        // The name is checked only when the node has a schema and a definition that forbids empty
        // names and the name is not fixed.
        if (node.getSchemaName() == null || node.getAssocDef() == null || !node.getAssocDef().isNoEmptyNames()) return;
        // is it fixed ?
        if (node.getAssocDef().isNameFixed()) return;
        // is it not empty?
        if (name != null && name.length() > 0) return;
        if (name == null || name.length() == 0) {
            name = GHMessages.FieldEditorFrame_emptyName;
        }

        // 2 is the problem level handed to FieldActionEditorProblem, with the schema validator's
        // empty-name error as the text.
        FieldActionEditorProblem problem = new FieldActionEditorProblem(new FieldNameProblemSource(), MessageSchemaValidator.EMPTY_NAME_ERROR, 2);
        model.addProblem(problem);
    }

    /**
     * Copy the user set actions from the existing node to the new one, recursing into children matched by name.
     * The user assigned actions include field actions, filter actions, check options, optional, repeating and
     * repeating splitting expression.
     *
     * @param oldNode existing settings
     * @param newNode new settings
     * @param replaceActions whether to copy the settings of this node itself
     * @param lostInfo receives the display paths of existing children with no match
     */
    private static void replaceActions(MessageFieldNode oldNode, MessageFieldNode newNode,
            boolean replaceActions, List<String> lostInfo) {

        // The recursive calls pass true, so every matched descendant takes the user settings from
        // its original.
        if (replaceActions) {

            replaceFieldActions(newNode, oldNode);

            replaceFilterActions(newNode.getFilterActionGroup(), oldNode.getFilterActionGroup());

            replaceCheckOptions(newNode, oldNode);

            newNode.setRepeatingInstance(oldNode.getRepeatingInstance());
            newNode.setRepeatingChunkSplitter(oldNode.getRepeatingChunkSplitter());
        }

        // An identity set is used so two children that are equal but distinct stay separate; each
        // original is claimed by at most one edited child.
        Collection<MessageFieldNode> matchedChildren = GeneralUtils.createIdentityHashSet();
        for (int i = 0; i < newNode.getChildCount(); i++) {
            MessageFieldNode editedNode = newNode.getChild(i);
            MessageFieldNode originalNode = findChildByName(oldNode, editedNode, matchedChildren);
            if (originalNode != null) {
                replaceActions(originalNode, editedNode, true, lostInfo);
                matchedChildren.add(originalNode);
            }
        }
        // Originals that no edited child claimed are reported as lost, for example when a repeated
        // element appears fewer times after the edit.
        for (int i = 0; i < oldNode.getChildCount(); i++) {
            MessageFieldNode oldNodeChild = oldNode.getChild(i);
            if (!matchedChildren.contains(oldNodeChild)) {
                lostInfo.add(MessageFieldNodePath.getDisplayPath(oldNodeChild));
            }
        }
    }

    private static MessageFieldNode findChildByName(MessageFieldNode parent, MessageFieldNode match,
            Collection<MessageFieldNode> excludedChildren) {
        for (Object element : parent.getChildren()) {
            MessageFieldNode child = (MessageFieldNode) element;
            // Duplicate names pair up in order: the first unclaimed original with the same name
            // wins. Two null names also match.
            if (Objects.equals(match.getName(), child.getName())
                    && !excludedChildren.contains(child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * copy the field actions from the existing node to the new node
     * @param newNode the node to place the actions
     * @param oldNode the node to get the actions
     */
    private static void replaceFieldActions(MessageFieldNode newNode, MessageFieldNode oldNode) {

        FieldAction primaryAction = null;
        FieldAction oldPrimaryAction = oldNode.getPrimaryAction();
        //If the expression has been edited by the user, keep the primary action from the new node
        if (StringUtils.equals(newNode.getExpression(), oldNode.getExpression())) {
            primaryAction = oldPrimaryAction;
        } else {
            primaryAction = newNode.getPrimaryAction();
            // sync the enable status of the new node with the old node
            primaryAction.setEnabled(oldPrimaryAction.isEnabled());
        }

        FieldActionGroup newGroup = newNode.getFieldActionGroup();
        FieldActionGroup oldGroup = oldNode.getFieldActionGroup();

        // The new group ends up with the old non-primary actions in their old order, with the
        // chosen primary action put in front.
        newGroup.clear();
        for (int i = 0; i < oldGroup.size(); i++) {
            if(oldGroup.get(i) != oldPrimaryAction){
                newGroup.add(oldGroup.get(i));
            }
        }
        newGroup.addFirstFieldAction(primaryAction);

    }

    /**
     * copy the filter actions from the existing group to the new group
     * @param newFilterGroup the group to place the actions
     * @param oldFilterGroup the group to get the actions
     */
    private static void replaceFilterActions(final FieldActionGroup newFilterGroup, FieldActionGroup oldFilterGroup) {
        // The new group is emptied first, so it ends up with exactly the old filter actions in
        // their old order.
        newFilterGroup.clear();
        for (int i = 0; i < oldFilterGroup.size(); i++) {
            newFilterGroup.add(oldFilterGroup.get(i));
        }
    }

    /**
     * copy the check options from the existing node to the new node
     * @param newNode the node to place the options
     * @param oldNode the node to get the options
     */
    private static void replaceCheckOptions(MessageFieldNode newNode, MessageFieldNode oldNode) {
        newNode.setOptional(oldNode.isOptional());
        newNode.setFieldActionCategoryRuleCacheIgnores(oldNode.getFieldActionCategoryRuleCacheIgnores());
    }

	/**
	 * PDX: Handle the user pressing the Cancel button
	 */
	protected void onCancel() {
		// Cancel discards the editor's work; the original node is never touched on this path.
		getFieldEditor().cancelEditing();
		m_okPressed = false;
		getFieldEditor().removeFieldEditorListeners(this);
		dispose();
	}

	/**
	 * PDX: Was the OK button pressed?
	 * @return true if OK, false if not
	 */
	public boolean okPressed() {
		return(m_okPressed);
	}

	/**
	 * PDX: Set the tag data store to use
	 * @param tagDataStore The tag data store
	 */
	public void setTagDataStore(final TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
	}

	/**
	 * PDX: Get the tag data store
	 * @return The tag data store
	 */
	public TagDataStore getTagDataStore() {
		return(m_tagDataStore);
	}

	/**
	 * PDX: Stores the newly created node for editing
	 */
	public void setMessageFieldNode(final MessageFieldNode messageFieldNode) {

		m_messageFieldNode = messageFieldNode;

		// The editor works on a clone copied up to its root, so it can use parent context while
		// edits stay off the original until OK.
		MessageFieldNode clone = MessageFieldNodes.cloneNodeToRoot(messageFieldNode);
        prepareNodeForEditor(clone, isViewOnly());


		getFieldEditor().setMessageFieldNode(clone);

		if (getFieldEditor().getTagEditingContext() != null)
			getFieldEditor().getTagEditingContext().setEditingNode(messageFieldNode);

		//Ensure all field editors refresh, as otherwise they continue to reference previous mfn instances.
		validate();
	}

    /**
     * Prepare the node for showing in the editor, according to the editable mode
     * @param node the node to prepare
     * @param isViewOnly whether the editor is view only
     */
    public static void prepareNodeForEditor(MessageFieldNode node, boolean isViewOnly) {
		// The pre-processor expression is saved before collapsing and restored at the end, so this
		// preparation cannot change it.
		String value = node.getPreProcessorExpression();
		if (node.getFieldExpanderProperties() != null) {
			try {
				// Expanded content is collapsed back to text for editing; formatter failure is
				// rethrown unchecked.
				new CollapseFieldAction(true, false).collapseField(node, isViewOnly);
			} catch (FormatterException error) {
				throw new RuntimeException(error);
			}
		}
        // The formatter and processor are removed from the editing copy; the content-type branch
        // of updateNode and mayReplaceExpandedContent put the target's values back.
        node.setNodeFormatter(null);
        node.setNodeProcessor(null);

        node.setPreProcessorExpression(value);
    }

	/**
	 * PDX: Sets whether the node is to be viewed only or edited
	 */
	public void setIsViewOnly(final boolean viewOnly) {
		m_viewOnly = viewOnly;
	}

	/**
	 * PDX: Is the node to be viewed only or edited
	 */
	public boolean isViewOnly() {
		return(m_viewOnly);
	}

	/**
	 * PDX: Gets the original node that the editor is updating
	 *
	 * @return The node being edited
	 */
	public MessageFieldNode getMessageFieldNode() {
		return(m_messageFieldNode);
	}

	/**
	 * PDX: Provide access to the field editor
	 * @return The field editor component
	 */
	public FieldEditor getFieldEditor() {
		return(m_fieldEditor);
	}

	public void setFieldEditor(FieldEditor fieldEditor) {
		m_fieldEditor = fieldEditor;
	}

	/**
	 * PDX: Set whether this field editor is editable or not
	 * @param isEditable True for editable, false for view only
	 */
	public void setEditable(final boolean isEditable) {
		m_isEditable = isEditable;
		// The button layout depends on isEditable, so the button panel is built again.
		gui.remove(m_jpButtons);
		buildButtonPanel();
		gui.add(m_jpButtons, "0,2");
		getFieldEditor().setEditable(isEditable);
		validate();
	}

	/**
	 * PDX: Is this field editor editable
	 * @return True for editable, false for view only
	 */
	public boolean isEditable() {
		return(m_isEditable);
	}

	/**
	 * PDX: Stops the field editor from editing
	 * @return True if able to stop editing, false if not
	 */
	public boolean stopEditing() {
		return(getFieldEditor().stopEditing());
	}

	/**
	 * PDX: Cancel any current editing within the field editor panel
	 */
	public void cancelEditing() {
		getFieldEditor().cancelEditing();
	}

	/**
	 * PDX: Is the field editor currently editing
	 * @return True for editing, false if not
	 */
	public boolean isEditing() {
		return(getFieldEditor().isEditing());
	}

	/**
	 * PDX: Dispose of this window
	 */
	@Override
    public void dispose() {
		final FieldEditor fieldEditor = getFieldEditor();
		// The null check is there because disposeAndClean clears the editor, and dispose can still
		// be reached afterwards.
		if (fieldEditor != null) {
			fieldEditor.dispose();
		}

		super.dispose();
	}

	public void disposeAndClean() {
		// dispose runs first, while the field editor is still set, so the editor is disposed
		// before its fields are cleared.
		dispose();
		gui.getActionMap().remove("escape");
		removeWindowListener(windowCloseAdapter);
		windowCloseAdapter= null;

		if (m_jpEditor != null) m_jpEditor.removeAll();
		if (m_jpButtons != null) m_jpButtons.removeAll();
		getContentPane().removeAll();

		m_jpEditor = null;
		m_jpButtons = null;
		m_jbOk = null;
		m_jbCancel = null;
		m_tagDataStore = null;
		m_messageFieldNodeSettings = null;
		m_messageFieldNode = null;
		gui = null;
		m_fieldEditor = null;
	}

	@Override
	public void onFieldEditorEvent(boolean isValidContents) {

		// OK stays disabled while the editor reports invalid contents.
		m_jbOk.setEnabled(isValidContents);
	}

    private class FieldActionFrameGotoActionFactory implements GoToProblemActionFactory {

        public Action getGoToAction(ProblemSource problemSource) {
            // Filter problems go to the filter area and other field-action problems to their
            // mapped category; a name problem focuses the name field instead.
            FieldActionCategory fieldEditorArea = null;
            if (problemSource instanceof FieldActionProblemSource) {
                if (((FieldActionProblemSource) problemSource).isFilterAction()) {
                    fieldEditorArea = FieldActionCategory.FILTER;
                } else {
                    fieldEditorArea = FieldActionCategories.MAP_BACK_FIELD_ACTIONS.apply(((FieldActionProblemSource) problemSource).getAction());
                }
            } else if (problemSource instanceof FieldNameProblemSource) {
                return new GotoFieldAction(null) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        getFieldEditor().requestFocusOnName();
                    }
                };
            }

            // Unknown problem sources get a null category.
            return new GotoFieldAction(fieldEditorArea);

        }
    }

    private static class FieldNameProblemSource implements ProblemSource {

        @Override
        public String toString() {
            return GHMessages.FieldEditorFrame_name;
        }

    }
    private class GotoFieldAction extends AbstractAction {

        private final FieldActionCategory m_category;
        public GotoFieldAction(FieldActionCategory category) {
            m_category = category;
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            getFieldEditor().setCategoryVisible(m_category);
        }

    }
}
