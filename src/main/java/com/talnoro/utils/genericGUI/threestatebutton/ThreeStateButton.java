/*
 * A check box with a third, half-checked state, for a group whose members are partly on. The
 * state is an int: SELECTED (0), PARTIAL (1), NOT_SELECTED (2) or NONE (3, nothing to switch,
 * drawn without a box). A click turns a selected button off and any other state on, and fires an
 * ItemEvent; setState changes the state without firing one. A button that is not editable, or in
 * the NONE state, ignores clicks.
 */
package com.talnoro.utils.genericGUI.threestatebutton;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ThreeStateButton extends JCheckBox {

    public static final int SELECTED = 0;
    public static final int PARTIAL = 1;
    public static final int NOT_SELECTED = 2;
    public static final int NONE = 3;

    private int m_state = NOT_SELECTED;
    private boolean m_editable = true;

    public ThreeStateButton() {
        setModel(new StateModel());
        setIcon(new StateIcon());
        setHorizontalAlignment(SwingConstants.CENTER);
        setFocusable(false);
    }

    public int getState() {
        return m_state;
    }

    /** Shows the state, without firing an ItemEvent. */
    public void setState(int state) {
        m_state = state;
        ((StateModel) getModel()).fireChanged();
        repaint();
    }

    /** Whether clicks change the state. */
    public void setEditable(boolean editable) {
        m_editable = editable;
    }

    private class StateModel extends JToggleButton.ToggleButtonModel {
        @Override
        public boolean isSelected() {
            return m_state == ThreeStateButton.SELECTED;
        }

        @Override
        public void setSelected(boolean selected) {
            if (!m_editable || m_state == NONE) {
                return;
            }
            int state = selected ? ThreeStateButton.SELECTED : NOT_SELECTED;
            if (state == m_state) {
                return;
            }
            m_state = state;
            fireStateChanged();
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }

        void fireChanged() {
            fireStateChanged();
        }
    }

    /**
     * The look and feel's check box icon, with a bar drawn over it in the PARTIAL state and nothing
     * drawn in the NONE state.
     */
    private class StateIcon implements Icon {
        private Icon X_base() {
            return UIManager.getIcon("CheckBox.icon"); //$NON-NLS-1$
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Icon base = X_base();
            if (m_state == NONE || base == null) {
                return;
            }
            base.paintIcon(c, g, x, y);
            if (m_state == PARTIAL) {
                int w = base.getIconWidth();
                int h = base.getIconHeight();
                g.setColor(isEnabled() ? getForeground() : UIManager.getColor("CheckBox.disabledText")); //$NON-NLS-1$
                g.fillRect(x + w / 4, y + h / 2 - 1, w / 2, 2);
            }
        }

        @Override
        public int getIconWidth() {
            Icon base = X_base();
            return base == null ? 13 : base.getIconWidth();
        }

        @Override
        public int getIconHeight() {
            Icon base = X_base();
            return base == null ? 13 : base.getIconHeight();
        }
    }
}
