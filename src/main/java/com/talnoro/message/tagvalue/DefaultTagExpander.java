/*
 * Splits one tag's data string into child nodes, one per configured element, and rebuilds the
 * string from such a node tree. expand walks the element array in order and takes each slice up to
 * the next separator or the element's maximum length. collapse and createEmptyValue append each
 * element's text and use the same three-part rule to decide whether a separator follows it, so
 * output written by collapse can be read back by expand.
 */
package com.talnoro.message.tagvalue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * Default implementation of a tag expander.
 */
public class DefaultTagExpander extends AbstractTagExpander {

	private final ElementExpander[] m_elements;
	private final char m_elemSeparator;

	public DefaultTagExpander(final char elemSeparator, final Integer tagName, final String description, final ElementExpander[] elements) {
		super(tagName, description);
		m_elemSeparator = elemSeparator;
		m_elements = elements;
	}

	@Override
	public MessageFieldNode expand(final MessageFieldNode factoryNode, final String data) throws Exception {
		int start = 0;

		String dataStr = data;

		MessageFieldNode parent = TagValueMessageExpander.createMessageNode(factoryNode, getTagId().toString());

		for (ElementExpander element : m_elements) {
			String elementData;
			boolean skipDelim = false;
			// Stops once the data is used up; the remaining elements get no child node.
			if (start >= dataStr.length()) {
				break;
			}
			int index = getNextElemDelim(data, element, start);
			// A slice shorter than the maximum must have ended at a separator, so that separator
			// is consumed.
			if ((index - start) < element.getMaxLength()) {
				skipDelim = true;
			}

			int length = index - start;
			if (length > element.getMaxLength()) {
				length = element.getMaxLength();
			}
			if ((start + length) > dataStr.length()) {
				elementData = null;
			} else {
				elementData = dataStr.substring(start, start + length);
			}
			// Optional elements with blank data get no child; collapse then writes nothing for the
			// missing child.
			if (!element.isOptional() || !StringUtils.isBlank(elementData)) {
				parent.addChild(element.expand(getTagId(), factoryNode, (elementData == null ? null : elementData)));
			}
			if (skipDelim || (element.isOptional() && StringUtils.isNotBlank(elementData))
					|| (!element.isOptional() && !element.isFixedWidth())
					|| (StringUtils.isNotBlank(elementData) && element.isMDLIP())) {
				skipDelim = true;
			}
			// Example with separator '|', a MandatoryVariable of 5, an OptionalFixed of 3 and a
			// MandatoryFixed of 2 on "ab|xyz|QR": the slices are ab, xyz and QR, and start moves
			// 0, 3, 7, 9.
			start += length + ((skipDelim) ? 1 : 0);
		}
		parent.setExpression(null, NativeTypes.MESSAGE.getInstance());
		parent.setValue(null, NativeTypes.MESSAGE.getInstance());
		return parent;
	}

	@Override
	public String collapse(final String tagId, final MessageFieldNode node, final boolean isGetValue) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(tagId);

		for (int i = 0; i < m_elements.length; i++) {
			ElementExpander e = m_elements[i];
			// Children are matched by name, so the first child with the element's name is used.
			MessageFieldNode child = getChildNodeByName(node, e.getName());
			String data;
			if (child == null) {
				data = "";
			} else {
				data = e.collapse(getTagId(), child, isGetValue);
			}
			sb.append((data == null ? "" : data));

			// Append delimiters
			if ((e.isOptional() && StringUtils.isNotBlank(data)) || (!e.isOptional() && !e.isFixedWidth())
					|| (StringUtils.isNotBlank(data) && e.isMDLIP())) {
				sb.append(m_elemSeparator);
			}
		}

		return sb.toString();
	}

	private int getNextElemDelim(final String data, final ElementExpander element, final int start) {
		int index = start;
		int lastIndex = start;
		// Returns the index of the next separator at or after start, or the data length when none
		// remains.
		index = data.indexOf(m_elemSeparator, index);
		if (index > -1) {
			lastIndex = index;
			index++;
		} else {
			lastIndex = data.length();
			if (data.charAt(data.length() - 1) == m_elemSeparator) {
				lastIndex--;
			}
		}
		return lastIndex;
	}

	private MessageFieldNode getChildNodeByName(final MessageFieldNode node, final String name) {
		Iterator<?> iterator = node.getChildren().iterator();
		while (iterator.hasNext()) {
			MessageFieldNode child = (MessageFieldNode) iterator.next();
			if (StringUtils.equals(child.getName(), name)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public String createEmptyValue(final int tag) {
		StringBuffer sb = new StringBuffer();
		// Unlike collapse, the prefix here is the tag number in braces, e.g. 30244 gives {30244}.
		sb.append(String.format("{%d}", tag));

		for (int i = 0; i < m_elements.length; i++) {
			ElementExpander e = m_elements[i];
			String data = e.createEmptyValue();

			sb.append((data == null ? "" : data));

			// Append delimiters
			if ((e.isOptional() && StringUtils.isNotBlank(data)) || (!e.isOptional() && !e.isFixedWidth())
					|| (StringUtils.isNotBlank(data) && e.isMDLIP())) {
				sb.append(m_elemSeparator);
			}
		}

		return sb.toString();
	}
}
