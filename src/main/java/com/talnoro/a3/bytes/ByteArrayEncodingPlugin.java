package com.talnoro.a3.bytes;

/**
 * Pairs a schema id with its ByteArrayEncoding, and is registered as a service under its own
 * class.
 */
public class ByteArrayEncodingPlugin {

	/**
	 * The class object is itself the service key used to look up these plugins.
	 */
	public static final Class<ByteArrayEncodingPlugin> EXTENSION_POINT_ID = ByteArrayEncodingPlugin.class;
	
	private final String schemaID;
	private final ByteArrayEncoding helper;
	
	public ByteArrayEncodingPlugin(String schemaID, ByteArrayEncoding helper) {
		this.schemaID = schemaID;
		this.helper = helper;
	}
	
	/**
	 * Get the schema ID for this extension 
	 */
	public String getSchemaID() {
		return schemaID;
	}

	/**
	 * ByteArrayEncoding object that this extension provides
	 */
	public ByteArrayEncoding getHelper() {
		return helper;
	}
	
	
}
