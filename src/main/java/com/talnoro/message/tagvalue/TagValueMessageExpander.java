/*
 * Turns a delimited tag-value message into a tree of MessageFieldNode objects and back. expand has
 * the envelope parser split the data, gives the header to one header TagExpander, and hands the
 * body text after each tag marker to the registry's expander for that tag number. collapse has the
 * same expanders rebuild their text and the envelope parser join header and body. The
 * constructor's delimiters fix both the marker regex and the marker text that collapse writes.
 */
package com.talnoro.message.tagvalue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.PairValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagValueMessageExpander {

    private final static String HEADER_NAME = "Header";
    private final static String BODY_NAME = "Body";

    /**
     * Filled with open, close, close: an open delimiter, a run of non-close characters, then the
     * close delimiter. Braces give \{[^\}]*\}, which matches {12} in "{12}abc".
     */
    private final static String REGEX_TEMPLATE = "%s[^%s]*%s";
    /**
     * A delimiter equal to one of these regex metacharacters gets a backslash before it goes into
     * the pattern.
     */
    private final static String[] ESCAPED_DELIMETERS =
            new String[] { "[", "]", "{", "}", "\\", "^", "$", ".", "|", "?", "*", "+", "(", ")" };
    private final String m_tagNameTemplate;
    TagExpanderRegistry m_registry;
    private final Pattern m_regexPattern;
    private final TagExpander m_headerExpander;

    public TagValueMessageExpander(TagExpanderRegistry registry, TagExpander headerExpander, char openDelimeter,
            char closeDelimeter) {
        m_registry = registry;
        m_headerExpander = headerExpander;
        // Used by collapse to rebuild markers: '{' and '}' turn tag 12 into "{12}".
        m_tagNameTemplate = openDelimeter + "%s" + closeDelimeter;
        String openDelim = openDelimeter + "";
        String closeDelim = closeDelimeter + "";
        if (needsEscaping(openDelim)) {
            openDelim = "\\" + openDelim;
        }
        if (needsEscaping(closeDelim)) {
            closeDelim = "\\" + closeDelim;
        }
        m_regexPattern = Pattern.compile(String.format(REGEX_TEMPLATE, openDelim, closeDelim, closeDelim));
    }

    public TagExpanderRegistry getRegistry() {
        return m_registry;
    }

    public void expand(MessageFieldNode rootMessageNode, String data, TagValueEnvelopeParser envelopeParser,
            boolean isHex) throws Exception {
        PairValue<String, String> message = envelopeParser.getHeaderAndBody(data, isHex);
        String headerData = message.getFirst();
        String bodyData = message.getSecond();

        MessageFieldNode headerContent = m_headerExpander.expand(rootMessageNode, headerData);
        MessageFieldNode header = createMessageNode(rootMessageNode, HEADER_NAME);
        header.addChild(headerContent);

        header.setExpression(null, NativeTypes.MESSAGE.getInstance());
        header.setValue(null, NativeTypes.MESSAGE.getInstance());

        rootMessageNode.addChild(header);

        MessageFieldNode bodyNode = createMessageNode(rootMessageNode, BODY_NAME);
        rootMessageNode.addChild(bodyNode);

        // A tag's value runs from the end of its marker to the start of the next one, so it is
        // expanded only once the next marker is found. For "{12}abc{7}xy", {12} at 0..4 sets tag
        // 12, then {7} at 7..10 expands 12 with "abc". Text before the first marker goes to no
        // tag.
        Matcher matcher = m_regexPattern.matcher(bodyData);
        Integer tag = null;
        int start = 0;
        int end = 0;
        int lastEnd = 0;
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();

            if (start >= lastEnd) {
                if (tag != null) {
                    expandNode(bodyNode, tag, bodyData.substring(lastEnd, start));
                }
                lastEnd = end;

                // Drops the one-character delimiter on each side. An inside that is not an int
                // ends expand with an exception.
                String tagString = bodyData.substring(start + 1, end - 1);
                try {
                    tag = Integer.parseInt(tagString);
                } catch (NumberFormatException e) {
                    throw new Exception("Invalid tag format.", e);
                }
            }
        }
        // Expands the last tag. If its marker ends the body, that tag gets no node, and with no
        // marker at all Body stays empty.
        if (end < bodyData.length() && tag != null) {
            expandNode(bodyNode, tag, bodyData.substring(end));
        }

        bodyNode.setExpression(null, NativeTypes.MESSAGE.getInstance());
        bodyNode.setValue(null, NativeTypes.MESSAGE.getInstance());
    }

    public String collapse(MessageFieldNode root, TagValueEnvelopeParser envelopeParser, boolean isGetValue)
            throws Exception {
        String headerData = null;
        // A missing Header leaves headerData null, and a missing Body gives an empty body. Both go
        // to wrapData as they are.
        MessageFieldNode header = MessageFieldNodes.getNodeAtPath(root, HEADER_NAME);
        if (header != null) {
            headerData = m_headerExpander.collapse(HEADER_NAME, header, isGetValue);
        }

        StringBuffer sb = new StringBuffer();
        MessageFieldNode bodyNode = MessageFieldNodes.getNodeAtPath(root, BODY_NAME);
        if (bodyNode != null) {
            collapseTagNodes(sb, bodyNode, isGetValue);
        }

        String bodyData = sb.toString();

        return envelopeParser.wrapData(headerData, bodyData);
    }

    private void collapseTagNodes(StringBuffer sb, MessageFieldNode parent, boolean isGetValue) throws Exception {

        // Children with numeric names are tags; others are descended into
        for (MessageFieldNode child : parent.getChildren()) {
            try {
                int tagId = Integer.parseInt(child.getName());
                TagExpander expander = m_registry.getTagExpander(tagId);

                if (expander == null) {
                    throw new Exception("An unexpected error occurred trying to parse the Tags in the message.");
                }

                // Results are appended in tree order, each starting with its marker, such as
                // "{12}".
                sb.append(expander.collapse(String.format(m_tagNameTemplate, tagId), child, isGetValue));
            } catch (NumberFormatException e) {
                collapseTagNodes(sb, child, isGetValue);
            }

        }
    }

    /**
     * The node comes from factoryNode but is not attached, so the caller must add it.
     */
    public static MessageFieldNode createMessageNode(MessageFieldNode factoryNode, String name) {
        MessageFieldNode node = factoryNode.createNewNode();
        node.setName(name);
        return node;
    }

    private void expandNode(MessageFieldNode parent, Integer tag, String data) throws Exception {
        TagExpander expander = m_registry.getTagExpander(tag);
        MessageFieldNode node = expander.expand(parent, data);

        // An expander that returns null adds nothing.
        if (node != null) {
            parent.addChild(node);
        }
    }

    private boolean needsEscaping(String delim) {
        for (String s : ESCAPED_DELIMETERS) {
            if (s.equals(delim)) {
                return true;
            }
        }
        return false;
    }
}
