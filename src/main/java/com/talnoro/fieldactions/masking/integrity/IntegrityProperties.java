/*
 * Read access to integrity settings that can also be persisted to config.
 */
package com.talnoro.fieldactions.masking.integrity;

import com.talnoro.config.ConfigSerializable;

public interface IntegrityProperties extends ConfigSerializable
{
	boolean isEnforceIntegrity();

	String getGroupLabel();
}
