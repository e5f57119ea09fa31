/*
 * Panel for picking a file path: a label, a text field, and a browse button laid out in one row.
 * The text field is tag-aware when a tag data store is supplied and a plain text field otherwise.
 * Browsing opens a file chooser preselected on the current path when that file exists, and writes
 * the chosen absolute path back into the field. The same path also feeds a short text sample used
 * for formatting previews.
 */
package com.talnoro.fieldactions.value.file;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.treemodel.valueEditor.FormattableComponent;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GHTextComponents;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Reusable file selection panel for choosing a file
 */
class FileSelectionPanel extends JPanel implements FormattableComponent {
	private final String m_label;
	private GHTextComponent m_textComponent;
	private final TagDataStore m_store;

	FileSelectionPanel(String label, final TagDataStore tds) {
		this.m_label = label;
		this.m_store = tds;
		X_buildGUI();
	}

	public String getFilePath() {
		return this.m_textComponent.getText();
	}

	public void setFilePath(String filePath) {
		this.m_textComponent.setText(filePath);
	}

	private void X_buildGUI() {
		// Columns are label at preferred width, a 5-pixel gap, the field filling the remaining
		// space, another 5-pixel gap and the button at preferred width, all in a single row; the
		// "column,row" constraints below place components in columns 0, 2 and 4.
		setLayout(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
				{TableLayout.PREFERRED}
		}));

		add(new JLabel(this.m_label), "0,0");

		// Without a data store there is nothing to resolve tags against, so a plain JTextField is
		// wrapped instead.
		if(this.m_store != null) {
			this.m_textComponent = new ScrollingTagAwareTextField(this.m_store);
		} else {
			this.m_textComponent = GHTextComponents.create(new JTextField());
		}

		add(this.m_textComponent.asComponent(), "2,0");

		add(new JButton(new AbstractAction(GHMessages.FileSelectionPanel_browse) {

			@Override
			public void actionPerformed(ActionEvent e) {
				GHFileChooser fileChooser = new GHFileChooser();

				File f = new File(FileSelectionPanel.this.m_textComponent.getText());
				// The chooser is preselected only on an existing file; otherwise it opens at its
				// own default location.
				if( f.exists()) {
					fileChooser.setDefaultFile(f);
				}

				if (fileChooser.showDialog(FileSelectionPanel.this, GHMessages.FileSelectionPanel_select) == JFileChooser.APPROVE_OPTION ){
					FileSelectionPanel.this.m_textComponent.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
			}
		}), "4,0");

		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getSampleValue() {
		String toRet;
		try {
			// Only a 512-byte sample is requested rather than the whole file, and the bytes become
			// a String in the platform default charset.
			byte[] sample = FileUtilities.readBinary(new File(getFilePath()), 512);
			if(sample == null) {
				toRet = null;
			} else {
				toRet = new String(sample);
			}
		} catch (IOException e) {
			// A read failure is logged at debug level only and yields a null sample.
			LoggerFactory.getLogger(FileSelectionPanel.class.getName()).log(Level.DEBUG, e, "Unable to provide sample for selected file.", new Object[0]); //$NON-NLS-1$
			toRet = null;
		}
		return toRet;
	}

	@Override
	public String getDisplayName() {
		return GHMessages.FileSelectionPanel_file;
	}
}
