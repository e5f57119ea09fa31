/*
 * Callback interface told when a transport is added, updated with its old and new names, or
 * deleted.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.config.Config;

public interface TransportManagerListener {

	void transportAdded(String name, String transportTemplateType, Config config);

	void transportUpdated(String oldName, String newName,  Config config);

	void transportDeleted(String name, String transportTemplateType);
}
