/*
 * List of the category types given at construction in which a selected item stays selected. The
 * model indexes straight into the varargs array, the selection model ignores removal requests and
 * reports single selection, and the two typed accessors cast or set the selected value.
 */
package com.talnoro.fieldactions.formatting;

import java.awt.Dimension;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;

/**
 * A list component for choosing a {@link CategoryType}.
 */
class CategoryTypeSelector extends JList {

    public CategoryTypeSelector(CategoryType... categories) {

        setModel(new FormatCategoryModel(categories));
        setSelectionModel(new PerminateSingleSelectionModel());

        // Widens the default preferred size by half and truncates; a 101-pixel list becomes 151
        // pixels wide while its height is kept.
        int width = (int) (getPreferredSize().width * 1.5);
        int height = getPreferredSize().height;
        setPreferredSize(new Dimension(width, height));
    }
    
    public CategoryType getSelectedCategoryType() {
        return (CategoryType) getSelectedValue(); 
    }
    
    public void setSelectedCategoryType(final CategoryType category) {
        // Passing true scrolls the list so the chosen item is visible; a type not in the list
        // leaves the selection unchanged.
        setSelectedValue(category, true);
    }

    private static class FormatCategoryModel extends AbstractListModel {

        private final CategoryType[] m_categories;

        public FormatCategoryModel(CategoryType[] categories) {
            m_categories = categories;
        }

        @Override
        public Object getElementAt(int index) {
            return m_categories[index];
        }

        @Override
        public int getSize() {
            return m_categories.length;
        }
    }

    /**
     * Allows a selection to never change state.
     */
    private static class PerminateSingleSelectionModel extends DefaultListSelectionModel {

        /**
         * The empty override makes requests to deselect a range do nothing, so the list cannot be
         * left without a selection this way.
         */
        @Override
        public void removeSelectionInterval(int index0, int index1) { }

        /**
         * Ignoring this call means removing rows never shifts or clears the selection.
         */
        @Override
        public void removeIndexInterval(int index0, int index1) { }

        @Override
        public int getSelectionMode() {
            // Reports single selection whatever mode was set through setSelectionMode.
            return SINGLE_SELECTION;
        }
    }
}
