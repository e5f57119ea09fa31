/*
 * Adapts an internal schema Definition to the SPI ComplexType interface. The constructor flattens
 * the definition's children into an ordered list of Field objects and a map keyed by namespace and
 * name. An unnamed child that has children of its own is treated as a choice, and each option
 * becomes a separate Field sharing one FieldChoice. Lookups by name scan the list, while lookups
 * by AssocDef, used when iterating a choice's options, go through the map.
 */
package com.talnoro.a3.a3utils.nodeformatters.spi;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.xml.QName;
import com.ibm.rational.rit.spi.common.schema.Schema;
import com.ibm.rational.rit.spi.common.type.ComplexType;
import com.ibm.rational.rit.spi.common.type.Field;
import com.ibm.rational.rit.spi.common.type.FieldChoice;
import com.ibm.rational.rit.spi.common.type.SimpleType;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

 class ComplexTypeBridge implements ComplexType
 {
     private final Definition definition;

     private final String namespace;

     private final Schema schema;

     private final String name;

     /**
      * If two fields share both namespace and name, the later one replaces the earlier here, while
      * both stay in the fields list.
      */
     private final Map<QName, Field> assocDefs;

     /**
      * Keeps declaration order, with choice options placed where their choice group sits.
      */
     private final ArrayList<Field> fields;

     public ComplexTypeBridge(SchemaImpl schema, String name, Definition internalDefinition)
     {
         this.schema = schema;
         this.name = name;
         this.definition = internalDefinition;
         this.namespace = internalDefinition.getNamespace();
         assocDefs = new HashMap<>();
         fields = new ArrayList<>();

         for(AssocDef def : internalDefinition.getChildrenRO())
         {
             String fieldName = def.getName();
             String fieldNameSpace = def.getNamespace();

             // For example, a choice with options a and b adds two fields, a and b, both pointing
             // at the same FieldChoiceBridge, and no field for the group itself. An unnamed entry
             // with no children goes to the else branch and is stored under a null name.
             if (fieldName == null && !def.getChildrenRO().isEmpty())
             {
                 FieldChoice choice = new FieldChoiceBridge(def);

                 for (AssocDef defChild : def.getChildrenRO())
                 {
                     fieldName = defChild.getName();
                     fieldNameSpace = defChild.getNamespace();
                     Field field  = new FieldImpl(schema, this, choice, defChild, fieldName);

                     assocDefs.put(new QName(fieldNameSpace, fieldName), field);
                     fields.add(field);
                 }
             }
             else
             {
                 Field field  = new FieldImpl(schema, this, null, def, fieldName);
                 assocDefs.put(new QName(fieldNameSpace, fieldName), field);
                 fields.add(field);
             }
         }
     }

     @Override
     public String getName()
     {
         return this.name;
     }

     /**
      * Returns the first field in declaration order whose name matches and whose namespace is
      * equal, or null if none matches. A null namespace matches only fields that have no
      * namespace.
      */
     public Field getField(String namespace, String name)
     {
         if( name == null )
         {
             throw new IllegalArgumentException("name must not be null");
         }
         if( namespace == null )
         {
             for(Field field : fields)
             {
                 if( name.equals(field.getName())
                  && field.getNamespace() == null
                 )
                 {
                     return field;
                 }
             }
         }
         else
         {
             for(Field field : fields)
             {
                 if( name.equals(field.getName())
                  && namespace.equals(field.getNamespace())
                 )
                 {
                     return field;
                 }
             }
         }
         return null;
     }

     /**
      * A map lookup on the definition's namespace and name. For duplicate keys it returns the
      * field registered last, and it returns null for a definition the constructor never
      * registered.
      */
     Field getField(AssocDef def)
     {
         final String name = def.getName();
         final String namespace = def.getNamespace();
         return assocDefs.get(new QName(namespace,name) );
     }

     /**
      * A read-only view over the live list, so callers cannot add or remove fields.
      */
     public List<Field> getFields()
     {
         return Collections.unmodifiableList(fields);
     }

     @Override
     public Schema getSchema()
     {
         return this.schema;
     }

     @Override
     public boolean isComplex()
     {
         return true;
     }

     @Override
     public ComplexType asComplexType()
     {
         return this;
     }

     @Override
     public boolean isSimple()
     {
         return false;
     }

     @Override
     public SimpleType asSimpleType()
     {
         // isSimple returns false, so this always throws.
         throw new IllegalStateException("Not a simple type");
     }

     @Override
     public String toString()
     {
         return new StringBuilder().append("ComplexType['").append(getName()).append("']").toString();
     }

     @Override
     public String getNamespace()
     {
         return namespace;
     }

     /**
      * Returns null when there is no definition or it has no property under that key; otherwise
      * returns that property's value.
      */
     public String getProperty(String property)
     {
         if (definition != null)
         {
             SchemaProperty prop = definition.getProperties().get(property);

             return prop != null ? prop.getValue() : null;
         }

         return null;
     }
     
     /**
      * Exposes one choice group's options as a set of the outer type's Field objects, created on
      * first request and then reused.
      */
     private class FieldChoiceBridge implements FieldChoice
     {
         private Set<Field> fields;

         private final AssocDef def;

         public FieldChoiceBridge(AssocDef def)
         {
             super();
             this.def = def;
         }

         public Set<Field> getChoices()
         {
             if (this.fields == null)
             {
                 // The set is a live view: its size is the number of option definitions, and
                 // iteration maps each option back to its Field through the outer
                 // getField(AssocDef). An option whose key was overwritten by a later duplicate
                 // therefore yields that later field, and removal through the iterator throws.
                 this.fields = new AbstractSet<Field>()
                 {


                     final List<AssocDef> children;

                         {
                         children = FieldChoiceBridge.this.def.getChildrenRO();
                     }

                     @Override
                     public Iterator<Field> iterator()
                     {
                         return new Iterator<Field>()
                         {
                             Iterator<AssocDef> it;

                                 {
                                     it = children.iterator();
                                 }

                             @Override
                             public boolean hasNext()
                             {
                                 return it.hasNext();
                             }

                             @Override
                             public Field next()
                             {
                                 return ComplexTypeBridge.this.getField(it.next());
                             }

                             @Override
                             public void remove()
                             {
                                 throw new UnsupportedOperationException("Can't mutate type");
                             }
                         };
                     }

                     @Override
                     public int size()
                     {
                         return children.size();
                     }
                 };
             }
             return fields;
         }
     }
}
