/*
 * Getter-only view of the jar path, class name and filter.
 */
package com.talnoro.fieldactions.value.formatting;

interface ClassBrowserInfo{

	String getJarFilePath();
	
	String getClassName();
	
	String getFilter();
}
