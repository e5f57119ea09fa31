/*
 * Shows text in which %%name%% tag references are coloured from a TagDataStore, with a right-click
 * menu for inserting tags and drag-and-drop support. drop() checks the flavors on offer. A tag
 * dragged from a store with the same associated resource id is inserted as "%%name%%" at the drop
 * point. File-list or string data goes to processImportedFile, which either replaces the whole
 * text or inserts the contents of an xml or txt file. Menu inserts, drops and key releases all
 * re-run highlighting, which executeDoHighlight performs on the Event Dispatch Thread. Tooltips
 * come from a pluggable strategy that shows a hovered tag's display type and value, until
 * setToolTipText swaps the strategy for fixed text.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagArrayFlavor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreAssociatedResourceIdDataFlavor;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.xml.UnicodeReader;
import com.talnoro.utils.xml.XMLUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.lang.StringUtils;

/**
 * A multi-line text field with the capability to insert tags.
 *
 */
public class TagAwareTextPane extends GHTextPane
{
    /**
     * May be null. Highlighting then uses NO_STORE_TAG_COLOUR, dragEnter rejects every drag, and
     * the tag submenu is left out.
     */
    protected transient TagDataStore m_tagDataStore;

    /**
     * When false, executeDoHighlight hands off to doHighlight(boolean) instead of colouring tags.
     */
    private boolean m_tagEnabled = true;

    /**
     * Only one listener is held; fireEvent notifies it after each tag or dynamic tag is inserted
     * from the menu.
     */
    private TagAwareTextPaneListener m_listener;
    /**
     * Notified in registration order by fireTargetDropped; addDropTargetTextListener skips entries
     * that are already present.
     */
    private final List<DropTargetTextListener> m_dropTargetListeners = new ArrayList<>();

    /**
     * Set to null by setToolTipText, after which getToolTipText falls back to the plain component
     * tooltip.
     */
    private TooltipStrategy m_tooltipStrategy = TagTypeTooltip.INSTANCE;

    public interface TooltipStrategy {
        String getToolTipText(MouseEvent event, TagAwareTextPane textPane);
    }

    public enum TagTypeTooltip implements TooltipStrategy {
        INSTANCE;

        @Override
        public String getToolTipText(MouseEvent event, TagAwareTextPane textPane) {
            // For "a%%foo%%b" hovered inside foo, the result is foo's display type followed by
            // "(value)". No name, no store or an unknown tag gives null, so no tooltip appears.
            String hoverDisplay = getTagDisplayType(getEnclosingTagName(event.getPoint(), textPane), textPane);
            if (hoverDisplay != null) {
                hoverDisplay += "(" + getTagValue(getEnclosingTagName(event.getPoint(), textPane), textPane) + ")";
                // Over 80 characters, the first 76 are kept and "...)" is added, so the result is
                // exactly 80 long.
                if (hoverDisplay.length() > 80) {
                    hoverDisplay = hoverDisplay.substring(0, 76) + "...)";
                }
            }
            return hoverDisplay;
        }

        private String getTagDisplayType(String name, TagAwareTextPane pane) {
            // The null check here also protects getTagValue, which only runs after this returns a
            // display type.
            if (name != null && pane.getTagDataStore() != null) {
                try {
                    return pane.getTagDataStore().getDescriptor(name).getDisplayType();
                } catch (TagNotFoundException e) {
                }
            }
            return null;
        }

        private String getTagValue(String tagName, TagAwareTextPane pane) {
            if (tagName != null) {
                try {
                    // Appending "" turns a null tag value into the text "null" rather than a null
                    // result.
                    return pane.getTagDataStore().getValue(tagName) + "";
                } catch (TagNotFoundException e) {
                }
            }
            return null;
        }

        private String getEnclosingTagName(Point point, TagAwareTextPane pane){
            // viewToModel returns -1 when the point maps to no model offset.
            int location = pane.viewToModel(point);
            if(location != -1){
                try{
                    Document document = pane.getDocument();
                    // Looks backwards for the last "%%" before the offset and forwards for the
                    // first "%%" after it, then joins the two pieces. For "x %%ab%% y" at offset
                    // 5, before is "x %%a" giving "a", and after is "b%% y" giving "b", so the
                    // candidate is "ab".
                    String before = document.getText(0, location);
                    int indexOf = before.lastIndexOf("%%");
                    if (indexOf == -1) return null;

                    int start = indexOf + "%%".length();
                    String after = document.getText(location, document.getLength() - location);
                    int finish = after.indexOf("%%");
                    if (finish == -1) return null;
                    String candidate = before.substring(start) + after.substring(0, finish);
                    // Text between two different tags can also be joined into a candidate;
                    // anything that fails TagUtils.validTagName yields null.
                    if( !TagUtils.validTagName(candidate)) return null;
                    return candidate;
                }catch(BadLocationException exception){
                    LoggerFactory.getLogger(TagAwareTextPane.class.getName()).log(Level.ERROR, exception, null, new Object[0]);
                }
            }
            return null;
        }
    }

    /**
     * Colours used by executeDoHighlight. Blue marks any non-blank tag when there is no store.
     * Green marks a blank name such as "%% %%". Red marks an opening "%%" with no closing pair,
     * and dark red marks names the store does not contain.
     */
    private static final Color NO_STORE_TAG_COLOUR = Color.blue;
    private static final Color TAG_TAG_COLOUR = Color.green;
    private static final Color TAG_ERROR_COLOUR = Color.red;
    private static final Color UNRECOGNIZED_TAG_COLOUR = new Color(128, 0, 0);

    /**
     * Constructor for TagAwareTextPane. The tag data store keeps track of the tags that can be inserted.
     *
     * @param tagDataStore
     */
    public TagAwareTextPane(TagDataStore tagDataStore)
    {
        super();
        // Registering lets Swing consult getToolTipText while hovering, even though no static
        // tooltip text is set.
        ToolTipManager.sharedInstance().registerComponent(this);
        getActionMap().put("CONTROL G", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                doHighlight();
            }
        });
        // Binds G plus the portable control modifier to the action above, which re-runs
        // highlighting.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyUtils.getPortableControlMask()), "CONTROL G");

        m_tagDataStore = tagDataStore;

        // PopupAdapter calls popupPressed on the popup trigger; the menu is then built fresh and
        // shown at the pointer.
        addMouseListener(new PopupAdapter()
        {
            protected void popupPressed(MouseEvent e)
            {
                launchRightClickMenu(e.getComponent(), e.getPoint());
            }
        });
        // Every key release re-colours the whole text; see addHighlightKeyListener.
        addHighlightKeyListener();
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // A null strategy means setToolTipText was called.
        if (m_tooltipStrategy == null) {
            return super.getToolTipText(event);
        }

        return m_tooltipStrategy.getToolTipText(event, this);
    }

    @Override
    public void setToolTipText(String text) {
        // Fixed text replaces the strategy for good; nothing in this class restores it.
        m_tooltipStrategy = null;
        super.setToolTipText(text);
    }

    public void drop(DropTargetDropEvent dtde)
    {
        boolean success = false;
        try {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            // The drop is accepted before the data is examined; each later failure path calls
            // rejectDrop.
            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

            String tagName = null;
            String souceTDSName = null;
            boolean hasFileListOrStringFlavor = false;
            for (DataFlavor flavor : flavors) {
                // Flavors are compared by identity with their singletons. Only the first tag of a
                // dragged array is used.
                if (flavor == TagArrayFlavor.TAG_ARRAY_FLAVOR) {
                    tagName = ((Tag[])tr.getTransferData(flavor))[0].getName();
                } else if(flavor == TagDataStoreAssociatedResourceIdDataFlavor.INSTANCE ) {
                    souceTDSName = (String)tr.getTransferData(flavor);
                }else if(flavor.equals( DataFlavor.javaFileListFlavor) || flavor.equals(DataFlavor.stringFlavor)){
                    hasFileListOrStringFlavor = true;
                }
            }

            boolean hasTransferringTagName = tagName != null;
            // Objects.equals treats a null store id and a missing id flavor as a match, but only
            // when this pane has a store.
            boolean fromSameTDS = getTagDataStore() != null && Objects.equals(getTagDataStore().getAssociatedResourceId(),  souceTDSName);

            // The tag branch wins when a drag also offers a string flavor. A tag from another
            // store that carries a string flavor falls through to processImportedFile instead.
            if(hasTransferringTagName && fromSameTDS){
                insertDroppedText(viewToModel(dtde.getLocation()), "%%" + tagName + "%%", null, tr);
                success = true;
            }else if(hasFileListOrStringFlavor ){
                processImportedFile(dtde, tr);
                success = true;
            }
            else{
                dtde.rejectDrop();
            }
        } catch (InvalidDnDOperationException | UnsupportedFlavorException | IOException | BadLocationException ide) {
            // Expected drag and read failures are rejected silently. Any other exception is also
            // rejected, but is reported in an error dialog.
            dtde.rejectDrop();
        }catch (Exception ex) {
            dtde.rejectDrop();
            GeneralGUIUtils.showErrorWithTitle(MessageFormat.format(GHMessages.TagAwareTextPane_notAcceptDrop , ex.getMessage()), GHMessages.TagAwareTextPane_dragDrapErr, getParent());
        }
        // Runs on every path; success is true only when one of the two handling branches
        // completed.
        dtde.getDropTargetContext().dropComplete(success);
    }

    @Override
    public void insertDroppedText(int n, String s, AttributeSet as,
            Transferable tr) throws BadLocationException {
        super.insertDroppedText(n, s, as, tr);
        // Re-colours after the drop so the new "%%name%%" text is styled at once.
        doHighlight();
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde){
        // Without a store, every drag is rejected. With one, a drag carrying a store id is
        // rejected when the id is non-null and differs, or when it cannot be read; a null id is
        // allowed.
        if (getTagDataStore() != null) {
            DataFlavor[] df = dtde.getCurrentDataFlavors();
            for (DataFlavor element : df) {

                Transferable t = dtde.getTransferable();
                if(element == TagDataStoreAssociatedResourceIdDataFlavor.INSTANCE){
                    boolean shouldReject = false;
                    try {
                        String transferingTDSName = (String) t.getTransferData(TagDataStoreAssociatedResourceIdDataFlavor.INSTANCE);
                        shouldReject = transferingTDSName != null && !Objects.equals(transferingTDSName,  getTagDataStore().getAssociatedResourceId()) ;
                    } catch (UnsupportedFlavorException e) {
                        shouldReject = true;
                    } catch (IOException e) {
                        shouldReject = true;
                    }finally{
                        // Placed in finally so that both failed reads also lead to rejection.
                        if(shouldReject) dtde.rejectDrag();
                    }
                }
            }
        }else {
            dtde.rejectDrag();
        }
        // The superclass handler runs in every case, including after rejectDrag.
        super.dragEnter(dtde);
    }

       @Override
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            if (enabled) {
                // Background colours are copied from new default components so the pane matches
                // the look and feel: the text-pane colour when enabled and the panel colour when
                // disabled.
                setBackground(new GHTextPane().getBackground());
            } else {
                setBackground(new JPanel().getBackground());
            }
        }

    /**
     *
     * @param l the listener, may be null
     */
    public void setListener(TagAwareTextPaneListener l)
    {
        m_listener = l;
    }

    protected void fireEvent()
    {
        // A null listener is allowed and simply means nothing is notified.
        if (m_listener != null)
        {
            m_listener.tagInserted();
        }
    }

    /*
     * Set the tag data store if this was not set in the constructor.
     */
    public void setTagDataStore(TagDataStore store)
    {
        // Does not re-highlight; existing colours stay until the next doHighlight.
        m_tagDataStore = store;
    }

    /**
     * Provide an implementation of the tag menu for inserting tags against.
     * @param tagDataStore
     * @param defaultTagValue the value that is put into the tag value field
     * @return the tag menu
     */
    protected TagMenu createTagMenu(TagDataStore tagDataStore, String defaultTagValue)
    {
        // Overridable factory. createRightClickMenu passes the current selection, which is null
        // when nothing is selected, as the default tag value.
        return new TagMenu(tagDataStore, defaultTagValue);
    }

    public JPopupMenu createRightClickMenu()
    {
        // Items are collected in a JMenu and its popup menu is returned. Editable panes get cut,
        // copy and paste; read-only panes get copy only.
        JMenu rootMenu = new JMenu(GHMessages.TagAwareTextPane_advOptions1);

        if (isEditable())
        {
            rootMenu.add(getCutAction());
            rootMenu.add(getCopyAction());
            rootMenu.add(getPasteAction());

            // The tag submenu also depends on the static TagAwareValueEditor.getTagsSelectable()
            // setting.
            if (m_tagDataStore != null && TagAwareValueEditor.getTagsSelectable())
            {
                rootMenu.addSeparator();

                TagMenu menu = createTagMenu(m_tagDataStore, getSelectedText());

                menu.addTagMenuListener(new TagMenuListener()
                {
                    @Override
                    public void tagSelected(String tagName)
                    {
                        // The insert replaces any selection before the listener is told.
                        insertTag(tagName);
                        fireEvent();
                    }

                    @Override
                    public void dynamicTagSelected(String tagName, String startReferenceCharacters, String endReferenceCharacters)
                    {
                        // Dynamic tags use the delimiters supplied by the menu rather than "%%".
                        insertText(startReferenceCharacters + tagName + endReferenceCharacters);
                        fireEvent();
                    }
                });

                rootMenu.add(menu);
            }
        } else {
            rootMenu.add(getCopyAction());
        }

        return rootMenu.getPopupMenu();
    }

    public void launchRightClickMenu(Component c, Point point)
    {
        JPopupMenu menu = createRightClickMenu();

        if (menu != null)
        {
            menu.show(c, point.x, point.y);
        }
    }

    public void insertTag(String tagName)
    {
        // This "%%name%%" form is the one that executeDoHighlight and getEnclosingTagName look
        // for.
        insertText("%%" + tagName + "%%");
    }

    public void insertText(String text)
    {
        try
        {
            // Deleting the selection first makes the inserted text replace it; the caret then sits
            // where the selection began.
            removeSelection();
            // Inserts with the current character attributes. The doHighlight that follows replaces
            // them wherever a tag is found.
            getDocument().insertString(getCaretPosition(), text, getCharacterAttributes());
            doHighlight();
        }
        catch (BadLocationException exception)
        {
            // A bad caret offset is only logged; no text is inserted and no re-highlight happens.
            LoggerFactory.getLogger(TagAwareTextPane.class.getName()).log(Level.ERROR, exception, null, new Object[0]);
        }
    }

    public void removeSelection() throws BadLocationException
    {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();

        if (selectionStart != selectionEnd)
        {
            // Does nothing when start equals end, which means there is no selection.
            getDocument().remove(selectionStart, selectionEnd - selectionStart);
        }
    }

    /**
     *      Controls whether tags in the text are colour coded. When disabled the tags are treated as plain text.
     * @param enabled
     */
    public void setTagEnabled(boolean enabled)
    {
        m_tagEnabled = enabled;
        // Re-highlights at once so the change is visible.
        doHighlight();
    }

    /**
     * @return whether tags in the text are colour coded
     */
    public boolean isTagEnabled()
    {
        return m_tagEnabled;
    }

    /**
     *      Will remove all highlighting and apply highlighting that is suitable for the tags currently used in
     * the text. If no colouring is required then call doHighlight(false). This method may be run on any thread
     * and it will be safely transitioned to the Event Dispatch Thread using SwingUtilities.invokeLater. If this
     * method is invoked on the Event Dispatch Thread then it will execute immediately.
     */
    public void doHighlight()
    {
        // Runs at once on the Event Dispatch Thread; from any other thread it is queued with
        // invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            executeDoHighlight();
        } else {
            SwingUtilities.invokeLater(() -> executeDoHighlight());
        }
    }

    private void executeDoHighlight()
    {
        try {
            // A disabled pane or disabled tag colouring skips the tag scan and calls
            // doHighlight(boolean) with the enabled flag.
            if ( !isEnabled() || !isTagEnabled()) {
                doHighlight(isEnabled());
                return;
            }

            // An empty set applied with replace=true strips every attribute, which returns the
            // plain text between tags to the default style.
            SimpleAttributeSet NOTHING = new SimpleAttributeSet();

            int i = 0;
            int size = getDocument().getLength();
            // The text is read once, so offsets into this string are document offsets.
            String text = getDocument().getText(i, size);

            // i is where the previous styled span ended. Each pass clears the text from i to the
            // next tag, styles that tag, and moves i past it.
            while (i < size) {
                //multi line field, so we search from index we last finished
                int start = text.indexOf("%%", i);
                if (start == -1)
                {
                    // if no more % are found we want reset everything else in the text
                    break;
                }

                // ignore tag "%%" sequences at the start or anywhere within a tag with %s
                int index;
                // Skips a run of extra '%' so that the last two form the opener. In "%%%ab%%",
                // index stops at 3 and start becomes 1, so the name is "ab".
                for(index = start + 2; index < text.length() && text.charAt(index) == '%'; index++);
                start = index - 2;

                // clear styles for starting at the last finished pos and going to start of tag
                setStyleAbsolute(i, start, NOTHING);

                SimpleAttributeSet attr = new SimpleAttributeSet();
                int finish = text.indexOf("%%", start + 2);

                // With an unclosed opener, only its two characters turn red and the scan stops.
                // The clear after the loop then resets everything from start+2 to the end.
                if (finish == -1) {
                    StyleConstants.setForeground(attr, TAG_ERROR_COLOUR);
                    setStyleRelative(start, 2, attr);
                    i = start + 2;
                    break;
                }

                int newlineIndex = text.indexOf('\n', start + 2);
                // Tags cannot span lines. The text up to the newline is cleared and scanning
                // resumes after the newline.
                if (newlineIndex != -1 && newlineIndex < finish) {
                    setStyleAbsolute(start, newlineIndex, NOTHING);
                    i = newlineIndex + 1;
                    continue;
                }

                String name = text.substring(start + 2, finish);

                // A blank name is checked first, so "%% %%" is green even without a store.
                if (StringUtils.isBlank(name)) {
                    StyleConstants.setForeground(attr, TAG_TAG_COLOUR);
                } else if (getTagDataStore() == null) {
                    StyleConstants.setForeground(attr, NO_STORE_TAG_COLOUR);
                } else if (getTagDataStore().contains(name)) {
                    // Recognised tags take the colour held by their descriptor in the store.
                    StyleConstants.setForeground(attr, getTagDataStore().getDescriptor(name).getColor());
                } else {
                    StyleConstants.setForeground(attr, UNRECOGNIZED_TAG_COLOUR);
                }

                // The assignment moves i to finish+2, so the closing "%%" is included in the
                // coloured span. In "a %%x%% b", start is 2, finish is 5, the span [2,7) is
                // coloured and i becomes 7.
                setStyleAbsolute(start, i = finish + 2, attr);
            }

            // clear out the last bit of the text
            setStyleAbsolute(i, size, NOTHING);
        } catch (Exception e) {
            // highlighting failures are ignored
        }
    }

    private void addHighlightKeyListener()
    {
        addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                // Key events arrive on the Event Dispatch Thread, so this calls the worker
                // directly without the thread check.
                executeDoHighlight();
            }
        });
    }

    /**
     *      For better readability in doHighlight.
     * @param start
     * @param finish
     * @param attributeSet
     */
    private void setStyleAbsolute(int start, int finish, AttributeSet attributeSet)
    {
        // Converts an end offset into the length that setCharacterAttributes expects.
        setStyleRelative(start, finish - start, attributeSet);
    }

    private void setStyleRelative(int start, int offset, AttributeSet attributeSet)
    {
        // replace=true discards the old attributes on the range instead of merging with them.
        getStyledDocument().setCharacterAttributes(start, offset, attributeSet, true);
    }

    public TagDataStore getTagDataStore()
    {
        return m_tagDataStore;
    }
    
    /**
     * Only the first file of a file list is used. A string that does not start with "file:/"
     * replaces the whole text. A "file:/" string that is not a valid URI loses its "file:" prefix,
     * and also the slash before a drive letter: "file:/C:/a.txt" becomes "C:/a.txt" while
     * "file:/home/a.txt" becomes "/home/a.txt".
     */
    protected void processImportedFile(DropTargetDropEvent dtde, Transferable tr)
	{
		String path = null;
		File f = null;
		try {
			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				f = ((List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor)).get(0);
			} else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String data = (String) tr.getTransferData(DataFlavor.stringFlavor);
				if (!data.startsWith("file:/")) {
					setText(data);
					return;
				} else {
					try {
						path = new File(new URI(data)).getPath();
					} catch (URISyntaxException | IllegalArgumentException ue) {
						path = data.substring(data.matches("file:/[A-Za-z]:.*") ? 6 : 5);
					}
					f = new File(path);
				}
			}
		} catch (IOException ioe) {
			LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, ioe, null, new Object[0]);
			return;
		} catch (UnsupportedFlavorException ufe) {
			LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, ufe, null, new Object[0]);
			return;
		}

		// Reached when neither supported flavor is on offer.
		if (f == null) {
			return;
		}

		path = f.getAbsolutePath();

		// only xml and txt files are imported
		String fileExtension = f.getPath().substring(f.getPath().lastIndexOf('.') + 1);
		// The extension is whatever follows the last '.', compared without regard to case, so
		// "notes.TXT" is accepted. A path with no '.' yields the whole path and is refused with an
		// error dialog.
		if (!fileExtension.equalsIgnoreCase("xml") && !fileExtension.equalsIgnoreCase("txt")) {
			GeneralGUIUtils.showError(GHMessages.TagAwareTextPane_notCopyTxt, null);
			return;
		}

		BufferedInputStream bis = null;
		String fileEncoding = null;
		try{
			// This first stream is used only to detect the file's encoding, with UTF-8 as the
			// default, and is closed before the contents are read.
			bis = new BufferedInputStream(f.toURI().toURL().openStream());
			bis.mark(0);
			fileEncoding = XMLUtils.getFileEncoding(bis, "UTF-8");
		}catch(IOException ioe){
			LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, ioe, null, new Object[0]);
			return;
		} finally {
			if (bis!=null){
			try {
				bis.close();
			} catch (IOException e) {}
			}
		}

		if(fileEncoding == null){
			// If detection returns no encoding, UTF-8 is used.
			fileEncoding = "UTF-8";
		}

		UnicodeReader fr = null;
		try {
			// A second stream reads the contents using the detected encoding.
			fr = new UnicodeReader(f.toURI().toURL().openStream(), fileEncoding);
		} catch (IOException ioe) {
			LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, ioe, null, new Object[0]);
			return;
		}

		BufferedReader br = new BufferedReader(fr);
		StringBuilder contents = new StringBuilder();
		try {
			String line = null;
			// readLine strips line terminators and each line is re-joined with "\n", so CRLF files
			// are inserted with LF only.
			while ((line = br.readLine()) != null) {
				contents.append(line + "\n");
			}
		} catch (IOException ioe) {
			LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, ioe, null, new Object[0]);
			return;
		} finally {
			try {
				br.close();
			} catch (IOException ioe) {
			}
		}

		String text = contents.toString();
		if (!text.isEmpty()) {
			// Removes the "\n" added after the last line. A file "a\r\nb" becomes "a\nb", and a
			// file ending "a\n" also becomes just "a".
			text = text.substring(0, text.length() - 1);
		}
		try {
			// Inserts at the drop point through insertDroppedText, which also re-highlights. A bad
			// offset leaves the text unchanged.
			insertDroppedText(viewToModel(dtde.getLocation()), text, null, tr);
		} catch (BadLocationException ble) {
		}
	}

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        // Only delegates to the superclass; it exists so that subclasses can override it.
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    public void fireTargetDropped(DropTargetTextEvent e)
    {
        // Uses indexed access and notifies listeners in the order they were added.
        for(int i=0;i<m_dropTargetListeners.size();i++)
        {
            m_dropTargetListeners.get(i).targetTextDropped(e);
        }
    }

    public void addDropTargetTextListener(DropTargetTextListener l)
    {
        // Duplicates are detected with equals, so each listener is notified once per drop.
        if (!m_dropTargetListeners.contains(l)) m_dropTargetListeners.add(l);
    }

    public void removeDropTargetTextListener(DropTargetTextListener l)
    {
        // Removes the first entry that is equal to l.
        if (m_dropTargetListeners.contains(l)) m_dropTargetListeners.remove(l);
    }
    
    public void overrideColours(Color bg, Color fg){
    	setBackground(bg);
    	setForeground(fg);
    	// This cast requires the document to be a DefaultStyledDocument; any other kind throws
    	// ClassCastException.
    	DefaultStyledDocument d = (DefaultStyledDocument)getStyledDocument();

		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setForeground(attributes, fg);
		StyleConstants.setBackground(attributes, bg);

		// Overwrites every character with replace=true, removing tag colouring until the next
		// highlight pass re-applies it.
		d.setCharacterAttributes(0, d.getLength(), attributes, true);
    }
}
