package com.talnoro.a3.javaobject.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractNonCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.typemapping.JavaTypeMapper;
import com.talnoro.a3.a3utils.typemapping.LanguageTypeMapper;
import com.talnoro.a3.a3utils.typemapping.Mapping;
import com.talnoro.a3.javaobject.JavaObjectSchemaSource;
import com.talnoro.a3.javaobject.utils.ClassLoaderObjectInputStream;
import com.talnoro.a3.javaobject.utils.CollectionUtils;
import com.talnoro.a3.javaobject.utils.FacadeClassHandlerFactories;
import com.talnoro.a3.javaobject.utils.JavaObjectMessageBuilder;
import com.talnoro.a3.javaobject.utils.ObjectMemberAccessor;
import com.talnoro.a3.javaobject.utils.ObjectMemberAccessorCache;
import com.talnoro.a3.javaobject.utils.ObjectMemberAccessorFactory;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.objenesis.Objenesis;
import org.objenesis.ObjenesisStd;

public abstract class JavaObjectFieldExpander extends AbstractNonCollapsibleFieldExpander {

    private static final Set<String> s_expandedClasses = new HashSet<>();
    private final Objenesis m_objenesis = new ObjenesisStd();
    private static final Logger s_logger = LoggerFactory.getLogger(JavaObjectFieldExpander.class.getName());

    private static void X_logException(Exception e) {
        s_logger.log(Level.DEBUG, e, "Exception in JavaObjectFieldExpander");
        s_logger.log(Level.INFO, e.toString());
    }
    private static final LanguageTypeMapper s_mapper = JavaTypeMapper.getInstance();

    JavaObjectFieldExpander(FieldExpanderProperties properties) {
        super(properties);
    }
    /**
     * Check that the node type is correct for this expander.
     * @param node
     *            the node to test.
     * @return true if the node is a suitable type, false if not.
     */
    protected abstract boolean validateNodeType(MessageFieldNode node);
    /**
     * Get the final collapsed value for the object passed in, e.g. byte array or whole object.
     * @param object
     *            the object to collapse.
     * @return the collapsed object.
     * @throws Exception if the object cannot be collapsed.
     */
    protected abstract Object getCollapsedValue(Object object) throws Exception;
    /**
     * Get the object that should be expand, e.g. for a byte array we need to
     * expand into an object.
     *
     * @param node
     *            the node to get the object from.
     * @return the object to expand.
     * @throws Exception if the object cannot be created.
     */
    protected abstract Object getObjectToExpand(MessageFieldNode node) throws Exception;

    @Override
    protected AbstractFieldExpander.Result collapse(MessageFieldNode node, CollapseSettings settings) throws Exception {

        if (node.getChildCount() == 1 && validateNodeType(node)) {

            MessageFieldNode root = node.getChild(0);

            Object value;
            try {
                // collapse and return properly
                Object o = X_populateClass(root, settings.isGetValue());
                value = getCollapsedValue(o);
            } catch (Throwable t) {
                t.printStackTrace();
                LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, t, "Failed to serialise an instance of the schema's class");
                throw new Exception(GHMessages.JavaObjectFieldExpander_failSerializeInstanceExp, t);
            }

            return success(value);
        }

        return fail();
    }

    @Override
    protected void doExpandField(MessageFieldNode node, ExpandSettings ctx) throws Exception {

        try {
            if (!ctx.isSetValue() && StringUtils.isEmpty(node.getExpression())) {
                // Set up the node as a constant schema node

                // Find the schema for the node's type
                Schema s = getSchema(node.getMetaType());

                // Do the actual add child
                addChild(node, s, Schema.getNearestRoot(s, getProperties()
                        .getRoot()), ctx.getMessageFieldNodeSettings(), ctx.getContextInfo());
            } else {
                // Attempt to deserialise the object in a robust way

                X_expandField(node, ctx.isSetValue());
            }
        } finally {
            X_dumpClasses();
        }
    }

    private boolean X_isClassDumpEnabled() {
        if (System.getProperty("greenhat.schema.javaobject.dumpClasses") != null) {
            return true;
        }
        return false;
    }

    private void X_dumpClasses() {
        if (X_isClassDumpEnabled()) {
            try {
                System.out.println("### START ###");
                for (String s : s_expandedClasses) {
                    System.out.println(s);
                }
                System.out.println("### END ###");
            } catch (Throwable e) {
                // no-op
            }
        }
    }

    /**
     * This method removes the children of the non-constant node passed in and
     * replaces it with the expanded contents of it's expression.
     *
     * @param node
     *            node to expand
     * @param setValue
     */
    private void X_expandField(MessageFieldNode node, boolean setValue) throws Exception {

        Type coreType = node.getType();

        // Dynamically expand the new message under the node
        Object o = X_getObjectToExpand(node, !setValue);

        MessageFieldNode expandedMessage = X_createMessageBuilder().createObjectNode(node, o, setValue);

        // Set the name of the expanded message
        //
        // If we can't get a nice name from the schema, we'll just
        // use the class name.
        Root msgRoot = Schema.getNearestRoot(getSchema(expandedMessage.getMetaType()), expandedMessage.getMetaType());
        if (msgRoot != null) {
            expandedMessage.setName(msgRoot.getName());
        } else {
            expandedMessage.setName(o.getClass().getName());
        }

        // add the new message as a child of the node.
        node.setCoreType(coreType);
        node.addChild(expandedMessage);
    }

    private JavaObjectMessageBuilder X_createMessageBuilder() {
        JavaObjectMessageBuilder ret = JavaObjectMessageBuilder.create(X_getAccessorFactory());

        if (X_isClassDumpEnabled()) {
            ret.addMessageBuilderListener(new JavaObjectMessageBuilder.MessageBuilderListener() {
                @Override
                public void classExpanded(Class<?> clazz) {
                    s_expandedClasses.add(clazz.getName());
                }
            });
        }

        return ret;
    }

    /**
     * Get the object to expand, either from the expression provided or the
     * node's current value.
     *
     * @param node
     *            the node we are expanding
     * @param useContents
     *            flag to indicate whether to use the node contents
     * @return the object to expand
     * @throws Exception on error
     */
    private Object X_getObjectToExpand(MessageFieldNode node, boolean useContents) throws Exception {

        if (useContents) {
            byte[] value = GeneralUtils.fromHex(node.getExpression());
            if (getProperties().getSchemaSource() == null) {
                // only this call can try all available class-loaders
                return X_byteArrayToObject(value);
            } else {
                return byteArrayToObject(value, getClassLoader());
            }
        } else {
            // get the current object
            return getObjectToExpand(node);
        }
    }

    private static final ElementPopulator s_arrayElementPopulator = new ElementPopulator() {
        @Override
        public void setElement(Object elements, MessageFieldNode element, int index, Object value) {
            Array.set(elements, index, value);
        }
    };

    private static final ElementPopulator s_collectionElementPopulator = new ElementPopulator() {

        @Override
        public void setElement(Object elements, MessageFieldNode element, int index, Object value) {
            ((Collection)elements).add(value);
        }
    };

    private static final ElementPopulator s_mapElementPopulator = new ElementPopulator() {
        @Override
        public void setElement(Object elements, MessageFieldNode element, int index, Object value) {
            ((Map)elements).put(element.getName(), value);
        }
    };

    private Object X_createMap(Class<?> clazz, MessageFieldNode classRoot, boolean getValue) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {

        Map<?, ?> map = CollectionUtils.createMap(clazz);
        X_populateElements(classRoot, getValue, map, s_mapElementPopulator);
        return map;
    }

    private Object X_createArray(Class<?> arrayClass, MessageFieldNode collectionNode, boolean getValue) throws InstantiationException, ClassNotFoundException, IllegalAccessException, InvocationTargetException {

        Object array = Array.newInstance(arrayClass.getComponentType(), collectionNode.getChildCount());
        X_populateElements(collectionNode, getValue, array, s_arrayElementPopulator);
        return array;
    }

    private Collection<?> X_createCollection(Class<?> collectionClass, MessageFieldNode collectionNode, boolean getValue) throws InstantiationException, ClassNotFoundException, IllegalAccessException, InvocationTargetException {

        Collection<?> collection = CollectionUtils.createCollection(collectionClass);
        X_populateElements(collectionNode, getValue, collection, s_collectionElementPopulator);
        return collection;
    }

    private void X_populateElements(MessageFieldNode collectionNode, boolean getValue, Object elements, ElementPopulator populator) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        for (int i = 0; i < collectionNode.getChildCount(); i++) {
            MessageFieldNode element = collectionNode.getChild(i);

            if (X_nodeIsA3Primitive(element)) {
                populator.setElement(elements, element, i, X_getPrimitiveValue(element, getValue));
            } else {
                populator.setElement(elements, element, i, X_populateClass(element, getValue));
            }
        }
    }

    private final ClassInstanceBuilder m_defaultClassInstanceBuilder = new ClassInstanceBuilder() {

        @Override
        public Object buildInstance(Class<?> clazz, ClassLoader classLoader, MessageFieldNode classRoot, boolean getValue) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {

            if (clazz.isEnum()) {
                return X_getEnum(clazz, (String) X_getPrimitiveValue(classRoot.getChild(0), getValue));
            }

            if (CollectionUtils.isCollection(clazz)) {
                return X_createCollection(clazz, classRoot, getValue);
            }

            if (CollectionUtils.isMap(clazz)) {
                return X_createMap(clazz, classRoot, getValue);
            }

            if (clazz.isArray()) {
                return X_createArray(clazz, classRoot, getValue);
            }
            // instantiate the class
            // Get the class and instantiate appropriately
            Object o = X_instantiateClass(clazz);

            // Instantiate a cache of object member accessors
            ObjectMemberAccessorCache accessorCache = ObjectMemberAccessorCache.create(X_getAccessorFactory(), o);

            // populate the object
            for (int i = 0; i < classRoot.getChildCount(); i++) {
                MessageFieldNode fieldNode = classRoot.getChild(i);

                ObjectMemberAccessor oma = accessorCache.get(fieldNode.getName());
                if (CollectionUtils.isCollection(oma.getType())) {
                    X_setOMAIgnoreException(oma, X_createCollection(oma.getType(), fieldNode, getValue));
                } else if (!X_setPrimitiveField(oma, fieldNode, getValue)) {
                    // Only handling the situation where the populateClass() call is necessary if the field is not a primitive
                    X_setOMAIgnoreException(oma, X_populateClass(fieldNode, getValue));
                }
            }
            
            return o;
        }
    };

    private Object X_populateClass(MessageFieldNode classRoot, boolean getValue) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {

        if (X_mfnIsNull(classRoot, getValue)) {
            return null;
        }

        Class<?> clazz = X_getClass(classRoot.getMetaType());
        return FacadeClassHandlerFactories.getDefault().getClassInstanceBuilder(clazz, m_defaultClassInstanceBuilder).buildInstance(clazz, getClassLoader(), classRoot, getValue);
    }

    private Object X_getEnum(Class<?> clazz, String name) {
        try {
            Method method = clazz.getMethod("valueOf", String.class);
            return method.invoke(null, name);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalArgumentException("No enum constant " + name + " in " + clazz.getName(), t);
        }
    }

    private Class<?> X_getClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, getClassLoader());
    }

    private Object X_instantiateClass(Class<?> clazz) throws InstantiationException, IllegalAccessException {
        Constructor<?>[] constructors = clazz.getConstructors();

        // use a public no-arg constructor when there is one
        for (Constructor<?> c : constructors) {
            if (c.getParameterTypes().length == 0) {
                return clazz.newInstance();
            }
        }
        return m_objenesis.newInstance(clazz);
    }

    /**
     * Obtain the class loader we should use when loading classes.
     *
     * @return the class loader
     */
    protected ClassLoader getClassLoader() {
        return ((JavaObjectSchemaSource) getProperties().getSchemaSource()).getClassLoader();
    }

    /**
     * Convert a byte array into an object instance.
     *
     * @param bytes
     *            the byte array to convert.
     * @param classLoader
     *            the classloader to use when converting the class.
     * @return the object.
     * @throws IOException on error.
     * @throws ClassNotFoundException if a class cannot be resolved.
     */
    protected Object byteArrayToObject(byte[] bytes, ClassLoader classLoader) throws IOException, ClassNotFoundException {

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ClassLoaderObjectInputStream(bais, classLoader);
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    /**
     * Convert a byte array to an object using all available java object schema
     * sources.
     *
     * @param bytes
     *            the bytes to convert.
     * @return the converted object.
     */
    private Object X_byteArrayToObject(byte[] bytes) {

        SchemaProvider sp = StaticSchemaProvider.getSchemaProvider();
        List<String> ids = StaticSchemaProvider.getSchemaProvider()
                .getSourceIdsOfSchemaType(JavaObjectSchemaSource.JAVA_OBJECT_SCHEMA);

        Object ret = null;

        for (String schemaId : ids) {
            JavaObjectSchemaSource src = (JavaObjectSchemaSource) sp.getSource(schemaId);
            try {
                ret = byteArrayToObject(bytes, src.getClassLoader());
                getProperties().setSchemaName(schemaId);
            } catch (Exception ex) {
                LoggerFactory.getLogger(getClass().getName()).log(Level.DEBUG, ex, "Schema " + schemaId + " could not deserialise java object");
                continue;
            }
            return ret;
        }

        throw new IllegalStateException("No java object schema could deserialise the value");
    }

    /**
     * Contextual accessor factory accessor helper method.
     *
     * @return the current accessor factory.
     */
    private ObjectMemberAccessorFactory X_getAccessorFactory() {
        return ((JavaObjectSchemaSource) getProperties().getSchemaSource()).getAccessorFactory();
    }

    /**
     * Find the appropriate schema for the given type/config information.
     *
     * @param candidateClassName
     *            the candidate class name.
     * @return the appropriate schema.
     */
    private Schema getSchema(String candidateClassName) {
        SchemaProvider sp = getProperties().getSchemaProvider();
        Schema s = getProperties().getSchema();
        if (s == null) {
            s = findSchema(sp, candidateClassName);
        }
        return s;
    }

    /**
     * Find the schema containing the class.
     *
     * @param sp
     *            the schema provider to use.
     * @param candidateClassName
     *            the class to find.
     * @return the schema; null if it cannot be found.
     */
    private Schema findSchema(SchemaProvider sp, String candidateClassName) {
        Collection<SchemaSource> sources = sp.getSources();
        for (SchemaSource ss : sources) {
            if (ss instanceof JavaObjectSchemaSource) {
                try {
                    Class.forName(candidateClassName, false, ((JavaObjectSchemaSource) ss).getClassLoader());
                    Schema s = sp.getSchema(ss.getID());
                    if (s != null) {
                        return s;
                    }
                } catch (ClassNotFoundException e) {
                    // no-op
                }
            }
        }
        return null;
    }

    private Object X_getPrimitiveValue(MessageFieldNode mfn, boolean getValue) {
        if (X_mfnIsNull(mfn, getValue)) {
            return null;
        }

        Object value = mfn.getExpression(getValue);
        String className = mfn.getMetaType();

        Mapping mapping = s_mapper.getMapping(className);

        if (value == null) {
            return mapping.getPrimitiveDefaultValue();
        }

        return mapping.coerceValue(value);
    }

    private boolean X_nodeIsA3Primitive(MessageFieldNode mfn) {

        return s_mapper.isMappable(mfn.getMetaType());
    }

    private boolean X_setPrimitiveField(ObjectMemberAccessor oma, MessageFieldNode node, boolean getValue) {

        if (!X_nodeIsA3Primitive(node)) {
            return false;
        }

        Object value = X_getPrimitiveValue(node, getValue);

        X_setOMAIgnoreException(oma, value);

        return true;
    }

    /**
     * Sets the value using the OMA, swallowing any exception (like it not being
     * able to be accessed etc.)
     *
     * @param oma
     *            - the OMA to set the value on
     * @param value
     *            - the value to set.
     */
    private static void X_setOMAIgnoreException(ObjectMemberAccessor oma, Object value) {
        // Try to set the value
        try {
            oma.setValue(value);
        } catch (IllegalAccessException e) {
            X_logException(e);
        } catch (InvocationTargetException e) {
            X_logException(e);
        } catch (IllegalArgumentException e) {
            X_logException(e);
        }
    }

    private boolean X_mfnIsNull(MessageFieldNode mfn, boolean isGetValue) {
        if (isGetValue) {
            return mfn.isNull();
        } else {
            return mfn.getPrimaryAction() instanceof NullValueAction;
        }
    }

    private static interface ElementPopulator {
        void setElement(Object elements, MessageFieldNode element, int index, Object value);
    }
}
