/*
 * Builds qualified names of the form "{namespace}local" for message fields, schema definitions and
 * QNodes, and marks attributes with a leading "@". A prefix is resolved by looking for its xmlns
 * declaration on the node and then on its ancestors. The lookup goes through the thread's
 * QNameCache when one is enabled and through DEFAULT otherwise. The name providers and matches
 * methods use these names to feed message processing and to compare fields with schema
 * definitions.
 */
package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.rule.strategy.QPathMatchingStrategy;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.google.common.base.Function;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class QNameUtils {

	/**
	 * Falls back to the field's plain name, so the result is null only when that name is null.
	 */
	public static final MessageProcessingUtils.NameProvider QNAME_PROVIDER = new MessageProcessingUtils.NameProvider() {
		@Override
		public String getName(MessageFieldNode mfn) {
			String qName = getQName(mfn);
			qName = qName == null ? mfn.getName() : qName;
			return qName;
		}
	};

	/**
	 * The lookup argument is used for the step up to the parent, so a caching provider stays in
	 * the chain while another provider searches each node.
	 */
	interface NamespaceLookupProvider {
		String getValue(NamespaceLookupProvider lookup, QNode node, String name);
	}

	static final NamespaceLookupProvider DEFAULT = new NamespaceLookupProvider() {

		@Override
		public String getValue(NamespaceLookupProvider recurse, QNode member, String name ) {
			if(member != null) {
				// Only the node's direct attribute children are checked, and the first one with
				// the wanted name wins. An empty default "xmlns" gives null, which leaves names
				// unqualified, while an empty prefixed declaration is returned as an empty string.
				for(QNode child : member.getChildren()) {
					if(child != null &&
					   "xml.Attribute".equals(child.getType()) &&
					   name.equals(child.getName())) {
						String val = child.getValue();
						if (StringUtils.isEmpty(val) && "xmlns".equals(name)) {
							return null;
						} else {
							return val;
						}
					}
				}
				// Climbs to the parent through the provider passed in, so with a QNameCache active
				// each ancestor's answer is cached too. The search ends with null once a null node
				// is reached.
				return recurse.getValue(recurse, member.getParent(false), name);
			}
			return null;
		}
	};

	private static NamespaceLookupProvider getNamespaceLookupProvider() {
		NamespaceLookupProvider custom = QNameCache.getNamespaceLookupProvider();
		if(custom == null) {
			return DEFAULT;
		}
		return custom;
	}

	/**
	 * Returns a name provider for the given context. When the context has a tag data store, field
	 * values are tag-replaced before namespaces are resolved, and the local name is returned unless
	 * the context requests QName matching.
	 */
	public static MessageProcessingUtils.NameProvider getQNameProvider(final FieldActionProcessingContext fapContext) {
		if (fapContext != null && fapContext.getTagDataStore() != null) {
			return new MessageProcessingUtils.NameProvider() {
				final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(fapContext.getTagDataStore());
				@Override
				public String getName(MessageFieldNode mfn) {
					// Node values come from the field's expression after tag replacement, so
					// declarations written as tags resolve to their current values. A null
					// replacement gives a null value.
					String qName = getQName(mfn, new Function<MessageFieldNode, String>() {
						@Override
						public String apply(MessageFieldNode from) {
							Object obj = replacer.processTaggedString(from.getExpression());
							return obj == null ? null : String.valueOf(obj);
						}
					});
					if (qName == null) {
						qName = mfn.getName();
					} else if(!fapContext.isQNameMatching()) {
						qName = getLocal(qName);
					}
					return qName;

				}
			};
		}

		return QNAME_PROVIDER;
	}

	/**
	 * Gets the local name.
	 * 1. If the name contains braces (}) and does not contain "xmlns" then we assume that there are namespaces attached so pick up the characters after the last brace
	 * 2. Otherwise we look for the ':' which could indicate a namespace, and take the characters after the last colon
	 * 3. Otherwise we just return the name
	 * @param name Name which we are converting to just the local one.
	 * @return the local name
	 */
	public static String getLocal(String name) {
		// Example: "{urn:a}item" has a brace and no "xmlns", which gives "item". "p:item" has no
		// brace, so the text after its last colon gives "item".
		int lastBrace = name.lastIndexOf('}');
		if (lastBrace != -1 && name.indexOf("xmlns") == -1) {
			name = name.substring(lastBrace + 1);
		} else {
			int lastColon = name.lastIndexOf(':');
			if (lastColon != -1) {
				name = name.substring(lastColon + 1);
			}
		}
		return name;
	}

	public static final String getQName(MessageFieldNode mfn) {
		// Only the meta types listed for QName matching are resolved through a QNode; every other
		// field keeps its plain name.
		if(QPathMatchingStrategy.getQNameTypes().contains(mfn.getMetaType())){
			return QPathMatchingStrategy.getName(QNodeFactory.asNode(mfn));
		}
		return mfn.getName();
	}

	/**
	 * Gets the QName of the schema node for the given field node.
	 * @param mfn the node to use
	 * @return the qname
	 */
	public static final String getSchemaQName(MessageFieldNode mfn) {
		return QPathMatchingStrategy.getName(QNodeFactory.asSchemaNode(mfn));
	}

	private static final String getQName(MessageFieldNode mfn, Function<MessageFieldNode, String> valueProvider){
		return QPathMatchingStrategy.getName(QNodeFactory.asNode(mfn, valueProvider));
	}

	/**
	 * For xml elements produces a namespaced value in the form
	 * "{namespace}name". For xml attributes the result is prefixed with "@".
	 * @return the qname, or null if the node is neither an xml element nor an xml attribute
	 */
	public static String getQName(QNode node) {
		if(node == null) {
			return null;
		}
		if("xml.Attribute".equals(node.getType())) {
			return "@" + getQName(node, true);
		}
		if("xml.Element".equals(node.getType())) {
			return getQName(node, false);
		}
		return null;
	}

	public static String getQName(Schema schema, AssocDef definition) {
		return getQName(QNodeFactory.asNode(schema, definition));
	}

	public static String getQName(Schema schema, Definition definition) {
		return getQName(QNodeFactory.asNode(schema, definition));
	}

	public static String getQName(String namespace, String name) {
		return "{" + namespace + "}" + name;
	}

	/**
	 * @param definition
	 * @return true if the definition's meta type is an xml element.
	 */
	public static boolean isElement(Definition definition) {
		if (definition == null) {
			return false;
		}
		return "xml.Element".equals(definition.getMetaType());
	}

	public static boolean matches(MessageFieldNode mfn, Schema schema, Definition def) {
		// Two null names count as a match, because ObjectUtils.equals treats nulls as equal.
		return ObjectUtils.equals(getQName(mfn),getQName(schema, def));
	}

	public static boolean matches(String qname, Schema schema, AssocDef def) {
		return ObjectUtils.equals(qname,getQName(schema, def));
	}

	private static String getQName(QNode node, boolean isAttribute) {
		String name;
		name = node.getName();
		// A null name is returned as it is. So is an unprefixed attribute other than "xmlns",
		// because unprefixed attributes take no default namespace.
		if (name == null || (isAttribute && name.indexOf(':') == -1 && !name.equals("xmlns"))) {
			return name;
		}
		if (isAttribute && node.hasValue()) {
			// A declaration such as xmlns:p="urn:a" becomes "{urn:a}xmlns", which getQName(QNode)
			// reports as "@{urn:a}xmlns".
			if (name.startsWith("xmlns:")) {
				String allChars = node.getValue();
				return "{" + allChars + "}xmlns";
			}
			// this is a corner case: we use the name 'xmlns' to represent the default namespace
			else if (name.equals("xmlns")) {
				// but if the namespace is a blank string, it is still displayed as 'xmlns'
				String allChars = node.getValue();
				if (StringUtils.isNotEmpty(allChars)) {
					return "{" + allChars + "}xmlns";
				} else {
					return "xmlns";
				}
			}
		}
		return resolveQName(name, node);
	}

	public static String getQName(String name, MessageFieldNode mfn, Function<MessageFieldNode, String> valueProvider) {
		QNode node = QNodeFactory.asNode(mfn, valueProvider);
		return resolveQName(name, node);
	}

	private static String resolveQName(String name, QNode node) {
		NamespaceLookupProvider provider = getNamespaceLookupProvider();

		// Example: "p:item" looks up "xmlns:p" on the node and its ancestors. If that gives
		// "urn:a", the result is "{urn:a}item"; if nothing is found, "p:item" comes back
		// unchanged.
		String namespaceName = getNamespaceAttributeName(name);
		String namespace = provider.getValue(provider, node, namespaceName);

		if(namespace != null) {
			return getQName(namespace, getLocalName(name));
		}
		return name;
	}

	public static String getQNamePrefix(String name) {
		// Splits at the first colon: "p:x" gives "p", "x" gives the empty string, and ":x" gives
		// null because its prefix is blank.
		int colon = name.indexOf(':');
		if(colon == -1) {
			return "";
		}

		String prefix = name.substring(0, colon);
		if(StringUtils.isNotBlank(prefix)) {
			return prefix;
		}

		return null;
	}

	/**
	 * Splits at the first colon, unlike getLocal, so "a:b:c" gives "b:c".
	 */
	private static String getLocalName(String name) {
		int colon = name.indexOf(':');
		if(colon == -1) {
			return name;
		}
		return name.substring(colon + 1);
	}

	private static String getNamespaceAttributeName(String name) {
		int colon = name.indexOf(':');
		if(colon == -1) {
			return "xmlns";
		}
		String prefix = name.substring(0, colon);
		return "xmlns:" + prefix;
	}
}
