/*
 * Renders the white upper part of the About dialog: the product image beside a read-only,
 * word-wrapped text block with name, version, build ID and trademark text. Constructing it also
 * records the build date, build ID and build plugin ID as application properties in AboutBox's
 * shared map, replacing any values stored by an earlier construction.
 */
package com.talnoro.about;

import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The 'About Panel' shown in the About Box dialog. Also see the 'About Box' of which this is a part.
 */
public class AboutPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	public AboutPanel(Frame owner, ImageIcon image, String productName, String ibmCopyrightYear,String hclCopyrightYear, String versionInfo, String buildDate, String buildPluginID, String buildID) {
		AboutBox.setApplicationProperty(GHMessages.AboutPanel_buildDate, buildDate);
		AboutBox.setApplicationProperty(GHMessages.AboutPanel_buildId, buildID);
		AboutBox.setApplicationProperty(GHMessages.AboutPanel_buildPlugInId, buildPluginID);
		
		setBackground(Color.white);
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		JTextArea info = new JTextArea();
		info.setLineWrap(true);
		info.setWrapStyleWord(true);
		info.setEditable(false);
		info.setText(builContent(productName,ibmCopyrightYear,hclCopyrightYear,versionInfo, buildID));
		info.setBorder(BorderFactory.createEmptyBorder());
		
		// Three columns: the image at preferred width, a fixed 5-pixel gap, and the text filling
		// the remaining width so its wrapping follows the dialog's width.
		double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } };
		JPanel main = new JPanel(new TableLayout(size));
		main.setBackground(Color.white);
		main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// The c,t alignment centres the image horizontally and aligns it to the top of the row.
		main.add(new JLabel(image), "0,0,c,t");
		main.add(info, "2,0");
		add(main, BorderLayout.CENTER);
	}


	/**
	 * Build content for dialog.
	 */
	private String builContent(String productName, String ibmCopyrightYear,String  hclCopyrightYear, String versionInfo, String buildID) {
		StringBuffer sb = new StringBuffer();
		sb.append(productName);
		sb.append("\n\n");
		sb.append(GHMessages.AboutPanel_version);
		sb.append(" ");
		sb.append(versionInfo);
		sb.append("\n");
		sb.append(GHMessages.AboutPanel_buildId2);
		sb.append(" ");
		sb.append(buildID);
		sb.append("\n\n");
		sb.append(MessageFormat.format(GHMessages.AboutPanel_tradeMarkDescript, ibmCopyrightYear,hclCopyrightYear));
		return sb.toString();
	}
}
