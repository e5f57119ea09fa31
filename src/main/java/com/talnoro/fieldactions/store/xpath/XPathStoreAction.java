/*
 * Store action that runs an XPath query over a field. Its input provider turns the field value
 * into a StringParser, first collapsing a message node tree to XML text, and doProcess hands that
 * parser to ExpressionAction.doParser. Both steps return null on failure, and formatter and XML
 * parse problems are reported through the warnings visitor. Query, instance number, find-match and
 * data settings are persisted like the regex action's, but under the "query" and "instanceNumber"
 * keys.
 */
package com.talnoro.fieldactions.store.xpath;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldValueProvider;
import com.talnoro.fieldactions.store.ExpressionAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.lang.Visitor;
import com.talnoro.stringparser.StringParser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;

import java.text.MessageFormat;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XPathStoreAction extends ExpressionAction {

    private static final FieldValueProvider<FieldActionObject> XPATH2_PARSER_FOR_VALUE = new FieldValueProvider<FieldActionObject>() {
        // The node is cloned so that the caller's node is not the one added under the temporary
        // XML-formatted parent and collapsed. Collapsing the parent renders the child as XML, and
        // the parent's string value is the result.
        protected Object collapse(MessageFieldNode data) throws FormatterException {
            MessageFieldNode xmlNode = data.cloneNode();
            MessageFieldNode tempParent = MessageFieldNodes.create();
            tempParent.setNodeFormatter("XML");  //$NON-NLS-1$
            tempParent.setFieldExpanderProperties(FieldExpanderManager.getInstance().createProperties(null, "XML_EXPANDER")); //$NON-NLS-1$
            tempParent.setCoreType(NativeTypes.STRING.getInstance());
            tempParent.addChild(xmlNode);
            FieldExpanderUtils.collapseField(tempParent, new DefaultCollapseSettings(false, false, false, true));
            return tempParent.getValue();
        }
        
        @Override
        public Object apply(FieldActionObject obj, Visitor<? super String> warnings) {
            // A MessageFieldNode is first collapsed to a String, which then falls into the String
            // branch below. Any other value type yields null without a warning.
            Object data = obj.getAttribute(FieldActionObjectAttribute.VALUE);
            if(data instanceof MessageFieldNode){
                MessageFieldNode node = (MessageFieldNode) data;
                try {
                    data=collapse(node);
                } catch (FormatterException e) {
                    // The warning appends the exception's string form after the formatted message
                    // naming the node.
                    warnings.visit(MessageFormat.format(GHMessages.XPathDataAction_notAppliedXpathQuery, node.getName())+e);
                    return null;
                }
            }
            
            if(data instanceof String){
                try {
                    // XPathErrorHandler forwards SAX errors, fatal errors and warnings from this
                    // parse to the visitor. An exception thrown by the constructor still gives
                    // null.
                    return new StringParser((String) data, "XPath2.0 Query", new XPathErrorHandler(warnings));//$NON-NLS-1$
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
    };
    
    public static final String SERIALIZED_TYPE = "XPath"; //$NON-NLS-1$
    public static final String TYPE = "XPath Query"; //$NON-NLS-1$
    public static final String DISPLAY_NAME = GHMessages.XPathDataAction_displayName;

    private static final String QUERY = "query"; //$NON-NLS-1$
    private static final String INSTANCE_NUMBER = "instanceNumber"; //$NON-NLS-1$
    private static final String FIND_MATCH = "findMatch"; //$NON-NLS-1$
    private static final String DATA = "data"; //$NON-NLS-1$

    @Override
    public boolean saveSubState(final Config config) {
        if (super.saveSubState(config)) {
            config.set(QUERY, getExpression());
            config.set(INSTANCE_NUMBER, getInstanceNumber());
            config.set(FIND_MATCH, isFindMatch());
            config.set(DATA, isData());
            // The persisted "type" key holds SERIALIZED_TYPE "XPath", while getType reports TYPE
            // "XPath Query".
            config.set("type", SERIALIZED_TYPE); //$NON-NLS-1$
            return true;
        }
        return false;
    }

    @Override
    protected void restoreSubState(final Config config) {
        String query;
        String instanceNumber;
        boolean findMatch;

        // do any local state

        query = config.getString(QUERY, ""); //$NON-NLS-1$
        instanceNumber = config.getString(INSTANCE_NUMBER, "1"); //$NON-NLS-1$
        findMatch = config.getBoolean(FIND_MATCH, false);

        // Missing keys give an empty query, instance "1" and find-match off, and nothing is
        // applied if getString returns null.
        if (query != null) {
            setExpression(query);
            setInstanceNumber(instanceNumber);
            setFindMatch(findMatch);
            setData(config.getBoolean(DATA, false));
        }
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
    protected FieldValueProvider<FieldActionObject> getInput() {
        return XPATH2_PARSER_FOR_VALUE;
    }

    /**
     * Only a StringParser from the input provider is processed. A null from a failed collapse or
     * parse, any other input, or any exception from doParser gives null; the exception is also
     * reported as a warning.
     */
    @Override
	protected Object doProcess(Object data, TagDataStore tagDataStore, Visitor<? super String> warnings) {
        if (data instanceof StringParser) {
            try {
                return doParser((StringParser) data, tagDataStore, warnings);
            } catch (Exception ex) {
                if (warnings != null) {
                    warnings.visit(ex.toString());
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Every severity is passed on as the exception message alone and never rethrown, and with a
     * null visitor the messages are dropped.
     */
    private static class XPathErrorHandler implements ErrorHandler {
        private final Visitor<? super String> m_warnings;

        public XPathErrorHandler(Visitor<? super String> warnings) {
            m_warnings = warnings;
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
            if (m_warnings != null) {
                m_warnings.visit(exception.getMessage());
            }
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            if (m_warnings != null) {
                m_warnings.visit(exception.getMessage());
            }
        }

        @Override
        public void warning(SAXParseException exception) throws SAXException {
            if (m_warnings != null) {
                m_warnings.visit(exception.getMessage());
            }
        }
    }

    /**
     * Builds a CopyStoreAction and initialises it from this action through copyOf, so the returned
     * action copies the value rather than querying it.
     */
    public FieldAction newInlineAction() {
        StoreAction s = new CopyStoreAction();
        s.copyOf(this);
        return s;
    }
}
