/*
 * A text entry field as the screens see it, whatever component shows it (a plain text field, or a
 * scrolling tag-aware pane): its text, its document, the inner text component and the component
 * to add to a layout.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.JComponent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public interface GHTextComponent {

    /** The text entered. */
    String getText();

    /** Replaces the text. */
    void setText(String text);

    /** The document holding the text, for listening to edits. */
    Document getDocument();

    /** The text component the user types into. */
    JTextComponent getTextComponent();

    /** The component to add to a container. */
    JComponent asComponent();
}
