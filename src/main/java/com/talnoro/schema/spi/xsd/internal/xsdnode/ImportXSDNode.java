/*
 * Pulls an imported schema into the same Schema output. The schemaLocation is encoded with
 * GeneralUtils.encodeURIString and resolved against the URI on top of the call stack. Each
 * resolved URI is transformed at most once, tracked by the context's list of transformed schemas.
 * An import without schemaLocation does nothing and returns null.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.utils.GeneralUtils;

import java.net.URI;

public class ImportXSDNode extends XSDNode
{
    public static final String IMPORT = "import";

    public ImportXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.IMPORT;
    }

    @Override
    public Void doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        if(this.hasAttribute(XSDAttributeNames.SCHEMA_LOCATION))
        {
            String importedSchemaLoc = this.getAttributeValue(XSDAttributeNames.SCHEMA_LOCATION);

            java.net.URI importedSchemaLocURI = context.getURIResolver().resolveURI(context.getCallStack().get(context.getCallStack().size() - 1), GeneralUtils.encodeURIString(importedSchemaLoc));
            X_transformSchema(schema, context, importedSchemaLocURI);
        }

        return null;
    }

    /**
     * The URI is recorded before transforming, so a schema that imports it back is skipped. The
     * URI is recorded even if no schema node is found for it. While the imported schema
     * transforms, its URI sits on top of the call stack, and finally pops it even if the transform
     * throws.
     */
    private void X_transformSchema(Schema schema, XSDTransformerContext context, URI importedSchemaLocURI) throws CyclicTransformationException
    {
        if (!context.getTransformedSchemas().contains(importedSchemaLocURI))
        {
            context.getTransformedSchemas().add(importedSchemaLocURI);
            SchemaXSDNode importedSchema = context.getXsdNodeLocator().getSchemaXSDNode(importedSchemaLocURI);
            if(importedSchema != null)
            {
                try
                {
                    context.getCallStack().add(importedSchemaLocURI);
                    importedSchema.transform(schema, context);
                }
                finally
                {
                    context.getCallStack().remove(context.getCallStack().size() - 1);
                }
            }
        }
    }

}
