/*
 * Checks an expanded message at the level of its direct children: both nodes must be messages with
 * equal child counts, and children at the same index must have equal context-aware names. Before
 * comparing, preProcess lets an ElementValidateAction on a lone control child prepare the control
 * node. Every problem is added as a WARNING, and only when the collection supports warnings; a
 * PASS is added whenever passes are supported. Both nodes are cast to MessageFieldNode, so only
 * that node type may be passed in.
 */
package com.talnoro.fieldactions.validate;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;

import java.text.MessageFormat;

import org.apache.commons.lang.ObjectUtils;

/**
 * Action which is used when we have an expanded message.
 * It checks that the children of the expected and received MessageFieldNode trees match by count and name.
 */
public class ExpandedFieldEqualityAction extends EqualityAction {
    static final String NAME = GHMessages.ValidateAction_expandFieldEquality;

    /**
     * Runs only for a control node with exactly one child; the first ElementValidateAction in that
     * child's field action group is handed the parent node, not the child, and any later ones are
     * skipped by the break.
     */
    private static void preProcess(FieldActionProcessingContext ctx, FieldActionObject fao)
    {
        MessageFieldNode messageFieldNode = (MessageFieldNode) fao;

        if(messageFieldNode.getChildCount() == 1) {



            for ( FieldAction fa :messageFieldNode.getChild(0).getFieldActionGroup()){
                if (fa instanceof ElementValidateAction)
                {
                    ElementValidateAction skipReplace                = (ElementValidateAction) fa;
                    skipReplace.preProcess(ctx,fao);
                    break;
                }

            }


        }

    }

    @Override
    public String getActionName() {
        return ExpandedFieldEqualityAction.NAME;
    }

    @Override
    public int getActionType() {
        return ValidateAction.EXPANDED_EQUALITY_TYPE;
    }

    @Override
    public int getOuterType() {
        // Returns 1, the same outer type under which ValidateAction registers its validate
        // actions.
        return FieldAction.VALIDATE;
    }

    @Override
    public void process(FieldActionProcessingContext ctx, ActionResultCollection results, FieldActionObject controlNode, FieldActionObject receivedNode) {

        preProcess(ctx,controlNode);

        final MessageFieldNode controlMessageFieldNode = (MessageFieldNode) controlNode;
        final MessageFieldNode receivedMessageFieldNode = (MessageFieldNode) receivedNode;

        if (results.isStatusSupportted(ResultLevel.WARNING)) {

            if (controlMessageFieldNode.isMessage() && receivedMessageFieldNode != null && receivedMessageFieldNode.isMessage()) {

                // Child counts must match before names are compared: a control with 3 children and
                // a received node with 2 yields one WARNING quoting 3 and 2 and no per-child
                // checks.
                if ( getNumOfChildren(controlMessageFieldNode) == getNumOfChildren(receivedMessageFieldNode) ) {


                    for (int index = 0; index < controlMessageFieldNode.getChildCount(); index++) {

                        MessageFieldNode controlNodeChild = controlMessageFieldNode.getChild(index);
                                MessageFieldNode receivedNodeChild = receivedMessageFieldNode.getChild(index);



                        // Children are paired by index, so the same names in a different order
                        // still warn; each mismatched index adds its own WARNING and the loop goes
                        // on, and two null names count as equal.
                        if (!ObjectUtils.equals( getName(controlNodeChild, controlMessageFieldNode, ctx),getName(receivedNodeChild, controlMessageFieldNode, ctx))) {


                                results.add(new ActionResultImpl(controlNode, receivedNode, this, ResultLevel.WARNING,
                                        MessageFormat.format(GHMessages.ExpandedFieldEqualityAction_RootFound,
                                                controlNodeChild.getName(), receivedNodeChild.getName())));

                        }


                    }



                } else {
                    results.add(new ActionResultImpl(controlNode, receivedNode, this, ResultLevel.WARNING,
                            MessageFormat.format(GHMessages.ExpandedFieldEqualityAction_xmlRootChildFound, controlMessageFieldNode.getChildCount(), receivedMessageFieldNode.getChildCount())));
                }
            } else {
                // Reached when the control is not a message or the received node is missing or not
                // a message; a null received node gets the not-properly-expanded message instead
                // of one built from both nodes' toString.
                results.add(new ActionResultImpl(controlNode, receivedNode, this, ResultLevel.WARNING,
                        receivedNode != null ?
                                MessageFormat.format(GHMessages.RegexAction_foundValue, controlNode.toString(), receivedNode.toString()) :
                                GHMessages.ExpandedFieldEqualityAction_notProperlyExpand));
            }
        }

        // Added after any warnings, so one call can record both warnings and a PASS.
        if (results.isStatusSupportted(ResultLevel.PASS)) {
            results.add(new ActionResultImpl(controlNode, receivedNode, this, ResultLevel.PASS, null));
        }

    }

    private int getNumOfChildren(final MessageFieldNode node) {
        return node.getChildCount();
    }

    private String getName(final MessageFieldNode node, final MessageFieldNode sourceNode, final FieldActionProcessingContext ctx) {
        return new ContextAwareNameProvider(ctx).getNameGivenParent(node, sourceNode);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public FieldAction cloneAction() {
        return copyTo(new ExpandedFieldEqualityAction());
    }
}
