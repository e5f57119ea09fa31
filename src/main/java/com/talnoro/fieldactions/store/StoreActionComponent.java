/*
 * Swing panel that edits a StoreAction by hosting a type-specific editor. On construction it
 * places that editor, chosen by getComponent, in the centre with a 4-pixel empty border. It
 * listens to the editor and re-fires each change as this component's own editor-changed event.
 * stopEditing is passed on to the hosted editor.
 */
package com.talnoro.fieldactions.store;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionExtension;
import com.talnoro.fieldactions.FieldActionExtensions;
import com.talnoro.fieldactions.FieldActionStoreExtension;
import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.store.copy.CopyTypeStoreAction;
import com.talnoro.fieldactions.store.copy.CopyTypeStoreActionComponent;
import com.talnoro.fieldactions.store.regex.RegexStoreAction;
import com.talnoro.fieldactions.store.regex.RegexStoreActionComponent;
import com.talnoro.fieldactions.store.xpath.XPathStoreAction;
import com.talnoro.fieldactions.store.xpath.XPathStoreActionComponent;
import com.talnoro.tags.TagDataStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class StoreActionComponent extends FieldActionComponent implements FieldActionEditorListener {

	/**
	 * Checks the built-in classes in a fixed order and then the extensions, where the first
	 * extension whose action class matches supplies the editor; that extension must be a
	 * FieldActionStoreExtension for the cast to succeed. Returns null when nothing matches.
	 */
	static DefaultStoreActionComponent getComponent(StoreAction dataAction, TagDataStore tagDataStore) {
		if (dataAction instanceof XPathStoreAction) {
			return new XPathStoreActionComponent(dataAction, tagDataStore);
		}
		else if (dataAction instanceof RegexStoreAction) {
			return new RegexStoreActionComponent(dataAction, tagDataStore);
		}
		else if (dataAction instanceof CopyTypeStoreAction) {
			return new CopyTypeStoreActionComponent(dataAction, tagDataStore);
		}
		else if (dataAction instanceof CopyStoreAction) {
			return new DefaultStoreActionComponent(dataAction, tagDataStore);
		}
		else {
			for (FieldActionExtension extension : FieldActionExtensions.getExtensions()) {
				if (extension.getActionClass().isInstance(dataAction)) {
					return ((FieldActionStoreExtension) extension).createStoreActionComponent(dataAction, tagDataStore);
				}
			}
		}

		return null;
	}

	private DefaultStoreActionComponent m_dataComponent = null;

	public StoreActionComponent(FieldAction fieldAction, TagDataStore tds) {
		super(fieldAction, tds);
		buildPanel();
	}

	private void buildPanel() {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		this.add(getJpDataComponent(), BorderLayout.CENTER);
	}

	/**
	 * Created lazily and only once; getComponent must return an editor here because the listener
	 * is added without a null check.
	 */
	public DefaultStoreActionComponent getJpDataComponent() {
		if (m_dataComponent == null) {
			StoreAction dataAction = (StoreAction) getFieldAction();
			TagDataStore tds = getTagDataStore();
			m_dataComponent = getComponent(dataAction, tds);
			m_dataComponent.addDataActionComponentListener(this);
		}
		return m_dataComponent;
	}

	@Override
	public void fieldActionEditorChanged() {
		fireEditorChanged();
	}

	@Override
	public void cancelEditing() {

	}

	@Override
	public boolean isEditing() {
		return false;
	}

	/**
	 * Always reports success, whatever the hosted editor does.
	 */
	@Override
	public boolean stopEditing() {
		DefaultStoreActionComponent jpDataActionRO = getJpDataComponent();
		if(jpDataActionRO != null){
			jpDataActionRO.stopEditing();
		}
		return true;
	}
}
