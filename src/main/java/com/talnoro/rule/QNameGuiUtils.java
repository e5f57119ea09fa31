/*
 * Shows the namespace prefix of qualified names struck through, in Swing styled documents, HTML
 * labels and tooltips. In a message field node's name the prefix is struck only when
 * ElementValidateAction.isQNameMatching returns false for that node. Names that start with the
 * namespace declaration word are struck in full.
 */
package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;

import java.util.LinkedList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class QNameGuiUtils {

    private static final char XML_NAMESPACE_PREFIX_SEPERATOR = ':';
    private static final String XML_NAMESPACE_DECLARATION = "xmlns";
    private static final String XML_LOCAL_NAME_VALIDATION_ONLY = GHMessages.RendererRegistry_xmlNameMatch;

    /**
     * Reads the whole document text and, if it has a non-blank prefix, strikes the first
     * prefix-length characters, merging with the existing attributes; a failed read leaves the
     * document unchanged.
     */
    public static void documentStrikeThroughPrefix(StyledDocument doc) {
        String qName;
        try {
            qName = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return;
        }

        String prefix = QNameUtils.getQNamePrefix(qName);
        if (StringUtils.isNotBlank(prefix)) {
            MutableAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setStrikeThrough(attr, true);
            doc.setCharacterAttributes(0, prefix.length(), attr, false);
        }
    }

    /**
     * Example: "ns:item" gives index 2, so the result is "<s>ns</s>:item"; "xmlns:a" gives index 7
     * and strikes the whole name. Returns null when nothing is struck.
     */
    public static String getStrikeThroughName(MessageFieldNode node) {
        String fullName = node.getName();
        if (fullName != null) {
            int strikeThroughIndex = getStrikeThroughIndex(node);
            if (strikeThroughIndex > 0) {
                return "<s>" + fullName.substring(0, strikeThroughIndex) + "</s>" + fullName.substring(strikeThroughIndex);
            }
        }
        return null;
    }

    public static String getToolTipText(MessageFieldNode node, String toolTip) {
        List<String> toolTips = new LinkedList<String>();
        if (StringUtils.isNotBlank(toolTip)) {
            toolTips.add(toolTip);
        }
        // The extra line tells the user that only the local name is validated.
        if (getStrikeThroughIndex(node) > 0) {
            toolTips.add(XML_LOCAL_NAME_VALIDATION_ONLY);
        }
        return toolTips.isEmpty() ? null : StringUtils.join(toolTips, '\n');
    }

    public static String htmlStrikeThroughPrefix(String qname) {
        return strikethroughText(qname);
    }

    private static int getStrikeThroughIndex(MessageFieldNode node) {
        if (node != null) {
            int strikeThroughIndex = getStrikeThroughIndex(node.getName());
            // A name without a separator returns here, before the validation query is made.
            if (strikeThroughIndex == -1) {
                return -1;
            }
            // BooleanUtils.isFalse is true only for Boolean.FALSE, so a null result means no
            // strike.
            if (isNot(ElementValidateAction.isQNameMatching(node))) {
                return strikeThroughIndex;
            }
        }
        return -1;
    }

    private static int getStrikeThroughIndex(String fullName) {
        if (fullName != null) {
            // A name equal to the declaration word, or that word followed by the separator, is
            // struck in full. Any other name is struck up to its first colon. An index of 0, as in
            // ":a", counts as no strike, because callers require a positive index.
            if (fullName.startsWith(XML_NAMESPACE_DECLARATION) && (fullName.length() == XML_NAMESPACE_DECLARATION.length() || fullName.charAt(XML_NAMESPACE_DECLARATION.length()) == XML_NAMESPACE_PREFIX_SEPERATOR)) {
                return fullName.length();
            }
            return fullName.indexOf(XML_NAMESPACE_PREFIX_SEPERATOR);
        }
        return -1;
    }

    private static boolean isNot(Boolean value) {
        return BooleanUtils.isFalse(value);
    }

    /**
     * Unlike getStrikeThroughName, this takes the prefix from QNameUtils and makes no validation
     * check; text without a prefix comes back unchanged.
     */
    private static String strikethroughText(String text) {
        String prefix = QNameUtils.getQNamePrefix(text);
        if (StringUtils.isNotBlank(prefix)) {
            return "<s>" + prefix + "</s>" + text.substring(prefix.length());
        }
        return text;
    }

    
}
