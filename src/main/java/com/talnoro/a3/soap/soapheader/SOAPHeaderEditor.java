/*
 * Loads a header node from a NodeProcessorExtension's saved Config, shows it in a
 * MessageEditorPanel under an enable checkbox, and serializes it back. setNodeExtension must run
 * first: until then m_extension and m_headerNode are null, so getNodeExtension and getHeadersAsXML
 * both return null. getNodeExtension saves m_headerNode, the node handed to the MessageModel, and
 * SOAPHeader.restoreHeaderNode reads that format back.
 */
package com.talnoro.a3.soap.soapheader;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.SOAPHeaderEditorFactory;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Edits the "soap.headers" extension of a node: an enable checkbox over a message editor that
 * holds the header node (a message with one XML child whose root wraps the header entries).
 */
public class SOAPHeaderEditor extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Every MessageModel built in setNodeExtension resolves tags through this store.
     */
    private final TagDataStore m_tagDataStore;
    /**
     * The owning node; it creates both restored and new header nodes, so they are of the same
     * kind.
     */
    private final MessageFieldNode m_node;
    private final MessageFieldNodeSettings m_settings;
    private final MessageEditorPanel m_editorPanel;
    private final JCheckBox m_jcbEnabled = new JCheckBox(GHMessages.SOAPHeaderEditor_enable);
    /**
     * The checkbox is the panel's title component, and its content pane holds the editor panel.
     */
    private final ButtonTitledPanel m_titledPanel = new ButtonTitledPanel(m_jcbEnabled);
    /**
     * Null until setNodeExtension is called.
     */
    private NodeProcessorExtension m_extension;
    private MessageFieldNode m_headerNode;

    public SOAPHeaderEditor(TagDataStore tds, MessageFieldNode node, PostEditProcessor postEditProcessor,
            SchemaPopupMenuProvider schemaPopupMenuProvider, FieldEditorProvider fieldEditorProvider, QuickTagAction quickTagAction,
            MessageExpansionLevel messageExpansionLevel, MessageFieldNodeSettings messageFieldNodeSettings) {
        super(new BorderLayout());
        m_tagDataStore = tds;
        m_node = node;
        m_settings = messageFieldNodeSettings;
        // The panel is created once; each setNodeExtension only replaces its message model.
        m_editorPanel = new SOAPHeaderEditorFactory().createSOAPHeaderEditorPanel(tds, null, this, postEditProcessor,
                schemaPopupMenuProvider, fieldEditorProvider, quickTagAction, messageExpansionLevel, messageFieldNodeSettings);

        m_jcbEnabled.setToolTipText(GHMessages.SOAPHeaderEditor_enableSoapTooltip);
        m_jcbEnabled.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the UI changes here. The extension's enabled flag is written in
                // getNodeExtension.
                GeneralGUIUtils.setEnabled(m_titledPanel.getContentPane(), m_jcbEnabled.isSelected());
            }
        });
        m_titledPanel.getContentPane().setLayout(new BorderLayout());
        m_titledPanel.getContentPane().add(m_editorPanel, BorderLayout.CENTER);
        add(m_titledPanel, BorderLayout.CENTER);
    }

    /**
     * Starts editing the given extension: its saved header node, or a new empty header.
     */
    public void setNodeExtension(NodeProcessorExtension extension) {
        m_extension = extension;
        // Null when the saved Config is null or empty; a new header is then built below.
        m_headerNode = SOAPHeader.restoreHeaderNode(extension.saveState(), m_node);
        if (m_headerNode == null) {
            // The fresh header node is named with a message text, so the editor shows a titled
            // root.
            m_headerNode = SOAPHeaderProccessingUtils.getNewHeaderNode(m_node.createNewNode(), null, null, this, m_settings);
            m_headerNode.setName(GHMessages.SOAPHeaderEditor_3);
        }
        m_editorPanel.setMessageModel(new MessageModel(m_headerNode, m_tagDataStore));
        // setSelected fires no ActionEvent, so the content pane's enabled state is set explicitly
        // on the next line.
        m_jcbEnabled.setSelected(extension.isEnabled());
        GeneralGUIUtils.setEnabled(m_titledPanel.getContentPane(), extension.isEnabled());
    }

    /**
     * Writes the enabled state and the edited header node into the extension and returns it.
     */
    public NodeProcessorExtension getNodeExtension() {
        if (m_extension != null) {
            m_extension.setEnabled(m_jcbEnabled.isSelected());
            Config config = m_extension.saveState();
            // Clearing first means no keys of the previously saved node remain next to the new
            // one.
            config.clear();
            MessageFieldNodeConfigSerializer.saveState(m_headerNode, config);
        }
        return m_extension;
    }

    /**
     * @return the XML of the header content as edited (tags not resolved), or null when there is
     *         none or it cannot be collapsed.
     */
    public String getHeadersAsXML() {
        if (m_headerNode == null || m_headerNode.getChildCount() == 0) {
            return null;
        }
        // Child 0 is the XML content child. It is cloned so that collapsing leaves the node being
        // edited untouched.
        MessageFieldNode content = m_headerNode.getChild(0).cloneNode();
        try {
            // Collapsing folds the expanded child fields back into one XML expression. Any failure
            // gives null rather than partial XML.
            FieldExpanderUtils.collapseField(content, new DefaultCollapseSettings(true));
        } catch (Exception e) {
            return null;
        }
        return content.getExpression();
    }
}
