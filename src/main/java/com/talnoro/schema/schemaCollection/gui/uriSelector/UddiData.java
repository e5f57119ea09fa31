/*
 * Mutable holder for the details the registry dialog returns with a picked resource. save and
 * restore map each of the seven fields to its own fixed config key, so any key renamed in one must
 * be renamed in the other. The panel calls them only while its location type is UDDI.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.config.Config;

final class UddiData{
	private String resource;
	private String serviceKey;
	private String externalKey;
	private String username;
	private String password;
	private String header1;
	private String header2;

	/**
	 * @return the resource
	 */
	public String getResource() {
		return resource;
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * @return the serviceKey
	 */
	public String getServiceKey() {
		return serviceKey;
	}

	/**
	 * @param serviceKey the serviceKey to set
	 */
	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}

	/**
	 * @return the externalKey
	 */
	public String getExternalKey() {
		return externalKey;
	}

	/**
	 * @param externalKey the externalKey to set
	 */
	public void setExternalKey(String externalKey) {
		this.externalKey = externalKey;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the header1
	 */
	public String getHeader1() {
		return header1;
	}

	/**
	 * @param header1 the header1 to set
	 */
	public void setHeader1(String header1) {
		this.header1 = header1;
	}

	/**
	 * @return the header2
	 */
	public String getHeader2() {
		return header2;
	}

	/**
	 * @param header2 the header2 to set
	 */
	public void setHeader2(String header2) {
		this.header2 = header2;
	}

	/**
	 * Overwrites every field. Keys missing from the config leave the matching field null instead
	 * of keeping its previous value.
	 */
	public void restore(Config config){
		this.resource = config.getString("registryResource", null); //$NON-NLS-1$
		this.serviceKey = config.getString("registryServiceKey", null); //$NON-NLS-1$
		this.externalKey = config.getString("registryExternalLinkKey", null); //$NON-NLS-1$
		this.username = config.getString("registryUsername", null); //$NON-NLS-1$
		this.password = config.getString("registryPassword", null); //$NON-NLS-1$
		this.header1 = config.getString("registryHeader1", null); //$NON-NLS-1$
		this.header2 = config.getString("registryHeader2", null); //$NON-NLS-1$
	}

	/**
	 * Writes all seven keys on every call, under the same names that restore reads.
	 */
	public void save(Config config){
		config.set("registryResource", this.resource); //$NON-NLS-1$
		config.set("registryServiceKey", this.serviceKey); //$NON-NLS-1$
		config.set("registryExternalLinkKey", this.externalKey); //$NON-NLS-1$
		config.set("registryUsername", this.username); //$NON-NLS-1$
		config.set("registryPassword", this.password); //$NON-NLS-1$
		config.set("registryHeader1", this.header1); //$NON-NLS-1$
		config.set("registryHeader2", this.header2); //$NON-NLS-1$
	}
}
