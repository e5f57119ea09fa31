/*
 * Ties the DTD schema type to its concrete classes. create builds a DTDSchemaSource from the
 * config and identity provider, and getSchemaSourcePanel builds a DTDSchemaSourcePanel.
 * getSourceType reports the same DTD_SCHEMA constant that DTDSchemaSource.getType returns.
 * DTDPlugin.getInstance returns a new instance of this template for the "dtd.schema.source"
 * extension.
 */
package com.talnoro.a3.dtd;

import com.talnoro.a3.a3utils.schema.SchemaSourceLocationRenderer;
import com.talnoro.a3.a3utils.schema.SchemaSourcePanel;
import com.talnoro.a3.a3utils.schema.SchemaSourceTemplate;
import com.talnoro.a3.xml.schema.XMLSchemaSourceConstants;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;

public class DTDSchemaSourceTemplate implements SchemaSourceTemplate
{
    @Override
	public SchemaSource create(Config config, IdentityProvider identityProvider)
	{
		return new DTDSchemaSource(config, identityProvider);
	}

	@Override
	public SchemaType getSourceType()
	{
		return XMLSchemaSourceConstants.DTD_SCHEMA;
	}

	@Override
	public SchemaSourcePanel getSchemaSourcePanel(TagSupport tagSupport, MRUHistorySource mruHistory, String idTextID, Component idPref, SchemaSourceLocationRenderer customRenderer)
	{
		return new DTDSchemaSourcePanel( tagSupport, mruHistory, idTextID, idPref, customRenderer );
	}

	@Override
	public String getSchemaDescription() {

		return ("Reference a DTD based schema, making it available for use in Example Integration Tester");
	}

	@Override
    public String getShortSelfDescribingString(Config schemaConfig) {
    	// This hands the config straight to SchemaUtils; the template adds nothing of its own to
    	// the short description.
    	return SchemaUtils.getShortSelfDescribingString(schemaConfig);
    }
}
