package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3GUI.editor.messageeditor.CollapseFieldAction;
import com.talnoro.a3.a3core.ValueMessage;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.NodeFormattingProperties;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.repeating.ChunkSplitter;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.node.DefaultNode;
import com.talnoro.node.INodes;
import com.talnoro.node.NodeActionSupport;
import com.talnoro.node.NodeActionSupportImpl;
import com.talnoro.node.NodeActionType;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContext;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypes;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.HeterogeneousContainer;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implementation of the message field node.
 */
public class MessageFieldNodeImpl extends DefaultNode< MessageFieldNode > implements MessageFieldNode
{
	private final static ConcurrentMap< Set< FieldActionCategory >, Set< FieldActionCategory > > s_instanceControlledRuleIgnoreCache =
		new ConcurrentHashMap< Set< FieldActionCategory >, Set< FieldActionCategory > >();

	/** The name of this node. */
	private String                             m_name;
	/** The type of this node. */
	private Type                               m_type;
	/** The value of this node. */
	private Object                             m_value;
	private boolean                            m_isNull;
	/** The meta type of this node. */
	private String                             m_metaType;
	/** The association definition of this node. */
	private AssocDef                           m_assocDef;
	/** The schema name of this node. */
	private String                             m_schemaName;
	/** All the field actions to perform on this node(independent of the meta type). */
	private FieldActionGroup                   m_fieldActionGroup;
	/** The node formatting properties for this node. */
	private InMemoryNodeFormattingProperties   m_nodeFormattingProperties;
	/** If this node matches the definition. */
	private boolean                            m_matchesSchema = true;
	/** Error string of this node. */
	private String                             m_errorString;
	/** If this message is for pre edit. */
	private boolean                            m_isPreEditAction = false;
	/** The filter action group. */
	@Deprecated
	private FieldActionGroup                   m_filterActionGroup = null;
	private ExpanderData m_expanderData;
	/** The message content compile type */
	private ContentType                        m_contentType = null;
	private ChunkSplitter                      m_repeatingChunkSplitter = null;
	/** Transient: rule related, used to indicate what instance a repeating node actually represents */
	private transient int                      m_repeatingInstance = 0;
	/** The ID of the Association Definition of this node. */
	private String                             m_assocDefID;
	private Set<FieldActionCategory> 		   m_fieldActionCategoryRuleCacheIgnores = Collections.emptySet();
	private transient boolean                  m_lookupRules = true;
	private boolean                            m_optional = false;

	private final HeterogeneousContainer       m_context;

	private final NodeActionSupport           m_nodeActionSupport = new NodeActionSupportImpl();

	private static Set<FieldActionCategory> X_instanceControlledRuleIgnoreCombo(Set<FieldActionCategory> categories) {
		if (categories == null) {
			categories = Collections.emptySet();
		}

		// Interns each distinct category set as one shared, unmodifiable EnumSet, so many nodes
		// can hold the same instance. If two threads race, putIfAbsent makes both end up with
		// whichever set was stored first. A null input is treated as an empty set.
		Set<FieldActionCategory> result = s_instanceControlledRuleIgnoreCache.get(categories);
		if (result == null) {
			result = EnumSet.noneOf(FieldActionCategory.class);
			result.addAll(categories);
			result = Collections.unmodifiableSet(result);

			// The key is the EnumSet itself. It compares equal to the caller's set, so later
			// lookups with any Set of the same members will hit this entry.
			Set<FieldActionCategory> prev = s_instanceControlledRuleIgnoreCache.putIfAbsent(result, result);
			if (prev != null) {
				result = prev;
			}
		}
		return result;
	}

	/**
	 * Default type.
	 */
	private static Type defType() { return NativeTypes.STRING.getInstance();}
	/**
	 * Default name.
	 */
	private static String defName() {return "";}

	/**
	 * Default tree context.
	 */
	private static HeterogeneousContainer defContext(){
		HeterogeneousContainer m_context = HeterogeneousContainer.create();
		m_context.put(RuleMatchingContext.class, RuleMatchingContexts.DEFAULT);
		return m_context;
	}

	/**
	 * The default value.
	 */
	private static Object defValue() {return null;}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FieldActionFactory getFieldActionFactory() {
		return OutboundFieldActionFactory.INSTANCE;
	}

	private ExpanderData getExpanderData() {
		if (m_expanderData == null) {
			// Do not generate a precise expression if we're output masking
			String expression = RuleCacheRegistry.getInstance().hasDataMasks() ? null : MessageFieldNodes.getPreciseExpression(this);
			m_expanderData = new ExpanderData(expression);
		}
		return m_expanderData;
	}

	private void tidyExpanderData() {
		if (hasExpanderData() && getExpanderData().isEmpty()) {
			m_expanderData = null;
		}
	}

	private boolean hasExpanderData() {
		if (m_expanderData != null) {
			return true;
		}
		return false;
	}

	@Override
	public void configureDefaultActions(boolean canAddSibling, boolean canInsertSibling, boolean canAddChild) {
		m_nodeActionSupport.configureDefaultActions(canAddSibling, canInsertSibling, canAddChild);
	}

	@Override
	public final void setSupportedAction(NodeActionType nodeAction, boolean isSupported) {
		m_nodeActionSupport.setSupportedAction(nodeAction, isSupported);
	}

	@Override
	public final void setSupportedAction(Set< NodeActionType > nodeActions, boolean isSupported) {
		m_nodeActionSupport.setSupportedAction(nodeActions, isSupported);
	}

	@Override
	public final boolean isActionSupported(NodeActionType nodeAction) {
		return m_nodeActionSupport.isActionSupported(nodeAction);
	}

	/**
	 * Create a MessageFieldNode from default state
	 */
	protected MessageFieldNodeImpl(){
		this(defContext());
	}

	protected MessageFieldNodeImpl(String name, Type type){
		this(defContext(), name, defValue(), type, false);
	}

	protected MessageFieldNodeImpl(String name, Object value, Type type){
		this(defContext(), name, value, type, false);
	}

	protected MessageFieldNodeImpl(HeterogeneousContainer context){
		this(context, defName(), defType(), true );
	}

	private MessageFieldNodeImpl(HeterogeneousContainer context, String name, Type type, boolean disableDefaultActions){
		this(context, name, defValue(), type, disableDefaultActions);
	}

	/**
	 * Rule lookup is switched off during the initial setValue when disableDefaultActions is set.
	 * This means the first field action group is built without consulting the rule cache. Lookup
	 * is always enabled afterwards, whatever the flag was.
	 */
	private MessageFieldNodeImpl(HeterogeneousContainer context, String name, Object value, Type type, boolean disableDefaultActions){
		this.m_context = context;
		this.setName(name);

		if (disableDefaultActions) {
			setRuleLookupEnabled(false);
		}

		setValue( value, type );

		setRuleLookupEnabled(true);
	}

	@Override
	public final boolean isNull() {
		return m_isNull;
	}


	@Override
	public final void setIsNull(boolean isNull) {
		m_isNull = isNull;

		// Only the first action whose outer type matches the primary category is replaced, and
		// only when the factory offers a replacement. The replacement inherits the old action's
		// enabled flag.
		final int fieldActionOuterType = getPrimaryActionCategory().getOuterType();
		ListIterator< FieldAction > iter = getFieldActionGroup().listIterator();
		while (iter.hasNext()) {
			FieldAction fa = iter.next();
			if ( fieldActionOuterType != fa.getOuterType()) {
				continue;
			}
			// A null return means this action has no nullable counterpart, and the scan moves on
			// to the next action.
			FieldAction replacement = getFieldActionFactory().replacementNullableAction( fa, isNull );
			if ( replacement != null ) {
				replacement.setEnabled( fa.isEnabled() );
				iter.set( replacement );
				break;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addChild(MessageFieldNode child, int index) {
		super.addChild(child,index);
		// A child is given this node's schema only while the node is not collapsed by expander
		// properties and the child's schema differs. A null parent schema never overwrites the
		// child's.
		if((this.getFieldExpanderProperties() == null) && (this.getSchemaName() != null) && (!this.getSchemaName().equals(child.getSchemaName()))) {
			child.setSchemaName(this.getSchemaName());
		}
	}

	/**
	 * Gets the field action group of this node.
	 *
	 * @return The field action group of this node.
	 */
	@Override
	public FieldActionGroup getFieldActionGroup() {
		// The group is built lazily, and defaults are applied only once, on creation. When rule
		// lookup is enabled, the returned group comes from the rule cache and may not be the
		// stored instance, so changes made to it may not persist.
		if( m_fieldActionGroup == null ){
			// supply an initial value for the field action group
			m_fieldActionGroup = new FieldActionGroup();
			ensureActionDefaults(m_fieldActionGroup);
		}

		if (isRuleLookupEnabled()) {
			return RuleCacheRegistry.getInstance().getFieldActionsOfPayload(this, m_fieldActionGroup);
		} else {
			return m_fieldActionGroup;
		}
	}

	@Override
	public final boolean getValidateEnabledDefault() {
		return getFieldActionFactory().isValidateEnabledByDefault();
	}

	@Override
	public final void ensureActionDefaults( FieldActionGroup fieldActionGroup ){
		// Message defaults are used only for uncollapsed messages. A message with expander
		// properties is treated like a leaf for its default actions.
		if (isMessage() && (getFieldExpanderProperties() == null)) {
			getFieldActionFactory().ensureMessageModifyActions( this, fieldActionGroup );
			MessageFieldNodes.ensureMessageValidateActions( this, fieldActionGroup );
			getFieldActionFactory().ensureMessagePrimaryAction( this, fieldActionGroup );
		}
		else {
			getFieldActionFactory().ensureLeafModifyActions( this, fieldActionGroup );
			getFieldActionFactory().ensureLeafValidateActions( this, fieldActionGroup );
			getFieldActionFactory().ensureLeafPrimaryAction( this, fieldActionGroup );
		}
	}

	@Override
	public final void setFieldActionGroup(FieldActionGroup fieldActionGroup) {
		m_fieldActionGroup = fieldActionGroup;
	}


	/**
	 * For transforming the field actions when changing a send and receive node
	 * @param fag
	 * @param before
	 */
	@Override
	public final void setFieldActionGroupTransform(FieldActionGroup fag, boolean before){
		setFieldActionGroup(fag);
		// Actions are transformed when no primary action exists, or when the publisher side
		// differs from the side the group was built for.
		if (getPrimaryAction() == null || isPublisher() != before ) {
			getFieldActionFactory().transformActions( getFieldActionGroup(), this );
		}
	}

	/**
	 * Gets the name of this node.
	 *
	 * @return The name of this node.
	 */
	@Override
	public String getName() {
		return m_name;
	}

	/**
	 * Sets the name of this node.
	 *
	 * @param name The name of this node.
	 */
	@Override
	public final void setName(String name) {
		m_name = name;
	}
	@Override
	public final Object getValue() {
		return m_value;
	}

	/**
	 * Sets the raw value of this node.
	 */
	protected final void setValue(Object value) {
		m_value = value;
	}

	/**
	 * Gets the type of the node.
	 *
	 * @return The type of the node.
	 */
	@Override
	public final Type getType() {
		return m_type;
	}

	/**
	 * Sets the type of the node.
	 *
	 * @param type The type of the node.
	 */
	@Override
	public final void setType(Type type) {
		m_type = type;
	}

	/**
	 * Gets the meta message type of this node.
	 *
	 * @return The meta message type of this node.
	 */
	@Override
	public String getMetaType() {
		return m_metaType;
	}

	/**
	 * Sets the schema name of this node.
	 *
	 * @param schemaName The schema name of this node.
	 */
	@Override
	public final void setSchemaName(String schemaName) {
		setSchemaName(StaticSchemaProvider.getSchemaProvider(), schemaName);
	}

	/**
	 * Sets the schemaName which this node represents, using the given schema provider.
	 * This change is applied recursively, unless the schemaName has been collapsed
	 * with fieldExpanderProperties.
	 */
	@Override
	public final void setSchemaName(SchemaProvider schemaProvider, String name){
		// An unknown schema name becomes null, and this also clears the assoc def further down.
		// The old name is captured first so that children still inheriting it can be told apart
		// from children holding their own schema.
		String oldSchemaName = getSchemaName();
		SchemaSource schemaSource = schemaProvider.getSourceBySchema(name);
		if ( schemaSource == null ){
			name = null;
		}
		m_schemaName = name;

		// Apply changes recursively
		if ( getFieldExpanderProperties() == null ){
			for (int i=0; i<getChildCount(); i++){
				MessageFieldNode node = getChild(i); // recursive
				String nodeSchemaName = node.getSchemaName();
				// A child with its own, different schema keeps it when that schema's type is one
				// of the new schema's sub-schema types. Children without a schema, or still on the
				// old one, are always overwritten.
				if (schemaSource != null &&
					nodeSchemaName != null &&
					 !nodeSchemaName.equals(oldSchemaName))
				{
					// Only replace schema name if appropriate, ie do not replace
					// schema name if new name is a super type of the current name
					SchemaSource ss = schemaProvider.getSourceBySchema(nodeSchemaName);
					if (ss != null){
						boolean dontReplace = false;
						SchemaType[] schemaTypes = SchemaTypes.getSubSchemaTypes(schemaSource.getType());
						if (schemaTypes!=null && schemaTypes.length>0){
							for (SchemaType st: schemaTypes) {
								if (st!=null && st.equals(ss.getType())){
									dontReplace = true;
									break;
								}
							}
						}
						if (dontReplace){
							// Not an acceptible schemaName
							continue;
						}
					}
				}
				node.setSchemaName(schemaProvider, name); // recursive
			}
		}

		if (name==null) {
			setAssocDef((String)null);
		}
	}

	/**
	 * Gets the schema name of this node.
	 *
	 * @return The schema name of this node.
	 */
	@Override
	public String getSchemaName()
	{
		return m_schemaName;
	}

	/**
	 * Sets the meta message type of this node.
	 *
	 * @param metaType The meta message type of this node.
	 */
	@Override
	public final void setMetaType(String metaType) {
		m_metaType = metaType;
	}

	/**
	 * We set the value and the type of the value together. This is because
	 * although some values are class T and others class U simply using polymorphism is not enough.
	 *
	 * If the value is a message...we get the message
	 *
	 * @param value
	 * @param type
	 */
	@Override
	public final void setValue(Object value, Type type) {
		// When an any-typed assoc def receives a node value, it takes the node's whole content but
		// keeps its own name and schema, and skips the type-change handling.
		if ((value instanceof MessageFieldNode) &&
			(this.getAssocDef()!=null) &&
			(this.getAssocDef().isAny()) )
		{
			X_setAnyValue( (MessageFieldNode) value);
		}
		else{
			if( value instanceof MessageFieldNode && type.isMessage() ){
				X_replaceChildrenWith((MessageFieldNode ) value);
			}
			else if( type.isMessage() ){
				if( value instanceof ValueMessage) {
					setValue(((ValueMessage) value).getValue());
				}
				else {
					setValue(null);
				}
			}
			else{
				// Expanded nodes keep their children when given a scalar value, because those
				// children represent the parsed form of the value.
				if(!MessageFieldNodes.isExpanded(this)){
					/**
					 * We only clear children if this is not an expanded node
					 */
					removeAllChildren();
				}
				setValue(value);
			}

			X_applyChangeOfType(type);
		}

		// Action flags are recomputed after every value change, since leaf versus message and root
		// status decide which add and insert actions apply.
		X_initialiseActionFlags();
	}

	/**
	 * Used to set a value to any node type
	 * @param value
	 */
	private void X_setAnyValue(MessageFieldNode value) {
		String name = getName();
		String schema = getSchemaName();
		AssocDef assocDefOld = getAssocDef();
		AssocDef assocDef = assocDefOld;
		// The old def's any flag is read before copyToFrom, because the copy may replace the assoc
		// def with the value's own.
		boolean assocDefAny =  assocDefOld.isAny();
		MessageFieldNodes.copyToFrom(this, value);
		setSchemaName(schema);
		setName(name);

		// assuming that any nodes can only be under messageDef nodes, we should check this and set the name/assocDef appropriately
		schema = getSchemaName();
		Definition messageDef = null;
		if (schema!=null && getParent()!=null && (getParent().getAssocDef()!=null)) {
			messageDef = getParent().getAssocDef().getReferencedDefinition();
		}

		// A new any-derived def is created only when there is no parent message definition, or
		// when the parent's definition still lists the original def as a child.
		if ((messageDef == null) || messageDef.getChildrenRO().contains(assocDef)){
			if (assocDefAny) {
				AssocDef newAssocDef = AssocDef.createForAny(assocDef, assocDefOld);

				if(assocDef.isNameFixed()){
					setName(name);
				}

				setAssocDef(newAssocDef);
			}
		}
		X_replaceChildrenWith(value);
		return;
	}

	/**
	 * Helper method to replace children with the children of msg.
	 * @param msg
	 */
	private void X_replaceChildrenWith(MessageFieldNode msg) {
		// A non-message source leaves the existing children untouched.
		if (!msg.isMessage()) return;

		removeAllChildren();
		for (MessageFieldNode it : msg.getChildren()){
			MessageFieldNode child = X_processTagMesageChildClone(it);
			addChild(child);
		}
	}

	/**
	 * Called when the value is set on this node.
	 *
	 * @param type
	 */
	private void X_applyChangeOfType(Type type){
		// The block runs only on a real type change, or on the first assignment when the stored
		// type is still null.
		if ((m_type == null) || (!m_type.equals(type))) {
			// This flag is true whenever the types are not the same reference. So on a real
			// change, when a group already exists, defaults are re-ensured, not just when the old
			// type was null.
			boolean oldTypeWasNull = m_type != type;
			boolean oldFaGroupWasNull = m_fieldActionGroup == null;
			setType(type);
			if( oldFaGroupWasNull ){
				// apply initial constraints
				getFieldActionGroup();
			}
			else
			if( oldTypeWasNull ){
				MessageFieldNodes.ensureActionDefaults( this );
			}
			AssocDef assocDef = getAssocDef();
			if (assocDef!=null) {
				// An incompatible def is dropped and the node is re-mapped against the global
				// schema provider to find a matching one.
				if (!assocDef.isCompatibleType(type)) {
					setAssocDef((String)null); //remove any def with different type
					MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), this);
				}
			}
		}
	}

	/**
	 * Helper method to transfrom known message format.
	 * @param msg
	 * @return
	 */
	private MessageFieldNode X_processTagMesageChildClone(MessageFieldNode msg) {
		// createNewNode carries over this node's lookup setting and tree context, so clones behave
		// like their new parent.
		MessageFieldNode clone = createNewNode(); //default
		MessageFieldNodes.copyToFrom(clone, msg);
		return clone;
	}

	/**
	 * Determines if this is a message or not.
	 *
	 * @return <code>true</code> if the node represents a message.
	 */
	@Override
	public final boolean isMessage() {
		return getType().isMessage();
	}

	/**
	 * Determines if this node is a leaf, i.e. is not a message.
	 *
	 * @return <code>true</code> if the node is a leaf
	 */
	@Override
	public final boolean isLeaf()
	{
		return !isMessage();
	}

	/**
	 * Initialise enable flags.
	 */
	private void X_initialiseActionFlags() {
		configureDefaultActions( MessageFieldNodes.isRoot( this ) == false, MessageFieldNodes.isRoot( this ) == false, isMessage() );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final AssocDef getAssocDef() {
		return m_assocDef;
	}

	@Override
	public final Type getCoreType() {
		return hasExpanderData()
			? getExpanderData().m_coreType
			: null;
	}

	@Override
	public final void setCoreType(Type p_coreType) {
		// These setters create expander data only for a non-null value. Clearing a field drops the
		// holder once all four tracked fields are null, keeping nodes without expansion at a null
		// m_expanderData.
		if (hasExpanderData() || p_coreType != null) {
			getExpanderData().m_coreType = p_coreType;
			if (p_coreType == null) {
				tidyExpanderData();
			}
		}
	}

	@Override
	public FieldExpanderProperties getFieldExpanderProperties() {
		return hasExpanderData()
			? getExpanderData().m_fieldExpanderProperties
			: null;
	}

	@Override
	public final void setFieldExpanderProperties(FieldExpanderProperties fieldExpanderProperties) {
		if (hasExpanderData() || fieldExpanderProperties != null) {
			getExpanderData().m_fieldExpanderProperties = fieldExpanderProperties;
			if (fieldExpanderProperties == null) {
				tidyExpanderData();
			}
		}
	}

	@Override
	public final FieldAction getPrimaryAction() {
		return getPrimaryAction(getFieldActionGroup());
	}

	@Override
	public final FieldActionCategory getPrimaryActionCategory(){
		return getFieldActionFactory().getPrimaryActionCategory();
	}

	@Override
	public final FieldAction getPrimaryAction(Iterable< ? extends FieldAction > group) {
		return getFieldActionFactory().getPrimaryAction( group, this );
	}

	@Override
	public final String getExpression() {
		String result = getExpression(getFieldActionGroup());
		if(StringUtils.isNotEmpty(result))
			return result;
		else
			return null;
	}

	@Override
	public String getPreProcessorExpression() {
		return hasExpanderData()
			? getExpanderData().m_expression
			: null;
	}

	@Override
	public void setPreProcessorExpression(String expression) {
		// While data masks are active, the expression is forced to null, so it is never stored.
		if (RuleCacheRegistry.getInstance().hasDataMasks()) {
			// Don't allow expression to be set if we're output masking
			expression = null;
		}

		if (hasExpanderData() || expression != null) {
			getExpanderData().m_expression = expression;
			if (expression == null) {
				tidyExpanderData();
			}
		}
	}

	@Override
	public final String getExpression(final FieldActionGroup fag) {
		String expression = null;
		final FieldAction fa = getPrimaryAction(fag);
		if (fa instanceof TagExpressionAction) {
			expression = ((TagExpressionAction)fa).getExpression();
		}
		return expression;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setExpression(Object value, Type type) {
		// Important to get this string first because the type may not be correct
		// until the type is set
		String expressionValue =  type.toString(value);

		if (!ObjectUtils.equals(getType(), type)){
			setValue(getValue(), type);
			// need to ensure defaults, e.g. transform field action
			MessageFieldNodes.ensureActionDefaults(this);
		}

		// If no existing action accepts the value, leaves get a new primary action at the front of
		// the group. Messages get nothing.
		if (!getFieldActionFactory().setValueOnActions(this, expressionValue)) {
			if( !isMessage() ){
				getFieldActionGroup().addFirstFieldAction(
						getFieldActionFactory().createPrimaryAction( expressionValue ));
			}
		}
	}

	/**
	 * Gets the attribute specified by the attribute id.
	 *
	 * @param attributeId The identifier of the attribute to return.
	 * @return The attribute specified by the attribute id.
	 */
	@Override
	public final Object getAttribute(FieldActionObjectAttribute attributeId) {
		if (attributeId != null) {
			switch (attributeId) {
			case NAME:
				return getName();
			case VALUE:
				if( isMessage() ){
					// A collapsed message reports the expression of a collapsed clone, so this
					// node is not modified. If formatting fails, the node itself is returned
					// instead.
					if(getFieldExpanderProperties() != null) {
						MessageFieldNode tmp = cloneNode();
						try {
							new CollapseFieldAction(true, true).collapseField(tmp);
							return tmp.getExpression();
						} catch (final FormatterException e) {
							return this;
						}
					}
					else {
						return this;
					}
				}
				return getValue();
			case TYPE:
				return getType();
			case META_TYPE:
				return getMetaType();
			case SCHEMA_NAME:
				return getSchemaName();
			case ASSOC_DEF:
				return getAssocDef();
			case CORE_TYPE:
				return getCoreType();
			case NODE_FORMATTER:
				return getNodeFormatter();
			case FIELD_ACTION_GROUP:
				return getFieldActionGroup();
			case FIELD_EXPANDER_PROPERTIES:
				return getFieldExpanderProperties();
			case PARENT:
				return getParent();
			case IS_NULL:
				return new Boolean(isNull());
			case EXPRESSION:
				return getExpression();
			case REPEATED_INSTANCE:
				// Returns null for non-repeating nodes, so a default instance of 0 is not mistaken
				// for a real index.
				return isRepeatingNode() ? Integer.valueOf(getRepeatingInstance()) : null;
			}
		}

		return null;
	}

	/**
	 * @return true if this is a publisher
	 */
	@Override
	public final boolean isPublisher(){
		return getFieldActionFactory().isPublisher();
	}

	@Override
	public final boolean isExpanded() {
		return (getFieldExpanderProperties() != null) && (getCoreType() != null) && (getChildCount()>0);
	}

	/**
	 * Sets the attribute specified by the attribute id and provides the new attribute value.
	 *
	 * @param attributeId The identifier of the attribute to set.
	 * @param attribute   The new attribute value.
	 */
	@Override
	public final void setAttribute(FieldActionObjectAttribute attributeId, Object attribute) {
		if (attributeId != null) {
			try{
				switch (attributeId) {
				case ASSOC_DEF:
					setAssocDef ((AssocDef)attribute);
					break;
				case CORE_TYPE:
					setCoreType ((Type)attribute);
					break;
				case FIELD_ACTION_GROUP:
					setFieldActionGroup ((FieldActionGroup)attribute);
					break;
				case FIELD_EXPANDER_PROPERTIES:
					setFieldExpanderProperties ((FieldExpanderProperties)attribute);
					break;
				case IS_NULL:
					try {
						setIsNull((Boolean) attribute);
					}
					catch (Exception ex) {
						setIsNull(false);
					}
					break;
				case META_TYPE:
					try {
						setMetaType((String)attribute);
						// A META_TYPE value that is not a String ends up setting the node as not
						// null rather than setting the meta type.
						break;
					}
					catch (Exception ex) {
						setIsNull(false);
					}
					break;
				case NAME:
					setName ((String) attribute);
					break;
				case EXPRESSION:
					if(attribute != null) {
						setExpression(attribute.toString(), getType());
					}
					else {
						setExpression(attribute, getType());
					}
					break;
				case NODE_FORMATTER:
					setNodeFormatter ((String)attribute);
					break;
				case SCHEMA_NAME:
					setSchemaName((String)attribute);
					break;
				case TYPE:
					setValue (getValue(), (Type)attribute);
					break;
				case VALUE:
					setValue (attribute, getType());
					break;
				}
			}
			catch(Exception e){
				LoggerFactory.getLogger(MessageFieldNodeImpl.class.getName()).
				log(Level.ERROR, e, null);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isMatchesSchema() {
		return m_matchesSchema;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setMatchesSchema(boolean matchesSchema) {
		// A mismatch spreads upward to every ancestor. A match clears a parent's mismatch only
		// when the parent has no error string and none of its children still mismatch.
		m_matchesSchema= matchesSchema;
		MessageFieldNode parent = this.getParent();
		if (parent != null) {
			if (!this.isMatchesSchema()) {
				parent.setMatchesSchema(false);
			}
			else {
				if (parent.getErrorString() != null || parent.isMatchesSchema()) {
					return;
				}
				boolean foundNonMatch = false;
				for (int i=0; i<parent.getChildCount(); i++) {
					if (!parent.getChild(i).isMatchesSchema()) {
						foundNonMatch = true;
						break;
					}
				}
				if (!foundNonMatch) {
					parent.setMatchesSchema(true);
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		X_toString(sb, this);
		return sb.toString();
	}

	private static void X_toString(StringBuilder sb, MessageFieldNode mfi) {
		// Lookup is disabled during rendering so that toString never queries the rule cache. The
		// previous setting is restored in finally, even on an early return.
		final boolean lookup = mfi.isRuleLookupEnabled();
		mfi.setRuleLookupEnabled(false);
		try {
			sb.append(mfi.getName());
			if (mfi.isMessage()) {
				sb.append("={");
				for (int i=0; i<mfi.getChildCount(); i++) {
					if (i != 0) {
						sb.append(" ");
					}
					X_toString(sb, mfi.getChild(i));
				}
				sb.append("}");
				return;
			}
			// This assumes every leaf has a primary action. A disabled primary falls back to the
			// first enabled filter, shown as =~, then to the first enabled store, shown as
			// ->%%tag%%.
			if (mfi.getPrimaryAction().isEnabled()) {
				sb.append('=');
				String s = mfi.getExpression(mfi.getFieldActionGroup());
				if(s!=null){
					sb.append("\"");
					sb.append(s);
					sb.append("\"");
				}
				else{
					sb.append("null");
				}
			}
			else {
				Iterator filterIterator = mfi.getFilterActionGroup().iterator();
				while (filterIterator.hasNext()) {
					FieldAction filterAction = (FieldAction) filterIterator.next();
					if(filterAction.isEnabled()){
						sb.append("=~");
						if (filterAction instanceof TagExpressionAction) {
							sb.append("\"");
							sb.append(((TagExpressionAction)filterAction).getExpression());
							sb.append("\"");
						}
						else {
							sb.append('*');
						}
						return;
					}
				}
				Iterator fieldActionIterator = mfi.getFieldActionGroup().iterator();
				while (fieldActionIterator.hasNext()) {
					FieldAction fieldAction = (FieldAction) fieldActionIterator.next();
					if(fieldAction.isEnabled() && fieldAction instanceof StoreAction){
						sb.append("->%%");
						final StoreAction storeAction = (StoreAction) fieldAction;
						sb.append(storeAction.getTagName());
						sb.append("%%");
						return;
					}
				}
			}
		} finally {
			mfi.setRuleLookupEnabled(lookup);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getErrorString()
	{
		return m_errorString;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setErrorString( String errorString )
	{
		m_errorString= errorString;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final MessageFieldNode createCloneObject()
	{
		return cloneNode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final MessageFieldNode createNewNode(){
		MessageFieldNode node = createNew();
		// The new node inherits this node's lookup setting, since the no-argument factory path
		// would otherwise leave lookup enabled.
		node.setRuleLookupEnabled(isRuleLookupEnabled());
		return node;
	}

	/**
	 * Create a new m.f.node without any data.
	 * This must return objects of the correct type.
	 * @return
	 */
	protected MessageFieldNode createNew() {
		return new MessageFieldNodeImpl(getTreeContext());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final HeterogeneousContainer getTreeContext() {
		return this.m_context;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isPreEditAction() {
		return m_isPreEditAction;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setPreEditAction(boolean isPreEditAction) {
		this.m_isPreEditAction = isPreEditAction;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public FieldActionGroup getFilterActionGroup() {
		if( m_filterActionGroup == null ){
			// supply an initial value for the filter action group
			m_filterActionGroup = new FieldActionGroup( 2 );
		}
		return m_filterActionGroup;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final void setFilterActionGroup(FieldActionGroup filterGroup) {
		m_filterActionGroup = filterGroup;
	}

	@Override
	public final String getNodeFormatter() {
		return hasExpanderData()
			? getExpanderData().m_nodeFormatter
			: null;
	}

	@Override
	public final void setNodeFormatter(String nodeFormatter) {
		if (hasExpanderData() || nodeFormatter != null) {
			getExpanderData().m_nodeFormatter = nodeFormatter;
			if (nodeFormatter == null) {
				tidyExpanderData();
			}
		}
	}

	@Override
	public final INodeProcessorConfiguration getNodeProcessor() {
		return hasExpanderData()
			? getExpanderData().m_nodeProcessor
			: null;
	}

	@Override
	public final void setNodeProcessor(INodeProcessorConfiguration nodeProcessorConfiguration) {

		if (hasExpanderData() || nodeProcessorConfiguration != null) {
			getExpanderData().m_nodeProcessor = nodeProcessorConfiguration;
			if (nodeProcessorConfiguration == null) {
				tidyExpanderData();
			}
		}
	}

	@Override
	public final ContentType getContentType() {
		return m_contentType;
	}

	@Override
	public final void setContentType(ContentType contentType) {
		m_contentType = contentType;
	}

	@Override
	public final MessageFieldNode cloneNode() {
		return cloneNode( this );
	}

	@Override
	public final MessageFieldNode cloneNode( MessageFieldNode prototype ){
		MessageFieldNode clone= prototype.createNewNode();
		clone.copyOf(this);
		return clone;
	}

	@Override
	public final MessageFieldNode cloneNodeShallow(){
		final MessageFieldNode clone = createNewNode();
		// default copy strategy for a shallow copy
		X_copyTo(this, (MessageFieldNodeImpl) clone, DefaultFieldActionMappingStrategy.INSTANCE, false);
		return clone;
	}

	@Override
	public void copyOf( MessageFieldNode source ){
		copyOf( source, DefaultFieldActionMappingStrategy.INSTANCE);
	}

	@Override
	public final void copyOf( MessageFieldNode source, FieldActionMappingStrategy faMappingStrategy )
	{
		copyOf(source, faMappingStrategy, true);
	}

	@Override
	public final void copyOf( MessageFieldNode source, FieldActionMappingStrategy faMappingStrategy, boolean deep )
	{
		if (this != source) {
			X_copyTo((MessageFieldNodeImpl) source, this, faMappingStrategy, deep);
		}
	}

	/**
	 * Copy routine.
	 *
	 * @param source
	 * @param destination
	 * @param faMappingStrategy how field actions must be carried over
	 * @param deep true if the copy should replicate a source plus all associated descendants
	 */
	private static void X_copyTo( MessageFieldNodeImpl source, MessageFieldNodeImpl destination, FieldActionMappingStrategy faMappingStrategy, boolean deep )
	{
		// Copies every scalar property, the expander data and the formatting properties from
		// source to destination, and recursively rebuilds children when deep is true. A null
		// destination makes this a no-op. The rule-cache ignore set is copied first so that it is
		// already in place while the field actions are being mapped.
		if (destination != null) {
			// copy ignore specification before anything else in case we're
			// doing a shallow copy and need to keep field actions during copy
			destination.setFieldActionCategoryRuleCacheIgnores(source.getFieldActionCategoryRuleCacheIgnores());

			// disable rule lookups so that we always get the original children and/or field actions that
			// came from the schema during copyOf and during any updates we make to the destination node
			destination.setRuleLookupEnabled(false);

			// we don't want to touch the source when children are there as we need to get them by their
			// schema definition which we do by looking up the field actions
			boolean reEnableRuleLookup = false;
			if (source.isRuleLookupEnabled()){
				reEnableRuleLookup = true;
				source.setRuleLookupEnabled(false);
			}

			if (deep) {
				// On deep copy we need to make sure there are not existing children
				destination.removeAllChildren();
			}

			destination.setName(source.getName());
			destination.setValue(source.getValue());
			destination.setType(source.getType());
			// Expander data is copied rather than shared, so changing the clone's expander
			// properties or node processor never alters the source.
			destination.m_expanderData = source.m_expanderData != null ? new ExpanderData(source.m_expanderData) : null;
			destination.setContentType(source.getContentType());
			destination.setMetaType(source.getMetaType());
			destination.setSchemaName(source.getSchemaName());
			destination.setPreEditAction(source.isPreEditAction());
			// do the two setAssocDef calls before copying field actions because of expand/collapse
			// and OR
			destination.setAssocDef(source.getAssocDef());
			destination.setAssocDef(source.getAssocDefID());
			destination.setErrorString(source.getErrorString());
			destination.setMatchesSchema(source.isMatchesSchema());
			destination.setRepeatingChunkSplitter(source.getRepeatingChunkSplitter());
			destination.setRepeatingInstance(source.getRepeatingInstance());
			// setIsNull may swap the primary action for a nullable variant. Here lookup is off, so
			// it acts on the destination's own stored group.
			destination.setIsNull(source.isNull());
			destination.setOptional(source.isOptional());
			destination.setFormattingProperties(source.m_nodeFormattingProperties);

			if (deep) {
				// now copy children
				final FieldActionMappingStrategy childMappingStrategy = faMappingStrategy.forChildren(source);
				for (MessageFieldNode sourceChild : source.getChildren()) {
					MessageFieldNodeImpl clone = (MessageFieldNodeImpl) destination.createNewNode();
					X_copyTo((MessageFieldNodeImpl) sourceChild, clone, childMappingStrategy, true);
					destination.addChild(clone);
				}
			}

			// The field action mapping runs only after children exist. This lets a strategy that
			// reads the destination's tree see the copied structure. Lookups are still disabled on
			// both nodes, so it works on the raw stored groups.
			faMappingStrategy.map(source, destination);

			// re-enable rule lookup on source if we disable it above
			if (reEnableRuleLookup){
				source.setRuleLookupEnabled(true);
				destination.setRuleLookupEnabled(true);
			}
		}
	}

	@Override
	public boolean isRepeatingNode() {
		return getRepeatingChunkSplitter() != null;
	}

	@Override
	public final void setRepeatingNode(boolean repeatingNode) {
		// Turning repeating on keeps any existing splitter, and falls back to the
		// backward-compatible splitter only when none is set.
		if (!repeatingNode) {
			setRepeatingChunkSplitter(null);
		} else if (getRepeatingChunkSplitter() == null) {
			setRepeatingChunkSplitter(ChunkSplitter.BACKWARD_COMPATIBLE);
        }
	}

	@Override
	public final int getRepeatingInstance() {
		return m_repeatingInstance;
	}

	@Override
	public final void setRepeatingInstance(int repeatingInstance) {
		m_repeatingInstance = repeatingInstance;
	}

	@Override
	public final String getAssocDefID() {
		return m_assocDefID;
	}

	@Override
	public final void setAssocDef(String id) {
		m_assocDefID = id;
		// Setting an ID keeps the cached def only when the def's ID still matches. Otherwise the
		// def is dropped, leaving only the ID.
		if (!StringUtils.equals(m_assocDef == null ? null : m_assocDef.getID(), id)) {
			m_assocDef = null;
		}
	}

	@Override
	public final void setAssocDef(final AssocDef assocDef) {
		m_assocDef = assocDef;
		m_assocDefID = (assocDef == null) ? null : assocDef.getID();
	}

	@Override
	public final void setFieldActionCategoryRuleCacheIgnores(final Set<FieldActionCategory> fieldActionCategories) {
		m_fieldActionCategoryRuleCacheIgnores = X_instanceControlledRuleIgnoreCombo(fieldActionCategories);
	}

	@Override
	public final Set<FieldActionCategory> getFieldActionCategoryRuleCacheIgnores() {
		return m_fieldActionCategoryRuleCacheIgnores;
	}

	/**
	 * Has rule lookups enabled such that {@link MessageFieldNode#getFieldActionGroup()} actually
	 * uses the message rules to provide the filed action group.
	 *
	 * @return true if filed rule lookups are performed.
	 */
	@Override
	public final synchronized boolean isRuleLookupEnabled(){
		return m_lookupRules;
	}

	@Override
	public final synchronized void setRuleLookupEnabled(boolean enable){
		m_lookupRules = enable;
	}

	@Override
	public final boolean isOptional(){
		return m_optional;
	}

	@Override
	public final void setOptional(boolean optional){
		m_optional = optional;
	}

	@Override
	public final Set<FieldActionCategory> getSupportedFieldActionCategories(){
		return getFieldActionFactory().getSupportedFieldActionCategories();
	}

	@Override
	public final boolean isFieldActionEnabled( FieldActionCategory fac ) {
		if( getSupportedFieldActionCategories().contains( fac ) ) {
			FieldActionGroup fag = getFieldActionGroupForCategory(fac);
			if (fag != null) {
				for (FieldAction fa : fag) {
					if (fa.getOuterType() == fac.getOuterType() && fa.isEnabled()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Deprecated
	protected FieldActionGroup getFieldActionGroupForCategory(FieldActionCategory fac) {
		return getFieldActionGroup();
	}

	final private class InMemoryNodeFormattingProperties implements NodeFormattingProperties, Cloneable {
		private final Map< String, String > map;
		public InMemoryNodeFormattingProperties() {
			this.map = new HashMap<>();
		}

		InMemoryNodeFormattingProperties(final InMemoryNodeFormattingProperties source) {
			this.map = new HashMap<>(source.map);
		}

		@Override
		public String get( final String key ) {
			if( key == null )
				throw new IllegalArgumentException( "key must not be null" );
			return map.get( key );
		}

		@Override
		public boolean isSet( final String key ) {
			if( key == null )
				throw new IllegalArgumentException( "key must not be null" );
			return map.containsKey( key );
		}

		@Override
		public void set( final String key, final String value ) {
			if( key == null )
				throw new IllegalArgumentException( "key must not be null" );
			map.put( key, value );
		}
	}

	@Override
	public NodeFormattingProperties getFormattingProperties() {
		// The proxy allocates storage only on set. Reads on a node with no properties return null
		// or false without creating a map.
		final class NodeFormattingPropertiesProxy implements NodeFormattingProperties {
			@Override
			public void set(String key, String value) {
				resolve().set(key, value);
			}

			@Override
			public boolean isSet(String key) {
				return resolvable() ? resolve().isSet(key) : false;
			}

			@Override
			public String get(String key) {
				return resolvable() ? resolve().get(key) : null;
			}

			private boolean resolvable() {
				if (m_nodeFormattingProperties != null) {
					return  true;
				}
				return false;
			}

			private NodeFormattingProperties resolve() {
				if( m_nodeFormattingProperties == null ) {
					m_nodeFormattingProperties = new InMemoryNodeFormattingProperties();
				}
				return m_nodeFormattingProperties;
			}
		}

		return new NodeFormattingPropertiesProxy();
	}

	/**
	 * Update the formatting properties to the given value.<br>
	 *
	 * Node formatting properties represent a set of properties that
	 * are specifically set in a schema that is mapped to this
	 * {@link MessageFieldNode}.<br>
	 *
	 * A <b>null</b> source leaves the current properties unchanged.
	 *
	 * @param source Formatting properties to copy
	 */
	protected void setFormattingProperties(final InMemoryNodeFormattingProperties source) {
		// The map is copied, so the source and this node never share formatting storage.
		if (source != null) {
			m_nodeFormattingProperties = new InMemoryNodeFormattingProperties(source);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!super.equals(obj)) {
			return false;
		}

		MessageFieldNode other = (MessageFieldNode) obj;
		// Equality compares the field action group as seen through the current lookup setting, so
		// the result can depend on rule cache state. Child equality is left to super.equals.
		if (Objects.equals(getName(), other.getName()) &&
			Objects.deepEquals(getValue(), other.getValue()) &&
			Objects.equals( getType(), other.getType() ) &&
			Objects.equals( getCoreType(), other.getCoreType() ) &&
			Objects.equals( getFieldExpanderProperties(), other.getFieldExpanderProperties() ) &&
			Objects.equals(getMetaType(), other.getMetaType()) &&
			Objects.equals(getSchemaName(), other.getSchemaName()) &&
			Objects.equals(getAssocDef(), other.getAssocDef()) &&
			isNull() == other.isNull() &&
			Objects.equals( getFieldActionGroup(), other.getFieldActionGroup() ) &&
			Objects.equals( getFilterActionGroup(), other.getFilterActionGroup() ))
		{
			return true;
		}

		return false;
	}

	@Override
	public String getExpression(boolean expandFromRuleSet){
		return expandFromRuleSet ? getType().toString(getValue()) : getExpression();
	}

	@Override
	public ChunkSplitter getRepeatingChunkSplitter() {
		return m_repeatingChunkSplitter;
	}

	@Override
	public void setRepeatingChunkSplitter(ChunkSplitter repeatingChunkSplitter) {
		m_repeatingChunkSplitter = repeatingChunkSplitter;
	}


	@Override
	public Object[] getPath() {
		return INodes.getPath(this);
	}

	private static class ExpanderData {
		/**
		 * The expression is transient, so it is dropped on serialization. It also plays no part in
		 * isEmpty, so a holder carrying only an expression still counts as empty.
		 */
		private transient String m_expression;

		/** The expander properties, should be null if the node has no expander properties */
		private FieldExpanderProperties     m_fieldExpanderProperties;

		/** The collapsed expander type, should be null if the node has no expander properties */
		private Type                        m_coreType;

		/** The node processor configuration used for expansion */
		private INodeProcessorConfiguration m_nodeProcessor;

		/** A string used to lookup the formatter to be applied to fields */
		private String                      m_nodeFormatter;

		ExpanderData(ExpanderData source) {
			m_fieldExpanderProperties = source.m_fieldExpanderProperties != null ?
					new FieldExpanderProperties(source.m_fieldExpanderProperties) : null;
			m_coreType = source.m_coreType;
			m_nodeProcessor = source.m_nodeProcessor != null ? source.m_nodeProcessor.createCopy() : null;
			m_nodeFormatter = source.m_nodeFormatter;
			m_expression = source.m_expression;
		}

		/**
		 * @param expression May be null
		 */
		public ExpanderData(String expression) {
			m_expression = expression;
		}

		public boolean isEmpty() {
			return m_fieldExpanderProperties == null && m_coreType == null && m_nodeProcessor == null && m_nodeFormatter == null;
		}
	}
}
