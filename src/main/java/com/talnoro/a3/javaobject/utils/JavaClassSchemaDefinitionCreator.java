package com.talnoro.a3.javaobject.utils;

import com.talnoro.a3.a3utils.typemapping.JavaTypeMapper;
import com.talnoro.a3.a3utils.typemapping.LanguageTypeMapper;
import com.talnoro.a3.a3utils.typemapping.Mapping;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.type.Type;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.objenesis.Objenesis;
import org.objenesis.ObjenesisStd;

public class JavaClassSchemaDefinitionCreator {
    private class ParsedReferences {
        private final Set<String> m_parsed = new HashSet<String>();
        private final Set<String> m_references = new HashSet<String>();

        public void addParsed(String parsed) {
            m_parsed.add(parsed);
        }

        public void addReference(String reference) {
            m_references.add(reference);
        }

        public Set<String> getUnparsedReferences() {
            // Mutates m_references, so parsed names are dropped for good. The copy lets the caller
            // iterate while new references are added during the next pass.
            m_references.removeAll(m_parsed);
            return new HashSet<String>(m_references);
        }
    }

    public interface DefinitionCreationListener {
        void classDefintionCreated(Class<?> clazz, Definition definition);
        void classLoadError(String className, String error);
        void unspportedFieldType(Class<?> container, ObjectMemberAccessor oma, String reason);
    }

    private final ParsedReferences m_parsedRefs = new ParsedReferences();
    private final List<DefinitionCreationListener> m_creationListeners;
    private final Schema m_schema;
    private final Objenesis m_objenesis = new ObjenesisStd();

    private static final Logger s_logger = LoggerFactory.getLogger(JavaClassSchemaDefinitionCreator.class.getName());

    private final List<Definition> m_mapDefs = new ArrayList<Definition>();

    private JavaClassSchemaDefinitionCreator(Schema schema) {
        this.m_schema = schema;
        this.m_creationListeners = new ArrayList<DefinitionCreationListener>();
    }

    /**
     * @param schema
     *            The underlying object schema.
     * @return a new creator that adds definitions to the given schema.
     */
    public static JavaClassSchemaDefinitionCreator create(Schema schema) {
        return new JavaClassSchemaDefinitionCreator(schema);
    }


    public void addDefinitionCreationListener(DefinitionCreationListener l) {
        synchronized (m_creationListeners) {
            m_creationListeners.add(l);
        }
    }

    public void removeDefinitionCreationListener(DefinitionCreationListener l) {
        synchronized (m_creationListeners) {
            m_creationListeners.remove(l);
        }
    }

    /**
     * Adds a class definition into the schema for every supplied class name
     *
     * @param classNames the classes to look at
     * @param classLoader the classloader to use to load the classes
     * @param accessorFactory the accessor to use (used for ordered fields and such stuff)
     */
    public void addClassDefinitions(Iterable<String> classNames, ClassLoader classLoader, ObjectMemberAccessorFactory accessorFactory) {
        for (String className : classNames) {
            // Marked as parsed before loading, so a class that fails to load is not queued again
            // as an unparsed reference.
            m_parsedRefs.addParsed(className);

            try {
                Class<?> clazz = Class.forName(className, true, classLoader);
                Object instance = X_constructDefaultInstance(clazz);
                X_addClassSchemaDefinitions(clazz, instance, accessorFactory);
            } catch (ClassNotFoundException e) {
                X_fireClassLoadError(className, GHMessages.JavaClassSchemaDefinitionCreator_notFound1);
                s_logger.log(Level.WARNING, e, null);
            } catch (NoClassDefFoundError ncdfe) {
                // The error message carries the missing class in slash form, such as a/b/C, and is
                // turned into dotted form a.b.C before it is reported.
                X_fireClassLoadError(ncdfe.getMessage().replaceAll("/", "."), GHMessages.JavaClassSchemaDefinitionCreator_notFound2);
            } catch (Throwable t) {
                String msg = t.getMessage();
                // Some wrapped exceptions have no message of their own; the cause's message is
                // used so the listener still gets text.
                if (msg == null && t.getCause() != null) {
                    msg = t.getCause().getMessage();
                }

                X_fireClassLoadError(className, MessageFormat.format(GHMessages.JavaClassSchemaDefinitionCreator_notLoaded, t.getClass().getName(), msg));
                s_logger.log(Level.WARNING, t, "Failed to load class for introspection");
            }
        }

        // Removes every class name already parsed, so a type referenced by many fields is loaded
        // once; the recursion ends when a pass adds no new references.
        Set<String> unparsedRefs = m_parsedRefs.getUnparsedReferences();
        if (unparsedRefs.size() != 0) {
            // Recurses on the types first seen as field types in this pass. Map and array element
            // lists are built only on the final pass, once every class definition is in the
            // schema.
            addClassDefinitions(unparsedRefs, classLoader, accessorFactory);
        } else {
            X_addMapAssocDefs();
            X_addArrayAssocDefs();
        }
    }

    private void X_addClassSchemaDefinitions(Class<?> clazz, Object classInstance, ObjectMemberAccessorFactory accessorFactory) {
        String className = clazz.getName();
        Definition definition = X_createDefinition(className);

        if (clazz.isEnum()) {
            X_addEnumAssocDef(clazz, definition);
        } else {
            // The accessor factory passed in is wrapped by the default facade handler for this
            // class, which may replace the member ordering.
            X_addMemberAssocDefs(clazz, definition, classInstance, FacadeClassHandlerFactories.getDefault().getObjectMemberAccessor(clazz, accessorFactory));
        }

        // The definition is added to the schema before listeners are told it exists.
        m_schema.getDefinitions().addChild(definition);
        X_fireClassDefintionCreated(clazz, definition);
    }

    private void X_addMemberAssocDefs(Class<?> clazz, Definition definition, Object classInstance, ObjectMemberAccessorFactory accessorFactory) {
        Iterator<ObjectMemberAccessor> members = accessorFactory.getObjectMemberAccessors(clazz, classInstance);

        while (members.hasNext()) {
            ObjectMemberAccessor oma = members.next();
            Class<?> memberType = oma.getType();

            // Ignore unreadable fields.
            if (memberType == null)
                continue;

            // These types are not literally represented by a table of
            // definitions, ArrayDefinition, within the schema. This is
            // manifested in the Java UI hierarchy representation.
            if (CollectionUtils.isMap(memberType)) {
                X_addMapDef(memberType.getName());
            } else if (CollectionUtils.isCollection(memberType)) {
                X_addArrayDef(memberType.getName());
            } else if (memberType != null && memberType.isArray()) {
                X_addArrayDef(memberType.getName());
            }

            definition.addChild(X_createAssocDef(oma, memberType));
        }
    }

    private void X_addEnumAssocDef(Class<?> clazz, Definition definition) {
        AssocDef ad = X_createAssocDef("name", String.class);
        Object[] enumConstants = clazz.getEnumConstants();

        // An enum with no constants gets a "name" entry with no default value.
        if (enumConstants.length > 0) {
            try {
                // The default is the name of the first declared constant.
                Method m = enumConstants[0].getClass().getMethod("name");
                ad.setValue(String.valueOf(m.invoke(enumConstants[0])));
            } catch (Throwable t) {
                s_logger.log(Level.WARNING, t, "Failed to get deafult value for enum");
            }
        }

        definition.addChild(ad);
    }

    private Definition X_createDefinition(String name) {
        Definition definition = SchemaElementFactory.createDefinition();
        definition.setName(name);
        definition.setNameFixed(true);
        definition.setID(name);
        definition.setMinChild(0);
        // A max of -1 lets the definition have any number of children.
        definition.setMaxChild(-1);
        definition.setNameFixed(true);
        definition.setMetaType(name);

        return definition;
    }

    private void X_addArrayDef(String className) {
        String arrayDefId = className;

        // Array definitions are keyed by class name, so a type used by several members is added
        // once. For example String[] has the ID "[Ljava.lang.String;".
        if (m_schema.getDefinitions().getChild(arrayDefId) != null) {
            return;
        }

        ArrayDefinition ad = SchemaElementFactory.createArrayDefinition();
        ad.setID(arrayDefId);
        ad.setMaxChild(-1);
        ad.setMinChild(0);
        ad.setMetaType(arrayDefId);
        m_schema.getDefinitions().addChild(ad);
    }

    private void X_addMapDef(String mapClassName) {
        // The check is needed because m_mapDefs must hold each map definition only once; otherwise
        // the map would get duplicate entries on the final pass.
        if (m_schema.getDefinitions().getChild(mapClassName) != null) {
            return;
        }

        // Fixed AssocDef(s) are not necessary as the map def will contain
        // all of the primitive definitions along with the Java Class
        // definitions.
        Definition mapDef = SchemaElementFactory.createDefinition();
        mapDef.setID(mapClassName);
        mapDef.setMinChild(0);
        mapDef.setMaxChild(-1);
        mapDef.setName(mapClassName);
        mapDef.setMetaType(mapClassName);
        m_mapDefs.add(mapDef);
        m_schema.getDefinitions().addChild(mapDef);
    }

	private AssocDef X_createAssocDef(ObjectMemberAccessor oma, Class<?> c) {
        AssocDef ad = X_createAssocDef(oma.getName(), c);
        X_setDefaultValue(oma, ad);
        return ad;
    }

	private AssocDef X_createAssocDef(String fieldName, Class<?> c) {
        String fieldClassName = c.getName();
        AssocDef assocDef = SchemaElementFactory.createAssocDef();

        String type = getType(fieldClassName);

        assocDef.setID(type);
        // Identity compare: getType returns the same String instance only when no mapping exists,
        // so only unmapped class types are queued for parsing. Mapped types such as int become "#"
        // plus the type name and are never loaded.
        if (type == fieldClassName) {
            m_parsedRefs.addReference(type);
        }

        assocDef.setIDFixed(true);
        assocDef.setName(fieldName);
        assocDef.setNameFixed(true);
        assocDef.setMetaType(fieldClassName);

        // Object-typed members accept any content, including simple values.
        if (c == Object.class) {
            assocDef.setAny(true);
            assocDef.setAnySimpleType(true);
        }

        return assocDef;
    }

    /**
     * Maps a Java type name to "#" plus the schema type name, or returns the input unchanged when
     * there is no mapping or the mapping has no type.
     */
    public static String getType(String javaType) {
        Mapping mapping = JavaTypeMapper.getInstance().getMapping(javaType);

        if (mapping != null) {
            Type type = mapping.getType();

            if (type != null) {
                // For example, if the mapping for int has a type named x, the result is "#x".
                return new StringBuilder("#").append(type.getName()).toString();
            }
        }

        return javaType;
    }

    private void X_fireClassDefintionCreated(Class<?> clazz, Definition def) {
        // Listeners are called while the lock is held; a listener that adds or removes listeners
        // on this thread changes the list being iterated.
        synchronized (m_creationListeners) {
            for (DefinitionCreationListener l : m_creationListeners) {
                l.classDefintionCreated(clazz, def);
            }
        }
    }

    private void X_fireClassLoadError(String className, String error) {
        synchronized (m_creationListeners) {
            for (DefinitionCreationListener l : m_creationListeners) {
                l.classLoadError(className, error);
            }
        }
    }

    private void X_fireUnsupportedFieldType(Class<?> container, ObjectMemberAccessor oma, String reason) {
        synchronized (m_creationListeners) {
            for (DefinitionCreationListener l : m_creationListeners) {
                l.unspportedFieldType(container, oma, reason);
            }
        }
    }

    private static void X_setDefaultValue(ObjectMemberAccessor oma, AssocDef assocDef) {
        Object defaultValue = null;

        try {
            defaultValue = oma.getValue();
        } catch (InvocationTargetException e) {
            // Catch exceptions and ignore allowing an default value of the
            // empty string.
        } catch (Throwable e) {
            // Catch exceptions and ignore allowing an default value of the
            // empty string.
        }

        // Null comes from a failed read, an uninstantiated class or an unset field; all of them
        // become an empty default.
        if (defaultValue == null) {
            defaultValue = "";
        }

        // A char member defaults to '\0' on a fresh instance; this is stored as the empty string,
        // not a NUL character. The cast is guarded because a null value was already replaced with ""
        // above.
        if (oma.getType().getName().equals("char") && defaultValue instanceof Character && ((Character) defaultValue).charValue() == '\0') {
            defaultValue = "";
        }

        assocDef.setValue(String.valueOf(defaultValue));
    }

    private Object X_constructDefaultInstance(Class<?> clazz) {

        Object obj = null;
        try {
            // Class is interface or abstract where we cannot obtain the field
            // names and are not interested in its order.
            if (!clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())) {
                obj = X_instantiateDefaultInstance(clazz);
            }
        } catch (InstantiationException ie) {
            if ( ie.getCause() instanceof NoClassDefFoundError ) {
                ie.printStackTrace();
            }
            s_logger.log(Level.WARNING, ie.getCause(), "Could not instantiate class: " + clazz.getName());
        } catch (IllegalAccessException iae) {
            s_logger.log(Level.WARNING, iae, "Could not instantiate class, illegal access: " + clazz.getName());
        } catch (NoClassDefFoundError ncdf) {
            s_logger.log(Level.WARNING, ncdf, "Could not instantiate class: " + clazz.getName());
        } catch (Throwable t) {
            s_logger.log(Level.WARNING, t, "Could not instantiate class: " + clazz.getName());
        }

        return obj;
    }

    private void X_addMapAssocDefs() {
        LanguageTypeMapper mapper = JavaTypeMapper.getInstance();

        // Add a single instance of each java primitive to indicate the schema
        // has support for the type.
        for (Definition d : m_mapDefs) {
            // Every map definition gets one entry per mapped Java type, then one entry per schema
            // definition, including the map definitions themselves.
            for (String javaClass : mapper.getClassNames()) {
                Type type = mapper.getMapping(javaClass).getType();
                AssocDef ad = X_createMapAssocDef(new StringBuilder("#").append(type.getName()).toString(), javaClass);
                d.addChild(ad);
            }

            // Add a single instance of each objects java class definition to
            // indicate the schema definition can be instantiated in to a map.
            for (Definition def : m_schema.getDefinitions().getChildrenRO()) {
                AssocDef ad = X_createMapAssocDef(def.getID(), def.getID());
                d.addChild(ad);
            }
        }
    }

    /**
     * Map entries may occur any number of times, from zero up, and have no children of their own.
     */
    private AssocDef X_createMapAssocDef(String typeId, String metaInfo) {
        AssocDef ad = SchemaElementFactory.createAssocDef();
        ad.setID(typeId);
        ad.setMetaType(metaInfo);

        ad.setMinOccurs(0);
        ad.setMinChild(0);
        ad.setMaxChild(0);
        ad.setMaxOccurs(-1);
        ad.setIDFixed(true);
        return ad;
    }

    private void X_addArrayAssocDefs() {
        Collection<Definition> defs = m_schema.getDefinitions().getChildrenRO();

        // Array definitions get element entries for every mapped type and every schema definition,
        // including themselves and the map definitions.
        for (Definition def : defs) {
            if (X_isArrayDefinition(def)) {
                X_addPrimitiveArrayElements(def, def);
                X_addSchemaDefinitionArrayElements(def, def, defs);
            }
        }
    }

    private boolean X_isArrayDefinition(Definition def) {
        return def instanceof ArrayDefinition;
    }

    private void X_addSchemaDefinitionArrayElements(Definition parent, Definition arrayDef, Collection<Definition> defs) {
        for (Definition def : defs) {
            X_addArrayElementAssocDef(parent, def.getID(), def.getID());
        }
    }

    /**
     * Add constrained array elements.
     * @param parent
     *            The schema parent contructed from a java array.
     * @param arrayDef
     *            The java array schema definition.
     */
    private void X_addPrimitiveArrayElements(Definition parent, Definition arrayDef) {
        LanguageTypeMapper mapper = JavaTypeMapper.getInstance();

        for (String javaClass : mapper.getClassNames()) {
            Type type = mapper.getMapping(javaClass).getType();
            X_addArrayElementAssocDef(parent, new StringBuilder("#").append(type.getName()).toString(), javaClass);
        }
    }

    /**
     * Array elements are unnamed, unbounded entries in group 0; NoEmptyNames is false so the empty
     * name is accepted.
     */
    private void X_addArrayElementAssocDef(Definition parent, String typeId, String metaInfo) {
        AssocDef ad = SchemaElementFactory.createAssocDef();
        ad.setID(typeId);
        ad.setMetaType(metaInfo);
        ad.setMinOccurs(0);
        ad.setMinChild(0);
        ad.setMaxChild(0);
        ad.setMaxOccurs(-1);
        ad.setGroup(0);
        ad.setIDFixed(true);
        ad.setName("");
        ad.setNameFixed(true);
        ad.setNoEmptyNames(false);
        parent.addChild(ad);
    }

   /**
    * Creates an instance of the class specifed
    * @param clazz
    * @return an instance of the specified class
    * @throws IllegalAccessException if the clazz or its nullary
     * constructor is not accessible.
    * @throws InstantiationException if this <code>Class</code> represents
     * an abstract class, an interface, an array class, a
     * primitive type, or void; or if the class has no nullary
     * constructor; or if the instantiation fails for some other
     * reason.
    */
    private Object X_instantiateDefaultInstance(Class<?> clazz) throws IllegalAccessException, InstantiationException {
    	 //Attempt to create a clean/default instance for a non-abstract class
        //This may not be possible if:
        //1. A constructor exists requiring argument(s)
        //2. A constructor does not exist, yet the field instance should always be instantiated eventually
        boolean tryNewInstance = (clazz.getConstructors().length == 0);
        if (!tryNewInstance) {
            for (Constructor<?> c : clazz.getConstructors()) {
                if (c.getGenericParameterTypes().length == 0) {
                    tryNewInstance = true;
                    break;
                }
            }
        }

        if (tryNewInstance) {
            return clazz.newInstance();
        }
        
        //We don't have a constructor we can use, use Objenesis to instantiate a blank instance where possible...
        
        return m_objenesis.newInstance(clazz);
    }
}
