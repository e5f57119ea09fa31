/*
 * Decides a tag's value on read and whether reset is allowed.
 */
package com.talnoro.tags.user;

interface UserTagBehaviour {
	Object getData( String name, Object data );
	
	boolean allowResetValue();
}
