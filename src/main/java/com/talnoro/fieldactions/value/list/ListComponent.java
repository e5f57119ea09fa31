/*
 * Builds the editing panel for a list action: a tag-aware text editor for the list expression, a
 * separator chooser and reset controls, stacked in one column. Text edits, separator selections
 * and reset updates each call fireEditorChanged. The expression is written back to the action in
 * stopEditing, and also whenever a separator is selected, so the action re-splits matching text
 * and separator. The separator chooser shows readable labels for newline, tab, comma and full stop
 * while the action stores the raw characters.
 */
package com.talnoro.fieldactions.value.list;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FormattableFieldActionComponent;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.ResetAction;
import com.talnoro.fieldactions.value.ResetComponent;
import com.talnoro.fieldactions.value.ResetComponentListener;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.gui.components.TagAwareValueEditor;
import com.talnoro.treemodel.valueEditor.FormattableComponent;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/** Allows the user to configure a {@link ListAction}'s
 * expression. */
public class ListComponent extends FormattableFieldActionComponent<FormattableComponent> {

	private final static transient String SEPARATOR_DIALOG_MESSAGE = GHMessages.ListComponent_enterTextHtml;

	private final TagAwareValueEditor tagAwareValueEditor;
	private final ListEntrySeparatorPanel separatorPanel;
	private final ResetComponent resetComponent;

	public ListComponent(MRUHistorySource hist, FieldAction action, TagDataStore tds, TagFrameProvider tagFrameProvider, BinaryLoader binaryLoader, TaggedFilePathUtils.BaseDirectory baseDirectory) {
		super(hist, action, tds, baseDirectory);

		// All three parts are assigned before build(), and buildFormattableComponent places each
		// of them in its panel.
		tagAwareValueEditor = buildTagAwareValueEditor(tagFrameProvider, binaryLoader);
		separatorPanel = new ListEntrySeparatorPanel();
		resetComponent = buildResetComponent();

		build();
	}

	@Override
	public boolean stopEditing() {
		// Pushes the editor text into the action, which clears its cached tokens, then commits the
		// reset and formatting settings; editing is always reported as finished.
		TagExpressionAction action = (TagExpressionAction) getFieldAction();
		if( action != null){
			action.setExpression(tagAwareValueEditor.getValue());
			resetComponent.stopEditing();
			stopFormatting();
		}
		return true;
	}

	@Override
	public void setFieldValueToolTipText(String text) {
		if (tagAwareValueEditor != null) {
			tagAwareValueEditor.getTextArea().setToolTipText(text);
		}
	}

	@Override
	protected FormattableComponent buildFormattableComponent() {
		// One filling column; rows 2, 4 and 6 hold the editor, separator and reset parts with
		// 3-pixel gaps between them, and only the editor row stretches while row 0 stays empty.
		final JComponent component = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},
				   											 				   {TableLayout.PREFERRED, 3, TableLayout.FILL, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED}}));

		component.add(tagAwareValueEditor.getComponent(), "0,2");
		component.add(separatorPanel, "0,4");
		component.add(resetComponent, "0,6");

		return new FormattableComponent() {
			@Override
			public String getSampleValue() {
				return tagAwareValueEditor.getSampleValue();
			}

			@Override
			public JComponent getComponent() {
				return component;
			}

			@Override
			public String getDisplayName() {
				return ListComponent.this.getFieldAction().getActionName();
			}
		};
	}

	private TagAwareValueEditor buildTagAwareValueEditor(TagFrameProvider tagFrameProvider, BinaryLoader binaryLoader) {
		TagAwareValueEditor editor = new TagAwareValueEditor(getTagDataStore(), tagFrameProvider, binaryLoader);

		// Only inserts and removals signal a change; changedUpdate reports attribute changes,
		// which do not alter the text.
		editor.getTextArea().getDocument().addDocumentListener(
			new DocumentListener(){
				@Override
				public void changedUpdate(DocumentEvent e) {
				    // don't care
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					fireEditorChanged();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					fireEditorChanged();
				}
			}
		);

		// The editor starts from the action's current expression and tag setting.
		editor.setValue(((TagExpressionAction) getFieldAction()).getExpression());
        editor.setCheckBoxValue(((TagExpressionAction) getFieldAction()).isUseTags());

		return editor;
	}

	private ResetComponent buildResetComponent() {
		ResetComponent component = new ResetComponent((ResetAction) getFieldAction());
		component.addResetComponentListener(
			new ResetComponentListener() {
				@Override
				public void componentUpdated() {
					fireEditorChanged();
				}
			}
		);

		return component;
	}

	private class ListEntrySeparatorPanel extends JPanel {
		private JComboBox<String> m_separators = null;

		/**
		 * Display labels in a fixed order; X_getSeparator and the editor's setItem map indexes 0
		 * to 3 to newline, tab, comma and full stop.
		 */
		private final String[] m_separatorValues = new String[] {
			GHMessages.ListComponent_newLine, GHMessages.ListComponent_tab, GHMessages.ListComponent_comma, GHMessages.ListComponent_fullStop};

		public ListEntrySeparatorPanel() {
			super();

			String sep = ((ListAction) getFieldAction()).getListSeparator();
			X_setupPanel(sep);
		}

		private void X_setupPanel(String sep) {
			this.setLayout(new BorderLayout());
			this.setBorder(BorderFactory.createEmptyBorder(5, 10, 5,10));

			JLabel title = new JLabel(GHMessages.ListComponent_delimiter);
			title.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 5), title.getBorder()));
			m_separators = new JComboBox<String>(m_separatorValues);
			// The box is editable so any other separator can be typed; typed text passes through
			// X_getSeparator unchanged, so a typed semicolon is used as a semicolon.
			m_separators.setEditable(true);
			m_separators.setEditor(new BasicComboBoxEditor() {
				@Override
				public Object getItem() {
					// getItem turns a label back into its character and setItem turns a character
					// into its label, so the action holds a newline character while the box shows
					// the newline label.
					String string = (String) super.getItem();
					return X_getSeparator(string);
				}
				@Override
				public void setItem(Object anObject) {
					String sep = (String) anObject;
					if (anObject.equals("\n")) {
						sep = m_separatorValues[0];
					} else if (anObject.equals("\t")) {
						sep = m_separatorValues[1];
					} else if (anObject.equals(",")) {
						sep = m_separatorValues[2];
					} else if (anObject.equals(".")) {
						sep = m_separatorValues[3];
					}
					super.setItem(sep);
				}
			});
			// The initial selection is made before the item listener is attached, so showing the
			// stored separator neither writes it back nor fires a change.
			m_separators.setSelectedItem(sep);
			m_separators.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// Re-applying the editor text after the separator changes keeps the
						// action's expression in step with what is shown; a field action that is
						// not a TagExpressionAction is skipped.
						setListSeparator(X_getSeparator((String) m_separators
								.getSelectedItem()));
						if (getFieldAction() != null) {
							try {
								((TagExpressionAction) getFieldAction()).setExpression(tagAwareValueEditor.getValue());
							} catch (ClassCastException ex) {
								// Do nothing
							}
						}
						fireEditorChanged();
					}

				}

			});

			m_separators.setToolTipText(SEPARATOR_DIALOG_MESSAGE);
			this.add(title, BorderLayout.WEST);
			this.add(m_separators, BorderLayout.CENTER);
		}

		private String X_getSeparator(String s) {
			// Text matching no label is returned as is.
			String sep = s;
			if (s.equals(m_separatorValues[0])) {
				sep = "\n";
			} else if (s.equals(m_separatorValues[1])) {
				sep = "\t";
			} else if (s.equals(m_separatorValues[2])) {
				sep = ",";
			} else if (s.equals(m_separatorValues[3])) {
				sep = ".";
			}
			return sep;
		}

		/**
		 * Setting the separator on the action clears its cached tokens.
		 */
		public void setListSeparator(String s) {
			((ListAction) getFieldAction()).setListSeparator(s);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// The combo box is null until X_setupPanel runs, so enable calls that arrive earlier
			// only affect the panel itself.
			if (m_separators != null) {
				m_separators.setEnabled(enabled);
			}
		}
	}
}
