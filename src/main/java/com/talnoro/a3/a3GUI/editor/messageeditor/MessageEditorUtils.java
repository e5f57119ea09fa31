/*
 * Provides shared dialog and focus helpers for the message editor.
 * showMessageContentChangeOptionsDialog turns a three-button retain/overwrite/cancel dialog into a
 * DataOption and never returns PROMPT. getFocusTraversalPolicy builds a policy that moves focus
 * through the given components in list order, wrapping at both ends. It selects all text in any
 * text component it hands out. The varargs and list overloads build the same policy with no
 * default component.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.nls.GHMessages;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class MessageEditorUtils {

    public enum DataOption {CANCELLED, OVERWRITE, RETAIN, PROMPT}


    public static DataOption showMessageContentChangeOptionsDialog(Component parent, String title, String message) {
        int reply = JOptionPane.showOptionDialog(parent, MessageFormat.format( GHMessages.MessageEditorUtils_wantToRetainContentConfirm, message), title,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                new Object[] { GHMessages.MessageEditorUtils_yesRetain1,
                               GHMessages.MessageEditorUtils_noOverwrite,
                               GHMessages.MessageEditorUtils_cancel},
                GHMessages.MessageEditorUtils_yesRetain1);

        // The button array is in YES, NO, CANCEL order, so retain maps to YES and overwrite to NO;
        // the third button, or closing the dialog, gives CANCELLED.
        if(reply == JOptionPane.YES_OPTION) {
            return DataOption.RETAIN;
        } else if(reply == JOptionPane.NO_OPTION) {
            return DataOption.OVERWRITE;
        } else {
            return DataOption.CANCELLED;
        }
    }


    public static FocusTraversalPolicy getFocusTraversalPolicy(final List<JComponent> comList, final JComponent defaultComponent){
        return new FocusTraversalPolicy() {

            @Override
            public Component getComponentAfter(Container container,
                                               Component component){
                // A component not in the list gives -1, then 0, so focus goes to the first entry.
                // The last index wraps: with three components, 2 becomes 3 % 3 = 0.
                int i = comList.indexOf(component);
                i++;
                // An empty list makes this modulo divide by zero, so traversal needs at least one
                // component.
                i %= comList.size();

                return X_getComponentAt(i);
            }

            // Returns null when the list is null or the index is out of range. Every lookup,
            // including first and last, selects the text of a text component as a side effect.
            private Component X_getComponentAt(int i) {
                JComponent next = null;
                if (comList != null && comList.size() > i){
                    next = comList.get(i);
                    X_selectIfTextComponent(next);
                }
                return next;
            }

            private void X_selectIfTextComponent(JComponent next) {
                if (next instanceof JTextComponent){
                    ((JTextComponent)next).selectAll();
                }
            }

            @Override
            public Component getComponentBefore(Container container,
                                                Component component) {
                // Java's % keeps the sign, so a negative index needs the correction below. With
                // three components, index 0 gives -1 and then 2. An unlisted component gives -2
                // and then 1.
                int i = comList.indexOf(component);
                i--;
                i %= comList.size();
                // wrap around to the last component
                if (i < 0) {
                    i += comList.size();
                }

                return X_getComponentAt(i);
            }

            @Override
            public Component getDefaultComponent(Container container) {
                // A given default component takes precedence and gets its text selected. Without
                // one, focus starts at the list's first component.
                if (defaultComponent != null){
                    X_selectIfTextComponent(defaultComponent);
                    return defaultComponent;
                }
                return getFirstComponent(container);
            }

            @Override
            public Component getFirstComponent(Container container) {
                return X_getComponentAt(0);
            }

            @Override
            public Component getLastComponent(Container container) {
                return X_getComponentAt(comList.size() - 1);
            }
        };
    }


    /**
     * Arrays.asList gives a fixed-size list backed by the varargs array.
     */
    public static FocusTraversalPolicy getFocusTraversalPolicy(JComponent... coms){
        return getFocusTraversalPolicy(Arrays.asList(coms));
    }

    public static FocusTraversalPolicy getFocusTraversalPolicy(List<JComponent> comList){
        return getFocusTraversalPolicy(comList, null);
    }
}
