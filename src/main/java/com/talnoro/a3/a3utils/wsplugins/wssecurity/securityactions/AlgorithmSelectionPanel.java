/*
 * Shows a label and a combo box of algorithm names taken from SecurityUtils.getAlgorithmArray for
 * a Usage. The items live in the dcbm field, so updateAlgoComboBoxModel can swap the list without
 * replacing the combo box. The label is chosen once, from the constructor's usage, and is not
 * changed when the list is swapped. The static factories build the panel and add a border.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.wsSecurity.SecurityUtils;
import com.talnoro.wsSecurity.SecurityUtils.Usage;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AlgorithmSelectionPanel extends JPanel {
	
	
	private JComboBox jcbAlgorithms;
	private JLabel label;
	/**
	 * Fixes the initial list and the label text; later list swaps do not change it.
	 */
	private final Usage usage;
	
	public static enum KeyType {Public, Private};
	
	private final DefaultComboBoxModel<String> dcbm = new DefaultComboBoxModel<String>();		
	
	public AlgorithmSelectionPanel(Usage usage) {
		this.usage = usage;
		buildPanel();
	}
	
	private JComboBox createAlgorithmComboBox() {
		for (String algorithm : SecurityUtils.getAlgorithmArray(usage)) {
			dcbm.addElement(algorithm);
		}
			
		JComboBox jcb = new JComboBox(dcbm);
		return jcb;
	}
	
	private void buildPanel() {
		double[][] tSizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED } };
		
		setLayout(new TableLayout(tSizes));
		
		// Encrypt gets the encryption label and every other Usage gets the signing label.
		label = new JLabel((usage == Usage.Encrypt? GHMessages.AlgorithmSelectionPanel_symmetricEncAlgorithm : GHMessages.AlgorithmSelectionPanel_signAlgotithm)); 
		add(label,"0,0");
		
		jcbAlgorithms = createAlgorithmComboBox();
		add(jcbAlgorithms, "2,0");

	}
	
	public String getAlgorithm() {
		// With no selection, e.g. an empty list, this returns the text "null", not a null
		// reference.
		return String.valueOf(jcbAlgorithms.getSelectedItem());
	}
	
	public int getAlgorithmIndex() {
		// Returns -1 when nothing is selected.
		return jcbAlgorithms.getSelectedIndex();
	}

	public void setAlgorithm(String algorithm) {
		// The combo box is not editable, so a name missing from the list leaves the current
		// selection unchanged.
		jcbAlgorithms.setSelectedItem(algorithm);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// JPanel.setEnabled does not reach child components, so the combo box and label are
		// switched explicitly.
		jcbAlgorithms.setEnabled(enabled);
		label.setEnabled(enabled);
	}
	
	/**
	 * Opens the panel with the Encrypt list in its own frame; closing the frame exits the JVM.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new AlgorithmSelectionPanel(Usage.Encrypt));
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	/**
	 * @param title
	 * @param borderSize
	 * @param usage
	 * @return a panel with a titled border padded by <code>borderSize</code>
	 */
	public static AlgorithmSelectionPanel createWithTitledBorder(String title, int borderSize, Usage usage) {
			// The empty border pads inside the title, e.g. borderSize 5 gives 5 pixels on each
			// side.
			return createWithBorder( BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(borderSize, borderSize, borderSize, borderSize)), usage);
		}

	/**
	 * @param border
	 * @param usage
	 * @return a panel with the given border
	 */
	public static AlgorithmSelectionPanel createWithBorder(Border border, Usage usage) {
		AlgorithmSelectionPanel asp = new AlgorithmSelectionPanel(usage);
		asp.setBorder( border);
		return asp;
	}

	public void clear() {
		// setSelectedIndex(0) would throw IllegalArgumentException on an empty list, hence the
		// guard.
		if (this.jcbAlgorithms.getItemCount() > 0){
			this.jcbAlgorithms.setSelectedIndex(0);
		}
		
	}
	
	public void updateAlgoComboBoxModel(Usage usage){
		// Clearing drops the old selection; DefaultComboBoxModel then selects the first name
		// added, so the previous choice is not kept.
		dcbm.removeAllElements();
		for (String algo : SecurityUtils.getAlgorithmArray(usage)) {
			dcbm.addElement(algo);
		}
		
	}
}
