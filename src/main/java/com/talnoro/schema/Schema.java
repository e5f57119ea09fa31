/*
 * Holds a schema model: its name, meta type, order flag, target namespace, warnings and
 * properties, plus four sections (imports, definitions, roots, scalars) that are each created
 * against this instance. saveState writes the model into a Config tree, and restoreState parses
 * XML back into a new Schema through a SAX handler. During saving, definitions and scalars are
 * written with a lookup that gives each namespace string a short numeric key, and the collected
 * table is written as a child block. The static helpers find roots and read xmlns declarations out
 * of the definitions.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.rule.SchemaQNameProvider;
import com.talnoro.type.NativeTypes;
import com.google.common.base.Function;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.InputSource;

public class Schema {
	private static final String NAMESPACES_BLOCK = "namespaces";

	static final String NAMESPACE_KEY = "key";
	static final String NAMESPACE_VALUE = "value";

	static final String NAME_DEFAULT = null;
	static final String META_INFO_DEFAULT = null;

	static final String SCHEMA_FILE_EXTENSION = ".gsc";

	static final String SCHEMA = "schema";
	static final String NAME = "name";
	static final String META_INFO = "metaInfo";
	static final String MAINTAIN_ORDER = "maintainOrder";
	static final String TARGET_NAMESPACE = "sourceTargetNamespace";
	static final String SCHEMA_PROPERTIES = "schemaProperties";
	static final String SCHEMA_PROPERTY = "schemaProp";
	static final String WARNING = "warning";

	public static final String DUMMY_NAME = "DUMMY";

	private String m_name;
	private String m_metaInfo;
	private boolean m_maintainOrder = false;
	private List<String> m_warnings;
	private String m_targetNamespace;

	/**
	 * Exposed only through the read-only view from getProperties; changes go through addProperty
	 * and clearProperties.
	 */
	private final List<SchemaProperty> m_schemaProperties = new ArrayList<>();
	private SchemaLocationResolver m_resolver;

	private final Imports m_imports = new Imports();
	private final Definitions m_definitions = new Definitions(this);
	private final Roots m_roots = new Roots(this);
	private final Scalars m_scalars = new Scalars(this);

	private final Function<Definition, String> m_qNameProvider = new SchemaQNameProvider(this);

	/**
	 * Adds all the value types defined in the schema to the specified set
	 *
	 * @param ids
	 */
	public void addAllScalarTypes(Set<? super String> ids) {
		for (Definition d : getDefinitions().getChildrenRO()) {
			addAllScalarTypes(ids, d.getChildrenRO());
		}
	}

	/**
	 * Walks depth-first: a leaf adds its ID, and any other node is descended into, so only leaf
	 * IDs end up in the set and repeated IDs collapse by Set semantics.
	 */
	public static void addAllScalarTypes(Set<? super String> ids, List<AssocDef> assocDefs) {
		for (AssocDef a : assocDefs) {
			if (a.isLeaf()) {
				ids.add(a.getID());
			} else {
				addAllScalarTypes(ids, a.getChildrenRO());
			}
		}
	}

	/**
	 * Package-private, so code outside this package gets an empty instance from
	 * SchemaElementFactory.createSchema.
	 */
	Schema() {
	}

	public void setSchemaLocationResolver(SchemaLocationResolver resolver) {
		this.m_resolver = resolver;
	}

	public SchemaLocationResolver getSchemaLocationResolver() {
		return this.m_resolver;
	}

	public String getMetaType() {
		return m_metaInfo;
	}

	public void setMetaType(String metaInfo) {
		m_metaInfo = metaInfo;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	@Override
	public String toString() {
		// Scalars, warnings and properties are left out of this text form.
		StringBuffer s = new StringBuffer();

		s.append("<" + SCHEMA + " " + NAME + "=" + getName() + " " + META_INFO + "=" + getMetaType() + ">");
		s.append("\n" + getImports().toString());
		s.append("\n" + getDefinitions().toString());
		s.append("\n" + getRoots().toString());
		s.append("\n</" + SCHEMA + ">");

		return s.toString();
	}

	public boolean isMaintainOrder() {
		return m_maintainOrder;
	}

	public void setMaintainOrder(boolean maintainOrder) {
		m_maintainOrder = maintainOrder;
	}

	public String getTargetNamespace() {
		return m_targetNamespace;
	}

	public void setTargetNamespace(String targetNamespace) {
		m_targetNamespace = targetNamespace;
	}

	public static void saveState(Schema schema, Config config) {
		config.setName(SCHEMA);

		config.set(MAINTAIN_ORDER, schema.isMaintainOrder());
		config.set(TARGET_NAMESPACE, schema.getTargetNamespace());
		config.set(META_INFO, schema.getMetaType());
		config.set(NAME, schema.getName());

		// Imports and roots are attached as soon as they are saved, so they come before the
		// namespace block in the child order.
		Config importConfig = config.createNew();
		schema.getImports().saveState(importConfig);
		config.addChild(importConfig);

		// LinkedHashMap keeps namespaces in first-seen order, which is the order their numbers
		// were assigned and the order they are written.
		Map<String, String> namespaces = new LinkedHashMap<>();
		Function<String, String> nslookup = storeNamespaces(namespaces);

		// Not attached yet: saving definitions and then scalars fills the namespace map through
		// nslookup, so the table is only complete after both have run.
		Config defConfig = config.createNew();
		schema.getDefinitions().saveState(nslookup, defConfig);

		Config rootConfig = config.createNew();
		schema.getRoots().saveState(rootConfig);
		config.addChild(rootConfig);

		Config scalarsConfig = config.createNew();
		schema.getScalars().saveState(scalarsConfig, nslookup);

		// The namespace block is added ahead of the definitions and scalars children that use its
		// numbers; it is skipped when no namespace was seen.
		storeNamespaces(config, namespaces);
		config.addChild(defConfig);
		config.addChild(scalarsConfig);

		if (schema.hasProperties()) {
			Config properties = config.createNew();
			properties.setName(SCHEMA_PROPERTIES);

			for (SchemaProperty property : schema.getProperties()) {
				Config prop = config.createNew();
				prop.setName(SCHEMA_PROPERTY);
				property.saveState(prop);
				properties.addChild(prop);
			}

			config.addChild(properties);
		}

		List<String> warnings = schema.getWarnings();
		// The block is written only when at least one warning exists.
		if (warnings != null && warnings.size() != 0) {
			Config warningsConfig = config.createNew("warnings");
			for (String warning : warnings) {
				Config warningConfig = warningsConfig.createNew(WARNING);
				warningConfig.set(WARNING, warning);
				warningsConfig.addChild(warningConfig);
			}
			config.addChild(warningsConfig);
		}
	}

	static final String NAMESPACE_REF = "ns";

	/**
	 * Each ns child stores the assigned number under the key attribute and the namespace string
	 * under the value attribute, the reverse of the map's own key and value.
	 */
	private static void storeNamespaces(Config config, Map<String, String> namespaces) {
		if (!namespaces.isEmpty()) {
			Config ns = config.createNew(NAMESPACES_BLOCK);
			config.addChild(ns);
			for (Map.Entry<String, String> entry : namespaces.entrySet()) {
				Config c = config.createNew(NAMESPACE_REF);
				c.set(NAMESPACE_KEY, entry.getValue());
				c.set(NAMESPACE_VALUE, entry.getKey());
				ns.addChild(c);
			}
		}
	}

	/**
	 * The returned function changes the map it is given. Null or empty input returns null and
	 * assigns nothing; any other string gets size plus one on first sight. Example: "urn:a" gives
	 * "1", "urn:b" gives "2", and "urn:a" again gives "1".
	 */
	private static Function<String, String> storeNamespaces(final Map<String, String> namespaces) {
		return new Function<String, String>() {
			@Override
			public String apply(String from) {
				if (from == null || "".equals(from)) {
					return null;
				}
				String target = namespaces.get(from);
				if (target == null) {
					namespaces.put(from, target = String.valueOf(namespaces.size() + 1));
				}
				return target;
			}
		};
	}

	/**
	 * Created lazily, so this never returns null; callers receive the live list, and adding to it
	 * changes the schema.
	 */
	public List<String> getWarnings() {
		if (m_warnings == null) {
			m_warnings = new ArrayList<>();
		}
		return m_warnings;
	}

	public void setWarnings(List<String> warnings) {
		m_warnings = warnings;
	}

	/**
	 * An exact ID match wins. Otherwise the first unnamed root whose referenced definition exists
	 * and does not have a fixed name is returned, and null if there is none.
	 */
	public static Root getNearestRoot(Schema schema, String id) {
		Root root = schema.getRoots().getChild(id);
		if (root != null) {
			return root;
		}
		for (Root r : schema.getRoots().getChildrenRO()) {
			if (r.getName() == null) {
				Definition def = r.getReferencedDefinition();
				if (def != null && !def.isNameFixed()) {
					return r;
				}
			}
		}

		return null;
	}

	public static Map<String, String> getXMLNamespaces(Schema schema) {
		Map<String, String> namespaces = new HashMap<>();

		for (Definition def : schema.getDefinitions().getChildrenRO()) {
			for (AssocDef assocDef : def.getChildrenRO()) {
				String name = assocDef.getName();
				String id = assocDef.getID();
				// Only direct children of top-level definitions that are named with an xmlns
				// prefix and typed as the native string type are read.
				if (name == null || id == null || !name.startsWith("xmlns") || !id.equals("#" + NativeTypes.STRING.getName())) {
					continue;
				}
				String value = assocDef.getValue();
				if (value == null) {
					continue;
				}
				// "xmlns=..." is stored under the null key, which HashMap allows. "xmlns:soap"
				// gives the prefix "soap". A later entry for the same prefix overwrites an earlier
				// one.
				if (name.startsWith("xmlns=")) {
					namespaces.put(null, value);
				} else if (name.startsWith("xmlns:")) {
					int pos = name.indexOf(":") + 1;
					if (pos > 1) {
						String prefix = name.substring(pos);
						namespaces.put(prefix, value);
					}
				}
			}
		}
		return namespaces;
	}

	public boolean hasProperties() {
		if (m_schemaProperties.size() > 0) {
			return true;
		}
		return false;
	}

	public Iterable<SchemaProperty> getProperties() {
		return Collections.unmodifiableList(m_schemaProperties);
	}

	public void addProperty(SchemaProperty sp) {
		m_schemaProperties.add(sp);
	}

	public void clearProperties() {
		m_schemaProperties.clear();
	}

	public Imports getImports() {
		return m_imports;
	}

	public Definitions getDefinitions() {
		return m_definitions;
	}

	public Roots getRoots() {
		return m_roots;
	}

	public Scalars getScalars() {
		return m_scalars;
	}

	public Function<Definition, String> getQNameProvider() {
		return m_qNameProvider;
	}

	public Iterable<SchemaElement> getDescendants() {

		// Each call to iterator builds a new composite over the four sections, in the order
		// imports, definitions, roots, scalars.
		return new Iterable<SchemaElement>() {
			@Override
			public Iterator<SchemaElement> iterator() {

				return new CompositeIterator<>(
						m_imports.getDescendants(),
						m_definitions.getDescendants(),
						m_roots.getDescendants(),
						m_scalars.getDescendants());
			}
		};
	}
	
	public static SchemaProperties toSchemaProperties(Schema schema) {
		// A null schema passes null properties to SchemaProperties.
		return new SchemaProperties(schema != null ? schema.getProperties() : null);
	}

    public static Root getRoot(Schema schema, String rootID) {
        return schema == null ? null : schema.getRoots().getChild(rootID);
    }

    /**
     * Falls back to defaultValue both when schema is null and when it has no roots.
     */
    public static Root getFirstRoot(Schema schema, Root defaultValue) {
        if(schema != null) {
            if (schema.getRoots().getChildrenRO().size() > 0)
                return schema.getRoots().getChild(0);
        }
        return defaultValue;
    }
    
	/**
	 * Parse the contents of the schema represented by the provided
	 * input stream, notifying the progress monitor as appropriate
	 *
	 * @param stream
	 * @param monitor
	 * @return
	 * @throws Exception
	 */
	public static Schema restoreState(InputStream stream, IProgressMonitor monitor) throws Exception {

		return restoreState(new InputSource(stream), monitor);
	}

	/**
	 * The parser is namespace-aware and follows XInclude. SchemaSAXHandler builds the Schema while
	 * parsing and reports progress to the monitor, and the result is read from the handler once
	 * parse returns.
	 */
	public static Schema restoreState(InputSource stream, IProgressMonitor monitor) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setXIncludeAware(true);
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		SAXParser parser = factory.newSAXParser();

		SchemaSAXHandler handler = new SchemaSAXHandler(monitor);
		parser.parse(stream, handler);

		return handler.getSchema();
	}
}
