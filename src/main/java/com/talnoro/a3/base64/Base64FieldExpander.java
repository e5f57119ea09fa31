/*
 * Converts between a Base64 text field and an expanded child message holding the decoded bytes in
 * a data field. Expansion decodes the node's expression and builds a root from the inline Base64
 * schema with one data child. Collapsing reads that child back, as a byte array or hex string, and
 * re-encodes it. The codec is built once from the properties, which are normalised in place.
 */
package com.talnoro.a3.base64;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import org.apache.commons.lang.StringUtils;

public class Base64FieldExpander extends AbstractCollapsibleFieldExpander {

	final Base64Codec m_codec;

	/**
	 * A simple constructor
	 *
	 * @param properties
	 */
	public Base64FieldExpander(FieldExpanderProperties properties) {
		super(properties);
		m_codec = X_buildCodec(properties);
	}

	/**
	 * Collapses the base64 message by copying the data from its only child.
	 */
	@Override
	protected AbstractFieldExpander.Result collapse(MessageFieldNode node, CollapseSettings settings) throws Exception {
		// Collapse expects the shape built by createDefaultStructure: a root child whose first
		// child holds the data.
		if (node.getChild(0) == null || node.getChild(0).getChild(0) == null) {
			throw new Exception("Unable to find data field within message structure");
		}

		byte[] bytes = null;

		if (settings.isGetValue()) {
			Object value = node.getChild(0).getChild(0).getValue();
			if (value instanceof byte[]) {
				bytes = (byte[]) value;
			} else {
				// the case where the value is a hex-encoded string, probably of a stub
				bytes = GeneralUtils.convertHexStringToBytes((String) value);
			}
		} else {
			String nodeContents = node.getChild(0).getChild(0).getExpression();
			//we cannot collapse base64 expressions containing tags, as the encode/decode process would corrupt the new tag, if present 
			if (nodeContents == null || TagUtils.containsTags(nodeContents)) {
				// A null expression also collapses to an empty string.
				return success("");
			}
			bytes = GeneralUtils.convertHexStringToBytes(nodeContents);
		}

		// A null byte array yields an empty string.
		String base64 = bytes != null ? m_codec.encodeLines(bytes) : ""; //$NON-NLS-1$

		return success(base64);
	}

	@Override
	protected void doExpandField(MessageFieldNode node, ExpandSettings ctx) {
		// the expression is the serialized base64 data
		String base64 = node.getExpression();

		// A missing expression decodes to an empty array, so the data field is still created.
		byte[] bytes = base64 != null ? m_codec.decode(base64) : new byte[0];

		// get the field where we want to add the data
		MessageFieldNode child = createDefaultStructure(node, ctx);

		if (ctx.isSetValue()) {
			child.setValue(bytes, NativeTypes.BYTE_ARRAY.getInstance());
		}

		// The expression is set even when the value is not.
		child.setExpression(bytes, NativeTypes.BYTE_ARRAY.getInstance());
	}

	private MessageFieldNode createDefaultStructure(MessageFieldNode node, ExpandSettings ctx) {
		Schema schema = getProperties().getSchemaProvider().getSchema(Base64Constants.INLINE_SCHEMA_SOURCE_ID);
		// Only the schema's first root is used; its definition supplies the root's name, meta type
		// and association.
		Definition rootDef = schema.getRoots().getChild(0).getReferencedDefinition();
		AssocDef rootAD = rootDef.asAssocDef();

		// create root
		MessageFieldNode rootNode = node.createNewNode();
		rootNode.setName(rootAD.getName());

		// add data field
		MessageFieldNode dataNode = rootNode.createNewNode();
		// As the root's only child, this node is what collapse later reads by position.
		dataNode.setName("data"); //$NON-NLS-1$
		rootNode.addChild(dataNode);

		rootNode.setSchemaName(schema.getName());
		rootNode.setExpression(null, NativeTypes.MESSAGE.getInstance());
		rootNode.setMetaType(rootDef.getMetaType());
		rootNode.setAssocDef(rootAD);
		node.addChild(rootNode);

		MessageSchemaMapper.mapToSchema(getProperties().getSchemaProvider(), rootNode);

		return dataNode;
	}

	private Base64Codec X_buildCodec(FieldExpanderProperties properties) {
		Character c62 = '+';
		Character c63 = '/';
		Character pad = '=';
		int len = 0;

		String pref = properties.get(Base64Constants.C62_PREF);
		if( StringUtils.isNotEmpty(pref) ) {
			// Only the first character after trimming is used; for " $x" it is '$'.
			c62 = pref.trim().charAt(0);
		}

		pref = properties.get(Base64Constants.C63_PREF);
		if( StringUtils.isNotEmpty(pref) ) {
			c63 = pref.trim().charAt(0);
		}

		pref = properties.get(Base64Constants.PAD_PREF);
		// An absent key keeps '=', while an empty value selects no padding; this is the only
		// setting where empty differs from absent.
		if( pref != null ) {
			if( StringUtils.isNotEmpty(pref) ) {
				pad = pref.trim().charAt(0);
			} else {
				pad = null;
			}
		}

		pref = properties.get(Base64Constants.LEN_PREF);
		if( StringUtils.isNotEmpty(pref) ) {
			// A non-numeric value throws NumberFormatException out of the constructor.
			len = Integer.valueOf(pref.trim()).intValue();
		}

		// Writing back means all four keys are always present; with only PAD_PREF set to "", they
		// end as "+", "/", "" and "0".
		properties.put(Base64Constants.C62_PREF, c62.toString());
		properties.put(Base64Constants.C63_PREF, c63.toString());
		properties.put(Base64Constants.PAD_PREF, pad != null ? pad.toString() : ""); //$NON-NLS-1$
		properties.put(Base64Constants.LEN_PREF, String.valueOf(len));

		Base64Codec codec = new Base64Codec(c62, c63, pad, len, "\r\n"); //$NON-NLS-1$
		return codec;
	}
}
