/*
 * Swing editor panel for a TagExpressionAction's expression, with a tag-aware text editor in the
 * centre and an expression tester below it that works on the same text area. Every insert into or
 * removal from that text notifies the component's editor listeners. stopEditing writes the
 * editor's current text back into the action. Subclasses supply the tester.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.ExpressionTesterComponent;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.gui.components.TagAwareValueEditor;
import com.talnoro.utils.BinaryLoader;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Field action editor for constant values or for tag values. Associates a tag data store with the action and
 * sets the value in the text field using the tag data store within the field action
 */
public abstract class ExpressionComponent extends FieldActionComponent {

	private TagAwareValueEditor m_valueEditor = null;

	private final TagFrameProvider m_tagFrameProvider;
	private final BinaryLoader m_binaryLoader;

	/**
	 * Creates a field action editor with the associated tag data store and action object.
	 *
	 * @param action FieldAction to be edited.
	 * @param store TagDataStore used for tag definitions.
	 */
	public ExpressionComponent(final FieldAction action, final TagDataStore store,
								final TagFrameProvider tagFrameProvider, final BinaryLoader binaryLoader) {
		super(action, store);
		m_tagFrameProvider = tagFrameProvider;
		m_binaryLoader = binaryLoader;
		// Runs after both fields are set, because the value editor is built from them.
		buildPanel();
	}

	private void buildPanel() {
		// The action passed in must be a TagExpressionAction, or the casts below throw
		// ClassCastException.
		m_valueEditor = new TagAwareValueEditor(getTagDataStore(), m_tagFrameProvider, m_binaryLoader);

		m_valueEditor.getTextArea().getDocument().addDocumentListener( new DocumentListener() {

			// Attribute changes leave the text unchanged, so only inserts and removals are
			// reported.
			@Override
			public void changedUpdate(DocumentEvent e) {}

			@Override
			public void insertUpdate(DocumentEvent e) {
				fireEditorChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				fireEditorChanged();
			}});

		setLayout(new BorderLayout());
		m_valueEditor.setValue(((TagExpressionAction)getFieldAction()).getExpression());
		m_valueEditor.setCheckBoxValue(((TagExpressionAction)getFieldAction()).isUseTags());

		final JComponent valueComponent = m_valueEditor.getComponent();

		valueComponent.setBorder(BorderFactory.createTitledBorder(GHMessages.ExpressionComponent_Expression));

		add(valueComponent, BorderLayout.CENTER);

		// getTester is called here, during construction, so a subclass implementation runs before
		// the subclass's own fields are initialised.
		ExpressionTesterComponent etc = new ExpressionTesterComponent(getTester(), m_valueEditor.getTextArea(), null, true, getTagDataStore());
		add(etc, BorderLayout.SOUTH);
	}

	protected abstract ExpressionTester getTester();

	@Override
	public void cancelEditing() {

	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean stopEditing() {
		final TagExpressionAction action = (TagExpressionAction)getFieldAction();
		if(action != null) {
			// The expression is copied only when an action is present, and the method reports
			// success either way.
			action.setExpression(m_valueEditor.getValue());
		}
		return true;
	}


}
