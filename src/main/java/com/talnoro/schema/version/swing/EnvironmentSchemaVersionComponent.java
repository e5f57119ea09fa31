/*
 * Builds a fixed panel with two tables. Above is a label and a table of supported versions. Below
 * is a label with add and remove buttons, and under them a table of combinations.
 */
package com.talnoro.schema.version.swing;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.table.RowManager;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class EnvironmentSchemaVersionComponent {
	private static JScrollPane createScrollPane(final JComponent component) {
		// The scroll pane reports the wrapped component's preferred size, so the layout sizes it
		// to the table content rather than to a default viewport size.
		return new JScrollPane(component) {
			@Override
			public Dimension getPreferredSize() {
				return component.getPreferredSize();
			}
		};
	}
	
	private static JComponent createComponent(final JTable versions, final JTable combinations, RowManager manager) {
		// Columns are a filling column for labels and tables, then two preferred-width button
		// columns, separated by 5-pixel gaps. In the rows, the versions table takes 40% and the
		// combinations table 60% of the height left after the fixed and preferred rows.
		JComponent component = new JPanel(new TableLayout(new double[][]{
				{TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, 5, 0.4, 10, TableLayout.PREFERRED, 5, 0.6}
		}));
		
		component.add(new JLabel(GHMessages.EnvironmentSchemaVersionComponent_supportVer), "0,0");
		// "0,2,4,2" spans columns 0 to 4 of row 2, so the table also runs under the button
		// columns.
		component.add(createScrollPane(versions), "0,2,4,2");
		component.add(new JLabel(GHMessages.EnvironmentSchemaVersionComponent_supportCombination), "0,4");

		JButton add = new JButton(GHMessages.EnvironmentSchemaVersionComponent_add);
		component.add(add, "2,4");
		
		JButton remove = new JButton(GHMessages.EnvironmentSchemaVersionComponent_remove);
		component.add(remove, "4,4");
		component.add(createScrollPane(combinations), "0,6,4,6");
		
		return component;
	}
	private final JComponent component;
	
	public EnvironmentSchemaVersionComponent() {
		component = createComponent(new JTable(), new JTable(), null);
	}
	
	public JComponent getComponent() {
		return component;
	}
}
