/*
 * Represents one schema node that describes child nodes and lets callers navigate and serialize
 * it. All attributes sit in an AssocDefData value, and each setter replaces that value with
 * whatever the matching change method returns. Each node also holds a parent link, a schema that
 * is used only when it has no parent, Restrictions created on demand, and a lookup cache by meta
 * type that link and unlink discard whenever the children change. The static helpers read the
 * node's own values first and fall back to the referenced Definition. saveState writes the
 * attributes, then each child, then any restrictions into a nested Config tree.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.rule.QNodeFactory;
import com.talnoro.type.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang.ObjectUtils;

/**
 * A <code>AssocDef</code> represents the definition of one or more nodes of a schema.
 * The recommended way to construct <code>AssocDef</code> objects is to obtain them from the
 * appropriate <code>Definition</code>, using the <code>addChild</code> method. This ensures that the node has a fully
 * populated Schema structure and ID.
 * <pre>
 * &lt;!ELEMENT assocDef (assocDef*,restrictions?)&gt;
 *
 * &lt;!ATTLIST assocDef id      CDATA     #REQUIRED&gt;
 * &lt;!ATTLIST assocDef fixedID      (true | false)  false&gt;
 * &lt;!ATTLIST assocDef name    CDATA     #IMPLIED&gt;
 * &lt;!ATTLIST assocDef defaultOccurs    CDATA     -1&gt;
 * &lt;!ATTLIST assocDef minOccurs    CDATA     1&gt;
 * &lt;!ATTLIST assocDef maxOccurs    CDATA     1&gt;
 * &lt;!ATTLIST assocDef metaInfo        CDATA     #IMPLIED&gt;
 * &lt;!ATTLIST assocDef defaultValue    CDATA     #IMPLIED&gt;
 * &lt;!ATTLIST assocDef fixedValue    (true | false)   false&gt;
 * &lt;!ATTLIST assocDef minChild        CDATA     1&gt;
 * &lt;!ATTLIST assocDef maxChild        CDATA     1&gt;
 * &lt;!ATTLIST assocDef isAny           (true | false)  false&gt;
 * &lt;!ATTLIST assocDef group           CDATA     -1&gt;
 * </pre>
 *
 *
 * @see com.talnoro.schema.Definition
 */
public class AssocDef extends ListChildren<AssocDef> implements DefinitionReferencer, AssocDefParent, SchemaElement, Annotatable
{
    static final String PROPERTY_CONFIG = "props";
    static final String PROPERTY_CONFIG_ENTRY = "entry";
    static final String PROPERTY_NAME_CONFIG = "name";
    static final String PROPERTY_VALUE_CONFIG = "value";
    /**
     * Prefix that marks a primitive schema id, as in the constants below; isCompatibleType treats
     * any id that starts with it as primitive, and isLeaf tests for the same "#" literal.
     */
    public static final String PRIMITIVE_ESCAPE_CHAR = "#";
    /**
     * Element name that saveState gives to each node's Config.
     */
    public static final String ASSOC_DEF = "assocDef";

    //
    // Default Schema IDs
    //
    static final String LIST_TYPE = "listType";
    /**
     * Each primitive id is the prefix plus a type name, so the Integer id is "#Integer";
     * isCompatibleType builds the same string from a Type's name to match a non-message type.
     */
    public static final String BYTE_ID = PRIMITIVE_ESCAPE_CHAR + "Byte";
    public static final String SHORT_ID = PRIMITIVE_ESCAPE_CHAR + "Short";
    public static final String INTEGER_ID = PRIMITIVE_ESCAPE_CHAR + "Integer";
    public static final String LONG_ID = PRIMITIVE_ESCAPE_CHAR + "Long";
    public static final String STRING_ID = PRIMITIVE_ESCAPE_CHAR + "String";
    public static final String DOUBLE_ID = PRIMITIVE_ESCAPE_CHAR + "Double";
    public static final String FLOAT_ID = PRIMITIVE_ESCAPE_CHAR + "Float";
    public static final String BOOLEAN_ID = PRIMITIVE_ESCAPE_CHAR + "Boolean";
    public static final String DATE_ID = PRIMITIVE_ESCAPE_CHAR + "Date";
    public static final String TIME_ID = PRIMITIVE_ESCAPE_CHAR + "Time";
    public static final String DATE_TIME_ID = PRIMITIVE_ESCAPE_CHAR + "Date-Time";
    public static final String BYTE_ARRAY_ID = PRIMITIVE_ESCAPE_CHAR + "ByteArray";

    // XSD Specific schema types
    public static final String XSD_NON_NEGTIVE_INTEGER_ID = PRIMITIVE_ESCAPE_CHAR + "NonNegativeInteger";
    public static final String XSD_NON_POSITIVE_INTEGER_ID = PRIMITIVE_ESCAPE_CHAR + "NonPositiveInteger";
    public static final String XSD_POSITIVE_INTEGER_ID = PRIMITIVE_ESCAPE_CHAR + "PositiveInteger";
    public static final String XSD_NEGATIVE_INTEGER_ID = PRIMITIVE_ESCAPE_CHAR + "NegativeInteger";
    public static final String XSD_UNSIGNED_LONG_ID = PRIMITIVE_ESCAPE_CHAR + "UnsignedLong";
    public static final String XSD_UNSIGNED_INT_ID = PRIMITIVE_ESCAPE_CHAR + "UnsignedInt";
    public static final String XSD_UNSIGNED_SHORT_ID = PRIMITIVE_ESCAPE_CHAR + "UnsignedShort";
    public static final String XSD_UNSIGNED_BYTE_ID = PRIMITIVE_ESCAPE_CHAR + "UnsignedByte";
    public static final String XSD_QNAME_ID = PRIMITIVE_ESCAPE_CHAR + "QName";

    /**
     * Constant for setting fixed booleans = false
     */
    public static final boolean DEFAULT = false;

    /**
     * Constant for setting fixed booleans = true
     */
    public static final boolean FIXED = true;

    //
    // Property Names
    //
    static final String DEFAULT_ID = "defaultID";
    static final String FIXED_ID = "fixedID";
    static final String DEFAULT_OCCURS = "defaultOccurs";
    static final String MIN_OCCURS = "minOccurs";
    static final String MAX_OCCURS = "maxOccurs";
    static final String DEFAULT_NAME = "defaultName";
    static final String FIXED_NAME = "fixedName";
    static final String DEFAULT_VALUE = "defaultValue";
    static final String FIXED_VALUE = "fixedValue";
    static final String MIN_CHILD = "minChild";
    static final String IS_ANY = "isAny";
    static final String IS_ANY_SIMPLE = "isAnySimple";
    static final String NO_EMPTY_NAMES = "noEmptyNames";
    static final String GROUP = "group";
    static final String MAX_CHILD = "maxChild";
    static final String META_INFO = "metaInfo";

    //
    // Default Values
    //
    static final String ID_DEFAULT = null;
    static final String NAME_DEFAULT = null;
    /**
     * A defaultOccurs of -1 means none is set; toString leaves defaultOccurs out of its output
     * when the value is -1.
     */
    static final int DEFAULT_OCCURS_DEFAULT = -1;
    static final int MIN_OCCURS_DEFAULT = 1;
    static final int MAX_OCCURS_DEFAULT = 1;
    static final int MIN_CHILD_DEFAULT = 1;
    static final int MAX_CHILD_DEFAULT = 1;
    static final boolean IS_ANY_DEFAULT = false;
    static final boolean IS_ANY_SIMPLE_DEFAULT = false;
    static final boolean LIST_TYPE_DEFAULT = false;
    static final boolean NO_EMPTY_NAMES_DEFAULT = false;
    /**
     * The default "group".
     */
    public static final int GROUP_DEFAULT = -1;
    /**
     * The root group.
     */
    public static final int ROOT_GROUP_DEFAULT = -2;

    static final String VALUE_DEFAULT = null;
    static final String META_INFO_DEFAULT = null;
    static final boolean OR_CHILDREN_DEFAULT_VALUE = true;
    static final String OR_CHILDREN_CONFIG = "orChildren";

    /**
     * Holds every attribute of this node. Setters reassign the field, clone starts with the same
     * reference, equals compares it, and it is the only input to hashCode.
     */
    private AssocDefData data;

    /**
     * Convert a schema id to the corresponding primitive <code>Type</code>.
     *
     * @param id the schema id of the definition.
     *
     * @return the type correlating to the definition
     */
    public static Type convertSchemaTypeToPrimitive( String id )
    {
        // Passes null as the first argument, so the conversion is done on the id alone.
        return SchemaNodeUtils.convertSchemaTypeToPrimitive(null, id);
    }

    /**
     *
     * @param any the any node to clone details onto
     * @param template the "any" node which has been linked to
     *
     * @return a new, detailed AssocDef that represents an "any" node (copy of the input argument)
     */
    public static AssocDef createForAny( AssocDef any, AssocDef template ) {
        // The copy keeps everything from any, including its name, occurrence bounds, any flag,
        // cloned children and restrictions; it takes only the ID, meta type, noEmptyNames flag and
        // schema from template.
        AssocDef copy = any.clone();
        copy.setID( template.getID() );
        copy.setMetaType( template.getMetaType() );
        copy.setNoEmptyNames( template.isNoEmptyNames() );
        copy.setSchema( template.getSchema() );

        return copy;
    }

    /**
     * Returns the node's own children when it has any, otherwise the children of its referenced
     * Definition, otherwise an empty list; a node with its own children never falls through to its
     * Definition's children.
     */
    public static List<AssocDef> getAssocDefChildren( AssocDef assocDef)
    {
        // Assigned inside the else-if condition so that the Definition is looked up only when the
        // node has no children of its own.
        Definition defintion=null;
        List<AssocDef> assocDefChildrenRO = assocDef.getChildrenRO();
        if ( !assocDefChildrenRO.isEmpty())
        {
            return assocDefChildrenRO;
        }
        else if (( defintion = assocDef.getReferencedDefinition()) != null)
        {
            return defintion.getChildrenRO();
        }
        else
        {
            return Collections.emptyList();
        }
    }

    public static Set<AssocDef> getAssocDefSiblingsInSameOrPreceedingGroups(AssocDef assocDef)
    {
        // A choice option is swapped for its choice group first, so it is compared using the
        // group of the enclosing choice, not its own group number within the choice.
        if (assocDef.isChoiceOption()) {
            assocDef = assocDef.getChoiceGroup();
        }

        // Every sibling whose group is less than or equal to this one is collected, and the node
        // itself is included. For siblings with groups 0, 1 and 2 and a node in group 1, the
        // groups 0 and 1 qualify. A qualifying sibling that has children contributes those
        // children instead of itself. getParent must be non-null here, or the loop below throws a
        // NullPointerException.
        int group = assocDef.getGroup();

        Set<AssocDef> preceedingAssocDefSiblings = new HashSet<AssocDef>();
        for( AssocDef sibling : assocDef.getParent().getChildrenRO())
        {
            if (sibling.getGroup() <= group)
            {
                if ( sibling.hasChildren())
                {
                    for( AssocDef choiceSibling : sibling.getChildrenRO())
                    {
                        if (sibling.getGroup() <= group)
                        {
                            preceedingAssocDefSiblings.add( choiceSibling);
                        }
                    }
                }
                else
                {
                    preceedingAssocDefSiblings.add( sibling);
                }
            }
        }

        return preceedingAssocDefSiblings;
    }

    /**
     *
     * @param assocDef - assocdef
     * @return  the node name for assocdef
     */
    public static String getName( AssocDef assocDef ) {
        // Fallback order is the node's own name, then the referenced Definition's name, then the
        // ID. A node with no name whose Definition is named "Order" yields "Order"; with neither
        // name it yields its ID, which may itself be null.
        if ( assocDef.getName() != null) {
            return assocDef.getName();
        }

        Definition definition = assocDef.getReferencedDefinition();
        if( definition != null) {
            String name = definition.getName();
            if( name != null) {
                return name;
            }
        }

        return assocDef.getID();
    }

    /**
     * Returns the type for execution : that being either the direct meta type for the assocdef or its referenced definition
     * @param assocDef - assocdef
     * @return  the node type for assocdef
     */
    public static String getType( AssocDef assocDef ) {
        // Returns the node's own meta type first, then the referenced Definition's meta type, and
        // null when both are absent.
        if ( assocDef.getMetaType() != null) {
            return assocDef.getMetaType();
        }

        if (assocDef.getReferencedDefinition() != null) {
            return assocDef.getReferencedDefinition().getMetaType();
        }

        return null;
    }

    /**
     * Null-safe form of isAny: a null node counts as not "any".
     */
    public static boolean isAny(AssocDef assocDef)
    {
        if (assocDef != null && assocDef.isAny()) {
            return true;
        }
        return false;
    }

    /**
     * Copied by clone and compared by equals, but it is not part of hashCode.
     */
    private boolean m_inherited = false;
    /**
     * Stays null until restrictions() or setRestrictions assigns it; hasRestrictions treats both
     * null and an empty Restrictions as having no restrictions.
     */
    private Restrictions m_restrictionsChild;
    /**
     * Lazily built cache for getChildByMetaType; link and unlink set it back to null so that it
     * never reflects an earlier set of children.
     */
    private AssocDefContainerSupport m_assocContainerSupport;

    // reference to parent
    private AssocDefParent parent;
    /**
     * Read only while parent is null. link clears it on every child, so an attached node always
     * takes its schema from the top of its parent chain.
     */
    private Schema schema;

    AssocDef()
    {
        // Starts with fresh attribute data and no restrictions.
        this( null, new AssocDefData());
    }

    private AssocDef( Restrictions restrictions, AssocDefData data ) {
        this.m_restrictionsChild=restrictions;
        this.data = data;
    }

    @Override
    public AssocDef asAssocDef() {
        return this;
    }

    @Override
    public void clearAllChildren()
    {
        super.clearAllChildren();
        // Clearing the children also drops the restrictions, so the node ends with neither.
        setRestrictions( null );
    }

    @Override
    public AssocDef clone()
    {
        // The copy shares this node's data reference and gets no parent; its children and
        // restrictions are cloned one by one below.
        AssocDef ad = new AssocDef( null, this.data );

        ad.m_inherited = m_inherited;

        for (AssocDef childAD : getChildrenRO()) {
            // Children are cloned recursively, so the copy's subtree shares no AssocDef instances
            // with the original.
            ad.addChild(childAD.clone());
        }

        if (hasRestrictions()) {
            // getRestrictionsChild on the copy creates its Restrictions on first use, because the
            // copy starts with null.
            for (Restriction child : getRestrictionsChild().getChildrenRO()) {
                ad.getRestrictionsChild().addChild(child.clone());
            }

        }
        // The copy has no parent, so it needs its own schema; the value copied here is the
        // original's resolved schema, which may come from the original's parent.
        ad.setSchema(getSchema());
        return ad;
    }

    @Override
    public Schema getSchema() {
        // Resolution walks up through the parents, so only the top node's own schema field is
        // effective.
        return parent == null ? schema : parent.getSchema();
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }

        if ( obj == null )
        {
            return false;
        }

        if ( !(obj instanceof AssocDef) )
        {
            return false;
        }

        AssocDef other = (AssocDef) obj;
        // Equality covers data, the inherited flag, restrictions and the ordered child lists;
        // parent and schema are not compared. Because hashCode uses data alone, equal nodes always
        // have equal hash codes.
        if ( data == null )
        {
            if ( other.data != null )
            {
                return false;
            }
        }
        else if ( !data.equals( other.data ) )
        {
            return false;
        }

        if ( m_inherited != other.m_inherited )
        {
            return false;
        }

        // A null or empty Restrictions counts as absent on both sides, so restrictions() is
        // reached here only when both sides already have one, and neither gets created.
        if ( hasRestrictions() )
        {
            if ( !other.hasRestrictions() )
                return false;

            if ( !restrictions().equals( other.restrictions() ) )
                return false;
        }
        else if ( other.hasRestrictions() )
        {
            return false;
        }

        if ( hasChildren() )
        {
            if ( !other.hasChildren() )
                return false;

            if ( !getChildrenRO().equals( other.getChildrenRO() ) )
                return false;
        }
        else if ( other.hasChildren() )
        {
            return false;
        }

        return true;
    }

    /**
     * The extra information.
     * @return Returns the additionalInfo.
     */
    public String getAdditionalInfo() {
        return data.getAdditionalInfo();
    }

    @Override
    public Annotation getAnnotation()
    {
        return data.getAnnotation();
    }

    AssocDefParent getParent() {
        return parent;
    }

    void setParent(AssocDefParent parent) {
        this.parent = parent;
    }

    /**
     * Any node whose parent is an AssocDef is treated as a choice option, and its group is
     * whatever that parent's asChoiceGroup returns. A node whose parent is not an AssocDef, or
     * that has no parent, has no choice group.
     */
    public AssocDef getChoiceGroup()
    {
        AssocDefParent p = getParent();
        if( p instanceof AssocDef) {
            return ((AssocDef) p).asChoiceGroup();
        }
        return null;
    }

    /**
     * Overridable hook; here the parent itself is the choice group.
     */
    protected AssocDef asChoiceGroup() {
        return this;
    }

    public boolean isChoiceOption()
    {
        if (getChoiceGroup()!=null) {
            return true;
        }
        return false;
    }

    public boolean isContainer() {
        if (getChildrenRO().size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public AssocDef getChildByMetaType( String metaType )
    {
        // Locks the same monitor that link and unlink use to reset the cache, so a reset cannot
        // interleave with building or reading it. A node with no children returns null without
        // creating a cache.
        synchronized( this )
        {
            if( m_assocContainerSupport == null )
            {
                if( !hasChildren() )
                    return null;

                m_assocContainerSupport = new AssocDefContainerSupport();
            }
            return m_assocContainerSupport.getAssocDefByMetaType( metaType, getChildrenRO() );
        }
    }

    public AssocDef getSiblingAssocDefByMetaType( String metaType )
    {
        // Looks the meta type up among this node's siblings through the parent's cache; the node
        // must have a parent.
        return getParent().getChildByMetaType( metaType );
    }

    /**
     * @return Returns the defaultOccurs.
     */
    public int getDefaultOccurs() {
        return data.getDefaultOccurs();
    }
    /**
     * @return Returns the group.
     */
    public int getGroup() {
        return data.getGroup();
    }

    /**
     * @return Returns the id.
     */
    @Override
    public String getID() {
        return data.getId();
    }

    /**
     * @return Returns the maxChild.
     */
    public int getMaxChild() {
        return data.getMaxChild();
    }
    /**
     * @return Returns the maxOccurs.
     */
    public int getMaxOccurs() {
        return data.getMaxOccurs();
    }

    /**
     * @return Returns the metaInfo.
     */
    public String getMetaType() {
        return data.getMetaType();
    }

    /**
     * @return Returns the minChild.
     */
    public int getMinChild() {
        return data.getMinChild();
    }
    /**
     * @return Returns the minOccurs.
     */
    public int getMinOccurs() {
        return data.getMinOccurs();
    }
    /**
     * @return Returns the name.
     */
    public String getName() {
        return data.getName();
    }

    public String getProperty( String property) {
        return data.getProperty( property);
    }


    @Override
    public Definition getReferencedDefinition()
    {
        return DefinitionReferencers.getReferencedDefinition( this );
    }
    /**
     *
     * @return the restrictions of this node, created on demand
     */
    @Deprecated
    public Restrictions getRestrictionsChild() {
        // Unlike hasRestrictions, this creates and keeps an empty Restrictions when none exists.
        return restrictions();
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return data.getValue();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((data == null) ? 0 : data.hashCode());
        return result;
    }

    /**
     * @return true if this AssocDef has restrictions.
     */
    public synchronized boolean hasRestrictions()
    {
        // An empty Restrictions counts as none, so equals, saveState and toString skip it.
        if (m_restrictionsChild != null && m_restrictionsChild.getChildrenRO().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @return Returns the isAny.
     */
    public boolean isAny() {
        return data.isAny();
    }
    /**
     * @return Returns the isAnySimple.
     */
    public boolean isAnySimpleType() {
        return data.isAnySimpleType();
    }

    public boolean isIDFixed() {
        return data.isIDFixed();
    }

    boolean isInherited()
    {
        return m_inherited;
    }

    /**
     * @return a boolean indicating whether this node describes a repeating node - i.e. a list of nodes.
     */
    public boolean isListType() {
        return data.isListType();
    }

    public boolean isNameFixed() {
        return data.isNameFixed();
    }

    public boolean isNoEmptyNames() {
        return data.isNoEmptyNames();
    }

    /**
     * @return Returns the isValueFixed.
     */
    public boolean isValueFixed() {
        return data.isValueFixed();
    }

    public boolean orChildren() {
        return data.isOrChildren();
    }

    synchronized void setRestrictions(Restrictions restrictions)
    {
        m_restrictionsChild=restrictions;
    }

    /**
     * Creates the Restrictions on first call; a missing element and an empty one both mean no
     * constraints.
     */
    private synchronized Restrictions restrictions() {
        // create it just in case. a missing element does mean
        // no constraints.
        if (m_restrictionsChild == null) {
            m_restrictionsChild = new Restrictions();
        }
        return m_restrictionsChild;
    }

    /**
     * Writes in a fixed order: element name, then the attributes from data, then one nested Config
     * per child in child order, then a "restrictions" Config only if restrictions are non-empty.
     * nslookup is passed unchanged to every level.
     */
    void saveState( Function<? super String, String> nslookup, Config config ) {
        config.setName( ASSOC_DEF );
        data.saveState(nslookup, config);

        for (AssocDef adChild : getChildrenRO()) {
            // Each child Config is created from the parent Config, filled by the recursive call
            // and only then attached.
            Config childConfig = config.createNew();
            adChild.saveState( nslookup, childConfig);
            config.addChild(childConfig);
        }

        if (hasRestrictions()) {

            Config resConfig = config.createNew();
            resConfig.setName ("restrictions");

            restrictions().saveState(resConfig);
            config.addChild(resConfig);
        }
    }


    /**
     * Like every setter below, this replaces data with the value that the change method returns
     * rather than editing a field of this node.
     */
    public void setAdditionalInfo( String info ) {
        data = data.changeAdditionalInfo( info );
    }

    @Override
    public void setAnnotation(Annotation annotation)
    {
        data = data.changeAnnotation( annotation );
    }

    /**
     * @param isAny
     *            The isAny to set.
     */
    public void setAny( boolean isAny )
    {
        data = data.changeAny( isAny );
    }

    public void setAnySimpleType( boolean isAnySimpleType ) {
        data = data.changeAnySimpleType( isAnySimpleType );
    }

    public void setDefaultOccurs( int defaultOccurs ) {
        data = data.changeDefaultOccurs( defaultOccurs );
    }

    public void setGroup( int group ) {
        data = data.changeGroup( group );
    }

    @Override
    public void setID( String id )
    {
        data = data.changeId( id );
    }

    public void setIDFixed( boolean b ) {
        data = data.changeIDFixed( b );
    }

    void setInherited( boolean inherited ) {
        this.m_inherited = inherited;
    }

    public void setListType( boolean listType) {
        data = data.changeListType( listType );
    }

    public void setMaxChild( int maxChild) {
        data = data.changeMaxChild( maxChild );
    }

    public void setMaxOccurs(int maxOccurs) {
        data = data.changeMaxOccurs( maxOccurs );
    }

    public void setMetaType(String metaType) {
        data = data.changeMetaInfo( metaType );
    }

    public void setMinChild( int minChild) {
        data = data.changeMinChild( minChild );
    }

    public void setMinOccurs(int minOccurs) {
        data = data.changeMinOccurs( minOccurs );
    }

    public void setName(String name) {
        data = data.changeName( name );
    }

    public void setNamespace(String namespace) {
        data = data.changeNamespace( namespace );
    }

    public String getNamespace() {
        return data.getNamespace();
    }

    public void setNameFixed( boolean b ) {
        data = data.changeNameFixed( b );
    }

    public void setNoEmptyNames( boolean emptyNames ) {
        data = data.changeNoEmptyNames( emptyNames );
    }

    public void setOrChildren( boolean orChildren )  {
        data = data.changeOrChildren( orChildren );
    }

    public void setProperty( String property, String value) {
        data = data.changeProperty( property, value );
    }

    public void setValue(String value) {
        data = data.changeValue( value );
    }

    public void setValueFixed( boolean b ) {
        data = data.changeValueFixed( b );
    }

    @Override
    public String toString(){
        StringBuilder s = new StringBuilder();

        // The id, name and value fields are always printed. isAny and isAnySimple are printed only
        // when true, and defaultOccurs only when it is not -1. Each property is preceded by a
        // comma, so key k with value v prints as " Properties=,k[v]". Children follow, each on a
        // new tab-indented line.
        s.append(new StringBuilder("<assocDef id=").append(getID()).append(" isIDFixed=").append(isIDFixed()).toString());
        s.append(new StringBuilder(" name=").append(getName()).append(" isNameFixed=").append(isNameFixed()).toString());
        s.append(new StringBuilder(" value=").append(getValue()).append(" isValueFixed=").append(isValueFixed()).toString());
        if (isAny()) {
            s.append(new StringBuilder(" isAny=").append(isAny()).toString());
        }
        if (isAnySimpleType()) {
            s.append(new StringBuilder(" isAnySimple=").append(isAnySimpleType()).toString());
        }
        if (getDefaultOccurs() != -1) {
            s.append(new StringBuilder(" defaultOccurs=").append(getDefaultOccurs()).toString());
        }
        s.append(new StringBuilder(" minOccur=").append(getMinOccurs()).append(" maxOccurs=").append(getMaxOccurs()).toString());
        s.append(new StringBuilder(" metaInfo=").append(getMetaType()).toString());
        s.append(new StringBuilder(" group=").append(getGroup()).toString());
        s.append(new StringBuilder(" minChild=").append(getMinChild()).append(" maxChild=").append(getMaxChild()).toString());
        if (data.hasProperties())
        {
            s.append(" Properties=");
            for (Map.Entry<String, String> entry : data.getProperties().entrySet()) {
                s.append(",");
                s.append(new StringBuilder(String.valueOf(entry.getKey())).append("[").toString());
                s.append(new StringBuilder(String.valueOf(entry.getValue())).append("]").toString());
            }
        }
        s.append(" >");

        for (AssocDef childAD : getChildrenRO()) {

            s.append(new StringBuilder("\n\t").append(childAD.toString()).toString());
        }

        if (hasRestrictions()) {
            s.append(new StringBuilder("\n\t").append(getRestrictionsChild().toString()).toString());
        }

        s.append("</assocDef>");
        return s.toString();
    }

    @Override
    void link(AssocDef child)
    {
        // The child's own schema is cleared so that getSchema resolves through its new parent, and
        // the meta-type cache is dropped because the set of children has changed.
        child.setParent(this);
        child.setSchema(null);

        synchronized (this) {
            m_assocContainerSupport = null;
        }
    }

    @Override
    void unlink(AssocDef unlink)
    {
        // The schema that link cleared is not restored, so a detached node reports a null schema
        // until setSchema is called.
        unlink.setParent(null);

        synchronized (this) {
            m_assocContainerSupport = null;
        }
    }

    public void setSchema(Schema schema)
    {
        this.schema = schema;
    }

    public boolean isLeaf()
    {
        // A node is a leaf when its ID is a primitive id such as "#String"; a null ID is never a
        // leaf.
        if( getID() != null && getID().startsWith("#")){
            return true;
        }
        return false;
    }

    /**
     * Checks whether the assocdef has a child with the self-same ID, looking at the
     * options instead of the child itself when the child has children.
     */
    public static boolean hasLocalSelfReference(AssocDef target) {
        // A child that has its own children is judged only by those options, never by its own ID.
        // When the target has children, its ID must be non-null, because the comparison below is
        // called on it.
        if( target == null){
            return false;
        }
        final String match = target.getID();
        for( AssocDef child : target.getChildrenRO()) {
            if( child.hasChildren() ) {
                for( AssocDef option : child.getChildrenRO() ) {
                    if( match.equals( option.getID() ) ) {
                        return true;
                    }
                }
            } else {
                if( match.equals( child.getID() ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null ID accepts any type. A message type accepts any non-primitive ID. Any other type
     * needs an exact match, so a type named Integer matches only "#Integer".
     */
    public boolean isCompatibleType( Type type) {
        String id = getID();
        if( id == null) {
            return true;
        }
        else if( type.isMessage()) {
            return !id.startsWith( PRIMITIVE_ESCAPE_CHAR);
        }
        else {
            return id.equals( PRIMITIVE_ESCAPE_CHAR + type.getName());
        }
    }

    /**
     * Returns an empty list when the node references no Definition.
     */
    private static List<AssocDef> getChildrenOfReferencedDefinition(AssocDef assocDef) {
        Definition def = assocDef.getReferencedDefinition();
        return def == null? Collections.emptyList() : def.getChildrenRO();
    }

    /**
     *
     * @return the children of this choice option's referenced definition whose
     *         names occur in no other option of the choice. Empty if this node
     *         is not a choice option or does not reference a definition.
     */
    public Collection<AssocDef> getUniquelyNamedChildrenInChoice() {
        // Maps each name among this option's Definition children to its child, with a later child
        // overwriting an earlier one of the same name. Names found under any other option are then
        // removed. With option A holding a and b and option B holding b and c, A gets {a}. The
        // result is the map's values view.
        AssocDef choiceGroup = getChoiceGroup();
        if( choiceGroup == null) {
            return Collections.emptySet();
        }
        else {
            Map<String, AssocDef> unique = new HashMap<>();
            for( AssocDef child : getChildrenOfReferencedDefinition( this)) {
                unique.put( child.getName(), child);
            }
            for( AssocDef option : choiceGroup.getChildrenRO()) {
                if( option != this) {
                    for( AssocDef child : getChildrenOfReferencedDefinition( option)) {
                        unique.remove( child.getName());
                    }
                }
            }
            return unique.values();
        }
    }

    public String getResolvedName() {
        // Fallback order is the node's own name, then the enclosing choice group's name, then the
        // referenced Definition's name. Unlike the static getName, this never falls back to the ID
        // and can return null.
        String name = getName();
        if (name == null) {
            AssocDef cg = getChoiceGroup();
            if (cg != null) {
                name = cg.getName();
            }
        }
        if (name == null) {
            Definition definition = getReferencedDefinition();
            if (definition != null) {
                name = definition.getName();
            }
        }
        return name;
    }

    /**
     * Gets the SchemaProperties from an AssocDef if it is not null, otherwise it returns an empty one
     * @param assocDef - assocdef
     */
    public static SchemaProperties getProperties(AssocDef assocDef) {
        // A null node yields a new empty SchemaProperties rather than null.
        if(assocDef != null){
            return assocDef.getProperties();
        }
        return new SchemaProperties();
    }

    @Override
    public SchemaProperties getProperties() {
        // Properties come only from the referenced Definition; without one, each call returns a
        // new empty object, so changes made to it are not held by this node.
        Definition definition = getReferencedDefinition();
        if(definition != null){
            return definition.getProperties();
        }
        return new SchemaProperties();
    }

    public static boolean isAnotherChoice( AssocDef a, AssocDef b) {
        // True only for two distinct non-null nodes whose choice groups are the same object; any
        // node whose parent is an AssocDef counts as a choice option here.
        if( a == b || a == null || b == null) {
            return false;
        }
        if( a.isChoiceOption()) {
            AssocDef aChoice = a.getChoiceGroup();
            AssocDef bChoice = b.getChoiceGroup();
            if( bChoice != null && aChoice == bChoice) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the specified name matches the provided associative definition node.
     *
     * @param assocDef the associative definition node
     * @param name the name to match
     *
     * @return true if and only if the name matches the associative definition node.
     */
    public static boolean hasName(AssocDef assocDef, String name) {
        // A null node never matches any name.
        if (assocDef != null) {
            return hasName( assocDef.getSchema(), assocDef, name );
        }
        return false;
    }

    public static boolean hasName(Schema schema, AssocDef assocDef, String name) {
        // check exact match first, then the pattern match
        if( ObjectUtils.equals(name, assocDef.getResolvedName()) || QNodeFactory.matches(name, schema, assocDef) ) {
            return true;
        }
        return false;
    }
}
