/*
 * Transforms an included schema into the same Schema output, and RedefineXSDNode reuses this same
 * path. The schemaLocation is resolved against the URI on top of the call stack, and a URI already
 * transformed is skipped. Otherwise the URI is pushed onto the call stack while its schema node
 * transforms and popped afterwards.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

import java.net.URI;
import java.util.List;

public class IncludeXSDNode extends XSDNode
{
    public static final String INCLUDE = "include";

    public IncludeXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.INCLUDE;
    }

    @Override
    public Void doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        if(!this.hasAttribute(XSDAttributeNames.SCHEMA_LOCATION))
        {
            return null;
        }

        String includedSchemaLoc = this.getAttributeValue(XSDAttributeNames.SCHEMA_LOCATION);
        List<URI> callStack = context.getCallStack();
        java.net.URI includedSchemaLocURI = context.getURIResolver().resolveURI(callStack.get(callStack.size() - 1), includedSchemaLoc);

        List<URI> transformedSchemas = context.getTransformedSchemas();
        if (transformedSchemas.contains(includedSchemaLocURI))
        {
            return null;
        }
        // Recording the URI before transforming stops an include cycle from recursing back into
        // this schema.
        transformedSchemas.add(includedSchemaLocURI);

        SchemaXSDNode includedSchema = context.getXsdNodeLocator().getSchemaXSDNode(includedSchemaLocURI);
        if (includedSchema == null)
        {
            return null;
        }
        callStack.add(includedSchemaLocURI);
        includedSchema.transform(schema, context);
        callStack.remove(callStack.size() - 1);

        return null;
    }

}
