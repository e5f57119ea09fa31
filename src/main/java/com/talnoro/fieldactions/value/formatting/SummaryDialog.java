/*
 * Opens a dialog that shows a PatternType's summary text and, when the type supplies one, its
 * summary table HTML in a scrolling label. The dialog is packed to fit its content and placed
 * relative to the parent component.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the summary dialog.
 */
final class SummaryDialog    {

    static void show( final Component parent, final PatternType type ) {
        final GHGenericDialog dialog = new GHGenericDialog( GeneralGUIUtils.getWindowForParent( parent ), GHMessages.SummaryDialog_summary,
                1, true );
        dialog.getContentPane().setLayout( new BorderLayout() );
        dialog.getContentPane().add( buildContent( type ), BorderLayout.CENTER );
        dialog.pack();
        dialog.setLocationRelativeTo( parent );
        dialog.setVisible( true );
    }

    private static JComponent buildContent( final PatternType type ) {
        final JComponent component = new JPanel();
        // Five-pixel margins surround the content. The summary text sits in row 1, and the table
        // fills row 3 below a 5-pixel gap.
        component.setLayout( new TableLayout(
            new double[][] {
                { 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 } } ) );

        component.add( new JLabel( type.getSummaryText() ), "1,1" );
        final String html = type.getSummaryTableHtml();
        // Without table HTML, row 3 stays empty.
        if ( html != null ) {
            final JLabel htmlLabel = new JLabel( type.getSummaryTableHtml() );
            component.add( new JScrollPane( htmlLabel ), "1,3" );
        }
        
        return component;
    }
}
