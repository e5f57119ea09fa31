/*
 * Immutable holder for the three browser values. Its final fields are set once in the constructor,
 * and nulls are stored and returned as given.
 */
package com.talnoro.fieldactions.value.formatting;

class ClassBrowserInfoImpl implements ClassBrowserInfo{

	private final String m_jarFilePath;
	private final String m_className;
	private final String m_filter;
	
	ClassBrowserInfoImpl(String jarFilePath, String className, String filter){
		m_jarFilePath = jarFilePath;
		m_className = className;
		m_filter = filter;
	}
	
	@Override
	public String getFilter() {
		return m_filter;
	}
	
	@Override
	public String getClassName() {
		return m_className;
	}
	
	@Override
	public String getJarFilePath() {
		return m_jarFilePath;
	}
}
