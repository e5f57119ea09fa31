/*
 * Field action that replaces a message node with the value held in a tag. process resolves the tag
 * expression and lets subclasses adjust the value through preProcessTagReplacedValue. It then
 * sends XML element or fragment sources to X_processXMLNode and every other source to
 * X_processNode. Replacing a node builds a fresh node from the source, copies the tagged node into
 * it, puts it into the source's parent at the same index, and reconciles names and name actions.
 * Outcomes are recorded as PASS, WARNING or COMPILE results in the collection rather than thrown.
 */
package com.talnoro.a3.a3utils.fieldactions.modify.messageTag;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeFactory;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.fieldactions.modify.value.ValueAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.NativeTypes;

import java.text.MessageFormat;

public class MessageTagAction extends ValueAction {
    /**
     * Update mode codes held in m_updateInt and persisted under UPDATE_CONFIG_STRING. The shown
     * processing path saves, restores and copies the mode but never reads it when replacing a
     * node.
     */
    public static final int REPLACE_INT = 0;
    public static final int EXTEND_INT = 1;
    public static final int APPEND_INT = 2;
    public static final int DEFAULT_UPDATE_INT = REPLACE_INT;
    public static final String REPLACE_STRING = "Replace"; //$NON-NLS-1$
    public static final String EXTEND_STRING = "Extend"; //$NON-NLS-1$
    public static final String APPEND_STRING = "Append"; //$NON-NLS-1$
    public static final String UPDATE_CONFIG_STRING = "update"; //$NON-NLS-1$
    public static final String AS_XML_CONFIG_STRING = "processAsXML"; //$NON-NLS-1$

    private int m_updateInt = DEFAULT_UPDATE_INT;
    public static final String NAME = GHMessages.ModifyAction_processTag;

    public int getUpdateInt() {
        return m_updateInt;
    }

    public void setUpdateInt(int p_updateInt) {
        m_updateInt = p_updateInt;
    }

    @Override
	public String getActionName() {
        return NAME;
    }

    @Override
	public int getActionType() {
        return 101;
    }

    @Override
	public int getOuterType() {
        return 0;
    }

    @Override
	public boolean isUseTags() {
        return true;
    }

    @Override
	public void saveState(Config config) {
        super.saveState(config);
        // State goes into the fieldAction child, and if there is no such child nothing extra is
        // written. Only a non-default mode is stored, so a Replace action leaves no update entry.
        Config child = config.getChild("fieldAction"); //$NON-NLS-1$

        if (child != null) {
            if (getUpdateInt() != DEFAULT_UPDATE_INT) {
                child.set(UPDATE_CONFIG_STRING, getUpdateInt());
            }
        }
    }

    @Override
	public void restoreState(Config config) {
        super.restoreState(config);

        Config child = config.getChild("fieldAction"); //$NON-NLS-1$
        if (child != null) {
            // A missing update entry falls back to DEFAULT_UPDATE_INT, which matches saveState
            // omitting the default. For example, a saved Extend restores as 1, while a config
            // without the key restores as 0 (Replace).
            setUpdateInt(child.getInt(UPDATE_CONFIG_STRING, DEFAULT_UPDATE_INT));
        }
    }

    /**
     * This is intended for subclasses to supply further processing to the result of the tag replacement.
     * The default implementation of this method is to return the supplied value.
     *  
     * @param tagReplacedValue the value after tag replacement has occured.
     * @return a value to be used instead of the one supplied.
     */
    protected Object preProcessTagReplacedValue(Object tagReplacedValue) {
    	return tagReplacedValue;
    }
    
    @Override
	public final void process(FieldActionProcessingContext context, ActionResultCollection result, FieldActionObject sourceNode, FieldActionObject inputNode) {
        try {

            String expression = getExpression();
            // A null or empty expression skips all processing and records a WARNING instead.
            if (expression != null && expression.length() > 0) {
				Object value = getTagReplacedValue(context.getTagDataStore(), expression, context, result, sourceNode);
				value = preProcessTagReplacedValue(value);

                // Both the source and the input are treated as MessageFieldNode from here on.
                MessageFieldNode source = (MessageFieldNode) sourceNode;
                String metaType = source.getMetaType();
                // XML handling applies only to a non-root source whose meta type is xml.Element or
                // xml.Fragment. A message root always takes the plain node path, even when it is
                // XML.
                if (!MessageFieldNodes.isRootOfMessage(source) && metaType != null && (metaType.equals("xml.Element") || metaType.equals("xml.Fragment"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    // only process as an xml node if the source is an xml element or fragment
                	X_processXMLNode(value, (MessageFieldNode) inputNode, source, context, result);
                } else {
                	X_processNode(value, (MessageFieldNode) inputNode, source, context, result);
                }
            } else {
                result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, GHMessages.MessageTagAction_noTagSpecified));
            }
        } catch (TagNotFoundException e) {
            // An unresolvable tag is reported at COMPILE level, together with the expression text,
            // rather than being propagated.
            result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.COMPILE, MessageFormat.format(GHMessages.MessageTagAction_tagNotFound, getExpression())));
        }
    }

    protected void processOutputNode(FieldActionProcessingContext p_context, MessageFieldNode inputNode, MessageFieldNode sourceNode, MessageFieldNode outputNode, ActionResultCollection p_result) {
        // The replacement node becomes the input's VALUE attribute and its NAME is copied across.
        // A PASS result is added only when the collection supports that level.
        inputNode.setAttribute(FieldActionObjectAttribute.VALUE, outputNode);
        inputNode.setAttribute(FieldActionObjectAttribute.NAME, outputNode.getAttribute(FieldActionObjectAttribute.NAME));
        if (p_result.isStatusSupportted(ResultLevel.PASS)) {
            p_result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null));
        
        }
    }

    private MessageFieldNode X_getOutputNode(MessageFieldNode input, MessageFieldNode source) {
        // The new node comes from source.createNewNode and is filled from the tagged node, so the
        // tagged node itself is never inserted. With a parent present, the index is read before
        // the source is removed, and the copy is inserted there. For example, a source at index 2
        // is replaced by the copy at index 2, which keeps sibling order.
        MessageFieldNode mfn = (MessageFieldNode) source.createNewNode();
        MessageFieldNodeFactory.copyToFrom(mfn, input);
        if (source.getParent() != null) {
            MessageFieldNode parent = (MessageFieldNode) source.getParent();
            int indexInParent = parent.getIndex(source);
            source.removeFromParent();
            parent.addChild(mfn, indexInParent);
        }

        processNodeName(source, mfn);

        return mfn;
    }

    protected void processNodeName(MessageFieldNode source, MessageFieldNode mfn) {
        Config nameActionConfig = null;
        // Finds the first action of type 5 in the source's group and saves its state into a fresh
        // config. It then restores that state onto the first type-5 action of the new node, so the
        // source's settings carry over. If either group has no such action, nothing is
        // transferred.
        for (int i = 0; i < source.getFieldActionGroup().size(); i++) {
            if (source.getFieldActionGroup().get(i) != null && source.getFieldActionGroup().get(i).getActionType() == 5) {
                nameActionConfig = new SimpleXMLConfig();
                source.getFieldActionGroup().get(i).saveState(nameActionConfig);
                break;
            }
        }
        if (nameActionConfig != null) {
            for (int i = 0; i < mfn.getFieldActionGroup().size(); i++) {
                if (mfn.getFieldActionGroup().get(i) != null && mfn.getFieldActionGroup().get(i).getActionType() == 5) {
                    mfn.getFieldActionGroup().get(i).restoreState(nameActionConfig);
                    break;
                }
            }
        }

        // Names flow one way. A root or unnamed source takes the new node's name; otherwise the
        // new node keeps the source's name.
        if (MessageFieldNodes.isRoot(source) || source.getName() == null || source.getName().length() == 0) {
            source.setName(mfn.getName());
        } else {
            mfn.setName(source.getName());
        }
    }

    private void X_processXMLNode(Object value, MessageFieldNode inputNode, MessageFieldNode sourceNode, FieldActionProcessingContext context, ActionResultCollection result) {
        if (value instanceof String) {
            String stringValue = value.toString();
            // A string counts as XML when it contains both '<' and '>' anywhere. For example,
            // 'a<b>' qualifies, while 'a<b' gets a WARNING. A qualifying string is stored directly
            // as a string-typed xml.Fragment value, and no node is built.
            if (stringValue.indexOf('<') != -1 && stringValue.indexOf('>') != -1) {
                inputNode.setMetaType("xml.Fragment"); //$NON-NLS-1$
                inputNode.setType(NativeTypes.STRING.getInstance());
                inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
                if (result.isStatusSupportted(ResultLevel.PASS)) {
                    result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null));
                }
            } else {
                result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.MessageTagAction_notContainTaggedXmlMsg, getExpression())));
            }
        } else {
            if (value instanceof MessageFieldNode) {
            	MessageFieldNode node = (MessageFieldNode) value;
            	
            	boolean taggedNodeIsXMLElement = node.getMetaType() != null && node.getMetaType().equals("xml.Element"); //$NON-NLS-1$
            	boolean inputNodeIsXMLElement = inputNode.getMetaType() != null && inputNode.getMetaType().equals("xml.Element"); //$NON-NLS-1$
            	
				// When both the tagged node and the input are xml.Element, a namespace-corrected
				// clone replaces the tagged node. Every non-string value then continues on the
				// plain node path.
				if (inputNodeIsXMLElement && taggedNodeIsXMLElement) {
            		value = MessageProcessingUtils.createXMLNamespaceCorrectClone(node);
            	}
			}
            X_processNode(value, inputNode, sourceNode, context, result);
        }
    }

    private void X_processNode(Object value, MessageFieldNode inputNode, MessageFieldNode sourceNode, FieldActionProcessingContext context, ActionResultCollection result) {
        // Only a MessageFieldNode value can replace the node. Any other value, including a null
        // tag result, yields a WARNING naming the expression.
        if (value instanceof MessageFieldNode) {
            MessageFieldNode outputNode = X_getOutputNode((MessageFieldNode) value, sourceNode);
            if (outputNode != null) {
                processOutputNode(context, inputNode, sourceNode, outputNode, result);
            }
        } else {
            result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.MessageTagAction_notContainTaggedMsg, getExpression())));
        }
    }

	@Override
	public FieldAction cloneAction() {
        return copyTo(new MessageTagAction());
    }
    
    protected MessageTagAction copyTo(MessageTagAction target) {
    	// Copies the base state first and then the update mode, so cloneAction and subclass copies
    	// keep the chosen mode.
    	super.copyTo(target);
        target.setUpdateInt(getUpdateInt());
        return target;
    }
}
