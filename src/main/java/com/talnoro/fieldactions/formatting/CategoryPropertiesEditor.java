package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils.BaseDirectory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel that acts as a composition of a {@link CategoryTypeSelector} and the various editors for the {@link CategoryType}s.
 * It is capable to maintaining the state of an editor when unselected.
 */
class CategoryPropertiesEditor extends JPanel implements PropertyChangeListener {

    public static final String PANEL_UPDATED = "category_panel_updated";

    /**
     * Insertion order follows the constructor's categories, so the cards are added to the
     * container in that same order.
     */
    private final Map<CategoryType, CategoryEditor> m_categoryPropsEditorCache = new LinkedHashMap<CategoryType, CategoryEditor>();
    /**
     * Holds entries only for category types that have a custom pattern type editor.
     */
    private final Map<CategoryType, PatternTypePropertiesEditor> m_patternTypePropsEditorCache = new HashMap<CategoryType, PatternTypePropertiesEditor>();

    private final CategoryTypeSelector m_categorySelector;
    private final JPanel m_editorContainerPanel;
    private final CardLayout m_editorContainerLayout;
    private final JLabel m_categoryLabel;
    private final Component m_selectorComponent;

    /**
     * Starts as DATE_TIME, so DATE_TIME has to be among the categories passed in; otherwise the
     * cache lookups in X_buildState and X_setType find null.
     */
    private CategoryType m_type = CategoryType.DATE_TIME;

    public CategoryPropertiesEditor(
            MRUHistorySource pathHistory,
            BaseDirectory projectPathBaseDirectory,
            TagDataStore tds,
            CategoryType... categories
            ) {
        m_categoryLabel = new JLabel("Category:");
        m_categorySelector = new CategoryTypeSelector(categories);
        m_editorContainerLayout = new CardLayout();
        m_editorContainerPanel = new JPanel(m_editorContainerLayout);

            JPanel temp = new JPanel(new BorderLayout(0, 3));
            temp.add(m_categoryLabel, BorderLayout.NORTH);
            temp.add(new JScrollPane(m_categorySelector), BorderLayout.CENTER);
            m_selectorComponent = temp;

        // The editors must exist before X_buildState reads them, and listeners are attached last
        // so that building does not fire updates.
        X_initEditors(pathHistory, projectPathBaseDirectory, tds, categories);
        X_buildState( );
        X_setListeners();
    }

    /**
     * Accessor for this object's category selector.
     */
    public Component getCategoryTypeSelectorComponent() {
        return m_selectorComponent;
    }

    /**
     * Accessor for this object's editor component.
     */
    public Component getEditorComponent() {
        return m_editorContainerPanel;
    }

    /**
     * Helper for convenience to set the category selection rather than accessing the selector and setting it that way.
     */
    public void setSelectedCategoryType(CategoryType type) {
        m_categorySelector.setSelectedCategoryType(type);
    }

    /**
     * Dispose this object and all children.
     */
    public void dispose( ) {
        // Disposes every cached editor, including those never shown.
        for (CategoryEditor e: m_categoryPropsEditorCache.values()) {
            e.dispose();
        }
        for (PatternTypePropertiesEditor e: m_patternTypePropsEditorCache.values()) {
            e.dispose();
        }
    }

    /**
     * Provides the values currently set in this object's editors.
     * @return A non-null set of properties typed to the current selection from the {@link CategoryTypeSelector}.
     */
    public CategoryProperties getValue( ) {
        CategoryProperties newValue = new CategoryProperties( );

        // The type comes from the selector, but the editors are read through m_type; the two agree
        // only after the selection listener has run X_setType.
        CategoryType categoryType = m_categorySelector.getSelectedCategoryType( );
        newValue.setType(categoryType);

        CategoryEditor categoryEditor = m_categoryPropsEditorCache.get(m_type);
        newValue.setCategory(categoryEditor.getValue());

        if (categoryType.hasCustomPatternTypeEditor( )) {
            PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(m_type);
            newValue.setPatternTypeProperties(patternEditor.getValue());
        }

        return newValue;
    }

    /**
     * Sets the values currently shown in this object's editors.
     */
    public void setValue(CategoryProperties value) {
        CategoryType categoryType = value.getType( );

        m_categorySelector.setSelectedCategoryType(categoryType);

        // Reads m_type, which depends on the selection listener having already switched it during
        // setSelectedCategoryType.
        CategoryEditor categoryEditor = m_categoryPropsEditorCache.get(m_type);
        categoryEditor.setValue(value.getCategory());

        if (categoryType.hasCustomPatternTypeEditor( )) {
            PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(m_type);
            patternEditor.setValue(value.getPatternTypeProperties());
        }

        // Refreshes enablement, since the new pattern value can change whether the category editor
        // is usable.
        X_buildState();
    }

    /**
     * Same as {@link JComponent#setEnabled(boolean)} but also ensures the editors enablement state is kept consistent.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-applies enablement to the child editors, which super.setEnabled does not change.
        X_buildState();
    }

    /**
     * Creates and populates the state caches with objects for editing.  These objects are also layed out into panels in
     * the main content pane of this object for each category type.
     */
    private void X_initEditors(
            MRUHistorySource pathHistory,
            BaseDirectory projectPathBaseDirectory,
            TagDataStore tds,
            CategoryType[] categories
            ) {
        CategoryFactoryRegsitry cfr = CategoryFactoryRegsitry.getInstance();
        PatternTypeFactoryRegistry ptfr = PatternTypeFactoryRegistry.getInstance();

        for (CategoryType type : categories) {
            CategoryEditor categoryEditor = cfr.getFactory(type).createEditor(pathHistory, projectPathBaseDirectory, tds);
            m_categoryPropsEditorCache.put(type, categoryEditor);

            if (type.hasCustomPatternTypeEditor( )) {
                PatternTypePropertiesEditor patternEditor = ptfr.getFactory(type.getPatternType()).createEditor(tds, pathHistory);
                // The pattern editor is seeded with the defaults of its category's current value.
                patternEditor.setValue(categoryEditor.getValue().getDefaultPatternTypeProperties());
                m_patternTypePropsEditorCache.put(type, patternEditor);
            }
        }

        for (Entry<CategoryType, CategoryEditor> entry: m_categoryPropsEditorCache.entrySet( )) {
            X_createEditorComponent(pathHistory, entry);
        }
    }

    /**
     * Creates a single editor panel and adds in the editor's components to a local panel.  This is the piece added to
     * the content pane for every individual {@link CategoryType}.
     */
    private void X_createEditorComponent(
            MRUHistorySource pathHistory,
            Entry<CategoryType, CategoryEditor> entry
            ) {
        CategoryType type = entry.getKey();

        // The row specs are column, gap, row: 3 rows (editor, gap, summary) or 5 when a pattern
        // editor sits between them. Cells such as "0,2" index into those rows.
        double[][] size;
        if (type.hasCustomPatternTypeEditor( )) {
            size = new double[][] {{ TableLayout.FILL}, {TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,}};
        } else {
            size = new double[][] {{ TableLayout.FILL}, {TableLayout.PREFERRED, 10, TableLayout.PREFERRED,}};
        }
        JPanel ret = new JPanel(new TableLayout(size));

        JComponent editorComp = entry.getValue().getEditorComponent();
        editorComp.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        ret.add(editorComp, "0,0");

        if (type.hasCustomPatternTypeEditor( )) {
            ret.add(m_patternTypePropsEditorCache.get(type).getEditorComponent(), "0,2");
            ret.add(X_createPatternTypeSummaryComponent(type.getPatternType()), "0,4");
        } else {
            ret.add(X_createPatternTypeSummaryComponent(type.getPatternType()), "0,2");
        }

        // The card is named by type.name(), which X_setType uses to show it.
        m_editorContainerPanel.add(ret, type.name());
    }

    /**
     * Creates a panel that shows a summary of the pattern type specified.
     */
    private Component X_createPatternTypeSummaryComponent(PatternType patternType) {
        SummaryPanel ret = new SummaryPanel(patternType);
        JScrollPane p = new JScrollPane(ret);
        p.setBorder(BorderFactory.createTitledBorder(patternType.toString() + " Summary"));
        return p;
    }

    /**
     * Adds listeners for this object and its children.
     */
    private void X_setListeners() {
        m_categoryPropsEditorCache.get(m_type).addListener(this);
        if (m_type.hasCustomPatternTypeEditor( )) {
            m_patternTypePropsEditorCache.get(m_type).addListener(this);
        }
        m_categorySelector.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Fires only once a selection has settled, not for each intermediate adjusting
                // event.
                if (!e.getValueIsAdjusting()) {
                    X_setType((CategoryType) m_categorySelector.getSelectedValue());
                    firePropertyChange(PANEL_UPDATED, false, true);
                }
            }
        });
    }

    /**
     * Sets the type this object is currently showing.
     */
    private void X_setType(CategoryType type) {
        // Moves this panel's listener from the old type's editors to the new type's, so only the
        // visible editors report changes.
        CategoryEditor catEditor = m_categoryPropsEditorCache.get(m_type);
        catEditor.removeListener(this);
        if (m_type.hasCustomPatternTypeEditor( )) {
            PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(m_type);
            patternEditor.removeListener(this);
        }

        m_type = type;
        catEditor = m_categoryPropsEditorCache.get(m_type);
        catEditor.addListener(this);

        if (m_type.hasCustomPatternTypeEditor( )) {
            PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(m_type);
            patternEditor.addListener(this);
        }

        m_editorContainerLayout.show(m_editorContainerPanel, type.name());
    }

    /**
     * {@link PropertyChangeListener#propertyChange(PropertyChangeEvent)}.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof PatternTypePropertiesEditor) {

            PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(m_type);
            // A pattern change only counts as an update while the pattern is in use, but
            // enablement is rebuilt either way.
            if (patternEditor.getValue().isUse()) {
                firePropertyChange(PANEL_UPDATED, false, true);
            }

            X_buildState();
        } else {
            firePropertyChange(PANEL_UPDATED, false, true);
        }
    }

    /**
     * Build the state of the component when a change in state is caught that requires a changed GUI state.
     */
    private void X_buildState() {
        PatternTypePropertiesEditor patternEditor = m_patternTypePropsEditorCache.get(m_type);
        CategoryEditor catEditor = m_categoryPropsEditorCache.get(m_type);

        if (isEnabled( )) {
            m_categoryLabel.setEnabled(true);
            m_categorySelector.setEnabled(true);
            if (m_type.hasCustomPatternTypeEditor( )) {
                patternEditor.getEditorComponent( ).setEnabled(true);
                PatternTypeProperties value = patternEditor.getValue();
                // When the custom pattern is in use, the category editor is disabled because the
                // pattern supersedes it.
                catEditor.getEditorComponent().setEnabled(!value.isUse());
            } else {
                catEditor.getEditorComponent().setEnabled(true);
            }
        } else {
            m_categoryLabel.setEnabled(false);
            m_categorySelector.setEnabled(false);
            if (m_type.hasCustomPatternTypeEditor( )) {
                patternEditor.getEditorComponent( ).setEnabled(false);
            }
            catEditor.getEditorComponent().setEnabled(false);
        }
    }
}
