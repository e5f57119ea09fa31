/*
 * Location kinds, each stored in config by its numeric code as text; for example URL is
 * represented as "102".
 */
package com.talnoro.schema;

import com.talnoro.config.Config;

import java.util.Collection;
import java.util.Collections;

public enum LocationType implements Config.MigrateToEnum {
    FILE(101),
    URL(102),
    UDDI(104),
    INLINE(105);

	private final int value;
	
	private LocationType(int value) {
		this.value = value;
	}
	
	@Override
	public Collection<String> representations() {
		return Collections.singleton(String.valueOf(value));
	}	
}
