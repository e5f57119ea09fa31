/*
 * Edits a value action's expression in a tag-aware text editor and writes that text back to the
 * action when editing stops. buildFormattableComponent fills the editor from the action's current
 * expression and tag flag, and every text insertion or removal is reported through
 * fireEditorChanged. The action is cast to ValueAction when saving and to TagExpressionAction when
 * loading, so it must be both.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.gui.components.TagAwareValueEditor;
import com.talnoro.treemodel.valueEditor.AbstractValueEditor;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ValueActionComponent extends FormattableFieldActionComponent<AbstractValueEditor> {

	private final TagFrameProvider m_tagFrameProvider;
	private final BinaryLoader m_binaryLoader;

	/**
	 * Both fields are assigned before build(), so anything build() triggers sees them already set.
	 */
	ValueActionComponent( MRUHistorySource source, ValueAction action, TagDataStore tds ,TagFrameProvider tagFrameProvider , BinaryLoader binaryLoader, TaggedFilePathUtils.BaseDirectory baseDirectory ) {
		super(source, action, tds, baseDirectory);
		m_tagFrameProvider = tagFrameProvider;
		m_binaryLoader = binaryLoader;
		build();
	}

	@Override
	public boolean stopEditing() {
		ValueAction action = (ValueAction)getFieldAction();
		if( action != null ) {
			action.setExpression( getFormattableComponent().getValue() );
			stopFormatting();
		}

		return true;
	}

	@Override
	public void setFieldValueToolTipText( final String toolTipText ) {
		if( getFormattableComponent() != null ) {
			getFormattableComponent().getTextArea().setToolTipText( toolTipText );
		}
	}

	@Override
	protected AbstractValueEditor buildFormattableComponent() {

		// The anonymous subclass titles the editor with the current action's name, read on each
		// call rather than stored.
		AbstractValueEditor ret = new TagAwareValueEditor( getTagDataStore() , m_tagFrameProvider, m_binaryLoader) {
			
			@Override
			public String getDisplayName() {
				return ValueActionComponent.this.getFieldAction().getActionName();
			}
		};

		ret.getTextArea().getDocument().addDocumentListener( new DocumentListener() {
			// Attribute-only changes are ignored; only text insertions and removals count as
			// edits.
			public void changedUpdate(final DocumentEvent e) {
			}
			public void insertUpdate(final DocumentEvent e) {
				fireEditorChanged();
			}
			public void removeUpdate(final DocumentEvent e) {
				fireEditorChanged();
			}
		});

		// Loads the stored expression and whether tags are used before the editor is returned.
		final TagExpressionAction expressionAction = (TagExpressionAction)getFieldAction();
		ret.setValue(expressionAction.getExpression());
		ret.setCheckBoxValue(expressionAction.isUseTags());

		ret.setBinary(true);

		return ret;
	}
}
