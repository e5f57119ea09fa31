/*
 * Declares a store of TransportDefinition objects keyed by string ID, plus operations that obtain
 * a Transport for an ID and thread ID, gather all transports into a caller's list, and update
 * them.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;

import java.util.List;

public interface TransportDefinitionManager {

	void addDefinition(String id, TransportDefinition def);

	TransportDefinition removeDefinition(String id);

	Iterable<String> getDefinitionIDs();

	TransportDefinition getDefinition(String id);
	
	void removeAllDefinitions();

	boolean definitionExists(String id);

	Transport getTransport(String id, Integer threadID) throws TransportManagerException;

	void getAllTransports(List<Transport> transports);
	
	void update(String id, Config config, String type) throws TransportManagerException;

	void updateAllTransports();
}
