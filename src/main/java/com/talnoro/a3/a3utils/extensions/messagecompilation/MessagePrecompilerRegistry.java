/*
 * Builds the list of message precompilers declared under the com.talnoro.a3.messagePrecompilers
 * extension point, creating each from its implClass attribute.
 */
package com.talnoro.a3.a3utils.extensions.messagecompilation;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class MessagePrecompilerRegistry {
	
	private static List<AbstractMessagePrecompiler> s_messageCompilationExtensionItems;
	
	/**
	 * Synchronized, so concurrent first calls build the list only once. Later calls return the
	 * same list, even when it is empty.
	 */
	public static synchronized List<AbstractMessagePrecompiler> getExtensions() {
		
		if( s_messageCompilationExtensionItems != null ) {
			return s_messageCompilationExtensionItems;
		} 
		
		s_messageCompilationExtensionItems = new ArrayList<AbstractMessagePrecompiler>();
		IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.messagePrecompilers");
		for (IConfigurationElement element : extensions) {
			try {
				s_messageCompilationExtensionItems.add((AbstractMessagePrecompiler) element.createExecutableExtension("implClass"));
			} catch (Throwable exception) {
				exception.printStackTrace();
			}
		}
		
		return s_messageCompilationExtensionItems;
	}
}
