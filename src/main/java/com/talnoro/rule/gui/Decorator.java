/*
 * Wraps a component in a two-column panel with an enabled or disabled icon beside it, and moves
 * the component's border and colours onto the panel.
 */
package com.talnoro.rule.gui;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

/**
* A utility class for decorating arbitrary components with a picture indicating
* that the component is "active".
*/
public class Decorator {

	public static JComponent create(JComponent component, boolean enabled) {
		return create(component, enabled, null, true);
	}

	public static JComponent create(JComponent component, boolean enabled, boolean rightJustified) {
		return create(component, enabled, null, rightJustified);
	}

	public static JComponent create(JComponent component, boolean enabled, String tooltip) {
		return create(component, enabled, tooltip, true);
	}

	public static JComponent create(JComponent component, boolean enabled, String tooltip, boolean rightJustified) {
		// The first column fills the spare width and the second takes its preferred width; when
		// right-justified the component stretches and the icon keeps its natural size, and when
		// left-justified the icon's cell is the one that stretches.
		JPanel panel = new JPanel(new TableLayout(new double[][] {
			{
				TableLayout.FILL,
				TableLayout.PREFERRED
			},
			{ TableLayout.FILL }
		}));
		JLabel icon = new JLabel(enabled ? RuleCacheGUIConstants.ENABLE_ICON : RuleCacheGUIConstants.DISABLE_ICON);

		// A null or empty tooltip leaves the panel with no tooltip.
		if (StringUtils.isNotEmpty(tooltip)) {
			panel.setToolTipText(tooltip);
		}
		if (rightJustified) {
			panel.add(component, "0,0");
			panel.add(icon, "1,0");
		} else {
			panel.add(icon, "0,0");
			panel.add(component, "1,0");
		}
		// The border moves from the component to the panel so it is drawn once around both parts,
		// and the panel takes the component's colours and opacity so the two blend.
		panel.setBorder(component.getBorder());
		component.setBorder(BorderFactory.createEmptyBorder());
		panel.setBackground(component.getBackground());
		panel.setForeground(component.getForeground());
		panel.setOpaque(component.isOpaque());
		return panel;
	}

}
