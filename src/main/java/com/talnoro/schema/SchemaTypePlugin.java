/*
 * Holds what is registered for one schema type: its type id, its display descriptor, whether the
 * resource viewer is shown and the factory that makes selectable roots, which defaults to a
 * DefaultSchemaRootSelectableFactory. An optional super type is set afterwards through the
 * chaining superType method.
 */
package com.talnoro.schema;

import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.roots.DefaultSchemaRootSelectableFactory;

public class SchemaTypePlugin {

	public static final Class<SchemaTypePlugin> EXTENSION_POINT_ID = SchemaTypePlugin.class;

	private final SchemaType m_sourceType;
	private final ISchemaRootSelectableFactory m_factory;
	private final boolean m_showResourceViewer;
	private final SchemaTypeDescriptor m_descriptor;
	private SchemaType m_superType;

	/**
	 * Use a default factory.
	 * @param schemaType a type id
	 * @param descriptor a schema descriptor of this type
	 * @param showSchemaSourceDefinition whether or not the resource viewer should be shown for this type
	 */
	public SchemaTypePlugin(SchemaType schemaType, SchemaTypeDescriptor descriptor, boolean showSchemaSourceDefinition) {

		this(schemaType, descriptor, showSchemaSourceDefinition, new DefaultSchemaRootSelectableFactory());
	}

	/**
	 *
	 * @param schemaType a type id
	 * @param descriptor a schema descriptor of this type
	 * @param showSchemaSourceDefinition whether or not the resource viewer should be shown for this type
	 * @param factory factory for roots of this type
	 */
	public SchemaTypePlugin(SchemaType schemaType, SchemaTypeDescriptor descriptor, boolean showSchemaSourceDefinition, ISchemaRootSelectableFactory factory) {
		this.m_sourceType = schemaType;
		this.m_descriptor = descriptor;
		this.m_showResourceViewer = showSchemaSourceDefinition;
		this.m_factory = factory;
	}

	/**
	 * Changes and returns this same instance, so it can be chained straight after the constructor;
	 * a null value is stored as given.
	 */
	public SchemaTypePlugin superType(SchemaType superType) {
		m_superType = superType;

		return this;
	}

	public SchemaType getSourceType() {
		return m_sourceType;
	}

	public ISchemaRootSelectableFactory getFactory() {
		return m_factory;
	}

	/**
	 * Package-private, so only code in com.talnoro.schema can read this flag.
	 */
	boolean showResourceViewer() {
		return m_showResourceViewer;
	}

	public SchemaTypeDescriptor getDescriptor() {
		return m_descriptor;
	}

	public SchemaType getSuperType() {
		return m_superType;
	}
}
