package com.talnoro.schema.xsd;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.xsdnode.XSDType;
import com.talnoro.xml.QName;

import java.net.URI;
import java.util.ArrayList;

/**
 * Implementations search the given URIs in order for a named element of the given type.
 */
public interface SchemaElementLocator {

  /**
   * Locates a schema element in the specified list of URIs.
   *
   * @param schemaURIs List of URIs to search.
   * @param qName The qName of the element to search for.
   * @param type The type of element to search for.
   *
   * @return Returns the SchemaElement from the specified location.
   */
  SchemaElement locateSchemaElement(ArrayList<URI> schemaURIs, QName qName, XSDType type, Schema schema);
}
