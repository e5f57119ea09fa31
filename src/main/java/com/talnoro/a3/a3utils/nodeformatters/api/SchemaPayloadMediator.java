/*
 * Models one way of reaching the payload inside a formatted message: each mediator pairs an ID and
 * display name with the payload's compile type, and subclasses say how to find the payload node.
 * The static helpers recognise one schema shape: a root whose definition has a single child,
 * optionally a one-option choice, that is a fixed-name leaf occurring once with a non-message
 * primitive type. For that shape they return a one-entry map keyed by the element's name; any
 * other shape gives an empty map.
 */
package com.talnoro.a3.a3utils.nodeformatters.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.PayloadMediator;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.type.Type;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Information for disambiguating data in a schema.
 *
 * Use {@link #newDefaultMediatorsFor(Schema, Root)}
 * to calculate positive mediators for common schema
 * structures.
 *
 */
public abstract class SchemaPayloadMediator implements PayloadMediator
{

    private final Type compileType;
    private final String displayName;
    private final String id;

    /**
     * All must hold: the name is fixed, there are no children, and the minimum or default
     * occurrence is exactly one. The type must also convert to a primitive that is not a message
     * type, and the name must not be blank.
     */
    private static Map<String, SchemaPayloadMediator> getSchemaPayloadMediatorsFor(Schema schema, AssocDef child)
    {
        if( child.isNameFixed() && child.getChildrenRO().isEmpty()
         && (child.getMinOccurs() == 1 || child.getDefaultOccurs() == 1)
        )
        {
            String name = child.getName();
            Type compileType = SchemaNodeUtils.convertSchemaTypeToPrimitive(schema, child.getID());
            if( compileType == null || compileType.isMessage() || StringUtils.isBlank(name) )
            {
                // Ignore
            }
            else
            {
                String displayName = name;
                // The match ignores case, so an element called Body keeps Body as its ID and map
                // key but shows the localized body label. Any other name is used as its own
                // display name.
                switch(name.toLowerCase())
                {
                case "text":
                    displayName = GHMessages.NodeFormatterFeature_nameOfMessageCalledText;
                    break;
                case "data":
                    displayName = GHMessages.NodeFormatterFeature_nameOfMessageCalledData;
                    break;
                case "body":
                    displayName = GHMessages.NodeFormatterFeature_nameOfMessageCalledBody;
                    break;
                }
                return Collections.singletonMap(name, new SchemaPayloadMediator(name, displayName, compileType)
                        {
                            @Override
                            public MessageFieldNode getPayload(MessageFieldNode rootType)
                            {
                                return rootType.getChild(0).getChild(0);
                            }
                        });
            }
        }
        return Collections.emptyMap();
    }

    static Map<String, SchemaPayloadMediator> newDefaultMediatorsFor( Schema schema, Root root )
    {
        Definition rd;
        if( root != null
         && (rd = root.getReferencedDefinition()).getChildrenRO().size() == 1
        )
        {
            AssocDef child = rd.getChildrenRO().get(0);
            // A childless element is tested directly. A single child is tested only when the
            // element is a choice; otherwise control falls through to default and the empty map is
            // returned.
            switch(child.getChildrenRO().size())
            {
            case 0:
                return getSchemaPayloadMediatorsFor(schema,child);
            case 1:
                if( child.orChildren() )
                {
                    return getSchemaPayloadMediatorsFor(schema,child.getChildrenRO().get(0));
                }
            default:
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Create a mediator
     */
    public SchemaPayloadMediator(String id, String displayName, Type compileType)
    {
        this.id = id;
        this.displayName = displayName;
        this.compileType = compileType;
    }

    /**
     * @return the compile type for which this mediates data.
     */
    public Type getCompileType()
    {
        return compileType;
    }
    /**
     * @return the display name for this mediator.
     */
    public String getDisplayName()
    {
        return displayName;
    }
    /**
     * @return the ID that represents this payload form.
     */
    public String getID()
    {
        return id;

    }

}
