/*
 * Tree node view giving parent, children, name and meta type.
 */
package com.talnoro.a3.path;

import java.util.List;

public interface NameNode<T> {
	
	T getParent();
	
	List<T> getChildren();
	
	String getName();
	
	String getMetaType();

}
