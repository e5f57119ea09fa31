/*
 * Registers transport definitions by id in a HashMap and forwards lookups and updates to them.
 * Removing one definition deletes its live transports, while removing all only reinitialises them
 * before clearing the map. Iteration order over definitions is not defined.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTransportDefinitionManager implements TransportDefinitionManager
{
	private final Map<String, TransportDefinition> m_transportDefinitions;

	public DefaultTransportDefinitionManager() {
		this.m_transportDefinitions = new HashMap<String,TransportDefinition>();
	}

	@Override
	public void addDefinition(String id, TransportDefinition definition) {
		// An existing definition under the same id is replaced without touching its transports.
		this.m_transportDefinitions.put(id, definition);
	}

	@Override
	public TransportDefinition getDefinition(String id)
	{
		return this.m_transportDefinitions.get( id );
	}

	@Override
	public Iterable<String> getDefinitionIDs()
	{
		// Returns the map's live key set, not a copy.
		return this.m_transportDefinitions.keySet();
	}

	@Override
	public TransportDefinition removeDefinition(String id)
	{
		// The id must be registered: remove yields null for an unknown id, and the loop then
		// dereferences it.
		TransportDefinition definition = this.m_transportDefinitions.remove( id );
		for (Transport transport : definition.getTransports() ) {
			if( transport != null ) {
				transport.delete();
			}
		}
		return definition;
	}


	@Override
	public void removeAllDefinitions()
	{
		for (TransportDefinition definition : this.m_transportDefinitions.values())
		{
			// The try is per definition, so a failure skips the rest of that definition's
			// transports but the other definitions are still reinitialised.
			try {
				for (Transport transport : definition.getTransports() ) {
					if( transport != null ) {
						transport.reinitialise();
					}
				}
			} catch (Throwable t) { /** ignore any exceptions */ }
		}

		this.m_transportDefinitions.clear();
	}

	@Override
	public boolean definitionExists( String id )
	{
		return this.m_transportDefinitions.containsKey( id );
	}

	@Override
	public Transport getTransport(String def, Integer inst) throws TransportManagerException {
        // The definition must exist; the call may create the instance lazily and return null if
        // creation fails.
        return this.m_transportDefinitions.get( def ).getTransport( inst );
	}

	@Override
	public void getAllTransports(List<Transport> transports)
	{
		// Adds to the caller's list without clearing it and skips empty null slots.
		for (TransportDefinition definition : this.m_transportDefinitions.values() )
		{
			for (Transport transport : definition.getTransports() ) {
				if( transport != null ) {
					transports.add( transport );
				}
			}
		}
	}

	@Override
	public void update(String id, Config config, String displayName) throws TransportManagerException {
		TransportDefinition definition = this.m_transportDefinitions.get(id);
		definition.update(config, displayName);
	}

	@Override
	public void updateAllTransports() {
		for (Map.Entry<String, TransportDefinition> stringTransportDefinitionEntry : m_transportDefinitions.entrySet()) {
			try {
				final TransportDefinition transportDefinition = stringTransportDefinitionEntry.getValue();
				// Feeds each definition its own saved config and name, which makes it restore that
				// state into all of its transports; a failure in one does not stop the others.
				update(stringTransportDefinitionEntry.getKey(), transportDefinition.saveState(), transportDefinition.getDisplayName());
			} catch (TransportManagerException e) {
				// ignored
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();
		output.append("Transports:\n"); //$NON-NLS-1$
		for (Map.Entry<String, TransportDefinition> entry : m_transportDefinitions.entrySet()) {
			TransportDefinition transportDefinition = entry.getValue();
			// One line per slot, so null slots show up as "uninitialised!" next to their
			// definition id.
			for (Transport transport : transportDefinition.getTransports()) {
				output.append("\t").append(entry.getKey()).append(" - "); //$NON-NLS-1$ //$NON-NLS-2$
				if (transport == null) {
					output.append("uninitialised!"); //$NON-NLS-1$
				} else {
					output.append(transport.getDisplayName());
				}
				output.append("\n"); // intentionally not platform specific //$NON-NLS-1$
			}
		}
		return output.toString();
	}
}
