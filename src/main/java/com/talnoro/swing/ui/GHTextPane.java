/*
 * The text pane the screens build on. On top of JTextPane it can switch word wrap off, checks its
 * text against validators on every change and reports the outcome to listeners, offers cut, copy
 * and paste actions with a right-click menu made of them, takes dropped text, and can lay out XML
 * text with indentation.
 */
package com.talnoro.swing.ui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A text pane with switchable word wrap, validators, edit actions and text drops.
 */
public class GHTextPane extends JTextPane implements DropTargetListener {

    /**
     * The border a field built on this pane shows while its text is valid.
     */
    protected static final Border s_normal = UIManager.getBorder("TextField.border"); //$NON-NLS-1$

    private boolean m_wordWrap;

    private final List<AbstractGHTextPaneValidator> m_validators = new ArrayList<AbstractGHTextPaneValidator>();
    private final List<GHTextPaneValidatorResultListener> m_validatorResultListeners = new CopyOnWriteArrayList<GHTextPaneValidatorResultListener>();

    private final CutAction m_cutAction = new CutAction();
    private final CopyAction m_copyAction = new CopyAction();
    private final PasteAction m_pasteAction = new PasteAction();

    /**
     * Runs the validators on every change of the document.
     */
    private final DocumentListener m_validationTrigger = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
            validateText();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            validateText();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            // attribute changes, such as highlighting, leave the text as it was
        }
    };

    /**
     * Creates an empty pane without word wrap.
     */
    public GHTextPane() {
        super();
        getDocument().addDocumentListener(m_validationTrigger);
        // a new document must trigger the validators too
        addPropertyChangeListener("document", evt -> { //$NON-NLS-1$
            if (evt.getOldValue() instanceof Document) {
                ((Document) evt.getOldValue()).removeDocumentListener(m_validationTrigger);
            }
            if (evt.getNewValue() instanceof Document) {
                ((Document) evt.getNewValue()).addDocumentListener(m_validationTrigger);
            }
            validateText();
        });
        if (!GraphicsEnvironment.isHeadless()) {
            setDropTarget(new DropTarget(this, this));
        }
        // Enter is an action, as in a text field, even where the field binds it to nothing
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiersEx() == 0) {
                    fireActionPerformed();
                }
            }
        });
    }

    /**
     * Adds a listener told when the user presses Enter in the pane.
     */
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    /**
     * Tells the action listeners, with the text as the command.
     */
    protected void fireActionPerformed() {
        ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
        if (listeners.length == 0) {
            return;
        }
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
        for (ActionListener listener : listeners) {
            listener.actionPerformed(event);
        }
    }

    /**
     * Sets whether long lines wrap at the width of the view or run on, to be scrolled.
     */
    public void setWordWrap(boolean wordWrap) {
        m_wordWrap = wordWrap;
        revalidate();
    }

    /**
     * Without word wrap the pane keeps its preferred width when that is wider than the view.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        if (m_wordWrap) {
            return super.getScrollableTracksViewportWidth();
        }
        Component parent = getParent();
        return parent == null || getUI().getPreferredSize(this).width <= parent.getSize().width;
    }

    /**
     * Clears any colouring, so the whole text shows in the pane's plain style. This pane colours
     * nothing itself, so the flag, whether colouring is wanted, changes nothing here.
     */
    public void doHighlight(boolean colouring) {
        StyledDocument doc = getStyledDocument();
        doc.setCharacterAttributes(0, doc.getLength(), new SimpleAttributeSet(), true);
    }

    /**
     * Adds a check on the text and checks the current text at once.
     */
    public void addValidator(AbstractGHTextPaneValidator validator) {
        m_validators.add(validator);
        validateText();
    }

    public void addValidatorResultListener(GHTextPaneValidatorResultListener listener) {
        m_validatorResultListeners.add(listener);
    }

    public void removeValidatorResultListener(GHTextPaneValidatorResultListener listener) {
        m_validatorResultListeners.remove(listener);
    }

    /**
     * Checks the text against the validators in the order they were added. The first refusal is
     * reported to the listeners, or a pass when all accept. Nothing is reported without
     * validators.
     *
     * @return true if every validator accepts the text
     */
    public boolean validateText() {
        if (m_validators.isEmpty()) {
            return true;
        }
        String text = getText();
        if (text == null) {
            text = ""; //$NON-NLS-1$
        }
        for (AbstractGHTextPaneValidator validator : m_validators) {
            if (!validator.isValid(text)) {
                for (GHTextPaneValidatorResultListener listener : m_validatorResultListeners) {
                    listener.validationFailed(validator.getValidationText());
                }
                return false;
            }
        }
        for (GHTextPaneValidatorResultListener listener : m_validatorResultListeners) {
            listener.validationPassed();
        }
        return true;
    }

    public CutAction getCutAction() {
        return m_cutAction;
    }

    public CopyAction getCopyAction() {
        return m_copyAction;
    }

    public PasteAction getPasteAction() {
        return m_pasteAction;
    }

    /**
     * Builds the right-click menu: cut, copy, paste and select all.
     */
    public JPopupMenu getAdvancedOptionsMenu() {
        JPopupMenu menu = new JPopupMenu();
        m_pasteAction.updatePasteState();
        menu.add(m_cutAction);
        menu.add(m_copyAction);
        menu.add(m_pasteAction);
        menu.addSeparator();
        menu.add(new AbstractAction(GHMessages.XmlTextPane_selectAll) {
            @Override
            public void actionPerformed(ActionEvent e) {
                requestFocusInWindow();
                selectAll();
            }
        });
        return menu;
    }

    /**
     * Enables or disables the actions that change the text (cut and paste); copy stays enabled.
     */
    public void setMenuFullyEnabled(boolean enabled) {
        m_cutAction.setEnabled(enabled);
        if (enabled) {
            m_pasteAction.updatePasteState();
        } else {
            m_pasteAction.setEnabled(false);
        }
    }

    /**
     * Inserts dropped text at the given offset and puts the caret after it.
     *
     * @param n the offset in the document
     * @param s the text
     * @param as the attributes of the text, may be null
     * @param tr the transferable the text came from
     */
    public void insertDroppedText(int n, String s, AttributeSet as, Transferable tr) throws BadLocationException {
        int offset = Math.max(0, Math.min(n, getDocument().getLength()));
        getDocument().insertString(offset, s, as);
        setCaretPosition(offset + s.length());
        requestFocusInWindow();
    }

    /**
     * Refuses drags while the pane cannot take text.
     */
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        if (!isEditable() || !isEnabled()) {
            dtde.rejectDrag();
        }
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    /**
     * Inserts dropped plain text where it was dropped; other drops are refused.
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
        Transferable tr = dtde.getTransferable();
        if (!isEditable() || !isEnabled() || !tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            dtde.rejectDrop();
            return;
        }
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        boolean done = false;
        try {
            insertDroppedText(viewToModel2D(dtde.getLocation()), (String) tr.getTransferData(DataFlavor.stringFlavor), null, tr);
            done = true;
        } catch (Exception e) {
            // the drop fails as a whole
        }
        dtde.dropComplete(done);
    }

    /**
     * Lays out the text as indented XML. Text that is not well-formed XML is left as it is.
     *
     * @return true if the text was laid out
     */
    public boolean formatXML() {
        String text = getText();
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            DocumentBuilder builder = dbf.newDocumentBuilder();
            // reports nothing on the console; a fatal error still ends the parse
            builder.setErrorHandler(new DefaultHandler());
            org.w3c.dom.Document doc = builder.parse(new InputSource(new StringReader(text)));
            // whitespace between elements would otherwise stay next to the new indentation
            NodeList blanks = (NodeList) XPathFactory.newDefaultInstance().newXPath().evaluate("//text()[normalize-space(.)='']", doc, XPathConstants.NODESET); //$NON-NLS-1$
            for (int i = 0; i < blanks.getLength(); i++) {
                Node blank = blanks.item(i);
                blank.getParentNode().removeChild(blank);
            }
            // the JDK's own transformer, whose indent-amount property is known
            Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, text.trim().startsWith("<?xml") ? "no" : "yes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            setText(out.toString().trim());
            setCaretPosition(0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cuts the selection to the clipboard.
     */
    public class CutAction extends AbstractAction {
        CutAction() {
            super(GHMessages.XmlTextPane_cut, ImageRegistry.getImage(SharedImages.CUT));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            cut();
        }
    }

    /**
     * Copies the selection to the clipboard.
     */
    public class CopyAction extends AbstractAction {
        CopyAction() {
            super(GHMessages.XmlTextPane_copy, ImageRegistry.getImage(SharedImages.COPY));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            copy();
        }
    }

    /**
     * Pastes the clipboard's text at the caret.
     */
    public class PasteAction extends AbstractAction {
        PasteAction() {
            super(GHMessages.XmlTextPane_paste, ImageRegistry.getImage(SharedImages.PASTE));
        }

        /**
         * Enables the action only when the pane is editable and the clipboard holds text.
         */
        public void updatePasteState() {
            boolean hasText;
            try {
                hasText = Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
            } catch (Exception e) {
                // no clipboard, for example without a display
                hasText = false;
            }
            setEnabled(isEditable() && GHTextPane.this.isEnabled() && m_cutAction.isEnabled() && hasText);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            paste();
        }
    }
}
