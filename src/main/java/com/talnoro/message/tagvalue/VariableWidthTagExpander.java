/*
 * Expands and collapses one tag whose value is a fixed-width length field followed by data. expand
 * builds a node named by the tag number, which collapseTagNodes treats as a tag. It holds a length
 * child and a data child, named by the constructor. collapse writes the marker, the length and the
 * data back in that order.
 */
package com.talnoro.message.tagvalue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.type.NativeTypes;

import org.apache.commons.lang.StringUtils;

public class VariableWidthTagExpander extends AbstractTagExpander {

    private final int m_lengthSize;
    private final String m_lengthName;
    private final String m_dataName;

    public VariableWidthTagExpander(Integer tagName, String description, String lengthName, int lengthSize,
            String dataName) {
        super(tagName, description);
        m_lengthSize = lengthSize;
        m_lengthName = lengthName;
        m_dataName = dataName;
    }

    @Override
    public MessageFieldNode expand(MessageFieldNode factoryNode, String data) throws Exception {
        MessageFieldNode node = TagValueMessageExpander.createMessageNode(factoryNode, getTagId().toString());
        String lengthStr, dataStr;
        // Data shorter than the field width, or null, gets length "0" and keeps all of its text,
        // or "", as data.
        if (data == null || data.length() < m_lengthSize) {
            lengthStr = "0";
            dataStr = data == null ? "" : data;
        } else {
            // The length is not checked against the rest. With width 3, "005hello" gives "005" and
            // "hello", and "002hello" gives the same data.
            lengthStr = data.substring(0, m_lengthSize);
            dataStr = data.substring(m_lengthSize);
        }

        node.addChild(createChildNode(factoryNode, m_lengthName, lengthStr, NativeTypes.INT));
        node.addChild(createChildNode(factoryNode, m_dataName, dataStr, NativeTypes.STRING));
        node.setExpression(null, NativeTypes.MESSAGE.getInstance());
        node.setValue(null, NativeTypes.MESSAGE.getInstance());

        return node;
    }

    @Override
    public String collapse(String tagName, MessageFieldNode node, boolean isGetValue) throws Exception {
        MessageFieldNode lengthNode = MessageFieldNodes.getNodeAtPath(node, m_lengthName);
        MessageFieldNode dataNode = MessageFieldNodes.getNodeAtPath(node, m_dataName);

        String lengthValue, dataValue;
        if (lengthNode == null) {
            lengthValue = "";
        } else {
            // Written from its expression, so "005" keeps its zeros. Missing nodes or null values
            // write nothing.
            lengthValue = lengthNode.getExpression();
            if (lengthValue == null) {
                lengthValue = "";
            }
        }

        if (dataNode == null) {
            dataValue = "";
        } else {
            dataValue = getNodeValue(dataNode, isGetValue);
            if (dataValue == null) {
                dataValue = "";
            }
        }

        return tagName + lengthValue + dataValue;
    }

    private MessageFieldNode createChildNode(MessageFieldNode factoryNode, String name, String data, NativeTypes type) {
        MessageFieldNode node = factoryNode.createNewNode();
        node.setName(name);
        node.setExpression(data, type.getInstance());
        return node;
    }

    @Override
    public String createEmptyValue(int tag) {
        // Pads "1" to the field width and adds one space as data, so tag 12 with width 3 gives
        // "{12}001 ".
        return String.format("{%d}%s ", tag, StringUtils.leftPad("1", m_lengthSize, "0"));
    }
}
