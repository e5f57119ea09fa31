/*
 * Labelled panel with one editable algorithm combo box, filled from an AlgorithmProvider for a
 * fixed usage. Whenever the selection changes, it notifies a single optional ChangeListener. The
 * constructor builds the layout before attaching the item listener. The two static factories only
 * add a border: either a given one, or a titled border wrapped around equal empty padding.
 */
package com.talnoro.a3.a3utils.security;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.wsSecurity.SecurityUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlgorithmSelectionPanel extends JPanel {
	private JComboBox<String> jcbAlgorithms;
	private JLabel label;
	private final SecurityUtils.Usage usage;
	private final AlgorithmProvider provider;
	/**
	 * Only one listener is held; setChangeListener replaces any earlier one, and null turns
	 * notification off.
	 */
	private ChangeListener changeListener;
	
	public static enum KeyType {
		Public,
		Private
	}

	public AlgorithmSelectionPanel(SecurityUtils.Usage usage, AlgorithmProvider provider) {
		this.usage = usage;
		this.provider = provider;
		buildPanel();
		addListeners();
	}

	private void addListeners() {
		// Swing sends an item event for the deselected entry and another for the newly selected
		// one, so a single change can reach the change listener twice.
		jcbAlgorithms.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				fireChangeEvent();
			}
		});
	}

	private JComboBox<String> createAlgorithmComboBox() {
		DefaultComboBoxModel<String> dcbm = new DefaultComboBoxModel<>();
		// The provider is called twice: this result fills the list shown, and the second call
		// supplies the collection used for validation.
		for (String algorithm : provider.getAlgorithms(usage)) {
			dcbm.addElement(algorithm);
		}

		JComboBox<String> jcb = new AlgorithmComboBox<>(provider.getAlgorithms(usage));
		// Replaces the combo box's initial model with the filled one, leaving validation tied to
		// the collection passed to the constructor.
		jcb.setModel(dcbm);
		return jcb;
	}

	private void buildPanel() {
		double[][] tSizes = new double[][]{
			{TableLayout.PREFERRED, 5, TableLayout.FILL},
			{TableLayout.PREFERRED}};

		setLayout(new TableLayout(tSizes));
		
		// Only AsymmetricSignature gets the signing label; every other usage is labelled as
		// encryption.
		label = new JLabel(usage == SecurityUtils.Usage.AsymmetricSignature ? GHMessages.AlgorithmSelectionPanel_signAlgotithm : GHMessages.AlgorithmSelectionPanel_encryptionAlgorithm);
		add(label, "0,0");

		jcbAlgorithms = createAlgorithmComboBox();
		add(jcbAlgorithms, "2,0");
	}

	public String getAlgorithm() {
		// String.valueOf turns an empty selection into the text "null" rather than returning null.
		return String.valueOf(jcbAlgorithms.getSelectedItem());
	}
	
	public int getAlgorithmIndex() {
		return jcbAlgorithms.getSelectedIndex();
	}

	/**
	 * Goes through the model, so a name that is not in the list can still become the selection;
	 * the combo box then shows it in its error state.
	 */
	public void setAlgorithm(String algorithm) {
		jcbAlgorithms.getModel().setSelectedItem(algorithm);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		jcbAlgorithms.setEnabled(enabled);
		label.setEnabled(enabled);
	}
	
	public static AlgorithmSelectionPanel createWithTitledBorder(String title, int borderSize, SecurityUtils.Usage usage, AlgorithmProvider provider) {
		return createWithBorder(BorderFactory.createCompoundBorder(
    			BorderFactory.createTitledBorder(title), 
    			BorderFactory.createEmptyBorder(borderSize, borderSize, borderSize, borderSize)),
    			usage, provider);
	}
	
	public static AlgorithmSelectionPanel createWithBorder(Border border, SecurityUtils.Usage usage,  AlgorithmProvider provider) {
		AlgorithmSelectionPanel asp = new AlgorithmSelectionPanel(usage, provider);
    	asp.setBorder(border);
    	return asp;
	}

	public void clear() {
		// An empty list is left untouched, because setSelectedIndex(0) would be out of range.
		if (jcbAlgorithms.getItemCount() > 0) {
			jcbAlgorithms.setSelectedIndex(0);
		}
	}

	private void fireChangeEvent() {
		if (changeListener != null) {
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}
}
