/*
 * Validates a field's value against a regular expression held by the action, which may contain
 * tags resolved against the context's tag data store at run time. Fields whose declared type is a
 * message, byte array or generic object are rejected at COMPILE level instead of being matched.
 * Otherwise the expression is resolved, rechecked and matched against the value's text, adding at
 * most one result. validate() performs the static syntax check only for expressions that need no
 * tag substitution.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.regex;

import com.talnoro.a3.a3utils.fieldactions.MessageTagExpressionAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

public class RegexAction extends MessageTagExpressionAction
{
	public static final String NAME = GHMessages.ValidateAction_regex;

	public String getActionName()
	{
		return NAME;
	}

	public int getActionType()
	{
		return 2;
	}

	public int getOuterType()
	{
		return 1;
	}

	public void process(FieldActionProcessingContext ctx, ActionResultCollection resultSet, FieldActionObject contextObject, FieldActionObject inputObject)
	{
		// The reported type prefers CORE_TYPE when present, but the eligibility check below still
		// tests the declared TYPE attribute.
		Type actualType = (Type) inputObject.getAttribute(FieldActionObjectAttribute.TYPE);
		if(inputObject.getAttribute(FieldActionObjectAttribute.CORE_TYPE) != null) {
			actualType = (Type) inputObject.getAttribute(FieldActionObjectAttribute.CORE_TYPE);
		}
		
		if( ((Type) inputObject.getAttribute(FieldActionObjectAttribute.TYPE)).isMessage() || 
			((Type) inputObject.getAttribute(FieldActionObjectAttribute.TYPE)).getType() == NativeTypes.BYTE_ARRAY.getType() || 
				((Type) inputObject.getAttribute(FieldActionObjectAttribute.TYPE)).getType() == NativeTypes.OBJECT.getType()) {
			if(resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)) {
				Type type = TypeManager.INSTANCE.getNativeType(actualType);
				String actualTypeString = actualType.getName();
				// Appends the native type name when it differs, e.g. a type named A whose native
				// type is named B is shown as "A (B)".
				if(!type.getName().equals(actualType.getName())) {
					actualTypeString += (" ("+type.getName()+")");
				}
				resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.COMPILE, MessageFormat.format(GHMessages.RegexAction_notAppliedRegExpValid, actualTypeString)));
			}
		}else {
			
			String expected = getExpression();
			Object expectedAsObject = null;
			
			// Tag substitution runs only when tags are enabled and the expression actually
			// contains them; plain expressions skip the post-substitution syntax check here.
			if(isUseTags() && TagUtils.containsTags(expected))
			{
				try
				{
					//Attempt to get the object from Tag.
					Object expectedFromTag = getTagReplacedValue(ctx.getTagDataStore(), expected, ctx, resultSet, contextObject);
					// A null tag value becomes a null expression, which the validate call below
					// rejects as empty.
					expected = expectedFromTag == null ? null : expectedFromTag.toString();
				}
				catch (TagNotFoundException e)
				{
					// an error adding to resultSet during replacing the tags so just return immediately even if there are multiple exceptions.
					if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE))
					{
						resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.COMPILE, e.getMessage()));
					}
					// Stopping on the first missing tag avoids matching a partially substituted
					// expression.
					return;
				}
	
				try
				{
					//This is to check for valid regex, after tag replacement.
					RegExpEngine.validate(expected);
				}
				catch (RegExpException e)
				{
					// An error was thrown in trying to validate the regex.
					if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
					{
						resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
					}
					return;
				}
			}
			expectedAsObject = expected;
			
			// An expression that is null or empty after substitution cannot be matched, so
			// processing ends here with a FATAL result.
			if (expectedAsObject == null || StringUtils.isEmpty(expectedAsObject.toString()))
			{
				if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
				{
					resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.FATAL, GHMessages.RegexAction_expectNull));
				}
				return;
			}
	
	
			// A null field value is reported against the expected expression rather than passed to
			// the engine, which would simply return false.
			if (inputObject.getAttribute(FieldActionObjectAttribute.VALUE) == null)
			{
				if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
				{
					resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.FATAL, MessageFormat.format(GHMessages.RegexAction_foundNull, expectedAsObject.toString())));
				}
				return;
			}
	
			try
			{
				// Both sides are compared through toString(), so non-string values are matched by
				// their text form.
				if (!RegExpEngine.matches(expectedAsObject.toString(), inputObject.getAttribute(FieldActionObjectAttribute.VALUE).toString()))
				{
					if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
					{
						resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING,
							MessageFormat.format(GHMessages.RegexAction_foundValue, expectedAsObject.toString(), inputObject.getAttribute(FieldActionObjectAttribute.VALUE).toString())));
					}
					return;
				}
			}
			catch (RegExpException e1)
			{
				if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL))
				{
					resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.COMPILE, e1.getMessage()));
				}
				return;
			}
	
			// PASS is reached only after every earlier check returned without adding a failure.
			if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.PASS))
			{
				resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
			}
		}
	}

	/**
	 * Static check: expressions containing tags, with tags enabled, are skipped, since their final
	 * text is known only after substitution in process(). Failures are added as WARNING with no
	 * context or input object attached.
	 */
	public void validate(FieldActionObject contextObject, ActionResultCollection resultSet)
	{
		if(!isUseTags() || !TagUtils.containsTags(getExpression()))
		{
			try
			{
				RegExpEngine.validate(getExpression());
			}
			catch (RegExpException re)
			{
				if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
				{
					resultSet.add(new ActionResultImpl(null, null, this, ActionResultCollection.ResultLevel.WARNING, re.getMessage()));
				}
			}
		}
	}

	public FieldAction cloneAction()
	{
		RegexAction copy = new RegexAction();
		return copyTo(copy);
	}
}
