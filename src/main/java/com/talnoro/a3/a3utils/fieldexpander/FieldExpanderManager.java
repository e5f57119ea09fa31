/*
 * A single shared registry answers every question about field expanders. Every lookup first asks
 * ContributionManager.defaultManager whether the ID was contributed. If it was, that answer wins;
 * only otherwise are the maps filled from plug-ins consulted. The maps are filled once, when the
 * class is initialised, through FieldExpanderLoader. After that the manager creates expanders,
 * default properties, editors, schema types and preview factories by ID.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPreviewFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.a3utils.fieldexpander.api.MultiMessageFieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.spi.FieldExpanderBridge;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.PairValue;
import com.ibm.rational.rit.spibridge.content.ContributionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point to the FieldExpander framework. Manages the collection of {@link IFieldExpanderFactory} and
 * {@link IFieldExpanderPreviewFactory} objects.
 *
 */
public class FieldExpanderManager {
    /**
     * Static initialisers run in source order, so this field is set before the static block below
     * passes it to the loader. Moving the block above this line would pass null.
     */
    private static final FieldExpanderManager s_manager = new FieldExpanderManager();

    public static FieldExpanderManager getInstance() {
        return s_manager;
    }

    /**
     * These are plain HashMaps with no locking. The first three maps are keyed by plug-in ID.
     */
    private final Map<String, IFieldExpanderFactory> m_expanders = new HashMap<String, IFieldExpanderFactory>();
    /**
     * Maps an expander ID to a preview factory ID, which in turn is a key of
     * m_registeredPreviewFactories.
     */
    private final Map<String, String> m_previewFactories = new HashMap<String, String>();
    private final Map<String, IFieldExpanderPreviewFactory> m_registeredPreviewFactories = new HashMap<String, IFieldExpanderPreviewFactory>();
    private final Map<String, SchemaType> m_schemaTypes = new HashMap<String, SchemaType>();
    /**
     * Remembers only the last bridge created for a contributed expander that has a root.
     */
    private PairValue<String, IFieldExpander> previouslyCreatedSPIExpander;

    static {
        FieldExpanderLoader.loadFieldExpanders(s_manager);
    }

    /**
     * @param plugin An expander plug-in to add
     */
    public void registerFieldExpander(FieldExpanderPlugin plugin) {
        // A second plug-in with the same ID overwrites all three entries, so the last one
        // registered wins.
        m_expanders.put(plugin.getPluginID(), plugin.getFactory());
        m_schemaTypes.put(plugin.getPluginID(), plugin.getSchemaType());
        m_previewFactories.put(plugin.getPluginID(), plugin.getPreviewFactoryID());
    }

    public void registerFieldPreviewFactory(String id, IFieldExpanderPreviewFactory factory) {
        m_registeredPreviewFactories.put(id, factory);
    }

    /**
     * Determines whether the supplied expander ID is recognised at all.
     * Contributed expanders are always supported.
     * 
     * @param fieldExpanderID
     *            The ID of an expander, returned from the {@link FieldExpanderPlugin#getPluginID()} method.
     * @return <code>true</code> if the expander is supported.
     */
    public boolean isExpanderSupported(String fieldExpanderID) {
        ContributionManager contentMgr = ContributionManager.defaultManager;
        // A contributed ID counts as supported even when no plug-in registered it.
        if (contentMgr.wasContributed(fieldExpanderID)) {
            return true;
        }
        
        return m_expanders.containsKey(fieldExpanderID);
    }
    
    /**
     * Creates an instance of the expander described by the given properties.
     * 
     * @param properies
     *            The properties to base the new expander on.
     * @return The new expander, <code>null</code> if the expander ID is not recognised.
     */
    public IFieldExpander createFieldExpander(final FieldExpanderProperties properies) {
        String fieldExpandedID = properies.getId();
        ContributionManager contentMgr = ContributionManager.defaultManager;
        if (contentMgr.wasContributed(fieldExpandedID)) {
            boolean includesRoot = contentMgr.hasRoot(fieldExpandedID);

            // A bridge is reused only when the ID has a root and matches the cached one. For
            // example, creating "A", then "A" again, returns the same bridge, and the properties
            // passed the second time are not used. Creating "A", then "B", then "A" builds a new
            // bridge for the last "A".
            if (includesRoot && previouslyCreatedSPIExpander != null && fieldExpandedID.equals(previouslyCreatedSPIExpander.getFirst())) {
                return previouslyCreatedSPIExpander.getSecond();
            }
            
            IFieldExpander bridge = new FieldExpanderBridge(contentMgr, fieldExpandedID, properies);
            // Without a root, a new bridge is built on every call and the cache keeps its old
            // entry.
            if (includesRoot) {
                previouslyCreatedSPIExpander = PairValue.of(fieldExpandedID, bridge);
            }
            return bridge;
        }
        
        final IFieldExpanderFactory fieldExpanderFactory = m_expanders.get(fieldExpandedID);
        if (fieldExpanderFactory == null) {
            // Unknown IDs give null rather than an exception.
            return null;
        }

        return fieldExpanderFactory.createFieldExpanderInstance(properies);
    }

    public FieldExpanderProperties createProperties(final SchemaProvider schemaProvider, final String fieldExpanderID) {
        // Builds properties with no node and with the non-deserialization property names.
        return createProperties(schemaProvider, fieldExpanderID, null, false);
    }

    public FieldExpanderProperties createProperties(final SchemaProvider schemaProvider, final String fieldExpanderID, final MessageFieldNode node, final boolean forDeserialization) {
        ContributionManager contentMgr = ContributionManager.defaultManager;
        // Contributed properties never read preferences. Only schema and root are set, and only
        // when a root exists.
        if (contentMgr.wasContributed(fieldExpanderID)) {
            final FieldExpanderProperties properties = new FieldExpanderProperties(schemaProvider, fieldExpanderID);
            if (contentMgr.hasRoot(fieldExpanderID)) {
                String schemaId = contentMgr.getSchema(fieldExpanderID);
                String rootId = contentMgr.getRoot(fieldExpanderID);
                properties.setSchemaName(schemaId);
                properties.setRoot(rootId);
            }
            return properties;
        }
        
        final FieldExpanderProperties properties = new FieldExpanderProperties(schemaProvider, fieldExpanderID);
        final SchemaType schemaType = getSchemaType(fieldExpanderID);
        // If the ID is unknown, the schema name is set to null.
        properties.setSchemaName(schemaType == null ? null : schemaType.text());

        final IFieldExpanderFactory fieldExpanderFactory = m_expanders.get(fieldExpanderID);

        if (fieldExpanderFactory != null) {
            // The factory may list different property names for deserialization than for editing.
            final String[] propertyNames = fieldExpanderFactory.getPropertyNames(forDeserialization);

            if (propertyNames != null) {
                // fill the factory's properties from the stored preferences
                for (final String propertyName : propertyNames) {
                    // Each named property starts with its stored preference value.
                    final String value = PreferenceManager.getInstance().getValue(propertyName);
                    properties.put(propertyName, value);
                }
            }

            if (node != null) {
                // This runs after the preference values are filled in, so the factory can override
                // them for this node.
                fieldExpanderFactory.updatePropertiesForNode(node, properties);
            }
        }

        return properties;
    }
    
    /**
     * Returns whether the expander can be configured.
     * 
     * @param fieldExpanderID
     *            The expander ID to check.
     * @return <code>true</code> if the expander can be configured. <code>false</code> otherwise.
     */
    public boolean supportsProperties(String fieldExpanderID) {
        ContributionManager contentMgr = ContributionManager.defaultManager;
        if (contentMgr.wasContributed(fieldExpanderID)) {
            return true;
        }
        
        // A registered expander counts as configurable only if it lists at least one
        // non-deserialization property name. Unknown IDs give false.
        boolean value = false;
        final IFieldExpanderFactory fieldExpanderFactory = m_expanders.get(fieldExpanderID);
        if (fieldExpanderFactory != null) {
            final String[] propertyNames = fieldExpanderFactory.getPropertyNames(false);
            value = propertyNames != null && propertyNames.length > 0;
        }
        return value;
    }

    public FieldExpanderProperties createProperties(final SchemaProvider schemaProvider, final Config expanderConfig) {
        // The ID is read from the "fieldExpanderID" entry, and the deserialization property names
        // are used.
        FieldExpanderProperties props = createProperties(schemaProvider, expanderConfig.getString("fieldExpanderID"), null, true);
        if(expanderConfig.getChild("multiMessage") != null){
            props = new MultiMessageFieldExpanderProperties(props);
        }
        // Loading runs on the final object, wrapped or not, so the stored config is applied after
        // the preference defaults.
        props.loadFrom(expanderConfig);

        return props;
    }

    public IFieldExpanderPropertiesEditor getPropertiesEditor(String fieldExpanderID) {
        ContributionManager contentMgr = ContributionManager.defaultManager;
        if (contentMgr.wasContributed(fieldExpanderID)) {
            // Contributed expanders have no editor here, even though supportsProperties returns
            // true for them.
            return null;
        }
        
        final IFieldExpanderFactory fieldExpanderFactory = m_expanders.get(fieldExpanderID);

        if (fieldExpanderFactory == null) {
            return null;
        }

        return fieldExpanderFactory.createEditor();
    }

    public SchemaType getSchemaType(String fieldExpanderID) {
        ContributionManager contentMgr = ContributionManager.defaultManager;
        if (contentMgr.wasContributed(fieldExpanderID)) {
            // A new SchemaType is built on each call from the contributed schema name.
            return new SchemaType(contentMgr.resolveSchemaType(fieldExpanderID), null);
        }
        
        // Null for an ID that no plug-in registered.
        return m_schemaTypes.get(fieldExpanderID);
    }

    /**
     * Get a field preview factory for the field expander with the given ID.  If there is no such factory, the default one will be returned.
     */
    public IFieldExpanderPreviewFactory getFieldPreviewFactory(String id) {
        ContributionManager contentMgr = ContributionManager.defaultManager;
        if (contentMgr.wasContributed(id)) {
            return new DefaultPreviewFactory();
        }
        
        // The lookup has two steps: expander ID to factory ID, then factory ID to factory. For
        // example, "X" maps to "p1", which maps to a registered factory. If either step finds
        // nothing, the default factory is returned.
        String factoryID = m_previewFactories.get(id);
        if (factoryID == null) {
            return new DefaultPreviewFactory();
        }

        IFieldExpanderPreviewFactory fieldPreviewFactory = m_registeredPreviewFactories.get(factoryID);
        if (fieldPreviewFactory == null) {
            fieldPreviewFactory = new DefaultPreviewFactory();
        }

        return fieldPreviewFactory;
    }

    /**
     * This is the fallback factory. It gives the same fixed preview text for every node.
     */
    private class DefaultPreviewFactory implements IFieldExpanderPreviewFactory {
        @Override
        public String getFactoryID() {
            return "default.previewfactory";
        }

        @Override
        public String generatePreview(MessageFieldNode node) {
            return GHMessages.FieldExpanderManager_exandContent;
        }
    }
}
