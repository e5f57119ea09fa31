/*
 * Base for value-replacing field actions. process builds the expression text, substitutes tags,
 * stores the result, and then calls the subclass's transform on the node contents. The transformed
 * value is converted to the node's Type when one is set and the value is non-empty, then written
 * back as both NODE_CONTENTS and VALUE. Outcomes are added to the ActionResultCollection only at
 * the levels it supports.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.a3.a3utils.fieldactions.MessageTagExpressionAction;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.Type;

import java.text.ParseException;

public abstract class TransformAction extends MessageTagExpressionAction
{
	/**
	 * Holds the expression from the most recent process call; it takes part in equals and
	 * hashCode.
	 */
	private String	m_tagReplacedExpression = "";

	/**
	 * This is used to get the expression after tag replacement.
	 * @return The tag replaced expression
	 */
	public String getTagReplacedExpression()
	{
		return m_tagReplacedExpression;
	}

	public void setTagReplacedExpression( String tagReplacedExpression )
	{
		m_tagReplacedExpression = tagReplacedExpression;
	}

	/**
	 * This should be overridden to provide the transformation. This action use
	 * the getTagReplacedExpression() method to get the expression text from the
	 * action, after any tags have been substituted.
	 *
	 * @param inputValue
	 * @return The final result
	 */
	public abstract Object transform( Object inputValue );

	@Override
	public int getOuterType()
	{
		return ModifyAction.VALUE_TYPE;
	}

	/**
	 * Processes the expression through tag replacement..
	 */
	@Override
	public void process( FieldActionProcessingContext context, ActionResultCollection result, FieldActionObject sourceNode, FieldActionObject inputNode )
	{
		// get the expression
		String expressionValue = getExpression();
		if ( expressionValue == null )
		{
			expressionValue = "";
		}

		// do the tag replacement
		if ( isUseTags() )
		{
			// On a missing tag, a COMPILE result is added when that level is supported, and the
			// node is left untouched.
			try
			{
				expressionValue = getTagReplacedValue( context.getTagDataStore(), expressionValue, context, result, sourceNode ).toString();
			}
			catch ( TagNotFoundException ex )
			{
				if ( result.isStatusSupportted(ResultLevel.COMPILE) )
				{
					result.add( new ActionResultImpl( sourceNode, inputNode, this, ResultLevel.COMPILE, ex.getMessage() ) );
				}
				return;
			}
		}

		// This must come before transform, because subclasses read the expression through
		// getTagReplacedExpression rather than receiving it as an argument.
		setTagReplacedExpression( expressionValue );

		// Determines the transformed value then casts to appropriate type.
		Object inputNodeValue = inputNode.getAttribute( FieldActionObjectAttribute.NODE_CONTENTS );

		Object transformValue = transform( inputNodeValue );
		try
		{
			Type type = (Type) inputNode.getAttribute( FieldActionObjectAttribute.TYPE );
			// An empty result, such as the "" that RegexTransformAction returns on error, skips
			// type conversion and is stored as it is.
			if ( type != null && transformValue != null && transformValue.toString().length()>0)
			{
				transformValue = type.valueOf(transformValue);
			}		
		}		
		catch ( ParseException e )
		{
			// A value the Type cannot parse adds a WARNING when that level is supported, and the
			// node's contents and value stay as they were.
			if (result.isStatusSupportted(ResultLevel.WARNING) ){
				result.add( new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, e.getMessage() ) );
			}
			return;
		}
		
		inputNode.setAttribute( FieldActionObjectAttribute.NODE_CONTENTS, transformValue );
		inputNode.setAttribute( FieldActionObjectAttribute.VALUE, transformValue );
		if (result.isStatusSupportted(ResultLevel.PASS)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null));
		}
		
	}

	@Override
	public boolean equals( Object object )
	{
		if ( !super.equals( object ) )
			return false;

		try
		{
			// An object that passes super.equals but is not a TransformAction ends in
			// ClassCastException, and equals returns false.
			if ( !String.valueOf( getTagReplacedExpression() ).equals( ( (TransformAction) object ).getTagReplacedExpression() ) )
			{
				return false;
			}
		}
		catch ( ClassCastException cce )
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();

		if ( getTagReplacedExpression() != null )
		{
			result = 37 * result + getTagReplacedExpression().hashCode();
		}

		return result;
	}
}
