/*
 * Lets the user enter a schema location as a URL, with an optional identity editor shown in a
 * second row under a caller-supplied label. No default extensions or MRU source are passed to
 * FileSchemaPanel. The host part is converted between its Unicode and IDN-encoded forms as text
 * moves in and out of the field.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.tags.TagSupport;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class URLSchemaPanel extends FileSchemaPanel {

	private final String m_identityLabel;
	private final Component m_identityEditingComponent;

	private static final String URL="URL"; //$NON-NLS-1$

	URLSchemaPanel(TagSupport support, String identityLabel, Component identityEditingComponent){

		super(support, null, null);
		this.m_identityLabel = identityLabel;
		this.m_identityEditingComponent = identityEditingComponent;

		X_build();
	}

	private void X_build() {
		setLayout( new TableLayout(new double[][] {
				{-2,5,-1},
				{-2,5,-2,40}
		}));
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		add(new JLabel(URL), "0,0");
	    add(getURLTF(),"2,0");

	    if (m_identityEditingComponent != null){
	    	add(new JLabel(m_identityLabel), "0,2");
	    	add(m_identityEditingComponent,"2,2");
	    }
	}

	@Override
	protected void setupIdentityComponent() {
		if (m_identityEditingComponent != null){
			add(m_identityEditingComponent,"2,2");
	    }
	}

	@Override
	public String getPanelName() {
		return URL;
	}

	@Override
	protected String getURLText() {
		String text = super.getURLText();

		return IDNUtils.encodeHostWithinURI(text);
	}

	@Override
	protected void setURLText(String txt) {
		super.setURLText(IDNUtils.decodeHostWithinURI(txt));
	}
}
