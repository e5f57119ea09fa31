/*
 * A list whose rows are check boxes. The data is set as an array of values; clicking a row, or
 * pressing space on the selected rows, toggles their checks while the list is enabled. How a value
 * is shown comes from a CheckBoxListDisplayStrategy; without one a row shows the value's text and
 * the list's icon.
 */
package com.talnoro.utils.genericGUI.checkboxlist;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class CheckBoxList extends JList<Object> {

    /**
     * Decides the text, tooltip and icon of each row.
     */
    public interface CheckBoxListDisplayStrategy {
        String getText(Object value, boolean checked);

        String getToolTipText(Object value, boolean checked);

        Icon getIcon(Object value);
    }

    private Object[] m_values = new Object[0];
    private boolean[] m_checked = new boolean[0];
    private CheckBoxListDisplayStrategy m_strategy;
    private Icon m_icon;

    public CheckBoxList() {
        setModel(new CheckModel());
        setCellRenderer(new CheckRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                if (isEnabled() && index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
                    X_toggle(index);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (isEnabled() && e.getKeyCode() == KeyEvent.VK_SPACE) {
                    for (int index : getSelectedIndices()) {
                        X_toggle(index);
                    }
                }
            }
        });
    }

    /** Replaces the rows with the given values, all unchecked and none selected. */
    public void setData(Object[] values) {
        m_values = values.clone();
        m_checked = new boolean[values.length];
        clearSelection();
        ((CheckModel) getModel()).changed();
    }

    /** The values of all rows, in order. */
    public Object[] getValues() {
        return m_values.clone();
    }

    /** The values of the checked rows, in order. */
    public Object[] getCheckedItems() {
        List<Object> checked = new ArrayList<Object>();
        for (int i = 0; i < m_values.length; i++) {
            if (m_checked[i]) {
                checked.add(m_values[i]);
            }
        }
        return checked.toArray();
    }

    /** Sets the check of each row from the array, by position; rows past its end are left as they are. */
    public void setCheckedValues(boolean[] checked) {
        for (int i = 0; i < checked.length && i < m_checked.length; i++) {
            m_checked[i] = checked[i];
        }
        repaint();
    }

    public void setDisplayStrategy(CheckBoxListDisplayStrategy strategy) {
        m_strategy = strategy;
        repaint();
    }

    /** The icon shown on every row when there is no display strategy. */
    public void setIcon(Icon icon) {
        m_icon = icon;
        repaint();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int index = locationToIndex(e.getPoint());
        if (m_strategy != null && index >= 0) {
            return m_strategy.getToolTipText(m_values[index], m_checked[index]);
        }
        return super.getToolTipText(e);
    }

    private void X_toggle(int index) {
        m_checked[index] = !m_checked[index];
        repaint(getCellBounds(index, index));
    }

    private class CheckModel extends AbstractListModel<Object> {
        @Override
        public int getSize() {
            return m_values.length;
        }

        @Override
        public Object getElementAt(int index) {
            return m_values[index];
        }

        void changed() {
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
    }

    private class CheckRenderer extends JPanel implements ListCellRenderer<Object> {
        private final JCheckBox m_box = new JCheckBox();
        private final JLabel m_label = new JLabel();

        CheckRenderer() {
            super(new BorderLayout(2, 0));
            m_box.setOpaque(false);
            m_label.setOpaque(false);
            add(m_box, BorderLayout.WEST);
            add(m_label, BorderLayout.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            boolean checked = index >= 0 && index < m_checked.length && m_checked[index];
            m_box.setSelected(checked);
            if (m_strategy != null) {
                m_label.setText(m_strategy.getText(value, checked));
                m_label.setIcon(m_strategy.getIcon(value));
            } else {
                m_label.setText(String.valueOf(value));
                m_label.setIcon(m_icon);
            }
            m_box.setEnabled(list.isEnabled());
            m_label.setEnabled(list.isEnabled());
            setBackground(isSelected && list.isEnabled() ? list.getSelectionBackground() : list.getBackground());
            m_label.setForeground(isSelected && list.isEnabled() ? list.getSelectionForeground() : list.getForeground());
            return this;
        }
    }
}
