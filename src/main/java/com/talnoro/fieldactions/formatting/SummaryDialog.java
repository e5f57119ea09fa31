/*
 * Shows a dialog that describes a pattern type: a summary label on top and, when the type supplies
 * one, its summary table HTML in a scrolling label below. The dialog's owner is the frame that
 * contains the given component, and the dialog is centred on that component.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Display a summary in a dialog.
 * 
 */
final class SummaryDialog {
    static void show(final Component parent, final PatternType type) {
        final GHGenericDialog dialog = new GHGenericDialog(JOptionPane.getFrameForComponent(parent), GHMessages.SummaryDialog_summary, 1, true);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(buildContent(type), BorderLayout.CENTER);
        // Packing before positioning lets setLocationRelativeTo centre the dialog at its final
        // size.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
    
    private static JComponent buildContent(final PatternType type) {
        final JComponent component = new JPanel();
        // Five-pixel margins surround one column that fills the width; row 1 holds the summary,
        // and row 3 takes the remaining height for the table.
        component.setLayout(new TableLayout(new double[][]{{5, TableLayout.FILL, 5}, {5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5}}));
        component.add(new JLabel(type.getSummaryText()), "1,1");
        
        final String html = type.getSummaryTableHtml();
        // For a type without a table, row 3 stays empty.
        if (html != null) {
        	final JLabel htmlLabel = new JLabel(type.getSummaryTableHtml());
            component.add(new JScrollPane(htmlLabel), "1,3");
        }
        return component;
    }
    
}
