/*
 * Validation action whose expected message is the tag-replaced value from MessageTagAction, plus a
 * list of exception paths to skip. processOutputNode compiles the expected message and runs
 * MessageActionProcessor in a validate-only context, with a path strategy that skips the exception
 * paths. The rules are persisted under the parent's "fieldAction" config as "disable" children of
 * "processRules", and cloneAction copies an action through save and restore. A publisher message
 * supplied as the value is converted to a subscriber copy before use.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.messageTag;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeFactory;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.fieldactions.MessageActionProcessor;
import com.talnoro.a3.a3utils.fieldactions.modify.messageTag.MessageTagAction;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A field action which sets up a tag based message map which should be used to
 * verify the source data to validate against.
 */
public class MessageValidateTagAction extends MessageTagAction {

    /**
     * Ordered exception rules that may contain duplicates; the editors replace them through
     * clearProcessRules and addProcessRule.
     */
    private final List<String> processRules = new ArrayList<String>();

    public static final String NAME = GHMessages.ValidateAction_validateTag;

    // //////////////////////////////////////////////////////////////////////////
    // Behaviour
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public String getActionName() {
        return NAME;
    }

    @Override
    public int getActionType() {
        // Type 102 marks the tag-based action, and the file subclass overrides it.
        return 102;
    }

    @Override
    public int getOuterType() {
        return 1;
    }

    public final void clearProcessRules() {
        processRules.clear();
    }
    
    public final void addProcessRule(String rule) {
        processRules.add(rule);
    }

    public String[] getProcessRules() {
        // Returns a new array, so changing it does not alter the stored rules.
        return processRules.toArray(new String[processRules.size()]);
    }

    // //////////////////////////////////////////////////////////////////////////
    // Persistence
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public void saveState(Config config) {
        super.saveState(config);
        
        // The rules are written under the "fieldAction" child that the parent's save creates; if
        // there is none, the rules are not saved.
        Config fieldAction = config.getChild("fieldAction");
        if (fieldAction != null) {
            Config rules = fieldAction.createNew("processRules");
            for (String strRule : processRules) {
                // Each rule is stored as a "disable" child whose "path" value is the rule text.
                Config rule = rules.createNew("disable");
                rule.set("path", strRule);
                rules.addChild(rule);
            }
            fieldAction.addChild(rules);
        }
    }

    @Override
    public void restoreState(Config config) {
        super.restoreState(config);

        // Saved rules are appended to the current list without clearing it first, and blank paths
        // are skipped.
        config = config.getChild("fieldAction");
        if (config != null) {
            config = config.getChild("processRules");
            if (config != null) {
                Iterator<Config> rules = config.getChildren().iterator();
                while (rules.hasNext()) {
                    Config rule = rules.next();
                    String path = rule.getString("path", "");
                    if (!path.trim().equals("")) {
                        addProcessRule(path);
                    }
                }
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // Library calls
    // //////////////////////////////////////////////////////////////////////////

    @Override
    protected void processOutputNode(FieldActionProcessingContext context,
            final MessageFieldNode inputNode, final MessageFieldNode sourceNode, MessageFieldNode outputNode,
            final ActionResultCollection results) {

        final MessageActionProcessor.PathValidationStrategy pvs;
        // With no rules, the shared forced strategy checks every path; otherwise a new
        // DisablePathsStrategy is built on each call, compiling the rules again.
        if (processRules.size() == 0) {
            pvs = MessageActionProcessor.FORCED_PATH_VALIDATION_STRATEGY;
        } else {
            pvs = new DisablePathsStrategy(processRules, new DisablePathsStrategy.InvalidPathHandler() {
                @Override
                public void onInvalidPath(String path) {
                    // A rule that fails to compile becomes a WARNING result naming the path, and
                    // validation goes on with the other rules.
                    final ActionResult result = new ActionResultImpl(sourceNode, inputNode, MessageValidateTagAction.this,
                            ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.MessageValidateTagAction_invalidPath, path));
                    results.add(result);
                }
            });
        }

        // A null output node validates nothing, though invalid-rule warnings have already been
        // added to the results.
        if (outputNode != null) {

            // The expected message is compiled before the processor is created, and the compiled
            // result is passed along with the strategy.
            final MessageCompilationUtils.MessageCompilationResults preCompileMessage = MessageCompilationUtils.compileMessage(outputNode);

            final MessageActionProcessor mcb = new MessageActionProcessor(outputNode, inputNode, NodeDecompileContext.create(null));

            mcb.process(results, createValidateContext(context), pvs, preCompileMessage);
        }
    }

    private FieldActionProcessingContext createValidateContext(FieldActionProcessingContext context) {
        // A fresh context copies only the tag store and the iteration and execution counts. Its
        // flags switch on VALIDATE and switch off VALUE and STORE, so the processor compares
        // values instead of assigning or storing them.
        FieldActionProcessingContext ret = new DefaultFieldActionProcessingContext();
        ret.setTagDataStore(context.getTagDataStore());
        ret.setNumOfIterations(context.getNumOfIterations());
        ret.setNumOfExecutions(context.getNumOfExecutions());

        ret.setActionFlag(FieldActionCategory.VALIDATE, true);
        ret.setActionFlag(FieldActionCategory.VALUE, false);
        ret.setActionFlag(FieldActionCategory.STORE, false);

        return ret;
    }

    @Override
    protected void processNodeName(MessageFieldNode source, MessageFieldNode mfn) {
        // Only delegates to the parent.
        super.processNodeName(source, mfn);
    }

    @Override
    public FieldAction cloneAction() {
        // This creates a MessageValidateTagAction, so each subclass overrides the method to clone
        // its own type.
        MessageValidateTagAction fa = new MessageValidateTagAction();
        SimpleXMLConfig config = new SimpleXMLConfig();
        saveState(config);
        fa.restoreState(config);
        return fa;
    }
    
    @Override
    protected Object preProcessTagReplacedValue(Object tagReplacedValue) {
        // Only publisher nodes are converted; subscriber nodes and non-node values are returned as
        // they are.
        if (tagReplacedValue instanceof MessageFieldNode) {
            if (((MessageFieldNode) tagReplacedValue).isPublisher()) {
                MessageFieldNode nodeValue = (MessageFieldNode) tagReplacedValue;
                MessageFieldNode mfn = SubscriberMessageFieldNodes.create();
                MessageFieldNodeFactory.copyToFrom(mfn, nodeValue);
                // The copy's values are turned into expressions throughout the whole tree before
                // it is used as the expected message.
                substituteAllNodeContexts(mfn);
                return mfn;
            }
        }
        return tagReplacedValue;
    }

    /**
     * Walks the tree depth first, handling each node before its children.
     */
    private void substituteAllNodeContexts(MessageFieldNode mfn) {
        substituteNodeContexts(mfn);
        for (MessageFieldNode node :  mfn.getChildrenRO()) {
            substituteAllNodeContexts(node);
        }
    }

    private void substituteNodeContexts(MessageFieldNode mfn) {
        // A node with a null value keeps its existing expression.
        if (mfn.getValue() != null) {
            mfn.setExpression(mfn.getValue(), mfn.getType());
        }
    }
}
