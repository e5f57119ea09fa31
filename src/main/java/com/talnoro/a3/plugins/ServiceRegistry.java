/*
 * Static registry that, on first class load, collects A3Plugins from the com.talnoro.a3.a3plugin
 * extension point and from item providers, starts each, and indexes their extensions both by
 * extension point and by unique id. Callers get services by iterating ServiceReferences for a
 * class or through a ServiceListener, which also hears of plugins added later by
 * registerExtensions. Each reference resolves its object lazily through getInstance and the owning
 * plugin. A plugin whose extensions fail to register is removed from both indexes and shut down.
 */
package com.talnoro.a3.plugins;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.about.AboutBox;
import com.talnoro.utils.EclipseUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The service registry builds from the plugin.xml file as well as adding any programmatic contributions.
 */
 
public class ServiceRegistry { 
	/**
	 * Receives a ServiceReference for each extension whose service class is identical to the
	 * listener's; extensions declared by a string extension point id have no service class and
	 * never match.
	 */
	public static abstract class ServiceListener<T> {
		private final Class<T> serviceClass;

		public ServiceListener(Class<T> serviceClass) {
			this.serviceClass = serviceClass;
		}

		public Class<T> getServiceClass() {
			return serviceClass;
		}

		private void handleExtension(final A3Extension e) {
			if (e.getServiceClass() == serviceClass) {
				// The reference looks the service up on each getService call, and Class.cast
				// throws ClassCastException if the plugin returns another type.
				ServiceReference<T> ref = new ServiceReference<T>(serviceClass, e.getUniqueIdentifier()) {
					@Override
					public T getService() {
						return serviceClass.cast(ServiceRegistry.getInstance(getUniqueIdentifier()));
					}
				};
				callback(ref);
			}
		}

		public abstract void callback(ServiceReference<T> reference);
	}

	private static final List<ServiceListener<?>> listeners = new ArrayList<ServiceListener<?>>(); 

	// templateid -> {extension id, extension }
	private static Map<String, Map<String, A3Extension>> m_extensions;

	// extension id -> plugin
	private static Map<String, A3Plugin> m_extensionToPlugin;

	// every plugin created, in discovery order
	private static final Set<A3Plugin> m_allPlugins = new LinkedHashSet<A3Plugin>();

	static {
		Iterable<A3PluginExtensionItemProvider> extensionProviders = getExtensionProviders();
	
		if (m_extensions != null) {
			throw new IllegalStateException(GHMessages.ServiceRegistry_initializedA3Reg);
		}

		m_extensions = new HashMap<String, Map<String, A3Extension>>();
		m_extensionToPlugin = new HashMap<String, A3Plugin>();
		Set<A3Plugin> plugins = findPlugins(extensionProviders);
		
		// forceLoad is true, so a plugin whose startup threw is still registered if it reports
		// itself activated.
		startup(plugins, true);
	}
	
	/**
	 * Used to add additional A3Plugins.
	 */
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	public static void registerExtensions(A3PluginExtensionItem item) {
		// Creates and starts the item's plugin, indexing its extensions, then notifies the
		// listeners registered so far.
		Set<A3Plugin> plugins = handlePluginExtensions(Collections.singletonList(item));
		startup(plugins, true);
		List<ServiceListener<?>> current;
		synchronized (ServiceListener.class) {
			// Callbacks run on this copy, so listeners added during them are not visited in this
			// pass.
			current = new ArrayList<ServiceListener<?>>(listeners);
		}
		for(A3Plugin p : plugins) {
			// A plugin absent from the id index failed to register or contributed no extensions,
			// so there is nothing to announce.
			if (!m_extensionToPlugin.containsValue(p)) {
				continue;
			}
			for (A3Extension e : p.extensions()) {
				Class<?> serviceType = e.getServiceClass();
				for (ServiceListener listener : current) {
					if (listener.getServiceClass() == serviceType) {
						listener.handleExtension(e);
					}
				}				
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static List<A3PluginExtensionItemProvider> getExtensionProviders() {
		List<A3PluginExtensionItemProvider> providers = new ArrayList<A3PluginExtensionItemProvider>();
		// Each provider element's class attribute is instantiated; one that fails is printed and
		// skipped.
		for (IConfigurationElement element: EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.a3pluginExtensionItemProvider")) {
			try {
				providers.add((A3PluginExtensionItemProvider)element.createExecutableExtension("class"));
			}
			catch (Throwable exception) {
				exception.printStackTrace();
			}
		}
		return providers;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> void registerServiceListener(ServiceListener<T> listener) {
		synchronized (ServiceListener.class) {
			listeners.add(listener);
		}
		
		// The new listener is replayed every extension already indexed under its class name; later
		// ones arrive through registerExtensions.
		Map<String, A3Extension> extensions = m_extensions.get(listener.getServiceClass().getName());
		if (extensions != null) {
			for (A3Extension e : extensions.values()) {
				listener.handleExtension(e);
			}
		}
	}
	
	@Deprecated
	public static <T> Iterable<ServiceReference<T>> getServiceReferences(final Class<T> clazz) {
		// An unknown class yields an empty set; otherwise the iterator walks the current map for
		// the class and each reference fetches its object only when getService is called.
		final Map<String, A3Extension> extensions = m_extensions.get(clazz.getName());
		if (extensions == null) {
			return Collections.emptySet();
		}
		return new Iterable<ServiceReference<T>>() {

			@Override
			public Iterator<ServiceReference<T>> iterator() {
				return new Iterator<ServiceReference<T>>() {
					Iterator values = extensions.values().iterator();
					@Override
					public boolean hasNext() {
						return values.hasNext();
					}

					@Override
					public ServiceReference<T> next() {
						final A3Extension extension = (A3Extension) values.next();
						return new ServiceReference<T>(clazz, extension.getUniqueIdentifier()) {
							@Override
							public T getService() {
								return clazz.cast(ServiceRegistry.getInstance(getUniqueIdentifier()));
							}
						};
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	/**
	 * Returns every A3Plugin that the registry has created, in discovery order.
	 */
	public static Collection<A3Plugin> getAllPlugins() {
		return Collections.unmodifiableSet(m_allPlugins);
	}

	/**
	 * Returns null for an unknown id; otherwise the owning plugin's createInstance decides, which
	 * for an instance registered directly returns that same object on every call.
	 */
	static Object getInstance(String extensionID) {
		A3Plugin p = m_extensionToPlugin.get(extensionID);
		if (p == null || extensionID == null) {
			return null;
		}
		return p.createInstance(extensionID);
	}

	private static Set<A3Plugin> findPlugins(Iterable<A3PluginExtensionItemProvider> extensionProviders) {
		List<A3PluginExtensionItem> a3PluginExtensions = new ArrayList<A3PluginExtensionItem>();
		
		// Static declarations come before provider items, which fixes discovery order.
		a3PluginExtensions.addAll(getExtensions());

		if ( extensionProviders != null ) {
			for ( A3PluginExtensionItemProvider provider : extensionProviders ){
				a3PluginExtensions.addAll(provider.get());
			}
		}
		
		return handlePluginExtensions(a3PluginExtensions);
	}

	/**
	 * Instantiates each item's plugin, adding successes to the returned set and to m_allPlugins;
	 * one item's failure is logged and the loop continues.
	 */
	private static Set<A3Plugin> handlePluginExtensions(List<A3PluginExtensionItem> a3PluginExtensions) {
		LoaderCallback callback = new LoaderCallback(LoggerFactory.getLogger(ServiceRegistry.class.getName()));
		Set<A3Plugin> plugins = new LinkedHashSet<A3Plugin>();
		
		for (A3PluginExtensionItem a3PluginExtension: a3PluginExtensions) {
			try {
				A3Plugin plugin = a3PluginExtension.getPluginInstance();
				plugins.add(plugin);
				m_allPlugins.add(plugin);
				callback.onPluginRegister(true, a3PluginExtension.getName(), plugin, null);
				AboutBox.addPlugin(plugin);
			} catch (Throwable e) {
				Throwable exception = e;
				// A CoreException wrapping a NoClassDefFoundError is unwrapped so a missing class
				// is reported by its own message and without a stack trace.
				if (exception instanceof CoreException) {
					CoreException core = (CoreException) exception;
					if (core.getCause() instanceof NoClassDefFoundError) {
						exception = core.getCause();
					}
				}
				if (!(exception instanceof NoClassDefFoundError)) {
					exception.printStackTrace();
				}
				callback.onPluginRegister(false, a3PluginExtension.getName(), null, exception.toString());		
			}
			
		}
		
		return plugins;
	}

	@SuppressWarnings("unchecked")
	private static List<A3PluginExtensionItem> getExtensions() {
		List<A3PluginExtensionItem> a3PluginExtensionItems = new ArrayList<A3PluginExtensionItem>();
		
		// An element that cannot be wrapped is printed and skipped.
		for (IConfigurationElement element: EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.a3plugin")) {
			try {
				a3PluginExtensionItems.add(new StaticA3PluginExtensionItem(element));
			}
			catch (Throwable exception) {
				exception.printStackTrace();
			}
		}
		
		return a3PluginExtensionItems;
	}


	private synchronized static void startup(Collection<A3Plugin> plugins, boolean forceLoad) {

		for (A3Plugin plugin:plugins) {
			// With forceLoad false a plugin whose startup threw is skipped; with it true,
			// registration depends only on isActivated.
			if (!startup(plugin) && !forceLoad){
				// Startup failed and loading is not forced.
				continue;
			}
			if (plugin.isActivated()){
				try {
					for (A3Extension e : plugin.extensions()) {
						registerExtension(plugin, e);
					}
				} catch (Throwable th) {
					LoggerFactory.getLogger(ServiceRegistry.class.getName()).log(Level.INFO, 
							"Error registering extensions for: " + plugin.getClass().getName() + ": " + th.getMessage());
					
					// On a failure part-way through, the mappings already added for this plug-in
					// are removed and it is shut down.
					unregisterExtensions(plugin);
					shutdown(plugin);
				}				
			} else {
				LoggerFactory.getLogger(ServiceRegistry.class.getName()).log(Level.INFO, "Didn't start A3Plugin: " + plugin.getClass().getName() + " as it was unavailable.");
			}
		}
	}

	/**
	 * Ids are removed from the extension point maps first because that pass finds them through
	 * m_extensionToPlugin; only then are the plugin's entries dropped from that index.
	 */
	private static void unregisterExtensions(A3Plugin plugin) {
		for (Map<String, A3Extension> map : m_extensions.values()) {
			Iterator<String> ids = map.keySet().iterator();
			while (ids.hasNext()) {
				if (m_extensionToPlugin.get(ids.next()) == plugin) {
					ids.remove();
				}
			}
		}
		Iterator<Map.Entry<String, A3Plugin>> it = m_extensionToPlugin.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, A3Plugin> entry = it.next();
			if (entry.getValue() == plugin) {
				it.remove();
			}
		}		
	}

	/**
	 * Keys each extension by unique id within its extension point. For example, if two plugins
	 * both register id X under point P, the second put returns the first extension, an error is
	 * logged and System.exit ends the process.
	 */
	private static void registerExtension(A3Plugin plugin, final A3Extension e) {
		String epID = e.getExtensionPointID();
		Map<String, A3Extension> map = m_extensions.get(epID);
		if (map == null) {
			map = new HashMap<String, A3Extension>();
			m_extensions.put(epID, map);
		}

		A3Extension err = map.put(e.getUniqueIdentifier(), e);
		if (err != null) {
			LoggerFactory.getLogger(ServiceRegistry.class.getName()).log(Level.ERROR,  "Non unique A3 Extension id: " + plugin.getClass().getName() + " " + e.getUniqueIdentifier());
				System.exit(51);
		}
		
		// This index spans all extension points, so the same id under two different points maps to
		// the plugin registered last.
		m_extensionToPlugin.put(e.getUniqueIdentifier(), plugin);
	}

	/**
	 * Any Throwable from startup, errors included, is logged at INFO and reported as false.
	 */
	private static boolean startup(A3Plugin plugin) {
		try {
			plugin.startup();
			return true;
		} catch (Throwable t){ 
			LoggerFactory.getLogger(ServiceRegistry.class.getName()).log(Level.INFO, "Unable to start A3Plugin: " + plugin.getClass().getName() + " " + t.toString());
			return false;
		}
	}

	/**
	 * Failures are ignored so cleanup after a registration error cannot itself throw.
	 */
	private static void shutdown(A3Plugin plugin) {
		try {
			plugin.shutdown();
		} catch (Throwable t){}
	}
}
