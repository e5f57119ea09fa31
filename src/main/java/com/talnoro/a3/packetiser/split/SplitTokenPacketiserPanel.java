/*
 * Edits a SplitTokenPacketiser with four mutually exclusive choices (new line, tab, space, or
 * other with a free-text field) and two checkboxes for trailing empty packets and a token on the
 * last packet. setPacketiserSettings maps a packetiser's token text onto these widgets, and
 * getPacketiserSettings builds a fresh packetiser from them. The radio buttons also enable the
 * text field only for other. All widgets report edits through the base class listeners.
 */
package com.talnoro.a3.packetiser.split;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

/**
 * A panel for configuring a SplitTokenPacketiser.
 */
public class SplitTokenPacketiserPanel extends PacketiserPanel<SplitTokenPacketiser> {
	private static final char TAB = '\t';
	private static final char SPACE = ' ';

	private final JRadioButton otherRB = new JRadioButton(GHMessages.SplitTokenPacketiserPanel_other);
	private final JRadioButton tabRB = new JRadioButton(GHMessages.SplitTokenPacketiserPanel_tab);
	private final JRadioButton spaceRB = new JRadioButton(GHMessages.SplitTokenPacketiserPanel_space);
	private final JRadioButton newLineRB = new JRadioButton("New line");
	private final JTextField splitTokenField = new JTextField(5);
	private final JCheckBox processTrailingEmptyPacketCB = new JCheckBox(GHMessages.SplitTokenPacketiserPanel_processLastEptPacket);
	private final JCheckBox prepareLastPacketWithTokenCB = new JCheckBox(GHMessages.SplitTokenPacketiserPanel_writeTokenLastPacket);


	public SplitTokenPacketiserPanel(final SplitTokenPacketiser packetiser) {
		final ButtonGroup group = new ButtonGroup();
		group.add(otherRB);
		group.add(tabRB);
		group.add(spaceRB);
		group.add(newLineRB);
 
		X_buildPanel();

		// Loads the initial state before the listeners are attached, so building the panel fires
		// no edit events.
		setPacketiser(packetiser);
		X_addListeners();
		
		splitTokenField.setToolTipText(TOKEN_TIP);

		X_updateUiState();
	}

	/**
	 * Only the other option can be left empty. The check adds one message and returns false in
	 * that case.
	 */
	public boolean isContentValid(final List<String> errors) {
		if (otherRB.isSelected()) {
			if (StringUtils.isEmpty(splitTokenField.getText())) {
				errors.add(GHMessages.SplitTokenPacketiserPanel_emptyDelimiterError);
				return false;
			}
		}
		return true;
	}

	private void X_addListeners() {
		// A separate listener keeps the text field's enabled state in step with the radio choice,
		// apart from the edit notifications.
		final ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				X_updateUiState();
			}
		};
		otherRB.addActionListener(l);
		tabRB.addActionListener(l);
		spaceRB.addActionListener(l);
		newLineRB.addActionListener(l);

		otherRB.addActionListener(createActionListener());
		tabRB.addActionListener(createActionListener());
		spaceRB.addActionListener(createActionListener());
		newLineRB.addActionListener(createActionListener());
		processTrailingEmptyPacketCB.addActionListener(createActionListener());
		prepareLastPacketWithTokenCB.addActionListener(createActionListener());

		splitTokenField.getDocument().addDocumentListener(createDocumentListener());
	}

	@Override
	protected void setPacketiserSettings( final SplitTokenPacketiser packetiser) {
		final String unformattedSplitToken = packetiser.getUnformattedSplitToken();
		// An empty token and new-line mode both select New line, so a packetiser whose token is ""
		// shows as New line.
		if (!unformattedSplitToken.isEmpty() && !packetiser.isMatchNewLine()) {
			if (unformattedSplitToken.length() == 1) {
				switch (unformattedSplitToken.charAt(0)) {

				case TAB:
					tabRB.setSelected(true);
					break;

				case SPACE:
					spaceRB.setSelected(true);
					break;

				default:
					otherRB.setSelected(true);
					// Only the other option fills the text field. For tab and space the field
					// keeps whatever text it already had.
					splitTokenField.setText(unformattedSplitToken);
					break;
				}

			} else if (unformattedSplitToken.length() > 1) {
				otherRB.setSelected(true);
				splitTokenField.setText(unformattedSplitToken);
			}

		} else {
			newLineRB.setSelected(true);
		}

		processTrailingEmptyPacketCB.setSelected(packetiser.isProcessTrailingEmtpyPacket());
		prepareLastPacketWithTokenCB.setSelected(packetiser.isPrepareLastPacketWithToken());

		X_updateUiState();
	}

	@Override
	protected SplitTokenPacketiser getPacketiserSettings() {
		// Built with the no-argument constructor, so the new packetiser's encoding is null.
		final SplitTokenPacketiser packetiser= new SplitTokenPacketiser();
		
		
		// Starts from the field text, so other uses it as typed. For new line, setMatchNewLine
		// runs first and the field text is then stored as the token anyway. setPacketiserSettings
		// ignores that text while isMatchNewLine is true.
		String unformattedSplitToken = splitTokenField.getText();
		if (tabRB.isSelected()) {
			unformattedSplitToken = String.valueOf(TAB);
		} else if (spaceRB.isSelected()) {
			unformattedSplitToken = String.valueOf(SPACE);
		} else if (newLineRB.isSelected()) {
			packetiser.setMatchNewLine();
		}
		packetiser.setUnformattedSplitToken(unformattedSplitToken);
		packetiser.setProcessTrailingEmptyPacket(processTrailingEmptyPacketCB.isSelected());
		packetiser.setPrepareLastPacketWithToken(prepareLastPacketWithTokenCB.isSelected());
		return packetiser;
	}

	private void X_buildPanel() {
		getContentPane().setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		double hg = 5;
		double vg = 5;
		// Columns alternate 5px gaps with preferred-width cells, which hold the four radio buttons
		// and the text field, and end in a fill column. The radio row is row 1.
		final double[][] size = {{hg, TableLayout.PREFERRED, hg, TableLayout.PREFERRED, //$NON-NLS-1$
			hg, TableLayout.PREFERRED, hg, TableLayout.PREFERRED,
			hg, TableLayout.PREFERRED, hg, TableLayout.FILL, hg},
			{vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg}};

		getContentPane().setLayout(new TableLayout(size));
		getContentPane().add(newLineRB, "1,1");
		getContentPane().add(tabRB, "3,1");
		getContentPane().add(spaceRB, "5,1");
		getContentPane().add(otherRB, "7,1");
		getContentPane().add(splitTokenField, "9,1");
		getContentPane().add(processTrailingEmptyPacketCB, "1,3,9,3"); //$NON-NLS-1$
		getContentPane().add(prepareLastPacketWithTokenCB, "1,5,9,5"); //$NON-NLS-1$
		
		newLineRB.setToolTipText("Matches both \\n and \\r\\n");
	}

	private void X_updateUiState() {
		// Typing a token is only possible while other is selected.
		splitTokenField.setEnabled(otherRB.isSelected());
	}
}
