/*
 * Holds one CategoryEditor for every CategoryType, plus a PatternTypePropertiesEditor for types
 * with a custom pattern editor, each shown on its own CardLayout card named by the type.
 * setCategory switches the visible card and moves this object's listener from the old type's
 * editors to the new type's. propertyChange then re-fires PANEL_UPDATED to listeners registered by
 * property name. getValue builds CategoryProperties from the current type's editors, and setValue
 * fills the editors of the value's type.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.lang.PropertyChangeProducer;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

class ConfigComponent implements PropertyChangeListener, PropertyChangeProducer {
	
	public static final String   PANEL_UPDATED = "category_panel_updated"; //$NON-NLS-1$
	
	/**
	 * LinkedHashMap keeps CategoryType.values() order, so cards are added in enum declaration
	 * order.
	 */
	private final Map<CategoryType, CategoryEditor>                  m_categoryPropsEditorCache   = new LinkedHashMap<CategoryType, CategoryEditor>();
	/**
	 * Holds entries only for types whose hasCustomPatternTypeEditor is true.
	 */
	private final Map<CategoryType, PatternTypePropertiesEditor> m_patternTypePropsEditorCache = new HashMap<CategoryType, PatternTypePropertiesEditor>();
	private final PropertyChangeSupport m_changeSupport = new PropertyChangeSupport(this);
	private final JPanel m_component = new JPanel();
	private final CardLayout m_cardLayout = new CardLayout();
	
	/**
	 * setCategory reads this field before replacing it, so it always names a type present in the
	 * editor cache.
	 */
	private CategoryType type = CategoryType.DATE_TIME;
	
	public ConfigComponent(MRUHistorySource mruHistorySource, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore tagDataStore) {
		X_initEditors(mruHistorySource, baseDirectory, tagDataStore, CategoryType.values());
	}
	
	public JComponent getComponent(){
		return m_component;
	}
	
	public CategoryProperties getValue(){
		CategoryProperties newValue = new CategoryProperties();
		newValue.setType(type);
		
		CategoryEditor categoryEditor = m_categoryPropsEditorCache.get(type);
		newValue.setCategory(categoryEditor.getValue());
		
		// For other types, the pattern type properties are left at the CategoryProperties default.
		if(type.hasCustomPatternTypeEditor()) {
			PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(type);
			newValue.setPatternTypeProperties(patternEditor.getValue());
		}
		
		return newValue;
	}
	
	/**
	 * Only fills the editors for value's type. The selected type and visible card change only
	 * through setCategory.
	 */
	public void setValue(CategoryProperties value){
		final CategoryType newType = value.getType();			
		final CategoryEditor categoryEditor = m_categoryPropsEditorCache.get(newType);
		categoryEditor.setValue(value.getCategory());
				
		if(newType.hasCustomPatternTypeEditor()) {
			final PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(newType);
			patternEditor.setValue(value.getPatternTypeProperties());
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getSource() instanceof PatternTypePropertiesEditor){//when pattern type changes, fire the changes only if "use" is selected.
			PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(type);//always get the current selected one
			if(patternEditor.getValue().isUse()){
				// false and true always differ, so PropertyChangeSupport never suppresses the
				// event as unchanged.
				m_changeSupport.firePropertyChange(PANEL_UPDATED, false, true);
			}
		}else{
			// Events from the category editor are always forwarded.
			m_changeSupport.firePropertyChange(PANEL_UPDATED, false, true);
		}
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		//DO NOT support this for now.
	}
	
	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_changeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		//DO NOT support this for now.
	}
	
	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_changeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	public void dispose() {
		final Collection<CategoryEditor> propsEditors = m_categoryPropsEditorCache.values();
		for(CategoryEditor e : propsEditors) {
			e.dispose();
		}
	}

	public void setCategory(final CategoryType type) {	
		// Detaches from the old type's editors before this.type is overwritten, since they can
		// only be found through it. Otherwise they would keep notifying. Re-selecting the same
		// type removes and re-adds, leaving one registration.
		CategoryEditor catEditor = m_categoryPropsEditorCache.get(this.type);
		catEditor.removeListener(this);
		if(this.type.hasCustomPatternTypeEditor()){
			PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(this.type);
			patternEditor.removeListener(this);
		}
		
		this.type = type;		
		catEditor = m_categoryPropsEditorCache.get(this.type);
		catEditor.addListener(this);
		if(this.type.hasCustomPatternTypeEditor()){
			PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(this.type);
			patternEditor.addListener(this);
		}
		
		// The card name must match the type.name() used when the card was added.
		m_cardLayout.show(m_component, type.name());
	}
	
	private void X_initEditors(MRUHistorySource mruHistorySource, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore tagDataStore, CategoryType... categoryTypes){
		final CategoryFactoryRegsitry cfr = CategoryFactoryRegsitry.getInstance();
		final PatternTypeFactoryRegistry ptfr = PatternTypeFactoryRegistry.getInstance();		
		// All editors are created and cached before any component is built, so
		// X_createEditorComponent can look up pattern editors.
		for(CategoryType type: categoryTypes) {
			final CategoryEditor categoryEditor =  cfr.getFactory(type).createEditor(mruHistorySource, baseDirectory, tagDataStore);
			m_categoryPropsEditorCache.put(type, categoryEditor);
			
			if(type.hasCustomPatternTypeEditor()){
				final PatternTypePropertiesEditor patternEditor = ptfr.getFactory(type.getPatternType()).createEditor(type, tagDataStore, mruHistorySource);
				// Seeds the pattern editor from the category's defaults. For CURRENCY this is
				// DECIMAL with the currency locale and pattern.
				patternEditor.setValue(categoryEditor.getValue().getDefaultPatternTypeProperties());
				m_patternTypePropsEditorCache.put(type, patternEditor);
			}
		}
		
		for(Map.Entry<CategoryType, CategoryEditor> c :  m_categoryPropsEditorCache.entrySet()){
			X_createEditorComponent(mruHistorySource, c);
		}
	}
	
	private void X_createEditorComponent(MRUHistorySource mruHistorySource, Map.Entry<CategoryType, CategoryEditor> c) {
		final JPanel centerComp = new JPanel(new TableLayout(new double[][]{
				{5, -2, -1, 5},
				{5, -2, 10, -2, 10, -2, 5}
		}));
		
		final JComponent editorComp = c.getValue().getEditorComponent();
		// An editor with no component leaves row 1 empty.
		if(editorComp!=null){
			editorComp.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    		centerComp.add(editorComp, "1,1,2,1");
		}
		
		final CategoryType type = c.getKey();
		// The summary button takes row 3, or moves down to row 5 when a pattern editor fills row
		// 3.
		String summaryButtonLocation = "1,3";
		if(type.hasCustomPatternTypeEditor()){
		    centerComp.add(m_patternTypePropsEditorCache.get(type).getEditorComponent(), "1,3,2,3");
		    summaryButtonLocation = "1,5";
		}
		
		centerComp.add(X_buildSummaryButton(type), summaryButtonLocation);
		
		m_component.setLayout(m_cardLayout);
		m_component.add(centerComp, type.name());
	}

	private Component X_buildSummaryButton(final CategoryType type) {
		final JButton button = new JButton(GHMessages.ConfigComponent_summary);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SummaryDialog.show(m_component, type.getPatternType());
			}
		});
		return button;
	}
}
