/*
 * Gives comparison names for expected nodes, and for actual nodes given an expected parent or
 * root.
 */
package com.talnoro.a3.path;

public interface NameProvider<T> {

	static final NameProvider IDENTITY = ContextAwareNameProvider.identity();

	String getName(T expected);
			
	String getNameGivenParent(T actual, T expectedParent);
	
	String getNameGivenRoot(T actualRoot, T expectedRoot);

}
