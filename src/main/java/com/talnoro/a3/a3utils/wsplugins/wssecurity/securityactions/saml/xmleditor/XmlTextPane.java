/*
 * A styled text pane bound to XmlEditorKit, with a right-click menu for cut, copy, paste and
 * select all. It also has an Enter handler that carries the current line's leading whitespace onto
 * the new line. That handler splits its work between key press and key release, sharing a flag, so
 * the default newline is suppressed and replaced with its own.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.xmleditor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

public class XmlTextPane extends JTextPane {
	private final Logger logger = LoggerFactory.getLogger(getClass().getName());
	private JPopupMenu         m_menu;

    public XmlTextPane() {
    	// The kit must be registered before setContentType, so that switching to text/xml installs
    	// XmlEditorKit rather than the default kit for that type.
    	setEditorKitForContentType("text/xml", new XmlEditorKit()); //$NON-NLS-1$
    	setContentType("text/xml"); //$NON-NLS-1$
    	addKeyListener(new IndentKeyListener());
    	X_createPopupMenu();
    }

	private void X_createPopupMenu() {
		m_menu = new JPopupMenu();
		m_menu.add(new AbstractAction(GHMessages.XmlTextPane_cut, ImageRegistry.getImage(SharedImages.CUT)) {
		    @Override
			public void actionPerformed(ActionEvent e) {
		    	XmlTextPane.this.cut();
		    }
		});

		m_menu.add(new AbstractAction(GHMessages.XmlTextPane_copy, ImageRegistry.getImage(SharedImages.COPY)) {
		    @Override
			public void actionPerformed(ActionEvent e) {
		    	XmlTextPane.this.copy();
		    }
		});

		m_menu.add(new AbstractAction(GHMessages.XmlTextPane_paste, ImageRegistry.getImage(SharedImages.PASTE)) {
		    @Override
			public void actionPerformed(ActionEvent e) {
		    	XmlTextPane.this.paste();
		    }
		});
		m_menu.addSeparator();
		m_menu.add(new AbstractAction(GHMessages.XmlTextPane_selectAll) {
		    @Override
			public void actionPerformed(ActionEvent e) {
		    	XmlTextPane.this.selectAll();
		    }
		});



		// The menu is checked on both press and release because platforms differ in which of the
		// two reports isPopupTrigger.
		addMouseListener(new MouseAdapter() {
			private void showMenuIfPopupTrigger(MouseEvent e) {
				if (e.isPopupTrigger()) {
					m_menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				showMenuIfPopupTrigger(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showMenuIfPopupTrigger(e);
			}
		});
	}

    /**
     *  Indents new lines intelligently by maintaining the same level of white
     *  space at the start of the current line.
     *
     */
    private class IndentKeyListener implements KeyListener {
    	/**
    	 * Set by keyPressed only for a plain Enter with no selection, and read by keyReleased;
    	 * Enter with modifiers or a selection keeps the default behaviour.
    	 */
    	private boolean enterFlag;

    	private final Character NEW_LINE = Character.valueOf('\n');

    	IndentKeyListener() {
    	}

    	public void keyPressed(KeyEvent event) {
    		enterFlag = false;
    		if (	event.getKeyCode() == KeyEvent.VK_ENTER &&
    				event.getModifiers() == 0 &&
    				getSelectionStart() == getSelectionEnd() ) {
    			enterFlag = true;
    			// Consuming the press stops the default newline; keyReleased inserts the
    			// replacement.
    			event.consume();
    		}
    	}

    	public void keyReleased(KeyEvent event) {
    		if (	event.getKeyCode() == KeyEvent.VK_ENTER &&
    				event.getModifiers() == 0 &&
    				enterFlag) {
    			event.consume();

    			String text;
    			try {
    				text = getDocument().getText(0, getDocument().getLength());
    			} catch (BadLocationException e) {
    				logger.log(Level.DEBUG, e.toString());
    				return;
    			}
    	    	int caretPosition = getCaretPosition();

    	    	// search backward from caretPosition
    	    	// if char at that position is a newline just don't change it
    	    	// because we want to keep 2 newlines inplace where the user have put them
    	    	try {
    	    		// Before a newline, lastIndexOf would find that very newline and start on the
    	    		// next line, so stepping back one keeps the search on the current line; at the
    	    		// end of the text charAt throws and the position stays.
    	    		if( text.charAt(caretPosition) == NEW_LINE ) { // charAt throws an exception if out of range
    	    			caretPosition = caretPosition -1;
    	    		}
    	    	}
				catch (IndexOutOfBoundsException e) {
					// ignore exception did not know what else to do
				}

    	    	// search for new line
    			int start = text.lastIndexOf(NEW_LINE, caretPosition) + 1;
    			// start is the first index of the current line, or 0 if no newline precedes it;
    			// for "  <a>" with the caret at 5, start is 0 and the loop advances end to 2,
    			// inserting "\n  ".
    			int end = start;

    			try {
    				// if this is a blank line just insert a new line
    				if( text.charAt(start) == NEW_LINE ) {
    					// The current line is empty, so only a bare newline is added.
    					getDocument().insertString(getCaretPosition(), NEW_LINE.toString(), null);
    				}

    				// Add all matching white space characters from start to end
    				else {
    					while (	end < text.length() &&
    							Character.isWhitespace(text.charAt(end)) &&
    							text.charAt(end) != NEW_LINE) {
    						end++;
    					}
    					// end stops at the first non-whitespace character or newline, and
    					// insertion always uses the live caret, not the adjusted search position.
    					if (end > start) {
    						getDocument().insertString(getCaretPosition(), NEW_LINE + text.substring(start, end), null);
    					} else {
    						getDocument().insertString(getCaretPosition(), NEW_LINE.toString(), null);
    					}
    				}
    			} catch (IndexOutOfBoundsException e) {
    				// Reached when start equals the text length, as in an empty pane or right
    				// after a trailing newline.
    				try {
    					// if the caret is at position 0 then we cannot do charAt(0) without throwing an exception
    					// so just inset a newline
    					getDocument().insertString(getCaretPosition(), NEW_LINE.toString(), null);
    				}catch (BadLocationException ble) {
    					logger.log(Level.DEBUG, ble.toString());
    				}
    			} catch (BadLocationException e) {
    				logger.log(Level.DEBUG, e.toString());
    			}
    		}
    	}

    	public void keyTyped(KeyEvent e) {
    	}
    }
}
