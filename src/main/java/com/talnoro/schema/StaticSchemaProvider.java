/*
 * Keeps one process-wide SchemaProvider and a static registry of MessageSchema objects keyed by
 * message formatter ID. A nested holder class builds the provider lazily on the first
 * getSchemaProvider call. It uses the SchemaProviderFactory if one was set, then fills the
 * provider from the XML source, the message schema and transport header schema extension points,
 * and service listeners for schema sources and schema type plugins. Static helpers refresh single
 * sources through SchemaRefreshJob and return Functions that map schema names to target namespaces
 * and namespaces to QNodes built from root definitions.
 */
package com.talnoro.schema;

import com.talnoro.a3.a3utils.DefaultMessageSchema;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.extensions.transportschemas.TransportHeaderSchemaSource;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.rule.QNode;
import com.talnoro.rule.QNodeFactory;
import com.talnoro.schema.refresh.SchemaRefreshJob;
import com.talnoro.schema.spi.xml.XMLSchemaSource;
import com.talnoro.utils.EclipseUtils;
import com.google.common.base.Function;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Provides an application wide schema provider framework.
 * <p>
 * This class makes a clear separation between {@linkplain Schema} instances and {@linkplain MessageSchema} instances.
 * {@linkplain MessageSchema} instances are only relevant to transports and message formatters, whereas {@linkplain Schema}
 * instances are entirely schema type specific and are agnostic from their actual usage.
 *
 */
public class StaticSchemaProvider {

    /**
     * Keyed by getMessageFormatterID(). A later registration with the same ID replaces the earlier
     * one. The extension loading below and any external caller of registerMessageSchema write
     * here.
     */
    private static final Map<String, MessageSchema> m_messageSchemas = new HashMap<>();

    /**
     * Read only once, when the holder class initialises. It must be set before the first
     * getSchemaProvider call, because later changes never reach the already-built provider.
     */
    private static SchemaProviderFactory FACTORY;

    private static URI BASE;
    private static String PROJECTNAME;

    /**
     * Lazy initialize the schema provider tree so that the Eclipse objects loaded are loaded only when the schema
     * provider is first requested.
     */
    private static class LazyInitialisationHolderThreadSafe {
        /**
         * Assigned exactly once in the static initialiser below. The JVM runs class initialisation
         * a single time, on first access, so every caller sees the same instance.
         */
        private static SchemaProvider INSTANCE;

        static {
            // With no factory set, DefaultSchemaProvider is used.
            if ( FACTORY == null ) {
                INSTANCE = new DefaultSchemaProvider();
            }
            else {
                INSTANCE = FACTORY.create();
            }
            // Loading runs inside class initialisation, so the first getSchemaProvider caller pays
            // for reading every extension and registering the listeners.
            X_loadSchemas( INSTANCE );
        }

        /**
         * An internal holder for any properties of an IConfigurationElement contributed to the message schema
         * extension point.
         *
         */
        private static class MessageSchemaItem {
            private final IConfigurationElement m_element;

            public MessageSchemaItem(IConfigurationElement element) {
                m_element = element;
            }

            public String getID() {
                return m_element.getAttribute( "id" );
            }

            /**
             * Returns null rather than an empty array when the element has no schemaType children.
             * Each SchemaType is built from the value attribute with a null second argument.
             */
            public SchemaType[] getSchemaTypes() throws CoreException {
                IConfigurationElement[] schemaTypes = m_element.getChildren( "schemaType" ); //$NON-NLS-1$
                if ( schemaTypes.length != 0 ) {
                    SchemaType[] ret = new SchemaType[schemaTypes.length];
                    for ( int i = 0; i < schemaTypes.length; i++ ) {
                        ret[i] = new SchemaType( schemaTypes[i].getAttribute( "value" ), null ); //$NON-NLS-1$
                    }
                    return ret;
                }
                else {
                    return null;
                }
            }

            public SchemaSource getMessageSchemaSource() throws CoreException {
                // Instantiates the class named by the messageSchemaSource attribute. A
                // CoreException from a bad contribution is caught per item in X_loadSchemas.
                return (SchemaSource) m_element.createExecutableExtension( "messageSchemaSource" ); //$NON-NLS-1$
            }
        }

        /**
         * Builds a new list on every call and wraps each contributed configuration element. A
         * failure wrapping one element is printed and skipped, so the rest still load.
         */
        private static synchronized List< MessageSchemaItem > getFixedSchemaExtensions() {
            List< MessageSchemaItem > s_messageSchemaItems = new ArrayList< MessageSchemaItem >();
            IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor( "com.talnoro.a3.messageSchemas" ); //$NON-NLS-1$
            for ( IConfigurationElement element : extensions ) {
                try {
                    s_messageSchemaItems.add( new MessageSchemaItem( element ) );
                } catch ( Throwable exception ) { // in case a message schema
                    // extension fails to load
                    exception.printStackTrace();
                }
            }
            return s_messageSchemaItems;
        }

        /**
         * The order is: the XML source first, then message schema items, then transport header
         * schemas, then the service listeners. Because addMissingSource skips IDs already present,
         * a source added earlier wins over a later one with the same ID.
         */
        private static void X_loadSchemas(SchemaProvider sp) {
            XMLSchemaSource xmlSchemaSource = new XMLSchemaSource();
            sp.addSource( xmlSchemaSource );
            for ( MessageSchemaItem item : getFixedSchemaExtensions() ) {
                try {
                    SchemaSource messageSchemaSource =  item.getMessageSchemaSource();
                    // Registration happens before the source is added. If getSchemaTypes throws,
                    // neither step runs for this item.
                    StaticSchemaProvider.registerMessageSchema(new DefaultMessageSchema(item.getID(), messageSchemaSource, item.getSchemaTypes()));
                    addMissingSource(messageSchemaSource, sp);
                }
                catch ( Exception ex ) {
                    LoggerFactory.getLogger(StaticSchemaProvider.class.getName()).log(Level.ERROR,
                            "Unable to load the MessageSchemaItem extension: " + ex.getMessage() ); //$NON-NLS-1$
                }
            }

            // One try wraps the whole transport header loop, so an exception on any schema element
            // stops all remaining transport header registrations.
            try {
                IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor( "com.talnoro.a3.transportHeaderSchemas" );
                for ( IConfigurationElement element : extensions ) {
                    String transportName = element.getAttribute( "transportType" );
                    IConfigurationElement[] schemas = element.getChildren( "schema" );
                    for ( IConfigurationElement schema : schemas ) {
                        String type = schema.getAttribute( "type" );
                        String gsc = schema.getAttribute("gscFile");
                        String gscBundle = schema.getAttribute("gscBundle");
                        String name = schema.getAttribute("name");
                        // If gscBundle is absent, the gsc file is looked up in the bundle that
                        // contributed the extension.
                        String bundleID = gscBundle == null ? element.getDeclaringExtension().getContributor().getName() : gscBundle;
                        Bundle bundle = Platform.getBundle( bundleID );
                        URL url = FileLocator.find( bundle, new Path( gsc ), null );

                        // A missing file is only logged. The source below is still created with a
                        // null URL and registered.
                        if ( url == null ) { 
                            LoggerFactory.getLogger(StaticSchemaProvider.class.getName()).log(Level.ERROR, "Plug-in " + bundleID + " was unable to load schema file : " + gsc );
                        }
                        
                        TransportHeaderSchemaSource schemaSource = new TransportHeaderSchemaSource(name, url);
                        // The formatter ID is the transport type and the schema type joined by a
                        // dot. For example, transportType JMS and type header give JMS.header.
                        StaticSchemaProvider.registerMessageSchema(new DefaultMessageSchema(transportName + "." + type, schemaSource));
                        addMissingSource(schemaSource, sp);
                    }
                }
            } catch ( Exception ex ) {
                LoggerFactory.getLogger(StaticSchemaProvider.class.getName()).log(Level.ERROR,
                        "Unable to load the MessageSchemaItem extension: " + ex.getMessage() ); //$NON-NLS-1$
            }

            // Each callback adds the service's SchemaSource to the provider. A
            // NoClassDefFoundError is logged at INFO and the plugin is skipped, rather than
            // failing the provider.
            final ServiceRegistry.ServiceListener<SchemaSource> schemaSourceListener = new ServiceRegistry.ServiceListener<SchemaSource>(SchemaSource.EXTENSION_POINT_ID) {
                @Override
                public void callback(ServiceReference<SchemaSource> extension) {
                    try {
                        SchemaSource plugin = extension.getService();
                        sp.addSource(plugin);
                    }
                    catch (NoClassDefFoundError e) {
                        LoggerFactory.getLogger(StaticSchemaProvider.class.getName()).log(Level.INFO,
                                "Plug-in unable to load Schema object for " + extension.getUniqueIdentifier() + " as missing JARs");
                    }
                    catch (Exception ex) {
                        LoggerFactory.getLogger(StaticSchemaProvider.class.getName()).log(Level.INFO,
                                "Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());
                    }
                }
            };

            // From here on, schema sources supplied through the registry reach the provider
            // through the callback above.
            ServiceRegistry.registerServiceListener(schemaSourceListener);

            final ServiceRegistry.ServiceListener<SchemaTypePlugin> schemaTypeListener = new ServiceRegistry.ServiceListener<SchemaTypePlugin>(SchemaTypePlugin.EXTENSION_POINT_ID) {
                @Override
                public void callback(ServiceReference<SchemaTypePlugin> extension) {
                    try {
                        sp.registerSchemaTypePlugin(extension.getService());
                    }
                    catch (NoClassDefFoundError e) {
                        LoggerFactory.getLogger(StaticSchemaProvider.class.getName()).log( Level.INFO,
                                "Schema Type for " + extension.getUniqueIdentifier() + " not loaded due to JARs not configured in Library Manager" );
                    }
                    catch (Exception ex) {
                        System.err.println("Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());
                    }
                }
            };

            // Schema type plugins reach the provider only through this listener. Errors other than
            // NoClassDefFoundError go to standard error, not the logger.
            ServiceRegistry.registerServiceListener(schemaTypeListener);
        }
    }

    /**
     * Does nothing for a null source or one whose ID is already in the provider, so duplicates
     * never replace an existing source.
     */
    private static void addMissingSource(SchemaSource schemaSource, SchemaProvider sp) {
        if(schemaSource != null && sp.getSource( schemaSource.getID() ) == null) {
            sp.addSource(schemaSource);
        }
    }

    /**
     * Calling this triggers the holder's one-time initialisation if it has not yet run.
     */
    @Deprecated
    public static SchemaProvider getSchemaProvider() {
        return LazyInitialisationHolderThreadSafe.INSTANCE;
    }

    public static void setSchemaProviderFactory(SchemaProviderFactory factory) {
        FACTORY = factory;
    }

    /**
     * On a miss, returns a new DefaultMessageSchema for the ID without registering it, so repeated
     * misses give distinct objects.
     */
    public static MessageSchema getMessageSchema( String messageFormatterID ) {
        MessageSchema schema = m_messageSchemas.get( messageFormatterID );
        if ( schema == null ) {
            schema = new DefaultMessageSchema( messageFormatterID );
        }
        return schema;
    }

    /**
     * Any prior schema with the same formatter ID is overwritten.
     */
    public static void registerMessageSchema( MessageSchema messageSchema ) {
        m_messageSchemas.put( messageSchema.getMessageFormatterID(), messageSchema );
    }

    /**
     * Register an additional source with the schema provider
     *
     * @param schemaSource
     *            the source to register
     */
    public static void registerSchemaSource( SchemaSource schemaSource ) {
        // Goes through getSchemaProvider, so this forces lazy initialisation. It has no effect if
        // a source with the same ID already exists.
        addMissingSource(schemaSource, StaticSchemaProvider.getSchemaProvider());
    }

    /**
     * @return Returns the base.
     */
    public static URI getRelativeURI() {
        return BASE;
    }

    /**
     * @param relativeURI
     *            The base to set.
     */
    public static void setRelativeURI(URI relativeURI) {
        BASE = relativeURI;
    }

    /**
     * @return Returns the project name.
     */
    public static String getProjectName() {
        return PROJECTNAME;
    }

    /**
     * @param projectName
     *            the project name to set.
     */
    public static void setProjectName(String projectName) {
        PROJECTNAME = projectName;
    }

    /**
     * Forces a refresh of one source, and then of its companion field source if one exists. It
     * returns quietly when the provider is null, when the schema is read-only, or when there is no
     * such source. Exceptions from the refresh are printed and not rethrown.
     */
    public static void rebuildSchemaSource(SchemaProvider provider, String sourceId, SchemaWarningHandler handler) {
        if (provider != null) {
            // The schema name passed to isReadOnly is the source ID itself, because the helper
            // returns its argument unchanged.
            if (provider.isReadOnly(X_getInitialSchemaNameForSchemaSourceId(sourceId))) {
                return;
            }

            SchemaSource source = provider.getSource(sourceId);
            if (source == null) {
                return;
            }

            // A source without a URI cannot be refreshed. Only URL-typed sources report a
            // not-configured warning through the handler; the rest return silently.
            if (source.getURI() == null) {
                if (source.getSourceType() == LocationType.URL) {

                    List<String> warnings = new ArrayList<String>();
                    warnings.add(GHMessages.StaticSchemaProvider_notConfigSchema);
                    handler.addWarnings(source, warnings);
                }
                return;
            }

            try {
                X_refresh(provider, source, handler);
                // The companion source's ID is the source ID with the string form of its type
                // appended. It is refreshed only after the main source succeeds.
                SchemaSource fieldSchemaSource = provider.getSource(source.getID() + source.getType());
                if (fieldSchemaSource != null) {
                    X_refresh(provider, fieldSchemaSource, handler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a SchemaRefreshJob for the single source with force set, so the refresh is requested
     * regardless of any cached state.
     */
    private static void X_refresh(SchemaProvider provider, SchemaSource source, SchemaWarningHandler handler) throws Exception {
        final SchemaRefreshJob.Builder b = new SchemaRefreshJob.Builder(provider);
        b.source(source);
        b.handler(handler);
        b.force(true);
        b.execute();
    }

    // helper
    private static String X_getInitialSchemaNameForSchemaSourceId(String sourceID) {
        return sourceID;
    }

    /**
     * Each apply looks up the provider at call time. It returns null both for an unknown schema
     * name and for a schema without a target namespace.
     */
    public static Function<String, String> getTargetNamespaceResolver() {
        return new Function<String, String>() {
            @Override
            public String apply(String schemaName) {
                final Schema schema = getSchemaProvider().getSchema(schemaName);
                return schema == null ? null : schema.getTargetNamespace();
            }
        };
    }

    /**
     * Produces one QNode per root that has a definition with the same ID. Roots with no matching
     * definition are skipped, so the result may be shorter than the root list or empty.
     */
    private static Collection<QNode> asQNodes(Schema schema) {
        Collection<QNode> nodes = new ArrayList<QNode>();
        for (Root root : schema.getRoots().getChildrenRO()) {
            Definition definition = schema.getDefinitions().getChild(root.getID());
            if (definition != null) {
                nodes.add(QNodeFactory.asNode(schema, definition));
            }
        }
        return nodes;
    }

    public static Function<String, Iterable<QNode>> getSchemaPaths() {
        return new Function<String, Iterable<QNode>>() {
            @Override
            public Iterable<QNode> apply(String targetNamespace) {
                // A null second argument is passed to the lookup. An unknown namespace yields an
                // empty list, never null.
                final Schema schema = getSchemaProvider().getSchemaByNamespace(targetNamespace, null);
                if (schema == null) {
                    return Collections.emptyList();
                }
                return asQNodes(schema);
            }
        };
    }

}
