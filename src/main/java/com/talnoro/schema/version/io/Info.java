/*
 * Read-only view of one stored snapshot entry that can write its fields into a Config.
 */
package com.talnoro.schema.version.io;

import com.talnoro.config.Config;

interface Info {
	String getSourceId();

	String getSchemaName();
	String getSchemaPath();

	long getCreated();

	String getOldSchemaName();

	void saveState(Config config);
}
