/*
 * Builds a Schema from class names by reflection, without creating instances. parse first adds an
 * array definition and a root for java.util.ArrayList, then hands the class names to
 * JavaClassSchemaDefinitionCreator. That creator calls back into this class as its
 * DefinitionCreationListener: each created definition may add a root, and load errors and
 * unsupported fields are relayed to the registered JavaObjectParseListeners. One schema is created
 * per instance, so repeated parse calls accumulate into the same schema.
 */
package com.talnoro.a3.javaobject.utils;

import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

/**
 * Builds a schema without instantiating an instance of the classes being loaded.
 * This is achieved through the use of reflection.
 * <p>
 * A java.util.ArrayList is always provided as a root node.
 */
public class JavaObjectSchemaCreator implements JavaClassSchemaDefinitionCreator.DefinitionCreationListener {
	
	/**
	 * Guarded by its own monitor during add, remove and fire.
	 */
	private final List<JavaObjectParseListener> m_listeners = new ArrayList<>();
	private final Schema m_schema = SchemaElementFactory.createSchema();
	/**
	 * Built from m_schema, so class definitions land in the same schema this class adds roots to;
	 * m_schema must be declared first because field initialisers run in order.
	 */
	private final JavaClassSchemaDefinitionCreator m_classDefCreator = JavaClassSchemaDefinitionCreator.create(m_schema);

	/**
	 * Only concrete, non-interface, Serializable classes that are not JComponents qualify: an
	 * abstract Serializable class, or a Serializable Swing component, gets no root.
	 */
	protected boolean isRootClass(Class<?> clazz) {
		if (	clazz.isInterface() 
				|| Modifier.isAbstract(clazz.getModifiers())
				|| JComponent.class.isAssignableFrom(clazz)) {
			return false;
		}
		
		return Serializable.class.isAssignableFrom(clazz);
		}
	
	public JavaObjectSchemaCreator() {
		// Registers itself so the callbacks below fire during parse.
		m_classDefCreator.addDefinitionCreationListener(this);
	}
	
	public void addJavaObjectParseListener(JavaObjectParseListener l) {
		synchronized(m_listeners) {
			m_listeners.add(l);
		}
	}
	
	public void removeJavaObjectParseListener(JavaObjectParseListener l) {
		synchronized(m_listeners) {
			m_listeners.remove(l);
		}
	}

	public Schema parse(
			ClassLoader classLoader, 
			Iterable<String> classesToLoad,
			ObjectMemberAccessorFactory accessorFactory) throws JavaObjectParseException {
		// The ArrayList root is added before any class definition.
		X_addArrayListRoot();
		m_classDefCreator.addClassDefinitions(classesToLoad, classLoader, accessorFactory);
		return getSchema();
	}
	
	public Schema getSchema() {
		return m_schema;
	}

	private Root X_createRoot(String id, String name) {
		
		Root root = SchemaElementFactory.createRoot(id) ;
		root.setName(name);
		return root;
	}
	
	/**
	 * Returns early if a definition with this id already exists, so a repeated call adds no
	 * duplicate. The id and the meta type are both the class name.
	 */
	private void _X_createArrayAssocDef(String className) {
		String arrayDefId = className;
		if (m_schema.getDefinitions().getChild(arrayDefId)!=null) {
			return;
		}
		ArrayDefinition ad = SchemaElementFactory.createArrayDefinition();
		ad.setID(arrayDefId);
		ad.setMaxChild(-1);
		ad.setMinChild(0);
		ad.setMetaType(arrayDefId);
		m_schema.getDefinitions().addChild(ad);
	}

	private void X_addRoot(Root r) {
		m_schema.getRoots().addChild(r);
	}

	/**
	 * Keeps the text after the last dot: "java.util.ArrayList" gives "ArrayList", a nested
	 * "a.Outer$Inner" gives "Outer$Inner", and a name with no dot comes back whole.
	 */
	private String X_getClassNameWithoutPackage(String fullName) {
		final StringTokenizer st = new StringTokenizer(fullName, ".");
		String lastToken = "";
		while (st.hasMoreTokens()) {
			lastToken = st.nextToken();
			}
		return lastToken;
		}

	private void X_fireFieldIgnored(Class<?> container, ObjectMemberAccessor oma, String reason) {
		synchronized(m_listeners) {
			for (JavaObjectParseListener l : m_listeners ) {
				l.fieldIgnored(container, oma, reason);
				}
			}
		}
	
	private void X_fireClassProblem(String className, String problem) {
		synchronized(m_listeners) {
			for (JavaObjectParseListener l : m_listeners ) {
				l.classProblem(className, problem);
				}
			}
		}

	/**
	 * The root id is the full class name and its display name the short form.
	 */
	private void X_addArrayListRoot() {

		final String className = "java.util.ArrayList";
		_X_createArrayAssocDef(className);
		final Root r = X_createRoot(className, X_getClassNameWithoutPackage(className));		
		X_addRoot(r);		
	}
	@Override
	public void classDefintionCreated(Class<?> clazz, Definition def) {
		if (isRootClass(clazz)) {
			String className = clazz.getName();
			Root r = X_createRoot(className, X_getClassNameWithoutPackage(className));
			X_addRoot(r);
		}
	}
	@Override
	public void classLoadError(String className, String error) {
		X_fireClassProblem(className, error);		
	}
	@Override
	public void unspportedFieldType(Class<?> container, ObjectMemberAccessor oma, String reason) {	
		X_fireFieldIgnored(container, oma, reason);
	}	
}
