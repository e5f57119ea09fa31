/*
 * A fixed schema source whose schema type is built from the given name and whose content location
 * is the URL given at construction.
 */
package com.talnoro.a3.a3utils.extensions.transportschemas;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;

import java.net.URL;

/**
 * A schema source container for transport header schemas.
 */
public class TransportHeaderSchemaSource extends FixedSchemaSource
{
  private final URL m_gscFile;

  /**
   * Constructs a transport header schema source.
   * 
   * @param schemaName the name of the transport header schema.
   * 
   * @param gscFile the schema source file.
   */
  public TransportHeaderSchemaSource(String schemaName, URL gscFile)
  {
    // The second SchemaType argument is always null for these sources.
    super(new SchemaType(schemaName, null));

    m_gscFile = gscFile;
  }

  @Override
  protected URL getURL()
  {
    // Returns the constructor's URL unchanged on every call.
    return m_gscFile;
  }
}
