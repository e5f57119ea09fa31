/*
 * Shows a schema's text in a monospaced, read-only pane, or an error message when the schema can't
 * be previewed. setSchemaURI passes the tag replacer and resolve URI given at construction to
 * SchemaPreviewUtils.getSchemaPreview. It then tries to pretty-print the result as XML, and falls
 * back to the raw text when formatting fails. A SchemaPreviewException becomes error text through
 * setErrorText.
 */
package com.talnoro.schema.schemaCollection.gui;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.schema.ExternalSchemaSource;
import com.talnoro.schema.LocationType;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.xml.XMLUtils;

import java.awt.Font;
import java.net.URI;
import java.util.zip.DataFormatException;

import javax.swing.JTextPane;

/**
 * A component to provide both a preview of a Schemas as well as error displays 
 * in case Schema's cannot be previewed
 *
 */

public class SchemaPreviewPane extends JTextPane{

    private TagReplacer m_tagReplacer = null;
    private URI m_resolveURI = null;

    

    /**
     * Create a new Schema preview pane
     * @param tagHandler the tag handler to perform any tag substitution
     * @param resolveURI the resolve URI to resolve any local files
     */
    public SchemaPreviewPane(TagReplacer tagHandler, URI resolveURI){
        super();
        setTagReplacer(tagHandler);
        setResolveURI(resolveURI);
        buildPane();
    }
    
    private void buildPane() {
    	// Font family and size come from the look-and-feel preferences, so columns in the schema
    	// text line up.
    	setFont( new Font( LookAndFeelPreferences.getMonospacedFontPref(), Font.PLAIN, LookAndFeelPreferences.getMonospaceFontSize()));
    }

    private TagReplacer getTagReplacer() {
        return m_tagReplacer;
    }

    private void setTagReplacer(TagReplacer tagReplacer) {
        m_tagReplacer = tagReplacer;
    }

    public URI getResolveURI() {
        return m_resolveURI;
    }
 
    /**
     * Sets the resolve URI to resolve local files
     * @param resolveURI
     */
    public void setResolveURI(URI resolveURI) {
        m_resolveURI = resolveURI;
    }

    public void setErrorText(String string) {
        setText(string);
        // Moving the caret to 0 scrolls the view back to the top; otherwise a long message could
        // open scrolled to its end.
        setCaretPosition(0);
        setEditable(false);
    }


    public void setSchemaURI(String schemaURI, LocationType type, ExternalSchemaSource dialect) {
        try {
            String text = SchemaPreviewUtils.getSchemaPreview(getResolveURI(), getTagReplacer(), schemaURI, type, dialect);
            // The pane is made read-only before any content is set, so the preview can't be
            // edited.
            setEditable(false);
            if(text != null) {
            	try {
                    text = XMLUtils.formatContents(text, false, "UTF-8", true); //$NON-NLS-1$
                    setText(text);
                    setCaretPosition(0);
                }
                catch (DataFormatException e) {
                    setText(text);
                    setCaretPosition(0);
                }
            } else {
                // A null preview clears the pane instead of leaving the previous schema visible.
                setText(""); //$NON-NLS-1$
            }
        }catch (SchemaPreviewException ioe){
            setErrorText(ioe.getMessage());
        }
    }
}
