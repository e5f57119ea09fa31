/*
 * Wraps one configuration element of a message schema extension and reads its values afresh on
 * each call. It reads the id and messageSchema attributes as strings, the value of each schemaType
 * child as a SchemaType, and the messageSchemaSource attribute as a class that the platform
 * instantiates.
 */
package com.talnoro.a3.a3utils.extensions.messageschemas;

import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class MessageSchemaItem {
	
	private final IConfigurationElement m_element;

	public MessageSchemaItem(IConfigurationElement element) {
		m_element = element;
	}
	
	public String getID() {
		return m_element.getAttribute("id");
	}
	
	public SchemaType[] getSchemaTypes() throws CoreException {
		IConfigurationElement[] schemaTypes = m_element.getChildren("schemaType");
		SchemaType[] ret;
		// No schemaType children gives null, not an empty array, so callers must allow for null.
		if (schemaTypes.length == 0) {
			ret = null;
		}
		else {
			ret = new SchemaType[schemaTypes.length];
			for (int i = 0; i < schemaTypes.length; i++) {
				ret[i] = new SchemaType(schemaTypes[i].getAttribute("value"));
			}
		}
		return ret;
	}
	
	public String getMessageSchema() {
		return m_element.getAttribute("messageSchema");
	}
	
	public SchemaSource getMessageSchemaSource() throws CoreException {
		SchemaSource schemaSource = (SchemaSource) m_element.createExecutableExtension("messageSchemaSource");
		return schemaSource;
	}
}
