/*
 * Builds the formatting editor panel: a category combo, a live sample of the formatted value, and
 * tabs for category configuration and alignment, optionally framed by an enable-formatting
 * checkbox. Edits in the combo, the configuration component or the alignment editor mark the
 * editor dirty, notify registered listeners, and refresh the sample by rebuilding a
 * FormattingModel through getValue. setValue pushes a model into every part and recomputes the
 * enabled state. The static factories choose whether the checkbox frame is shown, and dispose
 * drops listeners and disposes the configuration component.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.eclipse.ui.DirtyStateListener;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class FormattingModelEditor {
    
    private final JComponent m_panel;
	private final JComponent m_inner;
	/**
	 * Built in field initializers before the constructor body runs. The action listeners attached
	 * to this checkbox and the category combo use m_configComponent and m_samplePanel, which the
	 * constructor assigns later. Neither widget may therefore fire an action before construction
	 * finishes.
	 */
	private final JCheckBox m_enabledCheckBox = X_buildEnabledCheckBox();
    
	private final JComboBox m_categoryCombo = X_buildCategoryCombo();
	private final SamplePanel m_samplePanel;
	private final ConfigComponent m_configComponent;
	private final AlignmentPropertiesEditor m_alignmentPropsEditor = new AlignmentPropertiesEditor();
    
	/**
	 * Within this class the flag is only ever set to true, by the listeners on the checkbox, the
	 * category combo, the configuration component and the alignment editor.
	 */
	private boolean m_isDirty;
	private final List<DirtyStateListener> dirtyStateListeners = new ArrayList<DirtyStateListener>();

    private final JLabel m_sampleLable;
    
    
    /**
     * @param source the MRU source.
     * @param showEnableButton <code>true</code> if the enable checkbox is shown.
     */
    private FormattingModelEditor(MRUHistorySource source, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore store, boolean showEnableButton) {
			
			// With the checkbox, the titled panel's content pane becomes the inner area whose
			// controls are enabled and disabled, and the outer panel wraps the frame. Without it,
			// both references point to one plain panel, which the identity test in setValue relies
			// on.
			if(showEnableButton){
				ButtonTitledPanel b = new ButtonTitledPanel(m_enabledCheckBox);
				m_inner = b.getContentPane();
				
				m_panel = new JPanel(new BorderLayout());
				m_panel.setBorder(GeneralGUIUtils.emptyBorder());
				m_panel.add(b, BorderLayout.CENTER);
			}else{
				m_inner = new JPanel();
				m_panel = m_inner;
			}
	        
            m_sampleLable = new JLabel(GHMessages.FormattingModelEditor_sample);
            m_sampleLable.setVisible(false);
			m_samplePanel = new SamplePanel(store);
            // The Sample label is shown and hidden together with the sample panel's component, and
            // it starts hidden.
            m_samplePanel.getComponent().addComponentListener(new ComponentAdapter(){
                @Override
                public void componentShown(ComponentEvent e) {
                    super.componentShown(e);
                    m_sampleLable.setVisible(true);
                }
                @Override
                public void componentHidden(ComponentEvent e) {
                    super.componentHidden(e);
                    m_sampleLable.setVisible(false);
                }
            });
			m_configComponent = new ConfigComponent(source, baseDirectory, store);
			
	        X_buildInnerPane(m_inner);
	        // With the checkbox, the controls start disabled to match its unselected state;
	        // without it, they start enabled.
	        X_setEnabledState(!showEnableButton);
	        X_setListeners();
	        
	        // Keeps the computed preferred width but fixes the preferred height at 400 pixels.
	        m_panel.setPreferredSize(new Dimension(m_panel.getPreferredSize().width, 400));
	    }
	
	public static FormattingModelEditor createWithEnableButton(MRUHistorySource source, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore store) {
		return new FormattingModelEditor(source, baseDirectory, store, true);
	}
	
	public static FormattingModelEditor createWithoutEnableButton(MRUHistorySource source, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore store) {
		return new FormattingModelEditor(source, baseDirectory, store, false);
	}

    /**
     * @return the complete value for this editor.
     */
    public FormattingModel getValue() {
        FormattingModel newValue = new FormattingModel();
        // The checkbox is read even when it is not shown, so without the frame the flag is
        // whatever the last setValue gave, or false.
        newValue.setEnabled(m_enabledCheckBox.isSelected());
        newValue.setAlignmentProperties(m_alignmentPropsEditor.getValue());
        newValue.setCategoryProperties(m_configComponent.getValue());
        return newValue;
    }

    /**
     * @param value the new value for this editor.
     */
    public void setValue(FormattingModel value) {
        if (value != null) {
            // Selecting the category first can run the combo's listener, which switches the
            // configuration component and marks the editor dirty; the configuration is then
            // overwritten with the value's own properties. A null value changes nothing.
            m_categoryCombo.setSelectedItem(value.getCategoryProperties().getType());
            m_enabledCheckBox.setSelected(value.isEnabled());
            m_samplePanel.setFormattingModel(value);
            m_configComponent.setValue(value.getCategoryProperties());
            m_alignmentPropsEditor.setValue(value.getAlignmentProperties()); 
            // The enabled state comes from the value when the checkbox is shown; without it the
            // outer and inner panels are the same and the controls stay enabled.
            X_setEnabledState(value.isEnabled() || m_panel == m_inner);
    		X_updateSamplePanel();
        }
    }

    public void dispose() {
    	dirtyStateListeners.clear();
		m_configComponent.dispose();
	}

    public boolean isDirty(){
    	return m_isDirty;
    }
    
    public void addDirtyStateListener(DirtyStateListener l){
    	dirtyStateListeners.add(l);
    }
    
	private void setDirty(boolean dirty){
		m_isDirty = dirty;
		// Every listener hears each call, even when the flag does not change.
		for(DirtyStateListener l : dirtyStateListeners){
			l.isDirty(dirty);
		}
	}
    public void setSampleValue(String value) {
        m_samplePanel.setFieldValue(value);
    }
    
    public void setEnabled(boolean enabled){
    	X_setEnabledState(enabled);
    }
    
    public JComponent getComponent() {
        return m_panel;
    }

    private void X_buildInnerPane(JComponent panel) {

        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused, so each setting carries over to later cells: the
        // insets and the EAST anchor apply to every cell added here.
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        
        c.gridx = 0;
        c.gridy = 0;

        c.insets = new Insets(5, 0, 5, 5);
        panel.add(new JLabel(GHMessages.FormattingModelEditor_category), c);
        
        c.gridx = 1;
        panel.add(m_categoryCombo, c);
        
        c.gridx = 2;
        panel.add(m_sampleLable, c);
        
        c.gridx = 3;
        // Only the sample column takes extra width; the tab row below spans all four columns and
        // takes all extra height.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(m_samplePanel.getComponent(), c);
        
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        panel.add(X_buildTabbedPane(), c);
    }
    
    private JCheckBox X_buildEnabledCheckBox() {
        final JCheckBox checkBox = new JCheckBox(GHMessages.FormattingModelEditor_enableFormatting);
        checkBox.setSelected(false);
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Enabling follows the checkbox immediately and counts as an edit.
                X_setEnabledState(checkBox.isSelected());
                setDirty(true);
            }
        });
        
        return checkBox;
    }
    
    private Component X_buildTabbedPane() {
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add(GHMessages.FormattingModelEditor_configuration, m_configComponent.getComponent());
        tabbedPane.add(GHMessages.FormattingModelEditor_alignment, m_alignmentPropsEditor);
        return tabbedPane;
    }
    
    private JComboBox X_buildCategoryCombo() {
        final JComboBox combo = new JComboBox(CategoryType.values());
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The configuration component switches category before the sample is rebuilt, so
                // getValue already reflects the new category.
                m_configComponent.setCategory((CategoryType) combo.getSelectedItem());
                m_samplePanel.setFormattingModel(getValue());
                setDirty(true);
            }
        });
        
        return combo;
    }
    
    private void X_setListeners() {
    	m_configComponent.addPropertyChangeListener("category_panel_updated", new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt) {
            	if("category_panel_updated".equals(evt.getPropertyName())){
            		setDirty(true);
            		X_updateSamplePanel();
            	}
            }
        });
    	
    	
    	m_alignmentPropsEditor.addPropertyChangeListener("common_controls_panel_updated", new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt) {
            		setDirty(true);
            		X_updateSamplePanel();
            }
        });
    }
    
    private void X_updateSamplePanel() {
		m_samplePanel.setFormattingModel(getValue());
	}
    
    private void X_setEnabledState(boolean enabled) {
        // Runs after the blanket change, so whatever the alignment editor sets up for its own
        // controls is applied last.
        GeneralGUIUtils.setEnabled(m_inner, enabled);
        m_alignmentPropsEditor.setupInternalState();
    }
}
