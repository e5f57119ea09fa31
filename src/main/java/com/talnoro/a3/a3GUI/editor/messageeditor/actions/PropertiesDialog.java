/*
 * Shows a modal tabbed dialog for editing one message field node's properties and writes the edits
 * back to the node when OK is pressed. buildPanel adds up to three kinds of tab in a fixed order:
 * the field expander editor, the SOAP header editor, then one tab per node processor editor part.
 * Each tab is paired with a banner title and subtitle at the same index. While the user switches
 * tabs, the SOAP header XML is published into the tree's shared context info, so the node
 * processor editor, built on that same map, can read it. The preview button applies the current
 * editor state to a cloned node and shows it without committing.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorEditor;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorUIFactory;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.soap.SOAPPluginManager;
import com.talnoro.a3.soap.soapheader.SOAPHeaderEditor;
import com.talnoro.a3.soap.soapheader.SOAPHeaderPlugin;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PropertiesDialog extends GHGenericDialog
{
    private static final long                        serialVersionUID    = 1L;

    private final MessageTree                        m_tree;
    private final MessageFieldNode                   m_node;
    private final TagDataStore                       m_tagDataStore;

    /**
     * These editors stay null when the node has no matching expander, processor or SOAP support,
     * so onOK and the preview handler skip them.
     */
    private IFieldExpanderPropertiesEditor           m_expanderEditor;
    private SOAPHeaderEditor                         m_soapHeaderEditor;
    private INodeProcessorEditor                     m_nodeProcessorEditor;
    /**
     * The node's processor configuration as read at build time; SOAP header extensions from the
     * header editor are added to this object.
     */
    private INodeProcessorConfiguration              m_nodeProcessor;

    private JTabbedPane                         m_tabbedPane;
    /**
     * Index of the tab that was selected before the latest change, so the change listener can tell
     * which tab is being left.
     */
    private int                                 m_currentTab        = 0;
    /**
     * Stays -1 unless a "soap.headers" extension produced a tab.
     */
    private int                                 m_soapHeaderTab     = -1;

    private BannerPanel                         m_bannerPanel;

    /**
     * One title/subtitle pair per tab, in tab order; every addTab must be matched by exactly one
     * add here, because X_updateBannerPanel looks entries up by the selected tab index.
     */
    private final List<PairValue<String, String>>    m_strings           = new ArrayList<>();
    private final AuthenticationManager  m_authManager;

    /**
     * buildPanel runs from the constructor, so the editors receive this field's value at that
     * moment, its default null; setChangeListener later forwards a listener only to the node
     * processor editor.
     */
    private ChangeListener changeListener;

    public PropertiesDialog( MessageTree tree, MessageFieldNode node, TagDataStore tagDataStore, AuthenticationManager authManager )
    {
        super( GeneralGUIUtils.getWindowForParent( tree ), GHMessages.PropertiesAction_fieldProperty, 0 , true );
        m_tree = tree;
        m_node = node;
        m_tagDataStore = tagDataStore;
        m_authManager = authManager;

        // Tabs and banner strings must exist before the banner is updated, and the content must be
        // complete before pack sizes the dialog.
        buildPanel();
        X_updateBannerPanel();
        setModalityType( Dialog.ModalityType.DOCUMENT_MODAL );
        pack();

        // Registered after buildPanel, so selecting the first tab during the build does not fire
        // it.
        m_tabbedPane.addChangeListener( new ChangeListener() {
            @Override
            public void stateChanged( ChangeEvent e )
            {
                X_updateBannerPanel();
                // m_currentTab still holds the tab being left, so the header XML is refreshed
                // whenever the user moves off the SOAP header tab.
                if ( m_currentTab == m_soapHeaderTab && m_soapHeaderEditor != null )
                {
                    m_tree.getContextInfo().put( "header-xml", m_soapHeaderEditor.getHeadersAsXML() );
                }
                // Updated last so the next change compares against the tab now being left.
                m_currentTab = m_tabbedPane.getSelectedIndex();
            }
        } );
    }

    /**
     * Build the panel.
     */
    private void buildPanel()
    {
        m_bannerPanel = new BannerPanel();
        m_bannerPanel.setIcon(GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3GUI/images/a3Message.png"));
        getContentPane().add( m_bannerPanel, BorderLayout.NORTH );

        m_tabbedPane = new JTabbedPane();
        m_tabbedPane.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        // A node without expander properties gets no expander tab.
        FieldExpanderProperties fieldExpanderProperties = m_node.getFieldExpanderProperties();
        if( fieldExpanderProperties != null )
        {
            FieldExpanderManager instance = FieldExpanderManager.getInstance();
            m_expanderEditor = instance.getPropertiesEditor( fieldExpanderProperties.getId() );
            if( m_expanderEditor != null )
            {
                m_expanderEditor.setFieldExpanderProperties(fieldExpanderProperties);

                JComponent component = m_expanderEditor.getComponent();
                // An editor without a component gets no tab and no banner entry, yet its
                // properties are still written back in onOK.
                if( component != null )
                {
                    component.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ), BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) ) );
                    m_tabbedPane.addTab( m_expanderEditor.getTitle(), component );
                    m_strings.add( PairValue.of( m_expanderEditor.getTitle(), GHMessages.PropertiesAction_configBehaviorForExpContent ) );
                }
                m_expanderEditor.setChangeListener( changeListener );
            }
        }

        m_nodeProcessor = m_node.getNodeProcessor();
        // The SOAP header tab is offered only for a node processor whose ID does not start with
        // "mime", and only when at least one SOAP plugin is registered.
        if( m_nodeProcessor != null && !m_nodeProcessor.getID().startsWith("mime") && SOAPPluginManager.getInstance().getRegisteredIDs().size() > 0 )
        {
            m_soapHeaderEditor = SOAPPluginManager.getInstance().createEditorInstance( "soap.headers", m_tagDataStore, m_node, m_tree.getPostEditProcessor(), 
                    m_tree.getSchemaPopupMenuProvider(), m_tree.getFieldEditorProvider(), m_tree.getQuickTagProvider(), m_tree.getMessageExpansionLevel(),
                    m_tree.getMessageFieldNodeSettings() );

            if( m_soapHeaderEditor != null )
            {
                List<String> extensions = m_nodeProcessor.getExtensionIds();
                for( String extensionID : extensions )
                {
                    // An extension the configuration does not already hold is created fresh, so
                    // the header editor always gets an extension object to edit.
                    NodeProcessorExtension ext = m_nodeProcessor.getExtension( extensionID );
                    if( ext == null )
                    {
                        ext = NodeProcessorManager.createNodeFormatterExtensionInstance( extensionID );
                    }

                    if( extensionID.equals( "soap.headers" ) )  // bad practice, but for now OK
                    {
                        m_soapHeaderEditor.setNodeExtension( ext );
                        SOAPHeaderPlugin headerPlugin = new SOAPHeaderPlugin();
                        m_tabbedPane.addTab( headerPlugin.getExtensionName(), m_soapHeaderEditor );
                        // The tab was just appended, so its index is the last one; for example,
                        // with an expander tab at 0 the header tab becomes 1.
                        m_soapHeaderTab = m_tabbedPane.getTabCount()-1;
                        m_strings.add( PairValue.of( headerPlugin.getExtensionName(), headerPlugin.getExtensionDescription() ) );
                    }
                }
                // Published before the node processor editor is created below, so that editor
                // starts out with the current headers in the context info it receives.
                m_tree.getContextInfo().put( "header-xml", m_soapHeaderEditor.getHeadersAsXML() );  // this key must match the one used in the tab change listener
            }
        }

        if( m_nodeProcessor != null )
        {
            // The UI factory is chosen by the processor ID; without a factory or editor, no
            // processor tabs are added.
            NodeProcessorUIFactory nodeProcessorUIFactory = NodeProcessorManager.getInstance().getNodeProcessUIFactory( m_nodeProcessor.getID() );
            if( nodeProcessorUIFactory != null )
            {
                m_nodeProcessorEditor = nodeProcessorUIFactory.createEditor( m_tree.getTagDataStore(), m_tree.getContextInfo() );
                if( m_nodeProcessorEditor != null )
                {
                    m_nodeProcessorEditor.setConfiguration( m_nodeProcessor );
                    int componentParts = m_nodeProcessorEditor.getComponentParts();
                    // Each component part of the processor editor becomes its own tab, named and
                    // described by the editor for the banner.
                    for( int i = 0; i < componentParts; i++ )
                    {
                        JComponent component = m_nodeProcessorEditor.getComponentPart( i );
                        component.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
                        m_tabbedPane.addTab( m_nodeProcessorEditor.getComponentPartName( i ), component );
                        m_strings.add( PairValue.of( m_nodeProcessorEditor.getComponentPartName( i ), m_nodeProcessorEditor.getComponentPartDescription( i ) ) );
                    }

                    m_nodeProcessorEditor.setChangeListener( changeListener );
                }
            }
        }

        // m_currentTab is still 0 here, so the first tab added is selected.
        if( m_tabbedPane.getTabCount() > 0 )
        {
            m_tabbedPane.setSelectedIndex( m_currentTab );
        }
        getContentPane().add( m_tabbedPane );
        // The preview button is added only for node types that PreviewPanel can preview.
        if( PreviewPanel.hasPreviewableType( m_node ) )
        {
            JButton preview = new JButton( GHMessages.PropertiesAction_preview );
            preview.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // Expander and processor settings are applied to a clone, so previewing leaves
                    // the node's own expander and processor settings as they were until OK.
                    MessageFieldNode cloneNode = m_node.cloneNode();
                    if( m_expanderEditor != null )
                    {
                        cloneNode.setFieldExpanderProperties( m_expanderEditor.getFieldExpanderProperties() );
                    }
                    if( m_nodeProcessorEditor != null )
                    {
                        cloneNode.setNodeProcessor( m_nodeProcessorEditor.getConfiguration() );
                    }
                    if( m_soapHeaderEditor != null )
                    {
                        NodeProcessorExtension nodeExtension = m_soapHeaderEditor.getNodeExtension();
                        INodeProcessorConfiguration cloneProcessor = cloneNode.getNodeProcessor();
                        if( nodeExtension != null && cloneProcessor != null )
                        {
                            cloneProcessor.addNodeProcessorExtension( nodeExtension );
                        }
                    }

                    // Parented to this dialog, so the preview opens over it.
                    ShowPreviewDialogAction action = new ShowPreviewDialogAction( PropertiesDialog.this, cloneNode, m_tagDataStore, m_authManager );
                    action.actionPerformed( e );
                }
            } );
            getDialogButtonPanel().addToLeftSide( preview );
        }
    }

    @Override
    protected void onOK()
    {
        // Base handling runs first; the editor state is then copied into the node in the same
        // order the preview uses.
        super.onOK();
        if( m_expanderEditor != null )
        {
            m_node.setFieldExpanderProperties( m_expanderEditor.getFieldExpanderProperties() );
        }
        if( m_nodeProcessorEditor != null )
        {
            m_node.setNodeProcessor( m_nodeProcessorEditor.getConfiguration() );
        }
        if( m_soapHeaderEditor != null )
        {
            NodeProcessorExtension ext = m_soapHeaderEditor.getNodeExtension();
            if( ext != null )
            {
                m_nodeProcessor.addNodeProcessorExtension( ext );
            }
        }
    }

    private void X_updateBannerPanel()
    {
        // Reads the selected index and shows the matching pair from m_strings as the banner title
        // and subtitle.
        int selectedIndex = m_tabbedPane.getSelectedIndex();
        if( selectedIndex != -1 )
        {
            PairValue<String, String> pairValue = m_strings.get( selectedIndex );
            m_bannerPanel.setTitle( pairValue.getFirst() );
            m_bannerPanel.setSubtitle( pairValue.getSecond() );
        }
        else
        {
            if ( m_tabbedPane.getSelectedIndex() > 1 ){
                m_bannerPanel.setTitle(GHMessages.PropertiesAction_fieldProperties);
                m_bannerPanel.setSubtitle(GHMessages.PropertiesAction_configProperties);
            }
        }
    }

    /**
     * Stores the listener and passes it on only to the node processor editor, if one was built.
     */
    public void setChangeListener( ChangeListener listener )
    {
        changeListener = listener;
        if( m_nodeProcessorEditor != null )
        {
            m_nodeProcessorEditor.setChangeListener( listener );
        }
    }
}
