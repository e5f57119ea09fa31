/*
 * Swing form for editing a TokenPacketiser's start token, end token and the count of bytes after
 * the end token. setPacketiserSettings copies a packetiser's values into the three text fields and
 * getPacketiserSettings builds a new packetiser from what is typed, so the panel keeps no
 * packetiser state of its own.
 */
package com.talnoro.a3.packetiser.Token;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TokenPacketiserPanel extends PacketiserPanel<TokenPacketiser> {

    private final JTextField m_jtfStartToken = new JTextField(15);
    private final JTextField m_jtfEndToken = new JTextField(15);
    private final JTextField m_jtfEndTokenDataLength = new JTextField(15);

    public TokenPacketiserPanel(TokenPacketiser packetiser) {
        // The fields are laid out before setPacketiser is called, and the document listeners are
        // added only afterwards, so text put in the fields during that call is not reported to
        // them.
        X_buildPanel();
        setPacketiser(packetiser);

        m_jtfEndToken.getDocument().addDocumentListener(createDocumentListener());
        m_jtfEndTokenDataLength.getDocument().addDocumentListener(createDocumentListener());
        m_jtfStartToken.getDocument().addDocumentListener(createDocumentListener());
        m_jtfStartToken.setToolTipText(TOKEN_TIP);
        m_jtfEndToken.setToolTipText(TOKEN_TIP);
    }

    @Override
	protected void setPacketiserSettings(TokenPacketiser p) {
        m_jtfStartToken.setText(p.getUnformattedStartToken());
        m_jtfEndToken.setText(p.getUnformattedEndToken());
        m_jtfEndTokenDataLength.setText(String.valueOf(p.getEndTokenDataLength()));
    }

    @Override
    protected TokenPacketiser getPacketiserSettings() {
        // A fresh packetiser has no encoding, so its byte tokens are formatted with a null
        // encoding until setEncoding is called on it.
        TokenPacketiser p = new TokenPacketiser();
        p.setUnformattedStartToken(m_jtfStartToken.getText());
        p.setUnformattedEndToken(m_jtfEndToken.getText());
        p.setEndTokenDataLength(GeneralUtils.lazyParseInt(m_jtfEndTokenDataLength.getText()));

        return p;
    }

    private void X_buildPanel() {
        getContentPane().setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        double hg = 5;
        double vg = 5;

        // Five columns (gap, label, gap, stretching field, gap) and seven rows where the odd rows
        // hold controls; the "col,row" strings below place each control in that grid.
        double[][] size = {{hg, TableLayout.PREFERRED, hg, TableLayout.FILL, hg}, {vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg}};

        getContentPane().setLayout(new TableLayout(size));

        getContentPane().add(new JLabel(GHMessages.TokenPacketiserPanel_startToken), "1,1");
        getContentPane().add(m_jtfStartToken, "3,1");

        getContentPane().add(new JLabel(GHMessages.TokenPacketiserPanel_endToken), "1,3");
        getContentPane().add(m_jtfEndToken, "3,3");

        getContentPane().add(new JLabel(GHMessages.TokenPacketiserPanel_endDataLength), "1,5");
        getContentPane().add(m_jtfEndTokenDataLength, "3,5");
        m_jtfEndTokenDataLength.setText("0");
    }
}
