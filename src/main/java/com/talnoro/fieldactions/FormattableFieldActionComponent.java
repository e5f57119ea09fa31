/*
 * A Swing editor for a formattable field action, with two tabs: an editor built by the subclass
 * and a formatting editor for the action's formatting model. The constructor loads the model into
 * the formatting editor, but the tabs exist only after the subclass calls build, which also adds
 * the tab listener. Opening the formatting tab copies the first tab's sample value into the
 * formatting editor. stopFormatting writes an edited model back to the action and disposes the
 * editor.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.eclipse.ui.DirtyStateListener;
import com.talnoro.fieldactions.value.FormattableFieldAction;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.fieldactions.value.formatting.FormattingModelEditor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.treemodel.valueEditor.FormattableComponent;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class FormattableFieldActionComponent<T extends FormattableComponent> extends FieldActionComponent
{
    private final JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * This stays null until build runs, so getFormattableComponent and the tab listener depend on
	 * build having been called.
	 */
	private T formattableComponent;
	private final FormattingModelEditor formattingEditor;

	public FormattableFieldActionComponent(MRUHistorySource mruHistorySource, FieldAction fieldAction, TagDataStore tagDataStore,TaggedFilePathUtils.BaseDirectory baseDirectoryForRelativePathCalculation)
	{
		super(fieldAction, tagDataStore);
		this.formattingEditor = FormattingModelEditor.createWithEnableButton(mruHistorySource, baseDirectoryForRelativePathCalculation,tagDataStore);
        this.formattingEditor.addDirtyStateListener(new DirtyStateListener()
        {
        	@Override
        	public void isDirty(boolean isDirty)
        	{
        		if (isDirty)
        		{
        			// Only a change to dirty is passed on; becoming clean fires nothing.
        			fireEditorChanged();
        		}
        	}
        });
        // The cast requires fieldAction to be a FormattableFieldAction; anything else throws
        // ClassCastException during construction.
        setFormattingModel(((FormattableFieldAction)fieldAction).getFormattingModel());
	}

	public T getFormattableComponent()
	{
		return this.formattableComponent;
	}

	protected void stopFormatting()
	{
		// The action's model is replaced only when the editor reports changes. The editor is
		// disposed in both cases.
		if (this.formattingEditor.isDirty())
		{
			((FormattableFieldAction)getFieldAction()).setFormattingModel(this.formattingEditor.getValue());
		}

		this.formattingEditor.dispose();
	}

	/**
	 * Builds the formattableComponent for this action
	 */
	protected abstract T buildFormattableComponent();
	
	/**
	 * The method is final so subclasses cannot change the tab layout. buildFormattableComponent is
	 * called here rather than from the constructor.
	 */
	protected final void build()
	{
		setLayout(new BorderLayout());

        formattableComponent = buildFormattableComponent();

        JComponent component = formattableComponent.getComponent();
        component.setBorder(BorderFactory.createEmptyBorder(0,5,5,5));
        formattingEditor.getComponent().setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        
        this.tabbedPane.add(formattableComponent.getDisplayName(), component);
        this.tabbedPane.add(GHMessages.FormattableFieldActionComponent_formatting, this.formattingEditor.getComponent());

		add(this.tabbedPane, BorderLayout.CENTER);
		
		setListeners();
	}

	private void setListeners()
	{
		this.tabbedPane.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Index 1 is the formatting tab because build adds it second, so reordering the
				// tabs would change what this check selects.
				if (FormattableFieldActionComponent.this.tabbedPane.getSelectedIndex() == 1)
		    	{
					// Populate the formatting sample with the value from the first tab
					String value = FormattableFieldActionComponent.this.formattableComponent.getSampleValue();
			    	if (value == null)
			    	{
			    		// A null sample is replaced with an empty string before it reaches the
			    		// formatting editor.
			    		value = "";
			    	}

			    	FormattableFieldActionComponent.this.formattingEditor.setSampleValue(value);
		    	}
			}
		});
	}

	private void setFormattingModel(FormattingModel model)
	{
		this.formattingEditor.setValue(model);
	}

}
