/*
 * Registers the DTD schema type with the plugin framework. It advertises one extension under the
 * schema-type extension point. When asked for that extension ID, it builds a SchemaTypePlugin for
 * DTD that is declared a subtype of the XML schema type. Any other ID yields null.
 */
package com.talnoro.schema.spi.dtd;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;

import java.util.Arrays;

/**
 * The plugin object for the DTD Schema provider.
 */
public class DTDPlugin extends A3Plugin {
  /**
   * Shared descriptor giving the display name, icon path, description and Web category for the DTD
   * type.
   */
  public static final SchemaTypeDescriptor DTD_SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor(
      "DTD", 
      "com/talnoro/schema/dtd/book_yellow.png", 
      GHMessages.DTDPlugin_containDtdFilesDescript, 
      SchemaTypeDescriptor.SchemaCategory.Web);
  
  private final String DESCRIPTION = GHMessages.DTDPlugin_supportDtd;
  private final A3Extension[] m_extensions = {
    new A3Extension(SchemaTypePlugin.EXTENSION_POINT_ID, "dtd.source.plugin")
  };
  
  public DTDPlugin() {
  }
  
  @Override
  public String getDescription() {
    return DESCRIPTION;
  }
  
  @Override
  public Iterable<A3Extension> getExtensions() {
    return Arrays.asList(m_extensions);
  }
  
  @Override
  public Object getInstance(String extensionID) {
    if (extensionID.equals("dtd.source.plugin")) {
      // The ID checked here must match the one in m_extensions, or the advertised extension would
      // never produce an instance.
      return new SchemaTypePlugin(XMLSchemaSourceConstants.DTD_SCHEMA, DTD_SCHEMA_TYPE_DESCRIPTOR, true, null).superType(XMLSchemaSourceConstants.XML_SCHEMA_TYPE);
    }
    
    return null;
  }
}
