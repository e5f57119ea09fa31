/*
 * Replaces a message node with a message node read from a tag. process resolves the tag expression
 * to a value, lets subclasses transform it through preProcessTagReplacedValue, and then picks a
 * route by the source's meta type: XML element and fragment nodes go through X_processXMLNode,
 * which can also accept raw XML text, while all others go through X_processNode. X_processNode
 * builds a copy of the tagged node with X_getOutputNode, which takes over the source's name and
 * naming action and takes the source's place under its parent. processOutputNode then stores that
 * copy as the target's value. Problems are added as results to the collection rather than thrown.
 */
package com.talnoro.fieldactions.value.messageTag;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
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
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.NativeTypes;

import java.text.MessageFormat;

/**
 * Provides the ability to replace a message node with a tagged message
 * node value
 *
 */
public class MessageTagAction extends ValueAction
{
    private static final int REPLACE_INT = 0;
    
    private static final int DEFAULT_UPDATE_INT = REPLACE_INT;
    private static final String UPDATE_CONFIG_STRING = "update"; //$NON-NLS-1$
    
	/**
	 * Only REPLACE_INT (0) is defined; within this class the value is stored, persisted and
	 * copied, but the processing path does not read it.
	 */
	private int m_updateInt = DEFAULT_UPDATE_INT;
    
    /**
     * Gets the update Int.
     * 
     * @return the update Int
     */
    public int getUpdateInt()
    {
        return m_updateInt;
    }
    
    /**
     * Sets the tag update int.  Controls the behaviour of this action when the message tag is used to override a node.
     * 
     * @param updateInt whether to update the node or replace it.  Defaults to replace
     */
    public void setUpdateInt(int updateInt)
    {
        this.m_updateInt = updateInt;
    }
	
    @Override
    public String getActionName()
    {
        return NAME;
    }

    public static final String NAME = GHMessages.ModifyAction_processTag;

    @Override
    public int getActionType()
    {
        return ModifyAction.TAG_MESSAGE_TYPE;
    }

    @Override
    public int getOuterType()
    {
        return FieldAction.VALUE;
    }

    @Override
    public boolean isUseTags() {
        return true;
    }
    
    @Override
    public void saveState(Config config)
    {
    	super.saveState(config);
    	
		Config modifyNodeConfig = config.getChild("fieldAction");
		if (modifyNodeConfig != null) {
			// Only a non-default value is written, so a replace setting leaves no update entry;
			// nothing is saved when the config has no fieldAction child.
			if (getUpdateInt() != DEFAULT_UPDATE_INT) {
				modifyNodeConfig.set(UPDATE_CONFIG_STRING, getUpdateInt());
			}
		}
    }
    
	@Override
	public void restoreState(Config config) {
		super.restoreState(config);
		
		Config modifyMsgConfig = config.getChild("fieldAction");
		if (modifyMsgConfig != null) {
			// A missing update entry restores 0, the replace default; without a fieldAction child
			// the current value is kept.
			setUpdateInt(modifyMsgConfig.getInt(UPDATE_CONFIG_STRING, DEFAULT_UPDATE_INT));
		}
	}

	/**
	 * Convert the raw tag value to a node or string field. Subclasses can override 
	 * this method to implement handling of complex objects which are tagged or use 
	 * the value directly. 
	 * 
	 * @param tagReplacedValue the value of the tag
	 * @return the value to process
	 */
	protected Object preProcessTagReplacedValue(Object tagReplacedValue) {
		return tagReplacedValue;
	}
    
    @Override
    public final void process(FieldActionProcessingContext context, ActionResultCollection rs, FieldActionObject source, FieldActionObject node)
    {
    	try
    	{
	        String expression = getExpression();
	        // A null or empty expression skips the tag lookup and yields a WARNING result instead
	        // of touching the node.
	        if (expression!=null && expression.length()>0)
	        {
	        	Object value = getTagReplacedValue(context.getTagDataStore(), expression, context, rs, source);
	        	value = preProcessTagReplacedValue(value);
	        	
	            // The source is cast to MessageFieldNode here and the target below, so both must
	            // be message field nodes.
	            MessageFieldNode rootNode = (MessageFieldNode)source;
	            final String metaType  = rootNode.getMetaType();
	            // Message roots, nodes with no meta type and any meta type other than xml.Element
	            // or xml.Fragment take the plain path; for example, a root node of type
	            // xml.Element still goes to X_processNode.
	            if (MessageFieldNodes.isRootOfMessage(rootNode) || metaType == null || 
	            		(!metaType.equals("xml.Element") && 
	            				!metaType.equals("xml.Fragment"))) {
	            	
	                X_processNode(value, (MessageFieldNode)node, (MessageFieldNode)source, context, rs);            	
	            }
	            else
	            {
	            	X_processXMLNode(value, (MessageFieldNode)node, (MessageFieldNode)source, context, rs);
	            }
	        }
	        else
	        {
	            rs.add(new ActionResultImpl(
	                    source,
	                    node,
	                    this,
	                    ResultLevel.WARNING,
	                    GHMessages.MessageTagAction_noTagSpecified));
	        }
    	}
    	catch(TagNotFoundException ex)
    	{
            rs.add(new ActionResultImpl(
                    source,
                    node,
                    this,
                    ResultLevel.COMPILE,
                    MessageFormat.format(GHMessages.MessageTagAction_tagNotFound, getExpression())));
    	}
    }
    
    protected void processOutputNode(FieldActionProcessingContext context, MessageFieldNode node,
    		MessageFieldNode sourceNode, MessageFieldNode outNode, ActionResultCollection resultCollection) {
    	
        // The target holds the whole output node as its value and adopts the output node's name
        // attribute.
        node.setAttribute(FieldActionObjectAttribute.VALUE, outNode);
        node.setAttribute(FieldActionObjectAttribute.NAME, outNode.getAttribute(FieldActionObjectAttribute.NAME));
        
        // A PASS result is added only when the collection accepts that level.
        if (resultCollection.isStatusSupportted(ResultLevel.PASS)) {
        	
            resultCollection.add(new ActionResultImpl(
            		sourceNode,
                    node,
                    this,
                    ResultLevel.PASS,
                    null));
        }
    }
    
    /**
     * Builds a node of the source's kind, copies the tagged node into it and names it while the
     * source is still attached. If the source has a parent, the source is detached and the copy is
     * inserted at the same index, so a source at index 2 is replaced by the copy at index 2.
     */
    private MessageFieldNode X_getOutputNode(MessageFieldNode node, MessageFieldNode sourceNode)
    {
        MessageFieldNode mfn = sourceNode.createNewNode();
        MessageFieldNodes.copyToFrom(mfn, node);
        // Named while the source is still attached, so a field keeps its own name.
        processNodeName(sourceNode, mfn);
        
        if (sourceNode.getParent() != null) {
        	int i = sourceNode.getIndex();
        	MessageFieldNode parent = sourceNode.getParent();
        	
        	sourceNode.remove();
        	parent.addChild(mfn, i);
        }
        
    	return mfn;
    }
    
    /**
     * Carries naming over to the clone: the state of the first action in the source's group whose
     * type is 5 is saved to a fresh config and restored into the clone's first NameAction. Nothing
     * is transferred when either of these is absent.
     */
    protected void processNodeName(MessageFieldNode sourceNode, MessageFieldNode clonedNode) {
        Config config = null;
        for(int i = 0; i < sourceNode.getFieldActionGroup().size(); i++)
        {
            if(sourceNode.getFieldActionGroup().get(i) != null && sourceNode.getFieldActionGroup().get(i).getActionType() == 5)
            {
                config = new SimpleXMLConfig();
                sourceNode.getFieldActionGroup().get(i).saveState(config);
                break;
            }
        }
        if (config != null) {
            for(FieldAction fa : clonedNode.getFieldActionGroup()) {
            	if (fa instanceof NameAction) {
            		fa.restoreState(config);
            		break;
            	}
            }            
        }

        // A non-root source with a non-empty name gives its name to the clone, so a field named id
        // yields a clone named id; otherwise the source takes the clone's name.
        if (!MessageFieldNodes.isRoot(sourceNode)
                && sourceNode.getName() != null
                && sourceNode.getName().length() > 0)
        	clonedNode.setName(sourceNode.getName());
        else
            sourceNode.setName(clonedNode.getName());
    }
    
    private void X_processXMLNode(
            Object value,
            MessageFieldNode node,
            MessageFieldNode source,
            FieldActionProcessingContext context,
            ActionResultCollection rs)
    {
        if (value instanceof String)
        {
            String stringValue = value.toString();
            // Any string holding both '<' and '>' is accepted as raw XML, in any order: "a>b<"
            // passes, while "<abc" gets a WARNING.
            if (stringValue.indexOf('<') != -1 &&
                    stringValue.indexOf('>') != -1)
            {
                // The target becomes a string-typed XML fragment holding the text as its value.
                node.setMetaType("xml.Fragment");
                node.setType(NativeTypes.STRING.getInstance());
                node.setAttribute(FieldActionObjectAttribute.VALUE, value);
                
                if (rs.isStatusSupportted(ResultLevel.PASS)) {
                	
                    rs.add(new ActionResultImpl(
                    		source,
                            node,
                            this,
                            ResultLevel.PASS,
                            null));                             
                }
            }
            else
            {
                rs.add(new ActionResultImpl(
                        source,
                        node,
                        this,
                        ResultLevel.WARNING,
                        MessageFormat.format(GHMessages.MessageTagAction_notContainTaggedXmlMsg, getExpression())));
            }
        }
        else
        {
        	if (value instanceof MessageFieldNode) {
        		MessageFieldNode tagMfn = (MessageFieldNode) value;
        		boolean taggedNodeIsXMLElement = (tagMfn.getMetaType() != null && tagMfn.getMetaType().equals("xml.Element"));
        		boolean inputNodeIsXMLElement = (node.getMetaType() != null && node.getMetaType().equals("xml.Element"));
        		// When both the tagged node and the target are XML elements, a namespace-correct
        		// clone is used instead of the tagged node itself.
        		if (inputNodeIsXMLElement && taggedNodeIsXMLElement) {
        			value = MessageProcessingUtils.createXMLNamespaceCorrectClone(tagMfn);
        		}
        	}
        	X_processNode(value, node, source, context, rs);
        }
    }
    
	private void X_processNode(
			Object value, 
			MessageFieldNode node,
			MessageFieldNode sourceNode,
			FieldActionProcessingContext context,
			ActionResultCollection rs)
	{
		// Any value that is not a message field node, null included, leaves the node unchanged and
		// gives a WARNING.
		if (value instanceof MessageFieldNode) {
		
			final MessageFieldNode outputNode = X_getOutputNode((MessageFieldNode) value, sourceNode);
			if (outputNode != null) {
				
				processOutputNode(context, node, sourceNode, outputNode, rs);
			}
		}
		else {	
			rs.add(new ActionResultImpl(
					sourceNode,
					node,
					this,
					ResultLevel.WARNING,
					MessageFormat.format(GHMessages.MessageTagAction_notContainTaggedMsg, getExpression())));
		}
	}

    @Override
    public FieldAction cloneAction()
    {
        return copyTo(new MessageTagAction());
    }
    
    /**
     * Extends the base copy with the update setting, so clones keep it.
     */
    private MessageTagAction copyTo(MessageTagAction splitAction)
    {
        super.copyTo(splitAction);
        splitAction.setUpdateInt(getUpdateInt());
        return splitAction;
    }
}
