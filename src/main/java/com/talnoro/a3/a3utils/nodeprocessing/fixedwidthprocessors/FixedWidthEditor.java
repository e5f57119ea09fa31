/*
 * A Swing panel with two check boxes that show and edit the fill and cut flags of a node processor
 * configuration. Both boxes start selected. setConfiguration copies the stored flags into the
 * boxes, and getConfiguration rebuilds the configuration's extensions from the current box states.
 * A user click on either box notifies the one registered ChangeListener, which can then read the
 * configuration back.
 */
package com.talnoro.a3.a3utils.nodeprocessing.fixedwidthprocessors;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorEditor;
import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FixedWidthEditor extends JPanel implements INodeProcessorEditor {
	
	/**
	 * Set only by setConfiguration. While it is still null, getConfiguration changes nothing and
	 * returns null.
	 */
	private INodeProcessorConfiguration m_configuration;
	private JCheckBox m_fillBox;
	private JCheckBox m_cutBox;
	
	/**
	 * Holds a single listener: setChangeListener replaces any earlier one, and while this is null,
	 * clicks are not reported.
	 */
	private ChangeListener m_changeListener = null;
	
	public FixedWidthEditor(String title) {
		buildPanel(title);
		addListeners();
	}
	
	private void addListeners(){
		// One listener is shared by both boxes. ActionEvents come from user clicks, not from
		// setSelected, so loading a configuration in setConfiguration never fires a change event.
		ActionListener listener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				fireChangeEvent();				
			}
		};
		m_fillBox.addActionListener(listener);
		m_cutBox.addActionListener(listener);
	}
	
	private void buildPanel(String title) {
		// There is one column and seven rows, alternating preferred height with 5-pixel gaps. The
		// boxes go in rows 2 and 4, so row 0 and row 6 stay empty.
		double[][] size = { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        setLayout(new TableLayout(size));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        
        // Both boxes start selected, which matches FILL_DEFAULT and CUT_DEFAULT. A box keeps that
        // state whenever setConfiguration finds no extension for it.
        m_fillBox = new JCheckBox(GHMessages.FixedWidthEditor_fillShortField, true);
        m_cutBox = new JCheckBox(GHMessages.FixedWidthEditor_cutLongField, true);
        
        add(m_fillBox, "0,2");
        add(m_cutBox, "0,4");
	}

	@Override
	public int getComponentParts() {
		// The editor offers itself as its only part, and the part getters below ignore partIndex.
		return 1;
	}

	@Override
	public JComponent getComponentPart(int partIndex) {
		return this;
	}

	@Override
	public String getComponentPartName(int partIndex) {
		return GHMessages.FixedWidthEditor_fixedWidth;
	}

	@Override
	public String getComponentPartDescription(int partIndex) {	
		return GHMessages.FixedWidthEditor_configLongShortDescript;
	}

	@Override
	public INodeProcessorConfiguration getConfiguration() { 
	 
		// Every existing extension is removed and exactly two are added back, so extensions with
		// other ids do not survive. The result always holds one fill entry and one cut entry,
		// whose enabled flags equal the box states.
		if(m_configuration != null){		
			for (String id : m_configuration.getExtensionIds()) {
				NodeProcessorExtension ext = m_configuration.getExtension(id);
				m_configuration.removeNodeProcessorExtension(ext);
			}

			NodeProcessorExtension newFill = new NodeProcessorExtension("fixed.width.fill");
			newFill.setEnabled(m_fillBox.isSelected());
			
			NodeProcessorExtension newCut = new NodeProcessorExtension("fixed.width.cut");
			newCut.setEnabled(m_cutBox.isSelected());
			
			m_configuration.addNodeProcessorExtension(newFill);
			m_configuration.addNodeProcessorExtension(newCut);
			
		}
		
		return m_configuration;
	}

	@Override
	public void setConfiguration(INodeProcessorConfiguration configuration) {
		m_configuration = configuration;
		
		// The configuration must not be null. A missing extension leaves its box unchanged instead
		// of resetting it to the default.
		NodeProcessorExtension fill = configuration.getExtension("fixed.width.fill");
		if(fill != null){
			m_fillBox.setSelected(fill.isEnabled());
		}
		
		NodeProcessorExtension cut = configuration.getExtension("fixed.width.cut");
		if(cut != null){
			m_cutBox.setSelected(cut.isEnabled());
		}
		
		
	}

	/**
	 * The event's source is this editor.
	 */
	private void fireChangeEvent() {
		if(m_changeListener != null){
			m_changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	@Override
	public void setChangeListener(ChangeListener listener) {
		m_changeListener = listener;
	}

}
