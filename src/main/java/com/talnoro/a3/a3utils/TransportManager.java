package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.management.Manager;

import java.util.Collection;
import java.util.Map;

/**
 * Manages transport instances by ID, their templates and listeners told of add, update and delete.
 */
public interface TransportManager extends Manager<Transport> {

	@Override
	Transport addInstance(String id, Transport instance);

	@Override
	Transport getInstance(String id) throws TransportManagerException;

	Collection<Transport> getInstances();

	@Override
	Transport removeInstance(String id) throws TransportManagerException;

	AuthenticationManager getAuthenticationManager();
	
	ExternalProxySource getExternalProxySource();
	
	Transport addTransport(String id, String transportType, Config config, String name)throws TransportManagerException;

	/**
	 * Like the four-argument form, but the created transport is bound to the given thread ID.
	 */
	Transport addTransport(String id, String transportType, Config config, String name, Integer threadID)throws TransportManagerException;

	/**
	 * Registers a definition to build from later, so it throws no manager exception.
	 */
	void addTransport(String id, TransportDefinition definition);

	void addTransportListener(TransportManagerListener listener);
	
	void removeTransportListener(TransportManagerListener listener);
	
	void clear();
	
	void update(String id, Config config, String type) throws TransportManagerException;

	void updateAll();

	/**
	 * Looks up a template by its template type; getTemplateType maps a transport type onto that
	 * key.
	 */
	TransportTemplate getTemplate(String transportTemplateType);

	String getTemplateType(String transportType) throws TransportManagerException;

	/**
	 * Add a non-editable transport template. Non-editable transport templates are contained within plug-ins, and their 
	 * fields cannot be changed via the Transport Template Editor editor.
	 * @param template	The template to be added (of type ConfigDrivenTransportTemplate).
	 */
	void addTransportTemplate(TransportTemplate template);
	
	/** Retrieve Map of Non-editable resource types.
	* 
	* Retrieve the Map of Non-editable resource types, where the key is the transport name,
	* and the value is the ConfigDrivenTransportTemplate for that transport.
	*
	* @return A Map of non-editable resource types.
	*/
	Map<String, TransportTemplate> getNonEditableResourceTypeTransportTemplates();
}
