/*
 * Turns one element's text into a child node and back. expand builds a child from the factory node
 * with both value and expression set, and collapse reads a node through
 * AbstractTagExpander.getNodeValue and pads it to the configured width. DefaultTagExpander reads
 * the optional, fixed width and MDLIP flags held here to decide when a separator follows the
 * element. Subclasses change only the node type, through getNodeType.
 */
package com.talnoro.message.tagvalue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.value.formatting.Justification;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import org.apache.commons.lang.StringUtils;

/**
 * A common class for element expansion this provides a default base implementation and offers
 * various hooks for the derived classes. 
 * <p>
 * Note: The Element Expander builds String elements. 
 * @see IntegerElementExpander
 * @see ByteArrayElementExpander
 * @see OptionsSpecialElementExpander
 * 
 *
 */
public class DefaultElementExpander implements ElementExpander {

    private final String m_name;
    private final boolean m_optional;
    private final boolean m_fixedWidth;
    private final boolean m_mdlip;
    private final int m_length;
    private final Justification m_justification;
    private final char m_padChar;
    private final String m_padStr;

    DefaultElementExpander(final String name, final boolean optional, final boolean fixedWidth, final boolean mdlip, final int length, final Justification justification, final char paddingChar) {
        m_name = name;
        m_optional = optional;
        m_fixedWidth = fixedWidth;
        m_mdlip = mdlip;
        m_length = length;
        m_justification = justification;
        m_padChar = paddingChar;
        m_padStr = String.valueOf(paddingChar);
    }

    DefaultElementExpander(final String name, final boolean optional, final boolean fixedWidth, final int length, final Justification justification, final char paddingChar) {
        this(name, optional, fixedWidth, false, length, justification, paddingChar);
    }

    @Override
    public MessageFieldNode expand(final Integer tagId, final MessageFieldNode factoryNode, final String data) throws Exception {
        return createChildNode(factoryNode, m_name, data);
    }

    @Override
    public String collapse(final Integer tagId, final MessageFieldNode node, final boolean isGetValue) throws Exception {
        String expression = AbstractTagExpander.getNodeValue(node, isGetValue);
        // An expression that still holds tags is replaced by m_length X characters, e.g. length 4
        // gives XXXX, so the collapsed width matches the element.
        if(TagUtils.containsTags(expression)){
            return StringUtils.repeat("X", m_length);
        }else{
            return getElementValueForLine(expression);
        }
    }

    /**
     * This hook sets both the value type and the expression type of created nodes; subclasses
     * override it to type the child as int or byte array.
     */
    protected Type getNodeType() {
        return NativeTypes.STRING.getInstance();
    }

    /**
     * Pads a single line of data to the element's width where required.
     * 
     * @param data
     * @return the padded line of data.
     */
    private String getElementValueForLine(final String data) {
        String s = data;
        // Null data yields m_length pad characters for fixed width elements and an empty string
        // otherwise; createEmptyValue relies on this.
        if (s == null) {
            if (this.m_fixedWidth) {
                s = StringUtils.repeat(this.m_padStr, m_length);
            } else {
                s = "";
            }
        } else {
            // Length of data and expectedLength must be the same.
            if (s.length() < m_length && this.m_fixedWidth) {
                // The String is too short, apply the appropriate padding
                switch (m_justification) {
                    // LEFT pads on the right: "ab" with length 5 and pad '0' becomes "ab000",
                    // while RIGHT gives "000ab". Strings already at or over the length are
                    // returned unchanged, not truncated.
                    case LEFT:
                        s = StringUtils.rightPad(s, m_length, m_padChar);
                        break;
                    case RIGHT:
                        s = StringUtils.leftPad(s, m_length, m_padChar);
                        break;
                    // Any other justification leaves the short string unpadded.
                    default:
                        break;
                }
            }
        }
        return s;
    }

    protected MessageFieldNode createChildNode(final MessageFieldNode factoryNode, final String name, final Object data) {
        MessageFieldNode child = factoryNode.createNewNode();
        child.setName(name);
        Object value = data;
        // Only missing data is padded here; non-null data is stored as given, and padding is
        // applied later in collapse.
        if (value == null) {
            value = "";
            if (m_fixedWidth) {
                value = StringUtils.repeat(m_padStr, m_length);
            }
        }
        child.setValue(value, getNodeType());
        // Value and expression are set to the same object, so either collapse mode reads the same
        // text.
        child.setExpression((value), getNodeType());
        return child;
    }

    @Override
    public int getLength() {
        return m_length;
    }

    /**
     * Maximum and nominal length are the same m_length; DefaultTagExpander caps each element's
     * slice at this value.
     */
    @Override
    public int getMaxLength() {
        return m_length;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public boolean isFixedWidth() {
        return m_fixedWidth;
    }

    @Override
    public boolean isOptional() {
        return m_optional;
    }

    @Override
    public boolean isMDLIP() {
        return m_mdlip;
    }
    
    @Override
    public String createEmptyValue() {
        return getElementValueForLine(null);
    }
}
