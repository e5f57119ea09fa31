package com.talnoro.tags.gui.components;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.StringUtils;

import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.StyledDocument;

/**
 * Single-line variant of the tag aware pane: newlines are filtered out of every insert, and Enter
 * and Tab can be rebound so the field behaves like a form field.
 */
public class TagAwareTextField extends TagAwareTextPane
{
    /**
     * Preferred height to use for the tag aware text field. Useful for getting a list
     * of components to align.
     */
    public static final int PREFERRED_HEIGHT = new JTextField().getPreferredSize().height;

    /**
     *      The tag data store keeps track of the tags that can be inserted.
     * @param tagDataStore
     */
    @Deprecated
	public TagAwareTextField(TagDataStore tagDataStore)
    {
        // Delegates with key processing on, so Enter is suppressed and Tab moves focus.
        this(tagDataStore, true);
    }

    /**
     * Constructor for TagAwareTextField. The tag data store keeps track of the tags that can be inserted.
     * @param tagDataStore
     * @param processKeyEvents to control if enter suppression and tab processing should be enabled.
     */
    @Deprecated
    TagAwareTextField(TagDataStore tagDataStore, boolean processKeyEvents)
    {
        super(tagDataStore);

        if (processKeyEvents) {

            KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
            // Binding Enter to "none" stops the pane from inserting a line break; the document
            // filter below covers pasted or programmatic text.
            getInputMap().put(enter, "none");

            KeyStroke tabForward = KeyStroke.getKeyStroke("TAB");
            KeyStroke tabBackward = KeyStroke.getKeyStroke("shift TAB");

            // Rebinding Tab replaces the text pane's default of inserting a tab character, so Tab
            // and Shift+Tab move keyboard focus instead.
            getInputMap().put(tabForward, "tabForward");
            getInputMap().put(tabBackward, "tabBackward");

            getActionMap().put("tabForward", new AbstractAction(){
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
                }
            });

            getActionMap().put("tabBackward", new AbstractAction(){
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
                }
            });
        }

        StyledDocument styledDoc = getStyledDocument();
        // The filter can only be installed on an AbstractDocument; any other document type is left
        // unfiltered.
        if (styledDoc instanceof AbstractDocument) {
            AbstractDocument doc = (AbstractDocument) styledDoc;
            doc.setDocumentFilter(NewLineFilter.INSTANCE);
        }
    }

    @Override
    protected void processImportedFile(DropTargetDropEvent dtde, Transferable tr)
	{
            File f = null;
            try {
                if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    // Only the first file of a multi-file drop is used.
                    f = ((List<File>)tr.getTransferData(DataFlavor.javaFileListFlavor)).get(0);
                } else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    String path = (String)tr.getTransferData(DataFlavor.stringFlavor);
                    // A "file:/" URI string is turned into a path by decoding it as a URI; if it is
                    // not a valid URI, the "file:" prefix (and the slash before a drive letter) is
                    // dropped and only "%20" is decoded as a space.
                    if(path.startsWith("file:/")) {
                    	try {
                    		path = new File(new URI(path)).getPath();
                    	} catch (URISyntaxException | IllegalArgumentException ue) {
                    		path = path.substring(path.matches("file:/[A-Za-z]:.*") ? 6 : 5);
                    		path  = StringUtils.replace(path, "%20", " ");
                    	}
                    }
                    f = new File(path);
                }

                // Unlike the pane, this field takes the dropped file's project-relative path as
                // its text rather than the file contents, and listeners are told before the text
                // is replaced.
                String path = TaggedFilePathUtils.asProjectPath(getTagDataStore(), f);
                fireTargetDropped(new DropTargetTextEvent(path));
                setText(path);

            } catch (IOException | UnsupportedFlavorException | TagNotFoundException ie){
                UIManager.getLookAndFeel().provideErrorFeedback(this);
            }
	}
    
    public boolean formatXML(){
    	return true;
    }

    /**
     * Shared stateless filter that turns each CRLF or LF in inserted or replacing text into one
     * space, so "a\r\nb" becomes "a b".
     */
    private static final class NewLineFilter extends DocumentFilter {
        public static final NewLineFilter INSTANCE = new NewLineFilter();

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            super.insertString(fb, offset, makeSingleLine(string), attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            super.replace(fb, offset, length, makeSingleLine(text), attrs);
        }

        private String makeSingleLine(String text) {
            // A lone "\r" is not matched and is kept.
            return text.replaceAll("\r?\n", " ");
        }
    }
}
