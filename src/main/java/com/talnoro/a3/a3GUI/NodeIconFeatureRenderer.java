/*
 * Adds icons for a node's features beside a rendered component. The feature list is first reduced
 * to IconFeatures whose apply accepts the node; if none remain the component is returned as it is.
 * Otherwise the component and a row of icon labels share a two-column TableLayout panel, and the
 * panel takes over the component's border and colours so it renders like the component.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.gui.IconFeature;
import com.talnoro.schema.gui.RenderFeatureProperties;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

/**
 * Renders icons for features of a node, beside the component passed.
 */
public class NodeIconFeatureRenderer {

    /**
     * Wraps the node component in a JPanel that is rendering all applicable icons to the right of the component.
     */
    public static JComponent apply(JComponent component, MessageFieldNode node, List<RenderFeatureProperties> featureProps) {
        return apply(component, node, featureProps, true);
    }

    /**
     * Wraps the node component in a JPanel that is rendering all applicable icons beside the component.
     * Allows the Icon Panel to be either left or right justified.
     */
    public static JComponent apply(JComponent component, MessageFieldNode node, List<RenderFeatureProperties> featureProps, boolean rightJustified) {
        // Filtering first lets the common case with no icons return the original component without
        // building any panels.
        List<RenderFeatureProperties> filteredProps = X_filterFeatureProps(featureProps, node);
        if (filteredProps.isEmpty()) {
            return component;
        }

        // If there are icons that need to be rendered, replace the component with a JPanel...
        double[][] tempLayout = {rightJustified ? new double[] {TableLayout.FILL, TableLayout.PREFERRED}
                                                : new double[] {TableLayout.PREFERRED, TableLayout.FILL},
                                  {TableLayout.FILL}};
        // The component's column fills the remaining width and the icon column takes its preferred size, so
        // whichever side holds the icons stays only as wide as they are.
        JPanel panel = new JPanel(new TableLayout(tempLayout));
        if (rightJustified) {
            panel.add(component, "0,0");
            panel.add(X_buildIconPanel(node, filteredProps), "1,0");
        } else {
            panel.add(X_buildIconPanel(node, filteredProps), "0,0");
            panel.add(component, "1,0");
        }

        // Use component's characteristics with panel...
        panel.setBorder(component.getBorder());
        component.setBorder(BorderFactory.createEmptyBorder());
        panel.setBackground(component.getBackground());
        panel.setForeground(component.getForeground());
        panel.setOpaque(component.isOpaque());

        return panel;
    }

    // Panel with all Icons rendered for this node.
    private static JComponent X_buildIconPanel(MessageFieldNode node, List<RenderFeatureProperties> featureProps) {
        double[][] size = new double[2][];
        // One preferred-width column per feature; with three features the columns are three
        // PREFERRED entries and labels go to cells 0,0 then 1,0 then 2,0.
        double[] columns = new double[featureProps.size()];
        for (int i = 0; i < featureProps.size(); i++) {
            columns[i] = TableLayout.PREFERRED;
        }
        size[0] = columns;
        size[1] = new double[] {TableLayout.FILL};
        JPanel panel = new JPanel();
        panel.setLayout(new TableLayout(size));

        int counter = 0;
        for( RenderFeatureProperties feature : featureProps ) {
            // The cast relies on X_filterFeatureProps having kept only IconFeature entries; the
            // enabled flag picks the icon state.
            ImageIcon icon = ((IconFeature) feature.getFeature()).getFeatureIcon(node, feature.isEnabled());
            JLabel label = new JLabel(icon);
            if (StringUtils.isNotEmpty(feature.getTooltip())) {
                label.setToolTipText(feature.getTooltip());
            }
            panel.add(label, counter++ + ",0");
        }
        // Transparent so the background set on the outer panel shows through behind the icons.
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Filter list of features so that only IconFeatures (that is also applicable for the node) is returned.
     */
    private static List<RenderFeatureProperties> X_filterFeatureProps(List<RenderFeatureProperties> featureProps, MessageFieldNode node) {
        List<RenderFeatureProperties> filteredList = new ArrayList<RenderFeatureProperties>();
        for (RenderFeatureProperties prop : featureProps) {
           if (prop.getFeature() instanceof IconFeature && prop.getFeature().apply(node)) {
               filteredList.add(prop);
           }
        }
        return filteredList;
    }
}
