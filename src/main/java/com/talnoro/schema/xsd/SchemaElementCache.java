/*
 * Caches schema components by QName, with one map for each component kind plus a map of built-in
 * XML Schema types that the constructor fills. The add methods store entries, and getSchemaElement
 * and isSchemaElementCached pick the map from the given XSDType. Only SIMPLETYPE and TYPE requests
 * consult the built-in map. clear and size work on the six schema maps only, so the built-in types
 * stay in place and are not counted.
 */
package com.talnoro.schema.xsd;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.xsd.xsdnode.XSDType;
import com.talnoro.xml.QName;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the QName -&gt; SchemaElement maps for caching.
 */
public class SchemaElementCache{
  private Map<QName, SchemaElement>    m_elementMap;
  private Map<QName, AssocDef>    m_simpleTypeMap;
  private Map<QName, Definition>    m_complexTypeMap;
  private Map<QName, AssocDef>          m_attributeMap;
  /**
   * Holds the built-in XML Schema types, keyed by QName in the XML Schema namespace. It is filled
   * by the constructor and is not emptied by clear.
   */
  private Map<QName, AssocDef>    m_builtInSimpleTypeMap;
  private Map<QName, Definition>      m_attributeGroupMap;
  private Map<QName, SchemaElement>   m_groupMap;

  public SchemaElementCache(){
    X_addDefaultSchemaElements();
  }

  /**
   * Returns null for a null name or type, for a kind with no map here, or when nothing matches.
   * For SIMPLETYPE, a schema-defined simple type shadows a built-in one with the same QName. TYPE
   * checks the complex, then simple, then built-in maps, so a complex type wins over a simple type
   * with the same QName.
   */
  public SchemaElement getSchemaElement(QName name, XSDType type){
    if(name == null || type == null){
      return null;
    }

    if(type == XSDType.ATTRIBUTEGROUP){
      return X_getAttributeGroupMap().get(name);
    } else if(type == XSDType.ATTRIBUTE){
      return X_getAttributeMap().get(name);
    } else if(type == XSDType.COMPLEXTYPE){
      return X_getComplexTypeMap().get(name);
    } else if(type == XSDType.SIMPLETYPE){
      AssocDef aDef = X_getSimpleTypeMap().get(name);
      if(aDef == null){
        aDef = X_getBuiltInSimpleTypeMap().get(name);
      }
      return aDef;
    } else if(type == XSDType.TYPE){
      SchemaElement element = X_getComplexTypeMap().get(name);
      if(element == null){
        element = X_getSimpleTypeMap().get(name);
      }
      if( element == null){
        element = X_getBuiltInSimpleTypeMap().get(name);
      }
      return element;
    } else if(type == XSDType.ELEMENT){
      return X_getElementMap().get(name);
    } else if(type == XSDType.GROUP){
      return X_getGroupMap().get(name);
    }

    return null;
  }

  /**
   * Follows the same map choice as getSchemaElement, so true means that call finds the key, though
   * the stored value may itself be null. A TYPE with no match falls through to the final false.
   */
  public boolean isSchemaElementCached(QName name, XSDType type){
    if(name == null || type == null){
      return false;
    }
    if(type == XSDType.ATTRIBUTEGROUP){
      return X_getAttributeGroupMap().containsKey(name);
    } else if(type == XSDType.ATTRIBUTE){
      return X_getAttributeMap().containsKey(name);
    } else if(type == XSDType.SIMPLETYPE){
      if(!X_getSimpleTypeMap().containsKey(name)){
        return X_getBuiltInSimpleTypeMap().containsKey(name);
      }
      return true;
    } else if(type == XSDType.COMPLEXTYPE){
      return X_getComplexTypeMap().containsKey(name);
    } else if(type == XSDType.TYPE){
      if(X_getComplexTypeMap().containsKey(name)){
        return true;
      } else if(X_getSimpleTypeMap().containsKey(name)){
        return true;
      } else if(X_getBuiltInSimpleTypeMap().containsKey(name)){
        return true;
      }
    } else if(type == XSDType.ELEMENT){
      return X_getElementMap().containsKey(name);
    } else if(type == XSDType.GROUP){
      return X_getGroupMap().containsKey(name);
    }
    return false;
  }

  /**
   * The built-in map is left alone, so standard types stay resolvable after a clear.
   */
  public void clear(){
    X_getAttributeGroupMap().clear();
    X_getAttributeMap().clear();
    X_getElementMap().clear();
    X_getGroupMap().clear();
    X_getSimpleTypeMap().clear();
    X_getComplexTypeMap().clear();
  }

  /**
   * Counts only entries added through the add methods; the built-in types are excluded, so a
   * freshly built cache reports 0.
   */
  public int size(){
    int size = 0;
    size = X_getAttributeGroupMap().size();
    size += X_getAttributeMap().size();
    size += X_getElementMap().size();
    size += X_getGroupMap().size();
    size += X_getSimpleTypeMap().size();
    size += X_getComplexTypeMap().size();
    return size;
  }

  /**
   * Each add method replaces any earlier entry for the same QName in its map.
   */
  public void addAttributeGroupDefinition(QName attributeGroup, Definition attributeGroupDefinition){
    X_getAttributeGroupMap().put(attributeGroup, attributeGroupDefinition);
  }

  public void addAttributeAssocDef(QName attribute, AssocDef attributeAssocDef){
    X_getAttributeMap().put(attribute, attributeAssocDef);
  }

  public void addElementSchemaElement(QName element, SchemaElement elementSchemaElement){
    X_getElementMap().put(element, elementSchemaElement);
  }

  public void addGroupAssocDef(QName group, SchemaElement groupAssocDef){
    X_getGroupMap().put(group, groupAssocDef);
  }

  public void addSimpleTypeAssocDef(QName type, AssocDef simpleTypeAssocDef){
    X_getSimpleTypeMap().put(type,simpleTypeAssocDef);
  }

  public void addComplexTypeDefinition(QName type, Definition complexTypeDefinition){
    X_getComplexTypeMap().put(type, complexTypeDefinition);
  }

  /**
   * Each private map getter creates its map on first call. Every access goes through these
   * getters, so a null field only means that kind has not been used yet.
   */
  private Map<QName, Definition> X_getAttributeGroupMap(){
    if(m_attributeGroupMap == null){
      m_attributeGroupMap = new HashMap<QName, Definition>();
    }
    return m_attributeGroupMap;
  }

  private Map<QName, AssocDef> X_getAttributeMap(){
    if(m_attributeMap == null){
      m_attributeMap = new HashMap<QName, AssocDef>();
    }
    return m_attributeMap;
  }

  private Map<QName, SchemaElement> X_getElementMap(){
    if(m_elementMap == null){
      m_elementMap = new HashMap<QName, SchemaElement>();
    }
    return m_elementMap;
  }

  private Map<QName, SchemaElement> X_getGroupMap(){
    if(m_groupMap == null){
      m_groupMap = new HashMap<QName, SchemaElement>();
    }
    return m_groupMap;
  }

  private Map<QName, AssocDef> X_getSimpleTypeMap(){
    if(m_simpleTypeMap == null){
      m_simpleTypeMap = new HashMap<QName, AssocDef>();
    }
    return m_simpleTypeMap;
  }

  private Map<QName, Definition> X_getComplexTypeMap(){
    if(m_complexTypeMap == null){
      m_complexTypeMap = new HashMap<QName, Definition>();
    }
    return m_complexTypeMap;
  }

  private Map<QName, AssocDef> X_getBuiltInSimpleTypeMap(){
    if(m_builtInSimpleTypeMap == null){
      m_builtInSimpleTypeMap = new HashMap<QName, AssocDef>();
    }
    return m_builtInSimpleTypeMap;
  }

  /**
   * Registers each listed name as a built-in simple type, then adds anyType with its own settings.
   * A name listed twice is simply put again under the same key, so it still ends up with one
   * entry.
   */
  private void X_addDefaultSchemaElements() {
    String[] list = new String[] {
        "string", "anyURI", "base64Binary", "normalizedString", "token", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "NMTOKENS", "QName", "duration", "NOTATION", "language", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "NMTOKEN", "NCName", "NMTOKENS", "ID", "IDREF", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        "ENTITY", "IDREFS", "ENTITIES", "anySimpleType", "Name", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "unsignedInt", "negativeInteger", "nonNegativeInteger", "normalizedString", "positiveInteger", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "integer", "int", "nonPositiveInteger", "double", "decimal", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "float", "unsignedLong", "long", "unsignedShort", "short", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "unsignedByte", "byte", "boolean", "hexBinary", "dateTime", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "date", "time", "gYearMonth", "gYear", "gMonthDay", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "gDay", "gMonth" //$NON-NLS-1$ //$NON-NLS-2$
    };
    for(String type : list){
      X_createInBuiltXSDTypes(type);
    }

    // anyType goes into the built-in map as well, so both SIMPLETYPE and TYPE lookups find it.
    // Unlike the other built-ins, it is flagged as any and gets no child or occurrence bounds
    // here.
    QName anyType = new QName("http://www.w3.org/2001/XMLSchema", "anyType"); //$NON-NLS-1$ //$NON-NLS-2$
    AssocDef ad = SchemaElementFactory.createAssocDef(null);
    ad.setID("xml.Element"); //$NON-NLS-1$
    ad.setIDFixed(true);
    ad.setGroup(0);
    ad.setAny(true);

    X_getBuiltInSimpleTypeMap().put(anyType, ad);
  }


  /**
   * Maps the name, as a QName in the XML Schema namespace, to an AssocDef whose ID comes from
   * XSDUtils. Every built-in gets text meta info, group 0, exactly one child, and occurrence
   * bounds 0 and -1. Only anySimpleType differs: its ID is left unfixed and it is flagged as
   * anySimpleType.
   */
  private void X_createInBuiltXSDTypes(String type){
    QName stringType = new QName("http://www.w3.org/2001/XMLSchema", type); //$NON-NLS-1$
    AssocDef ad = SchemaElementFactory.createAssocDef(null);
    ad.setID(XSDUtils.getAssocDefIDFromXSDType(type));
    if(type.equals("anySimpleType")){ //$NON-NLS-1$
      ad.setIDFixed(false);
      ad.setAnySimpleType(true);
    } else {
      ad.setIDFixed(true);
    }

    ad.setMetaInfo("xml.Text"); //$NON-NLS-1$
    ad.setGroup(0);
    ad.setAny(false);
    ad.setMinChild(1);
    ad.setMaxChild(1);

    ad.setMinOccurs(0);
    ad.setMaxOccurs(-1);
    X_getBuiltInSimpleTypeMap().put(stringType, ad);
  }
}
