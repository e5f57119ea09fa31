package com.talnoro.schema.refresh;

/**
 * Indicates a failure related to schema refresh.
 *
 */
 class SchemaRefreshException extends RuntimeException{
	/**
	 * Unchecked, so callers are not forced to catch it; the cause is left null.
	 */
	public SchemaRefreshException(String message){
		this(message, null);
	}
	
	public SchemaRefreshException(String message, Throwable t){
		super(message, t);
	}
}
