/*
 * Shows one message field read-only: its name, its collapsed type with an icon, and a value in a
 * word-wrapped monospaced pane. The two factories build anonymous subclasses that differ only in
 * getFieldValue, which picks either the node's raw value or its expression. The constructor sets
 * the mediator, lays out the panel and clears the changed flag, and setMessageFieldNode then fills
 * the widgets. The editing lifecycle does nothing: stopEditing always succeeds, isEditing is
 * always false, and there is no tag context or post-edit processor.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.swing.ui.FieldViewerMenuActionProvider;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.tags.context.ITagEditingContext;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A Field viewer
 */
public abstract class DefaultFieldViewer extends FieldEditor<MessageFieldNode> {

    /**
     * Creates an instance for <em>viewing</em> the value of a
     * {@link MessageFieldNode}.
     * 
     * @param mediator
     *            A {@link TypeMediator} to obtain support for validation and
     *            any available subtypes.
     * @return The editor.
     */
    public static FieldEditor<MessageFieldNode> createNodeValueFieldViewer(TypeMediator mediator) {
        // The anonymous subclass can call the private constructor because it is nested in this
        // class; it shows the node's value as stored.
        return new DefaultFieldViewer(mediator) {

            @Override
            protected Object getFieldValue(MessageFieldNode messageFieldNode) {
                return messageFieldNode.getValue();
            }
        };
    }

    /**
     * Creates an instance for <em>viewing</em> the contents of a
     * {@link MessageFieldNode}.
     * 
     * @param mediator
     *            A {@link TypeMediator} to obtain support for validation and
     *            any available subtypes.
     * @return The editor.
     */
    public static FieldEditor<MessageFieldNode> createNodeContentsFieldViewer(TypeMediator mediator) {
        return new DefaultFieldViewer(mediator) {

            @Override
            protected Object getFieldValue(MessageFieldNode messageFieldNode) {
                // A non-null pre-processor expression, even an empty one, takes precedence, so the
                // plain expression is shown only when there is none.
                String value = messageFieldNode.getPreProcessorExpression();
                if (value != null) {
                    return value;
                }

                return messageFieldNode.getExpression();
            }
        };
    }

    /**
     * Created on first use by getJtfName, which buildPanel calls during construction.
     */
    private JTextField m_jtfName = null;
    /**
     * Unlike the other widgets, this label is created only in buildPanel, so setMessageFieldNode
     * depends on the constructor having run buildPanel.
     */
    private JLabel m_jlType = null;
    private GHTextPane m_valueEditor = null;

    /**
     * The mediator is set before buildPanel, and the changed flag starts false because only
     * displaying a node is not an edit.
     */
    private DefaultFieldViewer(TypeMediator mediator) {
        setMediator(mediator);
        buildPanel();
        setChanged(false);
    }

    /**
     * Provides the value to be displayed in this field viewer.
     * 
     * @param messageFieldNode
     *            The node for which the value is required.
     * @return The value.
     */
    protected abstract Object getFieldValue(MessageFieldNode messageFieldNode);

    @Override
    public ITagEditingContext getTagEditingContext() {
        return null;
    }

    @Override
    public void cancelEditing() {
    }

    @Override
    public boolean stopEditing() {
        return true;
    }

    @Override
    public PostEditProcessor getPostEditProcessor() {
        // Overrides the base getter, which would substitute PostEditProcessor.NONE, and returns
        // null instead.
        return null;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public void setMessageFieldNode(MessageFieldNode messageFieldNode) {
        // Stores the node in the base class first, so getMessageFieldNode reflects it while the
        // widgets are being filled.
        super.setMessageFieldNode(messageFieldNode);

        getJtfName().setText(messageFieldNode.getName());
        // The label shows the collapsed type's name after convertMetaType has adjusted it for this
        // node, and the icon comes from the type info's icon path.
        Type type = MessageFieldNodes.getCollapsedType(messageFieldNode);
        m_jlType.setText(SchemaNodeUtils.convertMetaType(messageFieldNode, type.getName()));
        m_jlType.setIcon(GeneralGUIUtils.getIcon(type.getTypeInfo().getIconPath()));

        Object value = getFieldValue(messageFieldNode);
        // A missing value is shown as empty text rather than the string "null".
        if (value == null) {
            value = ""; //$NON-NLS-1$
        }

        // Byte arrays would otherwise print as an array identity via toString, so they are
        // converted to a hex string first; all other values use toString.
        if (value instanceof byte[]) {
            value = GeneralUtils.convertBytesToHexString((byte[]) value);
        }
        getValueEditor().setText(value.toString());
        // Re-lays out the panel because the new text can change the preferred sizes of the name
        // and type rows.
        getComponent().validate();
    }

    /**
     * Returns the read-only text field showing the field name.
     * 
     * @return A text field.
     */
    public JTextField getJtfName() {
        if (m_jtfName == null) {
            m_jtfName = new JTextField();
            m_jtfName.setEditable(false);
        }
        return (m_jtfName);
    }

    /**
     * Returns the read-only area showing the field value.
     * 
     * @return An area
     */
    public GHTextPane getValueEditor() {
        if (m_valueEditor == null) {
            m_valueEditor = new GHTextPane();
            m_valueEditor.setWordWrap(true);
            m_valueEditor.setEditable(false);
            m_valueEditor.setFont(new Font(LookAndFeelPreferences.getMonospacedFontPref(),
                    Font.PLAIN, LookAndFeelPreferences.getMonospaceFontSize()));

            // Both press and release are checked because platforms differ in which of the two
            // events reports isPopupTrigger.
            m_valueEditor.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    maybeShowPopup(e);
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    maybeShowPopup(e);
                }

                private void maybeShowPopup(MouseEvent e) {
                    if (e.isPopupTrigger() ) {
                        // The pane takes focus before the menu is shown at the click point.
                        m_valueEditor.requestFocusInWindow();
                        buildPopupMenu().show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
        }
        return (m_valueEditor);
    }

    private void buildPanel() {
        JPanel panel = getComponent();

        // TableLayout sizes: columns are preferred, a 5-pixel gap, then fill; rows are preferred,
        // 5-pixel gap, preferred, 8-pixel gap, then fill, so the value area takes the remaining
        // height.
        panel.setLayout(new TableLayout(new double[][] { { -2, 5, -1 }, { -2, 5, -2, 8, -1 } }));

        JLabel name = new JLabel(GHMessages.DefaultFieldViewer_name);
        JLabel type = new JLabel(GHMessages.DefaultFieldViewer_type);
        m_jlType = new JLabel();

        // Constraints are "column,row": labels go in column 0 and their values in column 2.
        panel.add(name, "0,0");
        panel.add(getJtfName(), "2,0");

        panel.add(type, "0,2");
        panel.add(m_jlType, "2,2");

        // "0,4,2,4" spans columns 0 to 2 of the fill row, so the scrollable value area runs the
        // full width.
        panel.add(new JScrollPane(getValueEditor()), "0,4,2,4");
    }

    private JMenuItem m_formatXML;
    private JMenuItem m_searchValue;

    private JPopupMenu buildPopupMenu() {
        // A new menu is built on every popup trigger, with each action bound to the value pane.
        JPopupMenu menu = new JPopupMenu();

        menu.add(FieldViewerMenuActionProvider.getFormatJSON(m_valueEditor));
        menu.add(FieldViewerMenuActionProvider.getFormatXML(m_valueEditor));
        menu.addSeparator();
        menu.add(FieldViewerMenuActionProvider.getSearchValue(m_valueEditor));

        return menu;
    }

}
