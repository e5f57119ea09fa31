package com.talnoro.a3.plugins;

import com.talnoro.lang.Factory;
import com.talnoro.utils.PairValue;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class A3Plugin {
	
	private static class ExtensionSupport {
		/**
		 * Kept as a list, so extensions keep their registration order and lookup by identifier is
		 * a linear scan.
		 */
		List<PairValue<A3Extension,Factory<Object>>> extensions = new ArrayList<PairValue<A3Extension,Factory<Object>>>();

		public void add(Class<?> templateId, Factory<Object> factory) {
			// Each registration gets a fresh random UUID, so registering the same class twice
			// yields two distinct extensions.
			extensions.add(PairValue.of(new A3Extension(templateId, createId()), factory));
		}

		public Collection<A3Extension> getA3Extensions() {
			List<A3Extension> a3Extensions = new ArrayList<A3Extension>();
			for (PairValue<A3Extension,Factory<Object>> pv : extensions) {
				a3Extensions.add(pv.getFirst());
			}
			return Collections.unmodifiableList(a3Extensions);
		}

		public Object create(String id) {
			if (id ==  null) {
				return null;
			}
			for (PairValue<A3Extension, Factory<Object>> pv : extensions) {
				if (pv.getFirst().getUniqueIdentifier().equals(id)) {
					// The factory is called on every lookup; whether a new object comes back
					// depends on the factory.
					return pv.getSecond().newInstance();
				}
			}
			
			return null;
		}

		private String createId() {
			return UUID.randomUUID().toString();
		}
		
	}

	private final ExtensionSupport extensionSupport = new ExtensionSupport();
	private   boolean activated = false;
	
	protected final void registerExtension(Class<?> templateId, Factory<Object> factory) {
		if (templateId == null) {
			throw new IllegalArgumentException("templateId cannot be null");
		}
		if (factory == null) {
			throw new IllegalArgumentException("factory cannot be null");
		}
		extensionSupport.add(templateId, factory);
	}
	
	/**
	 * Every call to the wrapping factory returns this same instance, so it acts as a shared
	 * singleton.
	 */
	protected final void registerExtension(Class<?> templateId, final Object instance) {
		if (instance == null) {
			throw new IllegalArgumentException("instance cannot be null");
		}
		registerExtension(templateId, new Factory<Object>() {
			@Override
			public Object newInstance() {
				return instance;
			}
		});
	}

	public final boolean isActivated(){
		return activated ;
	}
	
	
	/**
	 * Defines the human description of the plugin 
	 */
	public String getDescription() {
		return null ;
	}
	/**
	 * The provider of the plugin; none by default.
	 */
	public String getProvider() {
		return null;
	}

	/**
	 * The version of the plugin; none by default.
	 */
	public String getVersion() {
		return null;
	}

	/**
	 * The unique identifier for the plugin; by default its class name.
	 */
	public String getUniqueIdentifier() {
		return this.getClass().getName();
	}
	
	/**
	 * Defines the names of the extension points and the implementation classes that fulfil them.
	 */
	@Deprecated
	protected Iterable<A3Extension> getExtensions() {
		return Collections.emptyList();
	}
	
	public final Iterable<A3Extension> extensions() {
		// Extensions from the deprecated override come first, then those added through
		// registerExtension.
		return Iterables.concat(getExtensions(), extensionSupport.getA3Extensions());
	}

	/**
	 * Called when the plugin is being unloaded, plugins should stop all long running 
	 * activities at this point. Shutdown should not throw exceptions.
	 */
	public void shutdown() throws Exception {
		this.activated = false ;
	}
	/**
	 * Called when the plugin is first initialised. Start up should not throw exceptions.
	 */
	public void startup() throws Exception {
		this.activated = true ;
	}
	
	@Deprecated
	protected Object getInstance(String uniqueID) {
		return null ;
	}

	public final Object createInstance(String uniqueID) {
		// The deprecated hook wins when it returns non-null; only otherwise is the registered
		// factory used.
		Object ret = getInstance(uniqueID);
		if (ret == null) {
			ret = extensionSupport.create(uniqueID);
		}
		return ret;
	}
}
