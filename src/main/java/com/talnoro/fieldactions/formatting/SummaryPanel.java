/*
 * Shows a pattern type's summary text above an optional HTML table, each in its own label built
 * once from the PatternType. Disabling the panel blanks both labels, and enabling it reloads their
 * text from the same type.
 */
package com.talnoro.fieldactions.formatting;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class SummaryPanel extends JPanel {
	private final JLabel m_summaryLabel;
	private final JLabel m_tableLabel;
	private final PatternType m_type;

	public SummaryPanel(PatternType type) {
		m_type = type;
		m_summaryLabel = new JLabel(type.getSummaryText());

		if (type.getSummaryTableHtml() != null) {
			m_tableLabel = new JLabel(type.getSummaryTableHtml());
		}
		else {
			m_tableLabel = null;
		}

		// build must run before the next line, because the preferred height read there comes from
		// the laid-out labels.
		build(type);

		setPreferredSize(new Dimension(300, getPreferredSize().height));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (!enabled) {
			// Null text empties the labels; setText skips the table label when there is none.
			setText(null, null);
		}
		else {
			setText(m_type.getSummaryText(), m_type.getSummaryTableHtml());
		}

		m_summaryLabel.setEnabled(enabled);

		if (m_tableLabel != null) {
			m_tableLabel.setEnabled(enabled);
		}
	}

	private void setText(String summary, String table) {
		m_summaryLabel.setText(summary);

		if (m_tableLabel != null) {
			m_tableLabel.setText(table);
		}
	}


	private void build(PatternType type) {
		setLayout(new BorderLayout(5, 5));

		add(m_summaryLabel, BorderLayout.NORTH);

		if (m_tableLabel != null) {
			add(m_tableLabel, BorderLayout.CENTER);
		}
	}

}
