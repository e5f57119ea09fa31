/*
 * Adds Content-Type and SoapAction child nodes to a target message node from schema properties,
 * recognising each property by the suffix of its name. Before that, moveSoapAction rewrites SOAP
 * 1.2 property sets so that the action travels as an "action" parameter of the Content-Type rather
 * than as a separate SoapAction. A child is only added when the target has no child with the same
 * target name, so existing nodes are never overwritten. Subclasses can change how names are mapped
 * and compared by overriding getTargetName and getName.
 */
package com.talnoro.schema;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;
import com.google.common.collect.Sets;

import java.util.Collection;

/**
 * SoapSchemaListener appropriately adds the content type and SoapAction values.
 */
public class SoapSchemaListener implements SchemaPropertyListener {
	private final MessageFieldNode target;

	public static Iterable<SchemaProperty> moveSoapAction( Iterable<SchemaProperty> in) {
		SchemaProperty contentType = null;
		SchemaProperty soapAction = null;
		SchemaProperty soapVersion = null;

		// When several properties end with the same suffix, the last one wins.
		for( SchemaProperty s : in) {
			String name = s.getName();
			if( name != null) {
				if( name.endsWith( "SOAP Version")) {
					soapVersion = s;
				} else if( name.endsWith( "Content-Type")) {
					contentType = s;
				} else if( name.endsWith( "SoapAction")) {
					soapAction = s;
				}
			}
		}

		// Only the SOAP 1.2 envelope namespace triggers the rewrite. Any other version, or a
		// missing one, returns the input unchanged.
		if( soapVersion == null || !"http://www.w3.org/2003/05/soap-envelope".equals( soapVersion.getValue())) {
			return in;
		}
		if( soapAction == null || soapAction.getValue() == null) {
			return in;
		}

		if( contentType == null) {
			// Without a Content-Type property, the SOAP 1.2 media type is used as the base value.
			contentType = new SchemaProperty( "Content-Type", "application/soap+xml");
		}

		// The result is a new HashSet, so the input is left untouched and its iteration order is
		// not kept.
		Collection<SchemaProperty> out = Sets.newHashSet( in);
		out.remove( contentType);
		out.remove( soapAction);

		// The merged property keeps the original Content-Type name, including any prefix. For
		// example, Content-Type "application/soap+xml" and SoapAction "urn:op" become a single
		// "application/soap+xml;action=urn:op".
		out.add( new SchemaProperty( contentType.getName(), contentType.getValue() + ";action=" + soapAction.getValue()));

		return out;
	}

	/**
	 * Creates a new {@link SoapSchemaListener} which will set values on the
	 * supplied target.
	 *
	 * @param target
	 *            the message field node to set values on
	 */
	public SoapSchemaListener(MessageFieldNode target) {
		this.target = target;
	}

	/**
	 * Translates sub nodes for a specific interface based on this listener. By
	 * default is does nothing, and passes the name through unchanged.
	 *
	 * @param propertyName
	 *            the name of the node to translate if it will be added
	 * @return the actual name by which the node will appear in the target tree
	 */
	protected String getTargetName(final String propertyName) {
		return propertyName;
	}

	/**
	 * @see com.talnoro.schema.SchemaPropertyListener#schemaPropertiesFound(com.talnoro.schema.SchemaProperties)
	 */
	@Override
	public void schemaPropertiesFound(SchemaProperties properties) {
		if (properties == null) {
			return;
		}

		// After a SOAP 1.2 rewrite no SoapAction property is left, so only the merged Content-Type
		// child is added.
		for (SchemaProperty entry : moveSoapAction( properties)) {
			String name = entry.getName();
			if (name == null) {
				continue;
			}

			if (name.endsWith("Content-Type")) {
				name = getTargetName("Content-Type");
				// Skipping an existing name also means that, if two properties map to the same
				// name, the first one added wins.
				if (hasChildByName(name)) {
					continue;
				}

				addChild(name, entry.getValue());

			} else if (name.endsWith("SoapAction")) {
				name = getTargetName("SoapAction");
				if (hasChildByName(name)) {
					continue;
				}

				addChild(name, entry.getValue());
			}
		}
	}

	/**
	 * Returns true if the target node has a child with the specified fully
	 * qualified name.
	 *
	 * @param name
	 *            the name to check
	 * @return whether the child exists
	 */
	protected boolean hasChildByName(String name) {
		for (MessageFieldNode child : target.getChildren()) {
			if (name.equals(getName(child))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The the fully qualified name of the specified node.
	 *
	 * @param child
	 *            the node to resolve the name for
	 * @return the name of child
	 */
	protected String getName(MessageFieldNode child) {
		return child.getName();
	}

	/**
	 * Adds a new string child node to the target.
	 *
	 * @param name
	 *            the name of the new node, as it appears relative to the target
	 *            node
	 * @param value
	 *            the value to set for the new node
	 */
	private void addChild(String name, String value) {
		MessageFieldNode node = target.createNewNode();
		node.setName(name);
		// The value and the expression are both set to the same literal string.
		node.setValue(value, NativeTypes.STRING.getInstance());
		node.setExpression(value, NativeTypes.STRING.getInstance());
		target.addChild(node);
	}
}
