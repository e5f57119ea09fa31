/*
 * Base token model that keeps a name and stores it under the "name" key. On restore a missing key
 * keeps the current name, which the second constructor sets to the type's visual name.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.wsSecurity.action.SecurityAction;

public abstract class NamedTokenModelImpl implements NamedTokenModel {
	
	private String name;

	NamedTokenModelImpl(String name) {
		this.name = name;
	}
	
	NamedTokenModelImpl(SecurityAction.Type type) {
		this(type.getVisualName());
	}
	
	@Override
	public void saveState(Config config) {
		config.set("name", getName());
	}

	@Override
	public void restoreState(Config config) {
		setName(config.getString("name", getName()));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

}
