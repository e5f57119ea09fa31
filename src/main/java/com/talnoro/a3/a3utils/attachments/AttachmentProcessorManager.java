/*
 * Keeps attachment processors in a map keyed by each processor's ID, behind a single enum
 * instance. On class initialisation the static block asks ServiceRegistry for every
 * AttachmentProcessorPlugin service and registers each one's processor. A plug-in whose classes
 * are missing, or that throws an Exception, is logged at INFO and skipped so the others still
 * load. Lookups of an unknown ID return null.
 */
package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public enum AttachmentProcessorManager {

	/**
	 * Enum constants are built before the static block runs, so m_processors already exists when
	 * the loader calls register.
	 */
	INSTANCE;

	public static final AttachmentProcessorManager getInstance(){
		return INSTANCE;
	}

	static{
		Iterable<ServiceReference<AttachmentProcessorPlugin>> serviceReferences = ServiceRegistry.getServiceReferences(AttachmentProcessorPlugin.EXTENSION_POINT_ID);

		for(ServiceReference<AttachmentProcessorPlugin> extension : serviceReferences){
			try{
				AttachmentProcessorPlugin plugin = extension.getService();
				INSTANCE.register(plugin);
			}catch (NoClassDefFoundError e) {
				// not a massive problem nor opportunity for recovery
				LoggerFactory.getLogger(AttachmentProcessorManager.class.getName())
					.log(Level.INFO, "Plug-in unable to load Attachment Processor object for " + extension.getUniqueIdentifier() + " as missing JARs");
			}catch (Exception e) {
				// notify but continue on
				LoggerFactory.getLogger(AttachmentProcessorManager.class.getName())
					.log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + e.getMessage());
			}
		}
	}

	private final Map<String, AttachmentProcessor> m_processors = new HashMap<String, AttachmentProcessor>();

	public void register(AttachmentProcessorPlugin plugin){
		AttachmentProcessor processor = plugin.getProcessor();
		// A processor whose ID is already registered replaces the earlier one.
		m_processors.put(processor.getID(), processor);
	}

	public AttachmentProcessor getProcessor(String id) {
		return m_processors.get(id);
	}

	/**
	 * @return all available attachment processors
	 */
	public Collection<AttachmentProcessor> getAllProcessors() {
		return m_processors.values();
	}

}
