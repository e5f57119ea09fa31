/*
 * Writes a configured expression into a field's VALUE attribute. process takes the expression,
 * with null becoming an empty string. It can resolve tags against the context's tag store and
 * convert the result to the field's Type. It then formats the value through a FormatHelper, stores
 * it and reports a PASS. The format settings live in that helper, so saving, restoring, copying
 * and collapsed serialisation all consult it alongside the superclass state.
 */
package com.talnoro.a3.a3utils.fieldactions.modify.value;

import com.talnoro.a3.a3utils.fieldactions.MessageTagExpressionAction;
import com.talnoro.a3.a3utils.fieldactions.modify.FormatHelper;
import com.talnoro.a3.a3utils.fieldactions.modify.FormattableFieldAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.user.MultiValueTagList;
import com.talnoro.type.Type;

import java.text.ParseException;

/**
 * A modify action that sets the value of a property to the fixed value specified.
 *
 */
public class ValueAction extends MessageTagExpressionAction implements FormattableFieldAction {
	
	public static final String NAME = GHMessages.ModifyAction_value;
	
	/**
	 * Holds the formatting model; every FormattableFieldAction method in this class simply
	 * delegates to it.
	 */
	private final FormattableFieldAction m_formatHelper = new FormatHelper();

	@Override
	public void saveState(Config config) {
		super.saveState(config);
		
		// Called after super, so the helper's settings go into the same Config as the base
		// action's state.
		this.m_formatHelper.saveState( config );
	}
	
	@Override
	public void restoreState(Config config) {
		super.restoreState(config);
		
		this.m_formatHelper.restoreState( config );
	}
	
	@Override
	public String getActionName() {
		return NAME;
	}

	/**
	 * @see com.talnoro.fieldactions.ValueFieldAction#getActionType()
	 */
	@Override
	public int getActionType() {
		return 0;
	}

	@Override
	public int getOuterType() {
		return 0;
	}
	
	
	/**
	 * @see com.talnoro.a3.a3utils.fieldactions.MessageTagExpressionAction#copyTo(com.talnoro.fieldactions.TagExpressionAction)
	 */
	@Override
	protected TagExpressionAction copyTo( TagExpressionAction target )
	{
		super.copyTo( target );
		
		// Format settings are copied onto the target after the base fields, so a clone keeps both.
		FormatHelper.copyTo( this.m_formatHelper, target, ValueAction.class );
		
		return target;
	}
	
	/**
	 * @see com.talnoro.a3.a3utils.fieldactions.MessageTagExpressionAction#cloneAction()
	 */
	@Override
	public FieldAction cloneAction() {
		return copyTo(new ValueAction());
	}

	@Override
	public boolean collapseOnSerialisation() 
	{
		// An action with no active formatting can be serialised in collapsed form.
		return !this.m_formatHelper.isActive();
	}
	
	/**
	 * @see com.talnoro.a3.a3utils.fieldactions.MessageTagExpressionAction#process(FieldActionProcessingContext, ActionResultCollection, FieldActionObject, FieldActionObject)
	 */
	@Override
	public void process(FieldActionProcessingContext context, ActionResultCollection result, FieldActionObject sourceNode, FieldActionObject inputNode) {
		Object value = getExpression();
		if(value == null) {
			value = "";  //$NON-NLS-1$
		}
		
		// Type conversion happens only on this path; without tags, the expression text is
		// formatted and stored as entered.
		if(isUseTags()){
			try{
				value = getTagReplacedValue(context.getTagDataStore(), (String) value, context, result, sourceNode);
			}catch(TagNotFoundException e){
				if (result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)) {
					result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.COMPILE, e.getMessage()));
				}
				// A missing tag adds a COMPILE result when that level is supported and leaves the
				// input's VALUE untouched.
				return;
			}
		
			// An empty result skips conversion but still goes on to the formatting below.
			if ( value != null && value.toString().length() > 0 )
			{
				try {
					Type type = (Type) inputNode.getAttribute(FieldActionObjectAttribute.TYPE);
					if(type != null){
						if(value instanceof MultiValueTagList){
							// A multi-value tag list cannot be converted. It is stored unconverted
							// with a FATAL result, and formatting and PASS are skipped.
							result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.FATAL, GHMessages.ValueAction_multiValueTagsCanNotBeUsed+value.toString()));
							inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value); 
							return;
						}
						// For example, a tag resolving to "42" on a field with a Type is turned by
						// type.valueOf into that type's value before formatting.
						value = type.valueOf(value);
					}
				}
				catch (ParseException pe) {
					if (result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
						result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, pe.getMessage()));
					}
					
					// set value to the input anyway (note that the above
					// result would have logged the error)
					
					inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
					
					// A parse failure stores the unconverted value with at most a WARNING; no
					// formatting or PASS follows.
					return;
				}
			}
		}

		// format output
		value = format( value, context.getTagDataStore());
		
		
		inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
		if (result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.PASS, null));
		}
	}
	
	/**
	 * Builds an action whose expression is value.toString(); a null value yields null rather than
	 * an action.
	 */
	public static FieldAction valueOf( Object value )
	{
		if( value != null )
		{
			ValueAction to = new ValueAction();
			
			to.setExpression( value.toString() );
			
			return to;
		}
		else
		{
			return null;
		}
	}

	public FormattingModel getFormattingModel()
	{
		return this.m_formatHelper.getFormattingModel();
	}
	
	public void setFormattingModel( final FormattingModel value )
	{
		this.m_formatHelper.setFormattingModel( value );
	}

	public boolean isActive()
	{
		return this.m_formatHelper.isActive();
	}
	
	public Object format( Object unformatted, TagDataStore tags )
	{
		return this.m_formatHelper.format( unformatted, tags );
	}
}
