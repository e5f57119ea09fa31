/*
 * Checks that an expanded message has the expected shape. process compares the child counts of the
 * source and received nodes. When the counts match, it compares each child's qualified name in
 * order and adds a WARNING for each mismatch. Before that, preProcess hands setup to the first
 * ELEMENT_TYPE action on a lone source child. The action is a non-editable filter and always ends
 * with a PASS when that level is supported.
 */
package com.talnoro.a3.a3utils.fieldactions.validate;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldactions.validate.equality.EqualityAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.rule.QNameUtils;

import java.text.MessageFormat;
import java.util.Iterator;

import org.apache.commons.lang.ObjectUtils;

public class ExpandedFieldEqualityAction extends EqualityAction {
	
	public static final String NAME = GHMessages.ValidateAction_expandFieldEquality;

	@Override
	public String getActionName() {
		return NAME;
	}

	/**
	 * @see com.talnoro.fieldactions.ValidateFieldAction#getActionType()
	 */
	@Override
	public int getActionType() {
		return ValidateAction.EXPANDED_EQUALITY_TYPE;
	}

	/**
	 * @see com.talnoro.fieldactions.ValidateFieldAction#getOuterType()
	 */
	@Override
	public int getOuterType() {
		return 1;
	}
	
	/**
	 * @see com.talnoro.fieldactions.FieldActionGroupItem#isEditable()
	 */
	@Override
	public boolean isEditable() {
		// filter action, so shouldn't edit
		return false;
	}

	/**
	 * @see com.talnoro.fieldactions.FieldActionGroupItem#preProcess(FieldActionProcessingContext, FieldActionObject)
	 */
	@Override
	public void preProcess(FieldActionProcessingContext context, FieldActionObject sourceObject) {
		// The source object must be a MessageFieldNode; the cast throws otherwise.
		MessageFieldNode sourceNode = (MessageFieldNode) sourceObject;
		MessageFieldNode sourceRoot = null;
		
		//With a single child, pre-process the first element action found on that child
		
		if( sourceNode.getChildCount() == 1 ) {
			sourceRoot = (MessageFieldNode) sourceNode.getChild(0);
		}
		else{
			return;
		}
		
		Iterator iterator = sourceRoot.getFieldActionGroup().iterator();
		while( iterator.hasNext() ) {
			FieldAction fa = (FieldAction) iterator.next();
			if( fa.getActionType() == ValidateAction.ELEMENT_TYPE ) {
				// The element action is pre-processed with the outer source object, not the child,
				// and only the first match runs.
				fa.preProcess(context, sourceObject);
				break;
			}
		}
		
	}
	
	/**
	 * @see com.talnoro.fieldactions.ValidateFieldAction#process(FieldActionProcessingContext, ActionResultCollection, FieldActionObject, FieldActionObject)
	 */
	@Override
	public void process(FieldActionProcessingContext context, ActionResultCollection result, FieldActionObject sourceObject, FieldActionObject inputObject) {
		//Run pre process first to make sure we are correct going in
		preProcess(context,sourceObject);
		
		// process reruns preProcess itself, so the delegated setup holds even if it was not called
		// first; both objects must be MessageFieldNodes.
		MessageFieldNode sourceNode = (MessageFieldNode) sourceObject;
		MessageFieldNode receivedNode = (MessageFieldNode) inputObject;
		
		// All shape checks are skipped when WARNING results are not accepted.
		if (result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
			if (sourceNode.isMessage() && receivedNode.isMessage()) {
				// For example, source children a,b against received a,c give one warning at index
				// 1. Counts of 2 against 3 give a single count warning and no name checks.
				if( getNumOfChildren(sourceNode) == getNumOfChildren(receivedNode) ) {
					for (int loop=0; loop < sourceNode.getChildCount(); ++loop) {
						// ObjectUtils.equals treats two null names as equal. The warning text
						// shows plain getName() values, not the qualified names that were
						// compared.
						if (!ObjectUtils.equals(getName((MessageFieldNode) sourceNode.getChild(loop), context),
								getName((MessageFieldNode) receivedNode.getChild(loop), context))) {
							result.add(new ActionResultImpl(sourceObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.ExpandedFieldEqualityAction_xmlRootFound, ((MessageFieldNode) sourceNode.getChild(loop)).getName(), ((MessageFieldNode) receivedNode.getChild(loop)).getName())));											
						}
					}
				}
				else{
					result.add(new ActionResultImpl(sourceObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.ExpandedFieldEqualityAction_xmlRootChildFound, sourceNode.getChildCount(), receivedNode.getChildCount())));
				}
			} 
			else {
				// Reached when either node is not a message.
				result.add(new ActionResultImpl(sourceObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, GHMessages.ExpandedFieldEqualityAction_notProperlyExpand));
			}
		}

		//No results need to be stored when this filter passes, so just report a pass result
		if (result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
			// Added even after warnings, so warnings and a PASS can coexist in one result
			// collection.
			result.add(new ActionResultImpl(sourceObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
		}
		
	}
	
	
	/**
	 * Overridable hooks for counting children and looking up names; the name comes from the QName
	 * provider for the context.
	 */
	protected int getNumOfChildren(MessageFieldNode node) {
		return node.getChildCount();
	}
	
	protected String getName(MessageFieldNode node, FieldActionProcessingContext ctx) {
		return QNameUtils.getQNameProvider(ctx).getName(node);
	}
	
	@Override
	public FieldAction cloneAction()
	{
		return copyTo(new ExpandedFieldEqualityAction());
	}

}
