/*
 * Wraps another MessageFieldNode and passes its calls on to it, so a subclass only has to supply
 * delegate() and override the calls it wants to change. Each forwarding method calls delegate()
 * afresh, so the target is looked up on every call rather than stored here. Two convenience
 * overloads, addChild(child) and copyOf(source, strategy), are final and call this object's own
 * overridable methods instead of going to the delegate directly. As a result, an override of the
 * fuller overload also covers the shorter one. Nodes and values that are returned are exactly what
 * the delegate returns, with no wrapping added.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.FieldActionMappingStrategy;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.repeating.ChunkSplitter;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.type.Type;
import com.talnoro.utils.HeterogeneousContainer;
import com.google.common.collect.ForwardingObject;

import java.util.List;
import java.util.Set;

/**
 * Guava's ForwardingObject forwards toString to the delegate, but equals and hashCode keep their
 * identity behaviour unless a subclass overrides them.
 */
public abstract class ForwardingMessageFieldNode extends ForwardingObject implements MessageFieldNode {

    /**
     * Final, so appending always follows the same path as inserting at an index. It takes the end
     * position from this object's getChildCount and inserts through this object's addChild(child,
     * index), so an override of either method applies here too. For a node with three children,
     * the child is inserted at index 3.
     */
    @Override
    public final void addChild(MessageFieldNode child) {
        addChild(child, getChildCount());
    }

    /**
     * Called once for every forwarded call and never cached here, so it has to return a usable
     * node each time; otherwise every forwarding method fails on the null call.
     */
    @Override
    protected abstract MessageFieldNode delegate();

    @Override
    public Object getAttribute(FieldActionObjectAttribute id) {
        return delegate().getAttribute(id);
    }

    @Override
    public List<MessageFieldNode> getChildren() {
        return delegate().getChildren();
    }

    @Override
    public void configureDefaultActions(boolean addSibling, boolean insertSibling, boolean addChild) {
        delegate().configureDefaultActions(addSibling, insertSibling, addChild);
    }

    @Override
    public void setAttribute(FieldActionObjectAttribute id, Object attribute) {
        delegate().setAttribute(id, attribute);
    }

    /**
     * Supported actions can be set for one type or for a set of types; a subclass that changes the
     * rules has to override both overloads, and isActionSupported, to keep them consistent.
     */
    @Override
    public void setSupportedAction(NodeActionType type, boolean isSupportted) {
        delegate().setSupportedAction(type, isSupportted);
    }

    @Override
    public void setSupportedAction(Set<NodeActionType> type, boolean isSupportted) {
        delegate().setSupportedAction(type, isSupportted);
    }

    /**
     * Overriding this method also changes addChild(child), which ends up here with the end index.
     */
    @Override
    public void addChild(MessageFieldNode child, int index) {
        delegate().addChild(child, index);
    }

    @Override
    public boolean isActionSupported(NodeActionType type) {
        return delegate().isActionSupported(type);
    }

    @Override
    public void removeChild(int index) {
        delegate().removeChild(index);
    }

    @Override
    public void remove() {
        delegate().remove();
    }

    @Override
    public MessageFieldNode getChild(int index) {
        return delegate().getChild(index);
    }

    @Override
    public int getIndex() {
        return delegate().getIndex();
    }

    @Override
    public int getIndex(MessageFieldNode child) {
        return delegate().getIndex(child);
    }

    /**
     * The clone comes from the delegate, so it is a copy of the wrapped node and not a new
     * wrapper; a subclass whose wrapper should survive cloning has to override this and the other
     * clone methods.
     */
    @Override
    public MessageFieldNode cloneNode() {
        return delegate().cloneNode();
    }

    @Override
    public int getChildCount() {
        return delegate().getChildCount();
    }

    /**
     * Reports the delegate's parent without consulting the wrapper, so tree navigation through
     * parent, siblings, children and path reflects the delegate's tree.
     */
    @Override
    public MessageFieldNode getParent() {
        return delegate().getParent();
    }

    /**
     * Deprecated, but still forwarded unchanged, so callers of the older API get the delegate's
     * behaviour.
     */
    @Override @Deprecated
    public MessageFieldNode createCloneObject() {
        return delegate().createCloneObject();
    }

    @Override
    public MessageFieldNode getNextSibling() {
        return delegate().getNextSibling();
    }

    @Override
    public MessageFieldNode getPreviousSibling() {
        return delegate().getPreviousSibling();
    }

    @Override
    public MessageFieldNode cloneNode(MessageFieldNode factory) {
        return delegate().cloneNode(factory);
    }

    @Override
    public MessageFieldNode cloneNodeShallow() {
     return delegate().cloneNodeShallow();
    }

    @Override
    public boolean isLeaf(){
        return delegate().isLeaf();
    }

    /**
     * Unlike the overloads that take a strategy, this single-argument copy goes straight to the
     * delegate and does not pass through copyOf(source, strategy, deep).
     */
    @Override
    public void copyOf(MessageFieldNode source) {
        delegate().copyOf(source);
    }

    @Override
    public Object[] getPath() {
        return delegate().getPath();
    }

    /**
     * Final and fixed to a deep copy: it passes deep as true to this object's three-argument
     * copyOf, so an override of that method governs both overloads.
     */
    @Override
    public final void copyOf(MessageFieldNode source, FieldActionMappingStrategy faMappingStratgey) {
        copyOf(source, faMappingStratgey, true);
    }

    /**
     * This is the only strategy overload that reaches the delegate; the two-argument form arrives
     * here with deep set to true.
     */
    @Override
    public void copyOf(MessageFieldNode source, FieldActionMappingStrategy faMappingStratgey, boolean deep) {
        delegate().copyOf(source, faMappingStratgey, deep);
    }

    @Override
    public void ensureActionDefaults(FieldActionGroup fieldActionGroup) {
        delegate().ensureActionDefaults(fieldActionGroup);
    }

    @Override
    public AssocDef getAssocDef() {
        return delegate().getAssocDef();
    }

    @Override
    public String getAssocDefID() {
        return delegate().getAssocDefID();
    }

    /**
     * Clears the delegate's children; children added through this wrapper are held there too,
     * since addChild also forwards.
     */
    @Override
    public void removeAllChildren() {
        delegate().removeAllChildren();

    }

    @Override
    public ContentType getContentType() {
        return delegate().getContentType();
    }

    @Override
    public MessageFieldNode createNewNode() {
        return delegate().createNewNode();
    }

    @Override
    public Type getCoreType() {
        return delegate().getCoreType();
    }

    @Override
    public String getErrorString() {
        return delegate().getErrorString();
    }

    @Override
    public Set<FieldActionCategory> getFieldActionCategoryRuleCacheIgnores() {
        return delegate().getFieldActionCategoryRuleCacheIgnores();
    }

    @Override
    public FieldActionGroup getFieldActionGroup() {
        return delegate().getFieldActionGroup();
    }

    @Override
    public FieldExpanderProperties getFieldExpanderProperties() {
        return delegate().getFieldExpanderProperties();
    }

    @Override @Deprecated
    public FieldActionGroup getFilterActionGroup() {
        return delegate().getFilterActionGroup();
    }

    @Override
    public String getMetaType() {
        return delegate().getMetaType();
    }

    @Override
    public String getName() {
        return delegate().getName();
    }

    @Override
    public String getExpression() {
        return delegate().getExpression();
    }

    @Override
    public String getExpression(boolean fromValue) {
        return delegate().getExpression(fromValue);
    }

    @Override
    public String getExpression(FieldActionGroup fieldActionGroup) {
        return delegate().getExpression(fieldActionGroup);
    }

    @Override
    public String getNodeFormatter() {
        return delegate().getNodeFormatter();
    }

    @Override
    public INodeProcessorConfiguration getNodeProcessor() {
        return delegate().getNodeProcessor();
    }

    @Override
    public FieldAction getPrimaryAction() {
        return delegate().getPrimaryAction();
    }

    @Override
    public FieldAction getPrimaryAction(Iterable<? extends FieldAction> fieldActionGroup) {
        return delegate().getPrimaryAction(fieldActionGroup);
    }

    @Override
    public FieldActionCategory getPrimaryActionCategory() {
        return delegate().getPrimaryActionCategory();
    }

    @Override
    public int getRepeatingInstance() {
        return delegate().getRepeatingInstance();
    }

    @Override
    public String getSchemaName() {
        return delegate().getSchemaName();
    }

    @Override
    public Set<FieldActionCategory> getSupportedFieldActionCategories() {
        return delegate().getSupportedFieldActionCategories();
    }

    @Override
    public HeterogeneousContainer getTreeContext() {
        return delegate().getTreeContext();
    }

    @Override
    public Type getType() {
        return delegate().getType();
    }

    @Override
    public boolean getValidateEnabledDefault() {
        return delegate().getValidateEnabledDefault();
    }

    @Override
    public Object getValue() {
        return delegate().getValue();
    }

    @Override
    public boolean isExpanded() {
        return delegate().isExpanded();
    }

    @Override
    public boolean isFieldActionEnabled(FieldActionCategory category) {
        return delegate().isFieldActionEnabled(category);
    }

    @Override
    public boolean isMatchesSchema() {
        return delegate().isMatchesSchema();
    }

    @Override
    public boolean isMessage() {
        return delegate().isMessage();
    }

    @Override
    public boolean isNull() {
        return delegate().isNull();
    }

    @Override
    public boolean isOptional() {
        return delegate().isOptional();
    }

    @Override
    public boolean isPreEditAction() {
        return delegate().isPreEditAction();
    }

    @Override
    public boolean isPublisher() {
        return delegate().isPublisher();
    }

    @Override
    public boolean isRepeatingNode() {
        return delegate().isRepeatingNode();
    }

    @Override
    public boolean isRuleLookupEnabled() {
        return delegate().isRuleLookupEnabled();
    }

    @Override
    public void setAssocDef(AssocDef assocDef) {
        delegate().setAssocDef(assocDef);
    }

    @Override
    public void setAssocDef(String assocDefID) {
        delegate().setAssocDef(assocDefID);
    }

    @Override
    public void setContentType(ContentType compileType) {
        delegate().setContentType(compileType);
    }

    @Override
    public void setCoreType(Type type) {
        delegate().setCoreType(type);
    }

    @Override
    public void setErrorString(String error) {
        delegate().setErrorString(error);
    }

    @Override
    public void setFieldActionCategoryRuleCacheIgnores(Set<FieldActionCategory> categories) {
        delegate().setFieldActionCategoryRuleCacheIgnores(categories);
    }

    @Override
    public void setFieldActionGroup(FieldActionGroup group) {
        delegate().setFieldActionGroup(group);
    }

    /**
     * Deprecated; the group and the publisher flag are handed to the delegate unchanged.
     */
    @Override @Deprecated
    public void setFieldActionGroupTransform(FieldActionGroup group, boolean isPublisher) {
        delegate().setFieldActionGroupTransform(group, isPublisher);
    }

    @Override
    public void setFieldExpanderProperties(FieldExpanderProperties properties) {
        delegate().setFieldExpanderProperties(properties);
    }

    @Override @Deprecated
    public void setFilterActionGroup(FieldActionGroup filterGroup) {
        delegate().setFilterActionGroup(filterGroup);
    }

    @Override
    public void setIsNull(boolean isNull) {
        delegate().setIsNull(isNull);
    }

    @Override
    public void setMatchesSchema(boolean matchesSchema) {
        delegate().setMatchesSchema(matchesSchema);
    }

    @Override
    public void setMetaType(String type) {
        delegate().setMetaType(type);
    }

    @Override
    public void setName(String name) {
        delegate().setName(name);
    }

    @Override
    public void setExpression(Object expression, Type type) {
        delegate().setExpression(expression, type);
    }

    @Override
    public void setNodeFormatter(String nodeFormatter) {
        delegate().setNodeFormatter(nodeFormatter);
    }

    @Override
    public void setNodeProcessor(INodeProcessorConfiguration nodeProcessorConfiguration) {
        delegate().setNodeProcessor(nodeProcessorConfiguration);
    }

    @Override
    public void setOptional(boolean optional) {
        delegate().setOptional(optional);
    }

    @Override
    public void setPreEditAction(boolean isPreEditAction) {
        delegate().setPreEditAction(isPreEditAction);
    }

    @Override
    public void setRepeatingInstance(int repeatingInstance) {
        delegate().setRepeatingInstance(repeatingInstance);
    }

    @Override
    public void setRepeatingNode(boolean repeatingNode) {
        delegate().setRepeatingNode(repeatingNode);
    }

    @Override
    public void setRuleLookupEnabled(boolean enable) {
        delegate().setRuleLookupEnabled(enable);
    }

    @Override
    public void setSchemaName(SchemaProvider provider, String schemaName) {
        delegate().setSchemaName(provider, schemaName);
    }

    @Override
    public void setSchemaName(String schemaName) {
        delegate().setSchemaName(schemaName);
    }

    @Override
    public void setType(Type type) {
        delegate().setType(type);
    }

    /**
     * The value and its Type are forwarded together, as they are for setExpression.
     */
    @Override
    public void setValue(Object value, Type type) {
        delegate().setValue(value, type);
    }

    @Override
    public FieldActionFactory getFieldActionFactory() {
        return delegate().getFieldActionFactory();
    }

    @Override
    public NodeFormattingProperties getFormattingProperties() {
        return delegate().getFormattingProperties();
    }

    @Override
    public ChunkSplitter getRepeatingChunkSplitter() {
        return delegate().getRepeatingChunkSplitter();
    }

    @Override
    public void setRepeatingChunkSplitter(ChunkSplitter splitter) {
        delegate().setRepeatingChunkSplitter(splitter);
    }

    @Override
    public String getPreProcessorExpression() {
        return delegate().getPreProcessorExpression();
    }

    @Override
    public void setPreProcessorExpression(String expression) {
        delegate().setPreProcessorExpression(expression);
    }
}
