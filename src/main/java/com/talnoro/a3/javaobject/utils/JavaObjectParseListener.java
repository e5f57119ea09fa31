package com.talnoro.a3.javaobject.utils;

/**
 * 
 * Notifies users of problems encountered parsing java objects through reflection
 */
public interface JavaObjectParseListener {
	/**
	 * className is the name that failed to load, and problem is the loader's message.
	 */
	void classProblem(String className, String problem);
	void fieldIgnored(Class<?> container, ObjectMemberAccessor oma, String reason);
	}
