/*
 * Narrows the factory's create method so it returns an AnalyseSchemaSource for callers that need
 * that type.
 */
package com.talnoro.schema.factory.swing;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.AnalyseSchemaSource;

public interface AnalyseSchemaSourceFactory extends SchemaSourceFactory {
	
	@Override
	AnalyseSchemaSource create(Config config, IdentityProvider identityProvider,
			ProxyExtension.ProxyDefinition proxyDefinition);
}
