/*
 * Validates a message against one taken from a tag, optionally skipping listed paths. A publisher
 * message resolved from the tag is first turned into a subscriber copy whose expressions equal its
 * values. processOutputNode then compiles that expected message and walks it with a
 * MessageActionProcessor together with the source node. The walk uses a controller built from the
 * process rules and a context limited to validation. The rules are persisted under the fieldAction
 * config child, and cloneAction copies an action through that saved form.
 */
package com.talnoro.fieldactions.validate.messageTag;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageValidateTagAction extends MessageTagAction {
	/**
	 * Path rules whose matching nodes are pruned from the validation walk; insertion order is kept
	 * and duplicates are allowed.
	 */
	private final List<String> processRules = new ArrayList<String>();

	public static final String NAME = GHMessages.ValidateAction_validateTag;

	
	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return ValidateAction.MESSAGE_TAG_TYPE;
	}

	
	@Override
	public int getOuterType() {
		return FieldAction.VALIDATE;
	}

	public final void clearProcessRules(){
		processRules.clear();
	}
	
	public final void addProcessRule(final String rule){
		processRules.add(rule);
	}
	
	public String[] getProcessRules(){
		// toArray returns a new array, so callers changing it do not alter the held rules.
		return processRules.toArray(new String[processRules.size()]);
	}
	
	@Override
	public void saveState(Config config) {
		super.saveState(config);
		// Rules are written only when the parent's save produced a fieldAction child.
		Config fieldAction = config.getChild("fieldAction");
		
		if (fieldAction != null){
			// Produces a processRules element with one disable child per rule, which holds the
			// rule text under the key path.
			Config rules = fieldAction.createNew("processRules");
			for (String strRule : processRules){				
				Config rule = rules.createNew("disable");
				rule.set("path", strRule);
				rules.addChild(rule);
			}
			fieldAction.addChild(rules);
		}
	}

	@Override
	public void restoreState(Config config) {
		// Rules read here are appended to any already held, and blank paths are skipped; a fresh
		// instance, as in cloneAction, starts with none.
		super.restoreState(config);
		config = config.getChild("fieldAction");
		
		if (config != null){
			config = config.getChild("processRules");
			if (config != null){
				for (Iterator<Config> rules = config.getChildren().iterator(); rules.hasNext(); ){
					final Config rule = rules.next();
					String path = rule.getString("path", "");
					if (!path.trim().equals("")){
						addProcessRule(path);
					}
				}			
			}
		}	
	}	
	

	@Override
	protected void processOutputNode(
			FieldActionProcessingContext context,
			MessageFieldNode sourceNode,
			MessageFieldNode messageNode,
			final MessageFieldNode originalNode,
			final ActionResultCollection results) {
		
		// Without an expected message there is nothing to compare, so no results are added.
		if (originalNode == null) return;
		
		final MessageActionProcessor.WalkController controller = getController(sourceNode, messageNode, results);
		final MessageCompilationUtils.MessageCompilationResults preCompileMessage = MessageCompilationUtils.compileMessage(originalNode);
		final MessageActionProcessor validationProcessor =   new MessageActionProcessor(originalNode,sourceNode, controller);
		
		validationProcessor.process(results, createValidateContext(context), preCompileMessage);
	}
	
	/**
	 * Creates a controller instance that manages the rules to be applied onto the message being validated.
	 * Returns a controller for all nodes if there are no rules.
	 * @return A controller instance, guaranteed not to be null
	 */
	private MessageActionProcessor.WalkController getController(final MessageFieldNode sourceNode, final MessageFieldNode messageNode, final ActionResultCollection results) {		      
 		
        // With no rules the shared all-nodes controller is used and no pattern is compiled.
        if ( processRules.isEmpty() ) {
            return MessageActionProcessor.ALL_NODES_CONTROLLER;
        }

		// Each rule that fails to compile adds a warning result naming the rule, and validation
		// still runs with the remaining rules.
		return new DisablePathsStrategy(this.processRules, new DisablePathsStrategy.InvalidPathHandler() {
			
			@Override
			public void onInvalidPath(String path) {
				final ActionResult result = new ActionResultImpl(messageNode, sourceNode,
						                                         MessageValidateTagAction.this, ActionResultCollection.ResultLevel.WARNING, 
						                                         MessageFormat.format(GHMessages.MessageValidateTagAction_invalidPath, path));
				results.add(result);
			}
		});
    }
	
	/**
	 * Returns a new context based on the one provided, with VALIDATE enabled and VALUE and STORE disabled.
	 * This context is used when running other field actions with the MessageActionProcessor so that
	 * value or store actions are not applied when running a dynamic validate action.
	 * @param context
	 * @return The new context.
	 */
	private FieldActionProcessingContext createValidateContext(FieldActionProcessingContext context) {
		FieldActionProcessingContext ret = new DefaultFieldActionProcessingContext();
		ret.setTagDataStore(context.getTagDataStore());
		ret.setNumOfIterations(context.getNumOfIterations());
		ret.setNumOfExecutions(context.getNumOfExecutions());
		
		//validate only
		ret.setActionFlag(FieldActionCategory.VALIDATE, true);
		ret.setActionFlag(FieldActionCategory.VALUE, false);
		ret.setActionFlag(FieldActionCategory.STORE, false);
		return ret;
	}

	@Override
    protected void processNodeName(MessageFieldNode source, MessageFieldNode mfn) {
		super.processNodeName(source, mfn);
    }


	@Override
	public FieldAction cloneAction() {
		// The save and restore round trip gives the copy its own rule list rather than sharing
		// this one.
		MessageValidateTagAction fa = new MessageValidateTagAction();
		SimpleXMLConfig config = new SimpleXMLConfig();
		saveState(config);
		fa.restoreState(config);
		return fa;
	}

	@Override
	protected Object preProcessTagReplacedValue(Object tagReplacedValue) {
		// Only publisher messages are converted; subscriber nodes and non-message values such as
		// plain text pass through unchanged.
		if (tagReplacedValue instanceof MessageFieldNode && ((MessageFieldNode) tagReplacedValue).isPublisher()) {
			MessageFieldNode nodeValue = (MessageFieldNode)tagReplacedValue;
			MessageFieldNode mfn = SubscriberMessageFieldNodes.create();
			// The copy is modified below, so the tag's original node keeps its expressions.
			MessageFieldNodes.copyToFrom(mfn, nodeValue);
			//If the message has come from the tag then the nodes could have a publisher expression if the message was a publisher message. 
			//Therefore for each node (with a value) we copy their value into the expression so that it will validate same as the publisher.
			substituteAllNodeContexts(mfn);
			return mfn;
		}
		return tagReplacedValue;
	}

	
	/**
	 * Visits the whole copied tree depth first, parent before children.
	 */
	private void substituteAllNodeContexts(MessageFieldNode mfn){
		substituteNodeContexts(mfn);
		for (MessageFieldNode node : mfn.getChildren()){
			substituteAllNodeContexts(node);
		}
	}
	
	private void substituteNodeContexts(MessageFieldNode mfn){
		// Nodes without a value keep their existing expression.
		if (mfn.getValue() != null){
			mfn.setExpression(mfn.getValue(), mfn.getType());
		}
	}
}
