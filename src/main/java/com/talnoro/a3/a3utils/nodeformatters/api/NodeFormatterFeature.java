/*
 * Holds one node formatter's registration: its formatter key, schema type descriptor, collaborator
 * IDs, retain mode and the set of compile types it accepts. The constructors fix the key,
 * descriptor, retain mode and type set. The fluent setters fill in or replace some IDs, the binder
 * and the message format afterwards, and return the same instance so calls can chain. Compile type
 * questions go to an attached CompileTypeBinder when one is set, and are otherwise answered from
 * the accepted type set. The message format is either the value set explicitly or is looked up
 * from the field expander registry by the field expander ID.
 */
package com.talnoro.a3.a3utils.nodeformatters.api;

import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.nodeformatters.PostFormatAction;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.type.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An extension point to be provided by bundles that provide NodeFormatter
 * services.
 */
public class NodeFormatterFeature implements CompileTypeBinder
{
    /**
     * Describes how retained content should be handled.
     * RetainDataModifier.REEXPAND is the default.
     */
    public enum RetainDataModifier
    {
        CANONICAL,
        REEXPAND
    }

    /**
     * Extension point ID for the formatter feature
     */
    public static final Class<NodeFormatterFeature> EXTENSION_POINT_ID = NodeFormatterFeature.class;

    /**
     * This is the key that will be used to determine what formatter to use
     */
    private final String m_formatterID;

    /**
     *
     * This is used to control what compile types the formatter will accept.
     */
    private final Set<Type> m_compileTypeIDs;

    /**
     * The node processor ID and post format action have no fluent setter, so only the long
     * constructors can set them. The content recogniser, field expander and attachment processor
     * IDs stay null under the short constructors until their setters are called.
     */
    private String m_nodeProcessorID;

    private String m_contentRecogniserID;

    private String m_fieldExpanderID;

    private PostFormatAction m_postFormatAction;

    private String m_attachmentProcessorID;

    private final SchemaTypeDescriptor m_descriptor;

    /**
     * Null means no explicit format was given, and getMessageFormat then falls back to the field
     * expander lookup.
     */
    private SchemaType m_messageFormat = null;

    /**
     * When non-null, this takes over both CompileTypeBinder methods from the logic based on the
     * accepted type set.
     */
    private CompileTypeBinder m_binder;

    private final RetainDataModifier m_retainDataModifier;

    private final Type m_preferredType;

    public NodeFormatterFeature(String formatterID,
            SchemaTypeDescriptor descriptor,
            String nodeProcessorID,
            String contentRecogniserID,
            String fieldExpanderID,
            PostFormatAction postFormatAction,
            String attachmentProcessorID,
            RetainDataModifier retainDataModifier,
            Type preferredType,
            Type... compileTypeIDs)
    {
        super();
        this.m_formatterID = formatterID;
        this.m_descriptor = descriptor;
        this.m_nodeProcessorID = nodeProcessorID;
        this.m_contentRecogniserID = contentRecogniserID;
        this.m_fieldExpanderID = fieldExpanderID;
        this.m_postFormatAction = postFormatAction;
        this.m_attachmentProcessorID = attachmentProcessorID;
        this.m_preferredType = preferredType;
        // The preferred type is always added to the accepted set, so a feature given no extra
        // types still accepts its preferred type, and duplicates collapse in the HashSet. The set
        // is then wrapped read-only, so getCompileTypeIDs cannot be used to change it.
        Set<Type> set = new HashSet<>(Arrays.asList(compileTypeIDs));
        set.add(preferredType);
        this.m_compileTypeIDs = Collections.unmodifiableSet(set);
        this.m_retainDataModifier = retainDataModifier;
    }

    /**
     * Same as the full constructor, with the retain mode defaulted to REEXPAND.
     */
    public NodeFormatterFeature(String formatterID,
            SchemaTypeDescriptor descriptor,
            String nodeProcessorID,
            String contentRecogniserID,
            String fieldExpanderID,
            PostFormatAction postFormatAction,
            String attachmentProcessorID,
            Type preferredType,
            Type... compileTypeIDs)
    {
        this(formatterID,
             descriptor,
             nodeProcessorID,
             contentRecogniserID,
             fieldExpanderID,
             postFormatAction,
             attachmentProcessorID,
             RetainDataModifier.REEXPAND,
             preferredType,
             compileTypeIDs);
    }

    public NodeFormatterFeature(String formatterId, SchemaTypeDescriptor descriptor, Type preferredType, Type... compileTypes)
    {
        this(formatterId, descriptor, RetainDataModifier.REEXPAND, preferredType, compileTypes);
    }

    /**
     * Leaves the node processor, content recogniser, field expander and attachment processor IDs
     * and the post format action null. Only the fluent setters can set three of these IDs
     * afterwards.
     */
    public NodeFormatterFeature(String formatterId,
            SchemaTypeDescriptor descriptor,
            RetainDataModifier retainDataModifier,
            Type preferredType,
            Type... compileTypes)
    {
        super();
        this.m_formatterID = formatterId;
        this.m_descriptor = descriptor;
        this.m_preferredType = preferredType;
        Set<Type> set = new HashSet<>(Arrays.asList(compileTypes));
        set.add(preferredType);
        this.m_compileTypeIDs = Collections.unmodifiableSet(set);
        this.m_retainDataModifier = retainDataModifier;
    }

    /**
     * Returns this unchanged; it ends a chain of fluent calls without copying or validating
     * anything.
     */
    public NodeFormatterFeature build()
    {
        return this;
    }

    /**
     * Delegates compile type binding of this feature to the given {@link CompileTypeBinder}.
     */
    public NodeFormatterFeature binder(CompileTypeBinder binder)
    {
        this.m_binder = binder;
        return this;
    }

    public NodeFormatterFeature contentRecogniserId(String contentRecogniserId)
    {
        this.m_contentRecogniserID = contentRecogniserId;
        return this;
    }

    public NodeFormatterFeature fieldExpanderId(String fieldExpanderId)
    {
        this.m_fieldExpanderID = fieldExpanderId;
        return this;
    }

    public NodeFormatterFeature attachmentProcessorId(String attachmentProcessorId)
    {
        this.m_attachmentProcessorID = attachmentProcessorId;
        return this;
    }

    public String getFormatterID()
    {
        return this.m_formatterID;
    }

    public Set<Type> getCompileTypeIDs()
    {
        return this.m_compileTypeIDs;
    }

    public String getNodeProcessorID()
    {
        return this.m_nodeProcessorID;
    }

    public String getContentRecogniserID()
    {
        return this.m_contentRecogniserID;
    }

    public String getFieldExpanderID()
    {
        return this.m_fieldExpanderID;
    }

    /**
     * Returns true only while no message format is set, or it was set back to null. In that case
     * getMessageFormat uses the field expander lookup.
     */
    public boolean isMessageFormat()
    {
        if (this.m_messageFormat == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public PostFormatAction getPostFormatAction()
    {
        return this.m_postFormatAction;
    }

    public String getAttachmentProcessorID()
    {
        return this.m_attachmentProcessorID;
    }

    public SchemaTypeDescriptor getDescriptor()
    {
        return this.m_descriptor;
    }

    public RetainDataModifier getRetainDataModifier()
    {
        return this.m_retainDataModifier;
    }

    /**
     * Passing null restores the field expander fallback in getMessageFormat.
     */
    public NodeFormatterFeature setMessageFormat(SchemaType messageFormat)
    {
        this.m_messageFormat = messageFormat;
        return this;
    }

    /**
     * Without a binder, the schema and root are ignored and the answer is whether any candidate is
     * accepted. Candidates {A, B} against accepted {B, C} share B and give true, {A} gives false,
     * and an empty candidate set always gives false.
     */
    @Override
    public boolean isRootCompilableTo(Schema schema, Root root, Set<Type> candidateTypes)
    {
        if( m_binder != null )
        {
            return m_binder.isRootCompilableTo(schema, root, candidateTypes);
        }
        return hasIntersection(candidateTypes, getCompileTypeIDs());
    }

    private static boolean hasIntersection(Set<Type> candidateTypes, Set<Type> compileTypeIDs)
    {
        return !Collections.disjoint(candidateTypes, compileTypeIDs);

    }

    /**
     * Without a binder, an accepted compile type gets the default mediators derived from the
     * root's structure, and any other type gets an empty map. This branch therefore never returns
     * null.
     */
    @Override
    public Map<String, SchemaPayloadMediator> getSchemaPayloadMediatorsFor(Schema schema, Root root,
            Type compileType)
    {
        if( m_binder != null )
        {
           return m_binder.getSchemaPayloadMediatorsFor(schema, root, compileType);
        }
        else if( getCompileTypeIDs().contains(compileType) )
        {
            return SchemaPayloadMediator.newDefaultMediatorsFor(schema, root);
        }
        else
        {
            return Collections.emptyMap();
        }
    }

    /**
     * With no explicit format, the schema type is resolved through the FieldExpanderManager
     * singleton using the current field expander ID, so the result follows later calls to
     * fieldExpanderId.
     */
    public SchemaType getMessageFormat()
    {
        if(isMessageFormat())
        {
            return FieldExpanderManager.getInstance().getSchemaType(getFieldExpanderID());
        }
        else
        {
            return m_messageFormat;
        }
    }

    /**
     * This type is also a member of getCompileTypeIDs, since every constructor adds it to that
     * set.
     */
    public Type getPreferredCompileType()
    {
        return m_preferredType;
    }

}
