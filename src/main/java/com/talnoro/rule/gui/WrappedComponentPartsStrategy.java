/*
 * Builds an editor tab that stacks the given parts in rows above the wrapped editor's own
 * component. createDecoratedTab places the parts in a TableLayout panel at the north of a
 * BorderLayout panel and the editor at the center. The two populate methods pass the same node to
 * each part's restoreState or saveState, in array order.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.gui.FieldActionGroupEditor;
import com.talnoro.fieldactions.gui.WrappedComponentPart;
import com.talnoro.fieldactions.gui.WrappedComponentStrategy;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class WrappedComponentPartsStrategy implements WrappedComponentStrategy{

    private final WrappedComponentPart[] m_parts;

    public WrappedComponentPartsStrategy(WrappedComponentPart... parts){
        m_parts = parts;
    }

    @Override
    public Component createDecoratedTab(FieldActionGroupEditor component){
        JPanel panel = new JPanel(new BorderLayout());

        // Row i of column 0 holds part i at its preferred height. At least one part is required:
        // with an empty array, writing sizes[0][0] throws ArrayIndexOutOfBoundsException.
        double[][] sizes = new double[2][m_parts.length];
        sizes[0][0] = TableLayout.FILL;
        for (int i = 0; i < m_parts.length; i++){
            sizes[1][i] = TableLayout.PREFERRED;
        }

        JPanel partsPanel = new JPanel(new TableLayout(sizes));
        for (int i = 0; i < m_parts.length; i++){
            // Each part receives the editor and the outer panel, which at this point holds neither
            // the parts panel nor the editor yet.
            JComponent comp = m_parts[i].with(component, panel);
            partsPanel.add(comp, "0," + i);
        }

        panel.add(partsPanel, BorderLayout.NORTH);
        panel.add(component.getComponent(), BorderLayout.CENTER);
        return panel;
    }

    @Override
    public void populateActionsEditor(MessageFieldNode node){
        for (WrappedComponentPart part: m_parts){
            part.restoreState(node);
        }
    }

    @Override
    public void populateMessageFieldNode(MessageFieldNode node){
        for (WrappedComponentPart part: m_parts){
            part.saveState(node);
        }
    }

}
