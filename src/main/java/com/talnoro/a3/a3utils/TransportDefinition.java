/*
 * Describes a stored transport type that can save itself to Config, be updated from a Config with
 * a display ID, and create or look up Transport instances by integer ID.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;

import java.util.List;

public interface TransportDefinition {

    /**
     * @return a serialized form of this transport type.
     */
    Config saveState();

    /**
     * @return a user-readable name for this type.
     */
    String getDisplayName();

    /**
     * @return the identifier of the plugin template used by this resource.
     */
    String getTemplateType();

    /**
     * Returns the transports this definition holds; new_Transport does not add to this list.
     */
    List<Transport> getTransports();
    
    /**
     * Create a new Transport - but don't add it to the list attribute of the
     * object.
     */
    Transport new_Transport( Integer id) throws TransportManagerException;

    void update(Config definition, String displayid) throws TransportManagerException;

    Transport getTransport(Integer id) throws TransportManagerException;
}
