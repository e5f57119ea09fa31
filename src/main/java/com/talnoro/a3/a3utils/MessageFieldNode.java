/*
 * Defines the node type of the editable message tree, joining path, naming, child and field-action
 * support in one contract. In this package the conversion code writes nodes through createNewNode,
 * addChild, setName, setExpression, setValue, setMetaType and setIsNull. The tag collector and the
 * predicates read action groups, the filter group, the node processor and the schema, message and
 * repeating flags.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.NodeFormattingProperties;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.repeating.ChunkSplitter;
import com.talnoro.a3.path.NameNode;
import com.talnoro.a3.path.PathNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.node.INode;
import com.talnoro.node.NodeActionSupport;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.type.Type;
import com.talnoro.utils.HeterogeneousContainer;

import java.util.Set;

public interface MessageFieldNode extends PathNode<MessageFieldNode>, FieldActionObject, NodeActionSupport, INode<MessageFieldNode>, NameNode<MessageFieldNode> {

	public MessageFieldNode cloneNode();
	
    @Deprecated
    public MessageFieldNode createCloneObject();

    public MessageFieldNode cloneNode(MessageFieldNode parent);

    public MessageFieldNode cloneNodeShallow();

    public void copyOf(MessageFieldNode rule);

    public void copyOf(MessageFieldNode rule, FieldActionMappingStrategy replaceExistingRuleGuids);

    public void copyOf(MessageFieldNode rule, FieldActionMappingStrategy replaceExistingRuleGuids, boolean setSingleUseRules);

    public void ensureActionDefaults(FieldActionGroup fieldActionGroup);

    public ContentType getContentType();

    public Type getCoreType();

    public String getErrorString();

    public Set<FieldActionCategory> getFieldActionCategoryRuleCacheIgnores();

    /**
     * Callers here call getActionsOfType on the result with no null check, reading group 0 for
     * values, 1 for validations and 2 for stores.
     */
    public FieldActionGroup getFieldActionGroup();

    public FieldExpanderProperties getFieldExpanderProperties();

    @Deprecated
    public FieldActionGroup getFilterActionGroup();

    /**
     * Conversion sets this from the source field's meta type, or from the resolved type's name
     * when that is null.
     */
    public String getMetaType();

    public String getExpression();

    public String getExpression(boolean inDisplayedFormat);

    public String getExpression(FieldActionGroup preEditActions);

    public String getNodeFormatter();

    /**
     * May be null; tag collection then adds nothing for this node.
     */
    public INodeProcessorConfiguration getNodeProcessor();

    public FieldAction getPrimaryAction();

    public FieldAction getPrimaryAction(Iterable<? extends FieldAction> fieldActions);

    public FieldActionCategory getPrimaryActionCategory();

    public int getRepeatingInstance();

    public Set<FieldActionCategory> getSupportedFieldActionCategories();

    public HeterogeneousContainer getTreeContext();

    public Type getType();

    public boolean getValidateEnabledDefault();

    public Object getValue();

    public boolean isExpanded();

    public boolean isFieldActionEnabled(FieldActionCategory category);

    /**
     * SCHEMA_ERROR holds exactly when this returns false.
     */
    public boolean isMatchesSchema();

    /**
     * When true, the filtering, validating and modifying predicates return false without reading
     * any actions.
     */
    public boolean isMessage();

    /**
     * Conversion sets this true exactly when the source field's value is null.
     */
    public boolean isNull();

    public boolean isOptional();

    public boolean isPreEditAction();

    public boolean isPublisher();

    /**
     * IS_REPEATING returns this directly and EXCLUDE_REPEATING its negation.
     */
    public boolean isRepeatingNode();

    public boolean isRuleLookupEnabled();

    public void setAssocDef(AssocDef assocDef);

    public void setAssocDef(String assocDefName);

    public void setContentType(ContentType type);

    public void setCoreType(Type type);

    public void setErrorString(String errorMessage);

    /**
     * Sets the field action categories for which the rule cache is ignored.
     * @param ignores a set of category ignores for rule cache lookup
     */
    public void setFieldActionCategoryRuleCacheIgnores(Set<FieldActionCategory> ignores);

    public void setFieldActionGroup(FieldActionGroup actions);

    @Deprecated
    public void setFieldActionGroupTransform(FieldActionGroup actions, boolean retainExistingRuleGuids);

    public void setFieldExpanderProperties(FieldExpanderProperties props);

    @Deprecated
    public void setFilterActionGroup(FieldActionGroup actions);

    public void setIsNull(boolean isNull);

    public void setMatchesSchema(boolean b);

    public void setMetaType(String metaType);

    /**
     * Conversion leaves the name unset for elements built from an ArrayMessage.
     */
    public void setName(String name);

    /**
     * For containers the conversion passes the node's own getExpression back with the new type;
     * for leaves it passes the raw field value.
     */
    public void setExpression(Object expression, Type type);

    public void setNodeFormatter(String formatter);

    public void setNodeProcessor(INodeProcessorConfiguration nodeProcessor);

    public void setOptional(boolean isOptional);

    public void setPreEditAction(boolean b);

    public void setRepeatingInstance(int iteration);

    public void setRepeatingNode(boolean isRepeatingNode);

    public void setRuleLookupEnabled(boolean isEnabled);

    public void setSchemaName(SchemaProvider schema, String preferredQualifiedName);

    public void setSchemaName(String name);

    public void setType(Type type);

    /**
     * Conversion passes the same value and type here as to setExpression, and for containers the
     * value is the whole Message.
     */
    public void setValue(Object value, Type type);
    
    public FieldActionFactory getFieldActionFactory();

    public NodeFormattingProperties getFormattingProperties();

    public ChunkSplitter getRepeatingChunkSplitter();

    public void setRepeatingChunkSplitter(ChunkSplitter chunkSplitter);

	/**
	 * Conversion makes each child through its parent and attaches it with addChild before building
	 * it, so every child node comes from this method rather than from the root factory.
	 */
	public MessageFieldNode createNewNode();

	public Object[] getPath();

	public String getPreProcessorExpression();

	public void setPreProcessorExpression(String expression);
}
