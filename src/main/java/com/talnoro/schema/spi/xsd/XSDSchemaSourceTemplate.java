/*
 * A factory for XSD sources. It registers the XSD schema type together with the "xsd" file
 * extension. For each config, identity provider and proxy definition passed in, it builds a new
 * XSDSchemaSource, which also serves for schema analysis.
 */
package com.talnoro.schema.spi.xsd;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.AnalyseSchemaSource;
import com.talnoro.schema.factory.swing.AnalyseSchemaSourceFactory;
import com.talnoro.schema.factory.swing.ExternalSchemaSourceFactory;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;

import java.util.Collections;

public class XSDSchemaSourceTemplate extends ExternalSchemaSourceFactory implements AnalyseSchemaSourceFactory {

	public XSDSchemaSourceTemplate() {
		super(XMLSchemaSourceConstants.XSD_SCHEMA, Collections.singleton(XSDSchemaSource.XSD_EXTENSION));
	}

	@Override
	public AnalyseSchemaSource create(final Config config,
			final IdentityProvider identityProvider,
			final ProxyExtension.ProxyDefinition proxyDefinition) {
		return new XSDSchemaSource(config, identityProvider, proxyDefinition);
	}
	
}
