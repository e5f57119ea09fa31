/*
 * Resolves a namespace declaration by searching a node's attribute children and then its enclosing
 * XML elements, returning the first value declared or null.
 */
package com.talnoro.a3.path;

import com.google.common.base.Function;

import org.apache.commons.lang.StringUtils;

public interface NamespaceLookupProvider {

	/**
	 * Each ancestor is resolved through the recurse argument instead of this object, so a wrapping
	 * provider passed as recurse applies at every level.
	 */
	NamespaceLookupProvider DEFAULT = new NamespaceLookupProvider() {
		@Override
		public <T extends NameNode<T>> String getValue(NamespaceLookupProvider recurse, T node, String xmlnsAttributeName, Function<? super T,? extends String> valueProvider) {
			if (node == null) return null;
			
			for (T child : node.getChildren()) {
				if (child != null && "xml.Attribute".equals(child.getMetaType()) && xmlnsAttributeName.equals(child.getName())) {
					String value = valueProvider.apply(child);
					// An empty default xmlns declaration means no namespace and yields null; empty
					// prefixed values are returned as they are.
					if (StringUtils.isEmpty(value) && "xmlns".equals(xmlnsAttributeName)) return null;
					return value;
				}
			}
	
			// not declared here: continue with the enclosing XML element
			node = node.getParent();
			if (node != null && "xml.Element".equals(node.getMetaType())) {
				return recurse.getValue(recurse, node, xmlnsAttributeName, valueProvider);
			} else {
				return null;
			}
		}
	};

	<T extends NameNode<T>> String getValue(NamespaceLookupProvider recurse, T node, String xmlnsAttributeName, Function<? super T,? extends String> valueProvider);
}
