/*
 * Swing pane that shows a schema source location in a read-only tag field beside a Change button,
 * and keeps the location, source type and extensions in a Config. The button opens a
 * SchemaSelector seeded from m_config. When its OK is pressed, the pane's state and then the
 * selector's state are written into that same config and read back through restoreState, which
 * sets the field text. Each setText on the field shows the renderer's form of the location, keeps
 * the raw form for getText, and fires a SCHEMA_SOURCE event. Dropping text on the field re-checks
 * whether it names a directory and sets the type to match.
 */
package com.talnoro.a3.a3utils.schema;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.schemaCollection.gui.uriSelector.OKButtonListener;
import com.talnoro.schema.schemaCollection.gui.uriSelector.SchemaSelector;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.DropTargetTextEvent;
import com.talnoro.tags.gui.components.DropTargetTextListener;
import com.talnoro.tags.gui.components.ScrollingTagField;
import com.talnoro.utils.ContextInfo;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Additional functionality, not inherited from A3GUIPane, for a Schema source GUI
 */
public class SchemaSourcePanel extends A3GUIPane implements DropTargetTextListener {

    /**
     * Event ID fired on every setText of the location field, so pane listeners learn of each
     * location change, even one that leaves the text the same.
     */
    public static final int SCHEMA_SOURCE = 79;

    private JButton m_selectButton;
    private ScrollingTagField m_URITF;
    protected URI m_relativeLocation;
    protected SchemaSource m_schemaSource;

    protected final JPanel m_component = new JPanel();
    protected final JLabel m_locationLabel = new JLabel("Current Location");

    /**
     * Source type, saved as "sourceType"; checkType moves it to 103 for a directory and back to
     * 101 when the text stops naming one.
     */
    private short m_type = 101;
    private MRUHistorySource m_mruSource;
    /**
     * Held as one string and written under "exts" only when non-empty, so a restore without that
     * key yields null.
     */
    private String m_extensions;

    /**
     * Scratch config shared with the selector dialog; openURIBrowser fills it before showing the
     * dialog, and the OK handler rebuilds it.
     */
    protected final Config m_config = new SimpleXMLConfig();
    private final String m_identityLabel;
    private final Component m_identityEditingComponent;
    private final SchemaSourceLocationRenderer m_renderer;


    public SchemaSourcePanel(TagSupport tagDataStore, MRUHistorySource mruSource, String identityLabel, Component identityEditingComponent, SchemaSourceLocationRenderer renderer) {
        super(tagDataStore);
        m_identityLabel = identityLabel;
        m_identityEditingComponent = identityEditingComponent;
        // A null renderer is replaced by one that returns its input, so m_renderer is never null
        // and the field then shows the raw location.
        if (renderer == null) {
            renderer = new SchemaSourceLocationRenderer() {
                @Override
                public String getRenderString(String rawLocationString) {
                    return rawLocationString;
                }
            };
        }
        m_renderer = renderer;
        setMruSource(mruSource);
        // setupPanel runs from this constructor, so a subclass override of it runs before that
        // subclass's own field initialisers.
        this.setupPanel();
    }

    protected String getIdentityLabel() {
        return m_identityLabel;
    }

    protected Component getIdentityEditingComponent() {
        return m_identityEditingComponent;
    }

    @Override
    public void setListeners(ListenerFactory f) {
        // Not used.
    }

    @Override
    public void setEnabled(boolean e) {
        // Enables or disables only the location field and the select button, which lazily creates
        // them if needed.
        this.getURITF().setEnabled(e);
        this.getSelectButton().setEnabled(e);
    }

    protected void setupPanel() {
        // Three columns: label and button at preferred width, the field taking the remaining
        // width, with 5-pixel gaps between them.
        this.m_component.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        this.m_component.add(this.m_locationLabel, "0,0");
        this.m_component.add(this.getURITF(), "2,0");
        this.m_component.add(this.getSelectButton(), "4,0");

    }

    @Override
    public void saveState(Config config) {
        // getURITF().getText() returns the raw location, not the rendered one, so the saved "uri"
        // is what restoreState later hands back to setText.
        config.setName("schemaSourceConfig");
        if (getExtensions() != null && getExtensions().length() > 0) {
            config.setString("exts", getExtensions());
        }
        config.setString("uri", this.getURITF().getText());
        config.set("sourceType", getType());
    }

    @Override
    public void restoreState(Config config) {
        // A missing "sourceType" falls back to 101; setting the field text last makes the
        // SCHEMA_SOURCE event fire after type and extensions are already restored.
        this.setType(config.getShort("sourceType", (short) 101));
        this.setExtensions(config.getString("exts", null));
        this.getURITF().setText(config.getString("uri"));
    }

    /**
     * Check the text and update the type if it is a directory
     *
     * @param text url
     */
    public void checkType(String text) {
        // The type is only changed when it disagrees with the path: a directory with type 101
        // becomes 103, and a non-directory with type 103 becomes 101; any other type is left alone
        // for non-directories.
        if (isTextDirectory(text) && this.getType() != 103) {
            this.setType((short) 103);
        } else if (!isTextDirectory(text) && this.getType() == 103) {
            this.setType((short) 101);
        }
    }

    @Override
    public void targetTextDropped(DropTargetTextEvent e) {
        checkType(e.getText());
    }

    @Override
    public void setMessage(Message message) {
        // Left blank.
    }

    public void contextAttributeChanged(ContextInfo context, String attributeName) {
        // Left blank.
    }

    @Override
    public void getMessage(Message message) {
        // Left blank.
    }

    @Override
    protected JComponent getEditorComponent() {
        return this.m_component;
    }

    protected JButton getSelectButton() {
        if (this.m_selectButton == null) {
            this.m_selectButton = new JButton("Change...");
            this.m_selectButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SchemaSourcePanel.this.openURIBrowser();
                }
            });
            this.m_selectButton.setMnemonic('S');
            this.m_selectButton.setToolTipText("This button will bring up a dialog to select a schema.");
        }
        return this.m_selectButton;
    }

    /**
     * Creates the location field; its setText also sets the tooltip and shows the location
     * as rendered by the renderer, while getText returns the raw location.
     *
     * @return ScrollingTagField
     */
    protected ScrollingTagField getURITF() {
        if (this.m_URITF == null) {
            // Anonymous subclass that keeps two texts: actualText holds the raw location whenever
            // the renderer altered it, and changedText records that this happened.
            this.m_URITF = new ScrollingTagField(getTagSupport().getTagDataStore()) {                
                private String actualText = "";
                private boolean changedText = false;
                
                @Override
                public void setText(String text) {
                    // Empty or null text clears the tooltips on both the text component and the
                    // label; otherwise both show the raw, unrendered text.
                    if (text == null || text.equals("")) {
                        this.getTextComponent().setToolTipText(null);
                        m_locationLabel.setToolTipText(null);
                    } else {
                        this.getTextComponent().setToolTipText(text);
                        m_locationLabel.setToolTipText(text);
                    }
                    
                    // render the path for display, keeping the raw text for getText
                    boolean isTextChanged = false;
                    if (m_renderer != null) {
                        if (text != null) {
                            String renderString = m_renderer.getRenderString(text);
                            // Example: if the renderer turns "A" into "B", the field shows "B"
                            // while actualText keeps "A" for getText.
                            if (!text.equals(renderString)) {
                                isTextChanged = true;
                                this.changedText = true;
                                this.actualText = text;
                                text = renderString;
                            } 
                        }
                    }
                    // When the renderer leaves the text as it is, or the text is null, the stored
                    // raw text is dropped, so getText falls back to the displayed text.
                    if (!isTextChanged) {
                        this.changedText = false;
                        this.actualText = "";
                    }
                    
                    super.setText(text);
                    
                    SchemaSourcePanel.this.fireEvent(new A3GUIPaneEvent(this, SCHEMA_SOURCE, false));
                }
                
                @Override
                public String getText() {
                    // Returns the raw location when rendering changed it, so saveState and callers
                    // never see the display form.
                    if (this.changedText) {
                        return this.actualText;
                    }
                    return super.getText(); 
                }
            };

            // Not editable: the location changes only through the selector dialog, restoreState,
            // or text dropped on the field.
            this.m_URITF.setEditable(false);
            this.m_URITF.setToolTipText("To change the location of this schema click on the \"Select...\" button");
            // Drops reach targetTextDropped, which runs checkType on the dropped text.
            this.m_URITF.getTextComponent().addDropTargetTextListener(this);
        }
        return this.m_URITF;
    }

    /**
     * Determine if the text (path) is a directory.
     *
     * @param text the path
     * @return true/false
     */
    public boolean isTextDirectory(String text) {
        // Empty text is never a directory.
        if (text.length() > 0) {
            try {
                // A leading project-root placeholder is swapped for the SYSTEM_PROJECT_ROOT tag
                // value, e.g. "%%SYSTEM_PROJECT_ROOT%%/schemas" with root "/proj" becomes
                // "/proj/schemas" before the File check.
                if (text.startsWith("%%SYSTEM_PROJECT_ROOT%%")) {
                    String projectRoot = (String) getTagDataStore().getValue("SYSTEM_PROJECT_ROOT");
                    text = text.substring("%%SYSTEM_PROJECT_ROOT%%".length());
                    text = projectRoot + text;
                }
                File f = new File(text);
                if (!f.isDirectory()) {
                    return false;
                }
                return true;
            } catch (TagNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Get the schema file extensions
     *
     * @return list of schema file extensions
     */
    protected List<String> getChooserExtensions() {
        // The base pane offers no extensions to the selector; subclasses override this to supply
        // them.
        return Collections.emptyList();
    }


    protected void openURIBrowser() {
        // Saves the current state first so the selector, built on m_config, opens showing the
        // present location and type.
        this.saveState(this.m_config);
        // Copies into a fresh ArrayList so the selector gets a mutable list even when
        // getChooserExtensions returns the immutable empty list.
        List<String> extensions = new ArrayList<String>();
        extensions.addAll(getChooserExtensions());
        final SchemaSelector selector = this.createSchemaSelector(extensions);
        selector.addListener(new OKButtonListener() {
            @Override
            public void okButtonPressed() {
                // Order matters: clearing drops stale keys, the pane's state is written as a base,
                // the selector's state overwrites it, and restoreState applies the merged result
                // back to the pane.
                SchemaSourcePanel.this.m_config.clear();
                SchemaSourcePanel.this.saveState(SchemaSourcePanel.this.m_config);
                selector.saveState(SchemaSourcePanel.this.m_config);
                SchemaSourcePanel.this.restoreState(SchemaSourcePanel.this.m_config);
            }
        });
        GeneralGUIUtils.centreOnScreen(selector);
        selector.setVisible(true);
    }

    protected SchemaSelector createSchemaSelector(List<String> extensions) {
        SchemaSelector uriSelector = new SchemaSelector(this.m_component,
                this.m_config,
                this.getTagSupport(),
                extensions,
                this.getMruSource(),
                this.m_identityLabel,
                this.m_identityEditingComponent);
        return uriSelector;
    }

    protected short getType() {
        return m_type;
    }

    protected void setType(short type) {
        m_type = type;
    }

    protected MRUHistorySource getMruSource() {
        return m_mruSource;
    }

    protected void setMruSource(MRUHistorySource source) {
        m_mruSource = source;
    }

    protected String getExtensions() {
        return m_extensions;
    }

    protected void setExtensions(String exts) {
        m_extensions = exts;
    }
}
