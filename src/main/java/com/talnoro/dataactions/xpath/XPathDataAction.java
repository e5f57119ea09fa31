/*
 * A data action that evaluates an XPath query, stored as the inherited expression, against its
 * input. String input is parsed by StringParser in XPath 2 mode after tags in the query are
 * resolved against the TagDataStore, and XML parse problems are collected as warnings by an inner
 * error handler. A MessageFieldNode input is cloned, placed under a temporary XML-formatted
 * parent, collapsed, and the parent's value is passed back into doProcess. Settings live in a
 * Config under the query, instanceNumber and findMatch keys. Any other input type yields null.
 */
package com.talnoro.dataactions.xpath;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.dataactions.ExpressionDataAction;
import com.talnoro.stringparser.StringParser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.ImageIcon;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XPathDataAction extends ExpressionDataAction {

    private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/dataactions/images/xpath.png");

    public static final String OLD_TYPE = "XPath";
    public static final String TYPE = "XPath Query";
    public static final String DISPLAY_NAME = GHMessages.XPathDataAction_displayName;

    public static final String QUERY = "query";
    public static final String INSTANCE_NUMBER = "instanceNumber";
    public static final String FIND_MATCH = "findMatch";

    @Override
    public boolean saveState(Config config) {

        if (super.saveState(config)) {

            config.set(QUERY, getExpression());
            config.set(INSTANCE_NUMBER, getInstanceNumber());
            config.set(FIND_MATCH, isFindMatch());
            // Written after the superclass save, so the "type" key ends up holding "XPath"
            // whatever the superclass stored there.
            config.set("type", OLD_TYPE);
            return true;
        }

        return false;
    }

    @Override
    public boolean restoreState(Config config) {

        if (config == null) {
            return false;
        }

        // Missing keys give an empty query, instance "1" and find-match off. These keys differ
        // from the regex action's expression and instance keys.
        String query = config.getString(QUERY, "");
        String instanceNumber = config.getString(INSTANCE_NUMBER, "1");
        boolean findMatch = config.getBoolean(FIND_MATCH, false);

        if (query != null) {

            setExpression(query);
            setInstanceNumber(instanceNumber);
            setFindMatch(findMatch);
        }

        return true;
    }

    @Override
    public ImageIcon getIcon() {
        return ICON;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public Object doProcess(Object data, TagDataStore tagDataStore, List<String> warnings) {
        if (data instanceof String) {
            try {
                String dataString = data.toString();
                // The error handler shares the caller's warning list, so XML errors reported
                // during parsing are added to it as messages. The handler itself throws nothing.
                StringParser parser = new StringParser(dataString, StringParser.XPATH2, new XPathErrorHandler(warnings));
                String expression = getExpression();
                if (TagUtils.containsTags(expression)) {
                    TagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
                    Object obj = replacer.processTaggedString(expression);
                    if (obj != null) {
                        expression = obj.toString();
                    }
                }
                if (isFindMatch()) {
                    return parser.matches(expression);
                }
                try {
                    int instanceNumber = Integer.parseInt(getInstanceNumber());
                    // A null result becomes NO_MATCH_FOUND; otherwise the query is evaluated again
                    // and that result is returned. An instance number such as "x" instead reaches
                    // the catch, which adds the invalid-integer warning and returns null.
                    if (parser.parseString(expression, instanceNumber) == null) {
                        return StringParser.NO_MATCH_FOUND;
                    }
                    return parser.parseString(expression, instanceNumber);
                } catch (NumberFormatException exe) {
                    warnings.add(MessageFormat.format(GHMessages.XPathDataAction_invalidInt, getInstanceNumber()));
                    return null;
                }
            } catch (Exception ex) {
                // any failure while parsing yields no result
                if (warnings != null) {
                    warnings.add(ex.toString());
                }
            }
        } else if (data instanceof MessageFieldNode) {
            // The clone, not the caller's node, is attached to the temporary parent below.
            MessageFieldNode xmlNode = ((MessageFieldNode) data).cloneNode();

            FieldExpanderManager instance = FieldExpanderManager.getInstance();
            // The temporary parent is given XML expander properties, the XML formatter and a
            // string core type before the clone is added, so that collapsing it fills the parent's
            // value for the recursive call.
            FieldExpanderProperties props = instance.createProperties("XML_EXPANDER");
            MessageFieldNode tempParent = MessageFieldNodes.create();
            tempParent.setNodeFormatter("XML");
            tempParent.setFieldExpanderProperties(props);
            tempParent.setCoreType(NativeTypes.STRING.getInstance());
            tempParent.addChild(xmlNode);

            try {
                FieldExpanderUtils.collapseField(tempParent, new DefaultCollapseSettings(false, false, false, true));

                // The recursive call takes the String branch only if the collapsed value is a
                // String; any other value falls through to the final null.
                return doProcess(tempParent.getValue(), tagDataStore, warnings);
            } catch (FormatterException fe) {
                // A formatter failure adds a warning naming the node with the exception appended,
                // and the method then returns null.
                warnings.add(MessageFormat.format(GHMessages.XPathDataAction_notAppliedXpathQuery, xmlNode.getName()) + fe);
            }
        }
        return null;
    }

    /**
     * Adds the message of each error, fatal error and warning to the shared list, skipping this
     * when the list is null, and never throws.
     */
    private class XPathErrorHandler implements ErrorHandler {

        private final List<String> m_warnings;

        public XPathErrorHandler(List<String> warnings) {
            m_warnings = warnings;
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
            if (m_warnings != null) {
                m_warnings.add(exception.getMessage());
            }
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            if (m_warnings != null) {
                m_warnings.add(exception.getMessage());
            }
        }

        @Override
        public void warning(SAXParseException exception) throws SAXException {
            if (m_warnings != null) {
                m_warnings.add(exception.getMessage());
            }
        }
    }


}
