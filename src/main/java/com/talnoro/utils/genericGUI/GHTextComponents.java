/*
 * Makes a GHTextComponent of a plain Swing text component.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.JComponent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public final class GHTextComponents {

    private GHTextComponents() {
    }

    /** A GHTextComponent whose text, document and component are those of the given one. */
    public static GHTextComponent create(final JTextComponent textComponent) {
        return new GHTextComponent() {
            @Override
            public String getText() {
                return textComponent.getText();
            }

            @Override
            public void setText(String text) {
                textComponent.setText(text);
            }

            @Override
            public Document getDocument() {
                return textComponent.getDocument();
            }

            @Override
            public JTextComponent getTextComponent() {
                return textComponent;
            }

            @Override
            public JComponent asComponent() {
                return textComponent;
            }
        };
    }
}
