/*
 * Holds a fixed panel for the toolbar whose contents are swapped whenever a new message-type combo
 * box is set. Setting a box disposes the old one, rebuilds the panel as a label next to the new
 * box, and then asks Swing to lay the panel out again.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarButtonContext;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageTypeComboBoxPanel implements MessageEditorToolbarButton {
    private MessageTypeComboBox m_box;
    /**
     * Created once with the instance, so getComponent returns the same panel even before any combo
     * box is set.
     */
    private final JPanel m_comboBoxPanel     = createPanel();

    @Override
    public JComponent getComponent(ToolbarButtonContext context) {
        return m_comboBoxPanel;
    }

    /**
     * A null argument disposes the current box and leaves the panel empty.
     */
    public void setComboBox(MessageTypeComboBox box) {
    	if(m_box != null){
    		m_box.dispose();
    	}

        m_box = box;

        rebuildPanel(box);

        // The children have changed, so the panel's layout is marked invalid and redone.
        m_comboBoxPanel.invalidate();
        m_comboBoxPanel.revalidate();

    }


    private static JPanel createPanel()
    {
        double pref = TableLayout.PREFERRED;
        double spacer = 5.0;

        // Four columns: a 5-pixel gap, the label at preferred width, another 5-pixel gap, and the
        // combo box at preferred width, all in one row.
        JPanel comboBoxPanel = new JPanel(new TableLayout(new double[][] {
                 {spacer, pref, spacer, pref },
                 {pref} }));

        return comboBoxPanel;
    }

    private void rebuildPanel(MessageTypeComboBox box) {
        m_comboBoxPanel.removeAll();

        if (box != null) {
            JLabel label = new JLabel(GHMessages.MessageTypeComboBoxPanel_msgType);
            // The string is "column,row", so "1,0" is the label column and "3,0" is the combo box
            // column.
            m_comboBoxPanel.add(label, "1,0"); //$NON-NLS-1$
            box.reconnectToModel();
            m_comboBoxPanel.add(box, "3,0"); //$NON-NLS-1$
        }
    }

	@Override
	public void initFromContext(ToolbarButtonContext context) {
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}
}
