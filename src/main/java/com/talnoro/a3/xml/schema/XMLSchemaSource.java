/*
 * Supplies the built-in XML schema from a file inside the com.talnoro.a3 bundle and converts meta
 * info by removing the "xml." prefix. Meta info without that prefix is looked up as a definition
 * in the schema registered under this source's id, and that definition's meta info is converted in
 * its place.
 */
package com.talnoro.a3.xml.schema;

import com.talnoro.schema.Definition;
import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class XMLSchemaSource extends FixedSchemaSource {
    public XMLSchemaSource() {
        super(XMLSchemaSourceConstants.XML_SCHEMA_TYPE);
    }

     @Override
    public String convertMetaInfo(String metaInfo) {
         return sharedConvertMetaInfo(getID(), metaInfo);
     }

     /*
      * returns the meta info after its "xml." prefix, following definitions as needed, or null
      */
     public static String sharedConvertMetaInfo(String schemaSourceId, String metaInfo){
         // The text after the last "xml." is kept, so "xml.a.xml.b" gives "b". Null or unprefixed
         // meta info is looked up by id, then by name, and an unknown definition gives null.
         if(metaInfo != null && metaInfo.startsWith("xml.")) {
            return metaInfo.substring(metaInfo.lastIndexOf("xml.") + "xml.".length());
        } else {
            Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(schemaSourceId);
            Definition def = schema.getDefinitionsChild().getChildByIDThenByName(metaInfo);
            if(def != null){
                return sharedConvertMetaInfo(schemaSourceId, def.getMetaInfo());
            } else {
                return null;
            }
        }
    }

     @Override
    protected URL getURL() {
        // The built-in XML schema file is loaded from the com.talnoro.a3 bundle.
        return GeneralUtils.getResourceURL("com.talnoro.a3", XMLSchemaSourceConstants.XML_SCHEMA_FILE);
    }
}
