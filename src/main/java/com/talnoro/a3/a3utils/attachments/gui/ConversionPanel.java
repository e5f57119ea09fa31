/*
 * Offers one radio button for each attachment processor whose canConvert accepts the node and the
 * model's message types, and reports the ID of the selected processor. The constructor builds the
 * button-to-ID map first, then lays the buttons out sorted case-insensitively by display name,
 * selecting the first one. It then moves the selection to a processor whose underlying node type
 * equals the node's current type, if one exists. With no candidate processors, the panel stays
 * empty and getProcessorID returns null.
 */
package com.talnoro.a3.a3utils.attachments.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.attachments.AttachmentProcessor;
import com.talnoro.a3.a3utils.attachments.AttachmentProcessorManager;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ConversionPanel extends JPanel {
	public static final BannerPanel.BannerBuilder BANNER_BUILDER;
	static {
		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder() ;
		b.title(GHMessages.ConversionPanel_convertFormat);
		b.text(GHMessages.ConversionPanel_selectFormat);
		b.iconPath("com/talnoro/a3/a3utils/attachments/document_attachment.png"); //$NON-NLS-1$
		BANNER_BUILDER = b;
	}
	
	private final MessageFieldNode m_conversionNode;
	private final Map<JRadioButton,String> m_buttons;
	private final MessageTypeModel m_model;
	
	/**
	 * Orders buttons by label, ignoring case, so the displayed list is alphabetical.
	 */
	private static class ButtonComparator implements Comparator<JRadioButton>{
		@Override
		public int compare(JRadioButton o1, JRadioButton o2) {
			return o1.getText().compareToIgnoreCase(o2.getText());
		}
	}
	
	public ConversionPanel(MessageFieldNode conversionNode, MessageTypeModel model) {
		m_conversionNode = conversionNode;
		m_model = model;
		m_buttons = X_buildModel();
		X_buildGUI();
		X_setDefaultSelectedButton();
	}

	/**
	 * A HashMap keyed by button, so iteration order over the candidates is unspecified.
	 */
	private Map<JRadioButton, String> X_buildModel() {
		Map<JRadioButton, String> ret = new HashMap<JRadioButton, String>();
		ButtonGroup bg = new ButtonGroup();
		// Without a model, null is passed to canConvert as the message types.
		Collection<MessageType> data = m_model!=null ? m_model.getData() : null;
		for(AttachmentProcessor ap : X_getProcessorManager().getAllProcessors()){
			if(ap.canConvert(m_conversionNode, data)){
				JRadioButton button = new JRadioButton(ap.getDisplayName());
				ret.put(button, ap.getID());
				bg.add(button);
			}
		}
		return ret;
	}

	private void X_setDefaultSelectedButton() {
		for(Map.Entry<JRadioButton,String> e : m_buttons.entrySet()){
			AttachmentProcessor ap = X_getProcessorManager().getProcessor(e.getValue());
			// If several processors match the node type, which one wins depends on HashMap order,
			// since the loop stops at the first match.
			if(m_conversionNode.getType().getType() == ap.getUnderlyingA3NodeType()){
				e.getKey().setSelected(true);
				return;
			}
		}
	}

	private AttachmentProcessorManager X_getProcessorManager() {
		return AttachmentProcessorManager.getInstance();
	}

	private void X_buildGUI() {
		// The early return also avoids X_getRowTableLayout(0), which would try to allocate an
		// array of length -1.
		if(m_buttons.isEmpty()) return;
		setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED},X_getRowTableLayout(m_buttons.size())}));
		List<JRadioButton> sortedButtons = new ArrayList<JRadioButton>(m_buttons.keySet());
		Collections.sort(sortedButtons, new ButtonComparator());
		boolean first = true;
		for(int i=0;i<sortedButtons.size();i++){
			JRadioButton button = sortedButtons.get(i);
			if(first){
				// This first-in-order selection is only a fallback; X_setDefaultSelectedButton
				// runs afterwards and can replace it.
				button.setSelected(true);
				first = false;
			}
			// Buttons go on even rows, leaving each odd row as a gap.
			int row = i*2;
			add(button, "0,"+row); //$NON-NLS-1$
		}
	}

	private double[] X_getRowTableLayout(int size) {
		// Builds button rows separated by 3-pixel gaps, e.g. 3 buttons give a length of 5:
		// PREFERRED, 3, PREFERRED, 3, PREFERRED.
		double[] ret = new double[size*2-1];
		for(int i=0;i<ret.length;i+=2){
			ret[i] = TableLayout.PREFERRED;
			if(i+1 < ret.length){
				ret[i+1] = 3;
			}
		}
		return ret;
	}

	public String getProcessorID() {
		// All buttons share one ButtonGroup, so at most one is selected and the first selected one
		// found gives the ID.
		for(JRadioButton button : m_buttons.keySet()) {
			if(button.isSelected()){
				return m_buttons.get(button);
			}
		}
		return null;

	}

}
