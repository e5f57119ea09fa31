/*
 * Collects a file path (typed, possibly containing tags, or browsed), a text or binary format, and
 * a choice between importing the file content now or linking the file. The initial import/link and
 * format selections come from a workspace preference holding a bit set, and savePreferences writes
 * the current selection back. getAttachmentData turns the selection into AttachmentData: import
 * reads the resolved file into a cloned primary action, as text or as hex, while link wraps the
 * trimmed path text in a FileAction. The text completeness contribution requires non-blank text
 * and, in import mode, an existing non-directory file.
 */
package com.talnoro.a3.a3utils.attachments.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.attachments.AttachmentData;
import com.talnoro.a3.a3utils.attachments.AttachmentFormat;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.file.FileAction;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CompletenessContribution;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.TextCompletenessContribution;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.lang.StringUtils;

/**
 * Upon creation the selection state will default to the state last configured 
 * for this panel. It can be altered after creation. When retrieving data 
 * this will be processed for the selected state.
 * 
 */
public class AttachmentPanel extends JPanel {
	public static final BannerPanel.BannerBuilder BANNER_BUILDER;
	static {
		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder() ;
		b.title(GHMessages.AttachmentPanel_attachFile);
		b.text(GHMessages.AttachmentPanel_selectFile);
		b.iconPath("com/talnoro/a3/a3utils/attachments/document_attachment.png"); //$NON-NLS-1$
		BANNER_BUILDER = b;
	}

	/**
	 * Flag bits stored in the preference value: exactly one of LINK_AT_RUNTIME or IMPORT_NOW and
	 * one format bit are written together.
	 */
	private static final int LINK_AT_RUNTIME = 1; 	// bit
	private static final int IMPORT_NOW      = 1<<1; // bit
	private static final int BINARY_FORMAT   = 1<<2; // bit
	private static final int TEXT_FORMAT     = 1<<3; // bit

	private static final String PREFERENCE_NAME = "Attachment.Panel.Flags"; //$NON-NLS-1$


	private final TagDataStore m_store;
	private FormatSelectionPanel m_formats;
	private final GHTextComponent m_textField;
	/**
	 * Ties the text field to AttachmentTextHelper's checks; the dialog registers it to decide when
	 * completion is allowed.
	 */
	private final TextCompletenessContribution m_contribution;
	private JRadioButton m_importButton;
	private JRadioButton m_linkButton;

	/**
	 * The import path writes the file content into this action's expression, and the cast requires
	 * the primary action to be a TagExpressionAction.
	 */
	private final TagExpressionAction m_primaryAction;


	public AttachmentPanel(TagDataStore store, MessageFieldNode node) {
		m_store = store;
		m_textField = new ScrollingTagAwareTextField(m_store);
		m_contribution = new TextCompletenessContribution(new AttachmentTextHelper(), m_textField);
		// The text field and contribution must exist before X_buildGUI places the field, and the
		// radio buttons set in X_setInitialSelectionState are only created inside X_buildGUI.
		m_primaryAction = (TagExpressionAction) node.createNewNode().getPrimaryAction().cloneAction();
		X_buildGUI();
		X_setInitialSelectionState();
	}

	/**
	 * Save the current selection state as the new state to store.
	 */
	public void savePreferences() {
		X_setPreferenceFlags();
	}

	public AttachmentData getAttachmentData() throws GHException {
		// When neither format button is selected, format is null, which takes the binary branch
		// below.
		AttachmentFormat format = m_formats.getSelectedFormat();

		if (m_importButton.isSelected()) {
			// Tags in the path are resolved against the store before the file is opened.
			File f = new File(X_getFilePath());
			try {
				if (format == AttachmentFormat.TEXT) {
					String value = FileUtilities.readAllText(f);
					m_primaryAction.setExpression(value);
				} else {
					byte[] value = FileUtilities.readAllBinary(f);
					if (value != null) {
						// Binary content is stored in the expression as a hex string; a null read
						// result is reported as an error instead.
						m_primaryAction.setExpression(GeneralUtils.toHex(value));
					} else {
						throw new GHException("No value for file " + f.getAbsolutePath()); //$NON-NLS-1$
					}
				}
			} catch (IOException e) {
				// I/O failures are rethrown as GHException carrying the absolute path, which the
				// dialog then shows to the user.
				throw new GHException("An exception occured while processing the file " + f.getAbsolutePath(), e); //$NON-NLS-1$
			}

			return new AttachmentData(m_primaryAction, format);
		} else {
			FileAction fileAction = new FileAction();
			// Link mode keeps the trimmed text as typed, tags unresolved, in the FileAction
			// expression.
			fileAction.setExpression(m_textField.getText().trim());

			return new AttachmentData(fileAction, format);
		}
	}

	public CompletenessContribution getCompletenessContribution() {
		return m_contribution;
	}

	private String X_getFilePath() {
		String text = m_textField.getText().trim();
		// Tag replacement runs only when the trimmed text contains tags; otherwise the trimmed
		// text is returned as is.
		if (TagUtils.containsTags(text)) {
			TagReplacer replacer = new TagDataStoreTagReplacer(m_store);
			return String.valueOf(replacer.processTaggedString(text));
		}
		return text;
	}

	private void X_buildGUI() {
		// Columns are label, 5-pixel gap and a filling field. Rows 0, 2 and 4 hold content, row 1
		// is a gap, and row 3 fills to absorb extra height.
		double m_sizes[][] = {{TableLayout.PREFERRED, 5, TableLayout.FILL }, { 
				TableLayout.PREFERRED, 5,  
				TableLayout.PREFERRED, TableLayout.FILL, 
				TableLayout.PREFERRED, 
		}};		
		setLayout(new TableLayout(m_sizes));

		m_formats = new FormatSelectionPanel();

		add(new JLabel(GHMessages.AttachmentPanel_file), "0,0"); //$NON-NLS-1$
		add(X_buildSelectionPanel(), "2,0"); //$NON-NLS-1$

		add(new JLabel(GHMessages.AttachmentPanel_format), "0,2"); //$NON-NLS-1$
		add(m_formats, "2,2"); //$NON-NLS-1$

		// The options panel spans from column 0 to column 2 of row 4.
		add(X_buildOptionsPanel(), "0,4,2,4"); //$NON-NLS-1$

	}

	private Component X_buildSelectionPanel() {
		double sizes[][] = {{TableLayout.FILL, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}};
		JPanel ret = new JPanel(new TableLayout(sizes));
		ret.add(m_textField.asComponent(), "0,0"); //$NON-NLS-1$
		ret.add(new JButton(new BrowseAction()), "2,0"); //$NON-NLS-1$
		return ret;
	}

	private Component X_buildOptionsPanel() {
		JPanel ret = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));

		// The group makes import and link mutually exclusive.
		ButtonGroup bg = new ButtonGroup();
		m_importButton = new JRadioButton(GHMessages.AttachmentPanel_importFileContent);
		m_linkButton = new JRadioButton(GHMessages.AttachmentPanel_linkFile);

		bg.add(m_importButton);
		bg.add(m_linkButton);

		ret.add(m_importButton, "0,0"); //$NON-NLS-1$
		ret.add(m_linkButton, "0,2"); //$NON-NLS-1$

		return ret;
	}

	private void X_setInitialSelectionState() {
		int flags = X_getPreferenceFlags();
		// Link is chosen only when its bit is set, so a value with neither bit set selects import.
		if ((flags & LINK_AT_RUNTIME) != 0) {
			m_linkButton.setSelected(true);
		} else {
			m_importButton.setSelected(true);
		}
		m_formats.setSelectedFormat(X_attachmentFormatFromPreferenceFlags(flags));
	}

	private int X_getPreferenceFlags() {
		// The default 0x0005 is LINK_AT_RUNTIME (1) | BINARY_FORMAT (4), so with no stored
		// preference the panel starts in link mode with binary format.
		return WorkspacePreferences.getInstance().getPreference(PREFERENCE_NAME, 0x0005);
	}

	/**
	 * Set the preference flags based on the current selection state.
	 */
	private void X_setPreferenceFlags() {
		// For example, import with text format stores IMPORT_NOW | TEXT_FORMAT = 2 | 8 = 10.
		int flags = m_linkButton.isSelected() ? LINK_AT_RUNTIME : IMPORT_NOW;
		flags |= X_attachmentFormatAsPreferenceFlag(m_formats.getSelectedFormat());
		WorkspacePreferences.getInstance().setPreference(PREFERENCE_NAME, flags);
	}

	/**
	 * Any format other than TEXT, including null, is recorded as binary.
	 */
	private int X_attachmentFormatAsPreferenceFlag(AttachmentFormat format) {
		if (format == AttachmentFormat.TEXT) {
			return TEXT_FORMAT;
		} else {
			return BINARY_FORMAT;
		}
	}

	private AttachmentFormat X_attachmentFormatFromPreferenceFlags(int flags) {
		// The text bit takes precedence, so any value without it, such as the default 5, selects
		// binary.
		if ((flags & TEXT_FORMAT) != 0) {
			return AttachmentFormat.TEXT;
		} else {
			return AttachmentFormat.BINARY;
		}
	}

	private class AttachmentTextHelper implements TextCompletenessContribution.TextUIHelper {
		public String getInitialText() {
			return null;
		}

		public String getLabelText() {
			return null;
		}

		public boolean validInput(String text) {
			return StringUtils.isNotBlank(text);
		}

		/**
		 * A returned message blocks completion and null allows it; the file checks run only in
		 * import mode, so link mode accepts a path that does not exist.
		 */
		public String vetoComplete(String text) {
			if (m_importButton.isSelected()) {
				File file = new File(X_getFilePath());
				if (!file.exists()) {
					return MessageFormat.format(GHMessages.AttachmentPanel_fileNotExist, file.getAbsolutePath()); //$NON-NLS-1$
				} else if (file.isDirectory()) {
					return MessageFormat.format(GHMessages.AttachmentPanel_isDirectory, file.getAbsolutePath()); //$NON-NLS-1$
				}
			}
			return null;
		}

	}

	private class BrowseAction extends AbstractAction {
		public BrowseAction() {
			super(GHMessages.AttachmentPanel_browse);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			GHFileChooser fileChooser = new GHFileChooser();
			// Only on approve does the chosen file's absolute path replace the field's text.
			if (fileChooser.showDialog(AttachmentPanel.this, GHMessages.AttachmentPanel_select) == JFileChooser.APPROVE_OPTION) {
				m_textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		}

	}

	/**
	 * Holds the two format radio buttons in one group, with binary placed first.
	 */
	private static class FormatSelectionPanel extends JPanel {
		private final JRadioButton m_rbText = new JRadioButton(GHMessages.AttachmentPanel_text);
		private final JRadioButton m_rbBinary = new JRadioButton(GHMessages.AttachmentPanel_binary);
		private final ButtonGroup m_buttonGroup = new ButtonGroup();

		public FormatSelectionPanel() {
			X_layout();
		}

		public void setSelectedFormat(AttachmentFormat format) {
			if (format == AttachmentFormat.TEXT) {
				m_rbText.setSelected(true);
			} else {
				m_rbBinary.setSelected(true);
			}
		}

		public AttachmentFormat getSelectedFormat() {
			if (m_rbText.isSelected()) {
				return AttachmentFormat.TEXT;
			} else if (m_rbBinary.isSelected()) {
				return AttachmentFormat.BINARY;
			}
			// Null only if neither button is selected, which setSelectedFormat prevents once it
			// has been called.
			return null;
		}

		private void X_layout() {
			setLayout(new FlowLayout(FlowLayout.LEFT));
			X_add(m_rbBinary);
			X_add(m_rbText);
		}

		private void X_add(JRadioButton rb) {
			m_buttonGroup.add(rb);
			// The button is added both to the exclusive group and to this panel's layout.
			super.add(rb);
		}
	}
}
