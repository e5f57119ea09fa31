/*
 * Edits a store-type field action. Besides the action type and description, it shows a tag combo,
 * an append-to-list checkbox and a combo that chooses whether the value is written to a data-model
 * entity or used to find one. setCurrentAction copies a StoreAction's fields into these controls,
 * stopEditing copies them back, and exchangeData carries them across when the action type changes.
 * Every control reports edits through fieldActionEditorChanged. The find/write combo listens to
 * those same notifications and enables itself only while a data-model tag is selected. Controls
 * are created lazily by their getters, so layout, loading and saving always share one instance of
 * each.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.tags.gui.components.TagComboBox;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MultipleDataActionsEditor extends MultipleActionsEditor {

	/**
	 * stopEditing maps FIND to valueUsedToLocateEntity true and WRITE to false, and
	 * setCurrentAction maps back the same way.
	 */
	public enum DataModelStoreAction {
		WRITE(GHMessages.MultipleDataActionsEditor_storeToEntity),
		FIND(GHMessages.MultipleDataActionsEditor_useLookupEntity);

		private String toString;

		private DataModelStoreAction(String toString) {
			this.toString = toString;
		}

		/**
		 * JComboBox renders items through toString, so this localized text is what the user sees
		 * for each constant.
		 */
		public  String toString(){
			return toString;
		}
	}

	private TagComboBox m_tagsCombo;
	private JCheckBox m_jcbWriteToTagAsList;
	private JComboBox<DataModelStoreAction> m_jcbUseValueToLocateEntity;



	MultipleDataActionsEditor(MRUHistorySource source, FieldActionCategory category, FieldActionTypeMediator mediator, TagDataStore tagDataStore,
			FieldActionGroup fieldActionGroup, FieldActionEditingContext context, TaggedFilePathUtils.BaseDirectory baseDirectory) {
		super(source, category, mediator, tagDataStore, null, context, baseDirectory);

		setFieldActionGroup(fieldActionGroup);
	}

	@Override
	public void setCurrentAction(FieldAction newAction) {
		super.setCurrentAction(newAction);

		// Casts without checking, so every action given here must be a StoreAction; a null action
		// leaves the controls showing their previous values.
		if (newAction != null) {
			getTagsCombo().setSelectedItem(((StoreAction)newAction).getTagName());
			getJcbWriteToTagAsList().setSelected(((StoreAction) newAction).isWriteToTagAsList());
			// JComboBox.setSelectedItem fires an ActionEvent that would reach
			// fieldActionEditorChanged, so notification is off for this step; finally turns it
			// back on even if the cast or selection throws.
			setEnabledChangeNotification(false);
			try{
				getJcbUseValueToLocateEntity().setSelectedItem(((StoreAction) newAction).isValueUsedToLocateEntity() ? DataModelStoreAction.FIND : DataModelStoreAction.WRITE);
			}finally{
				setEnabledChangeNotification(true);
			}
		}
	}

	@Override
	protected void buildEditorPanel(JPanel editor, FieldActionComponent fieldActionComponent) {

		// Columns are label, 5 px gap and fill, and rows alternate content with 5 px gaps, so
		// content sits at rows 0, 2, 4, 6 and 8, with the component filling row 10; "0,6,2,6"
		// spans columns 0 to 2.
		if (fieldActionComponent != null) {
			double[][] size = {{TableLayout.PREFERRED, 5, TableLayout.FILL},
					{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED , 5, TableLayout.PREFERRED, 5, TableLayout.FILL, }};
			editor.setLayout(new TableLayout(size));
			editor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6 ,3 ,6)));

			editor.add(new JLabel(GHMessages.MultipleDataActionsEditor_actionType), "0,0");
			editor.add(fieldActionComboBox, "2,0");
			editor.add(new JLabel(GHMessages.MultipleDataActionsEditor_description), "0,2");
			editor.add(getJtfName(), "2,2");
			editor.add(new JLabel(GHMessages.MultipleDataActionsEditor_tag), "0,4");
			editor.add(getTagsCombo(), "2,4");

			editor.add(getJcbWriteToTagAsList(), "0,6,2,6");
			editor.add(new JLabel(GHMessages.MultipleDataActionsEditor_dataModel), "0,8");
			editor.add(getJcbUseValueToLocateEntity(), "2,8");

			editor.add(fieldActionComponent, "0,10,2,10");
		}
		else {
			editor.setLayout(new BorderLayout());
			editor.setBorder(BorderFactory.createEmptyBorder(6, 8 ,3 ,8));
			editor.add(new JPanel(), BorderLayout.CENTER);
		}
	}

	protected void exchangeData(FieldAction newAction, FieldAction currentAction) {
		super.exchangeData(newAction, currentAction);

		// Runs when the action type is swapped; both actions are cast to StoreAction, and a null
		// current action copies nothing.
		if (currentAction != null) {

			((StoreAction)newAction).setTagName(((StoreAction)currentAction).getTagName());
			((StoreAction)newAction).setWriteToTagAsList(((StoreAction) currentAction).isWriteToTagAsList());
			((StoreAction)newAction).setValueUsedToLocateEntity(((StoreAction) currentAction).isValueUsedToLocateEntity());
		}
	}

	private TagComboBox getTagsCombo() {
		if (m_tagsCombo == null) {
			m_tagsCombo = new TagComboBox(getTagDataStore(), TagMenu.MUTABLE_ONLY, true);

			// The document listener catches text typed into the editable combo and the item
			// listener catches list selections, so both kinds of change notify the editor.
			m_tagsCombo.addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					fieldActionEditorChanged();
				}

				public void insertUpdate(DocumentEvent e) {
					fieldActionEditorChanged();
				}

				public void removeUpdate(DocumentEvent e) {
					fieldActionEditorChanged();
				}
			});

			m_tagsCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					fieldActionEditorChanged();
				}
			});
		}

		return m_tagsCombo;
	}

	private JCheckBox getJcbWriteToTagAsList() {
		if(m_jcbWriteToTagAsList==null) {
			// Clicking fires the ActionEvent that reports the change; setSelected from code does
			// not.
			m_jcbWriteToTagAsList = new JCheckBox(GHMessages.MultipleDataActionsEditor_appendToList, false);
			m_jcbWriteToTagAsList.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fieldActionEditorChanged();
				}
			});
		}
		return m_jcbWriteToTagAsList;
	}

	private JComboBox<DataModelStoreAction> getJcbUseValueToLocateEntity() {
		if(m_jcbUseValueToLocateEntity == null){
			m_jcbUseValueToLocateEntity = new JComboBox<DataModelStoreAction>(DataModelStoreAction.values());
			m_jcbUseValueToLocateEntity.setEnabled(false);
			m_jcbUseValueToLocateEntity.setToolTipText(GHMessages.MultipleDataActionsEditor_stoeUsedFindEntity);
			m_jcbUseValueToLocateEntity.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fieldActionEditorChanged();

				}
			});
			// Registered once, inside the lazy-creation branch; on each editor change it re-reads
			// the tag combo and enables the find/write choice only for a tag that
			// UserTagConstants.isDataModelTag accepts.
			addFieldActionEditorListener(new FieldActionEditorListener() {

				@Override
				public void fieldActionEditorChanged() {
					m_jcbUseValueToLocateEntity.setEnabled(UserTagConstants.isDataModelTag((String)getTagsCombo().getSelectedItem()));
				}
			});
		}

		return m_jcbUseValueToLocateEntity;
	}

	@Override
	public boolean stopEditing() {

		// The superclass result is ignored and true is always returned.
		super.stopEditing();

		StoreAction action = (StoreAction)getCurrentAction();

		if (action != null) {
			String tagName = (String)getTagsCombo().getSelectedItem();

			// No selected tag is stored as an empty string rather than null.
			if (tagName == null) {
				tagName = "";
			}

			action.setTagName(tagName);
			action.setWriteToTagAsList(getJcbWriteToTagAsList().isSelected());
			// Enum constants are singletons, so identity comparison suffices; anything but FIND,
			// including no selection, stores false.
			action.setValueUsedToLocateEntity(getJcbUseValueToLocateEntity().getSelectedItem() == DataModelStoreAction.FIND);
		}

		return true;
	}

	@Override
	public void dispose() {

		// Only a combo already created is disposed, so disposal never forces lazy creation.
		if(m_tagsCombo!=null)
			m_tagsCombo.dispose();

		super.dispose();
	}
}
