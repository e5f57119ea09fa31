/*
 * Bundles the four per-processor components that a plugin contributes. NodeProcessorManager
 * discovers instances through ServiceRegistry and copies each component into its maps under the
 * factory's ID.
 */
package com.talnoro.a3.a3utils.nodeprocessing.api;

/**
 * Pivotal class that ties together all implementations of a particular kind of node processor.
 * In general these simple act as holder elements for objects that are created once a plugin
 * is registered with NodeProcessorManager via the NodeProcessorPlugin.EXTENSION_POINT_ID
 * extension point.
 */
public class NodeProcessorPlugin {
	
	/**
	 * The class object itself serves as the service key passed to
	 * ServiceRegistry.getServiceReferences.
	 */
	public static final Class<NodeProcessorPlugin> EXTENSION_POINT_ID = NodeProcessorPlugin.class;
	private final INodeProcessorFactory m_factory;
	private final INodeProcessorSchemaPropertySupport m_schemaPropertySupport;
	private final INodeProcessorSessionInitialiser m_initialiser;
	private final NodeProcessorUIFactory m_uiFactory;
	
	/**
	 * Creates a plugin to provide the specified <code>factory</code>, <code>schemaPropertySupport</code>,
	 * <code>initiailser</code>, and <code>uiFactory</code> type implementations for its node processor.
	 * 
	 * @param factory default instancing mechanism for node processors. 
	 * @param uiFactory how to produce user interface for the node processor to create its configuration. 
	 * @param schemaPropertySupport schema property support for the node processor
	 * @param initiailser initialises session objects for the node processor
	 */
	public NodeProcessorPlugin(final INodeProcessorFactory factory, final NodeProcessorUIFactory uiFactory, final INodeProcessorSchemaPropertySupport schemaPropertySupport, final INodeProcessorSessionInitialiser initiailser) {
		// The factory must be non-null, since registration reads its ID first. The schema support
		// and initialiser may be null, because the manager and the session check for null before
		// using them. The UI factory is stored as given.
		m_factory = factory;
		m_uiFactory = uiFactory;
		m_schemaPropertySupport = schemaPropertySupport;
		m_initialiser = initiailser;
	}
	
	public INodeProcessorFactory getNodeProcessorFactory(){
		return m_factory;
	}
	
	public INodeProcessorSchemaPropertySupport getNodeFormatterSchemaPropertySupport() {
		return m_schemaPropertySupport;
	}
	
	public INodeProcessorSessionInitialiser getNodeFormatterSessionInitialiser() {
		return m_initialiser;
	}
	
	public NodeProcessorUIFactory getNodeProcessorUIFactory() {
		return m_uiFactory;
	}
}
