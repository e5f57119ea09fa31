/*
 * Swing form for a DelimPacketiser's start and end tokens, copying a packetiser's typed token
 * strings into two text fields and building a new packetiser from them.
 */
package com.talnoro.a3.packetiser.delim;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelimPacketiserPanel extends PacketiserPanel<DelimPacketiser>{

    private final JTextField m_jtfStartToken = new JTextField(15);
    private final JTextField m_jtfEndToken = new JTextField(15);

    public DelimPacketiserPanel(DelimPacketiser packetiser) {
        X_buildPanel();
        setPacketiser(packetiser);

        // Listeners are added after setPacketiser, so text placed in the fields during that call
        // is not reported to them.
        m_jtfEndToken.getDocument().addDocumentListener(createDocumentListener());
        m_jtfStartToken.getDocument().addDocumentListener(createDocumentListener());
        m_jtfStartToken.setToolTipText(TOKEN_TIP);
        m_jtfEndToken.setToolTipText(TOKEN_TIP);
    }

    @Override
	protected void setPacketiserSettings(DelimPacketiser p) {
        m_jtfStartToken.setText(p.getUnformattedStartToken());
        m_jtfEndToken.setText(p.getUnformattedEndToken());
    }

    @Override
	protected DelimPacketiser getPacketiserSettings() {
        // Only the two tokens are copied; include-tokens stays false on the new packetiser and its
        // encoding is null until setEncoding is called.
        DelimPacketiser p = new DelimPacketiser();
        p.setUnformattedStartToken(m_jtfStartToken.getText());
        p.setUnformattedEndToken(m_jtfEndToken.getText());

        return p;
    }

    private void X_buildPanel() {
        getContentPane().setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        double hg = 5;
        double vg = 5;

        // Five columns (gap, label, gap, stretching field, gap) and five rows, with controls in
        // rows 1 and 3.
        double[][] size = {{hg, TableLayout.PREFERRED, hg, TableLayout.FILL, hg}, {vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg}};

        getContentPane().setLayout(new TableLayout(size));

        getContentPane().add(new JLabel(GHMessages.DelimPacketiserPanel_startToken), "1,1");
        getContentPane().add(m_jtfStartToken, "3,1");

        getContentPane().add(new JLabel(GHMessages.DelimPacketiserPanel_endToken), "1,3");
        getContentPane().add(m_jtfEndToken, "3,3");
    }
}
