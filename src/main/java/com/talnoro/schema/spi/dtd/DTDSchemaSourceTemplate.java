/*
 * Factory that ties the DTD schema type and the "dtd" file extension to the
 * ExternalSchemaSourceFactory base, and builds DTDSchemaSource instances from saved config.
 */
package com.talnoro.schema.spi.dtd;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.factory.swing.ExternalSchemaSourceFactory;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;

import java.util.Collections;

/**
 * A template class that allows us to create DTD schema sources.
 */
public class DTDSchemaSourceTemplate extends ExternalSchemaSourceFactory {

  public DTDSchemaSourceTemplate() {
    super(XMLSchemaSourceConstants.DTD_SCHEMA, Collections.singleton("dtd"));
  }

  @Override
  public SchemaSource create(Config config, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition) {
    // Works only from this package, because the DTDSchemaSource constructor is package-private.
    return new DTDSchemaSource(config, identityProvider, proxyDefinition);
  }

}
