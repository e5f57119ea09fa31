/*
 * Validation action that checks a field's value against a regular expression held by the action.
 * process first rejects message, byte-array and object fields with a COMPILE result. It then
 * resolves the expression, substituting tags from the context's tag store when tags are enabled
 * and present, and re-validates the substituted text. After that it reports, in order, an empty
 * expression, a null field value, a match as PASS or a mismatch as WARNING, each only if the
 * collection supports the level. validate checks the stored expression only when it holds no tags.
 */
package com.talnoro.fieldactions.validate.regex;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageTagExpressionAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

public class RegexAction
       extends MessageTagExpressionAction
{
  public static final String NAME = GHMessages.ValidateAction_regex;

  public String getActionName()
  {
    return NAME;
  }

  public int getActionType()
  {
    return ValidateAction.REGEX_TYPE;
  }

  @Override
  public int getOuterType()
  {
    return FieldAction.VALIDATE;
  }

  public void process( FieldActionProcessingContext   p_context,
                       ActionResultCollection         p_result,
                       FieldActionObject              p_object,
                       FieldActionObject  p_path )
  {
	  //If the field is a message, byte array or object, report that the
	  //action is not applicable rather than fail silently.
	  Type type = (Type) p_path.getAttribute(FieldActionObjectAttribute.TYPE);
	  // A core type, when present, replaces the declared type, so the not-applicable message names
	  // the underlying type.
	  if (p_path.getAttribute(FieldActionObjectAttribute.CORE_TYPE) != null){
		  type = (Type)p_path.getAttribute(FieldActionObjectAttribute.CORE_TYPE);
	  }

	  // The applicability test itself reads the declared TYPE attribute, not the core type chosen
	  // above.
	  if(((Type)p_path.getAttribute(
			  FieldActionObjectAttribute.TYPE)).isMessage()
			  ||((Type)p_path.getAttribute(
	  				  FieldActionObjectAttribute.TYPE)).getType() == NativeTypes.BYTE_ARRAY.getType() ||
			  ((Type)p_path.getAttribute(FieldActionObjectAttribute.TYPE))
			  .getType() == NativeTypes.OBJECT.getType()){
	    if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.COMPILE ) )
	    {
	    	Type primType = TypeManager.INSTANCE.getNativeType(type);
	    	String name = type.getName();
	    	// Example: a type named Foo whose native type is named String is shown as "Foo
	    	// (String)"; when both names are equal only the type name appears.
	    	if(!primType.getName().equals(type.getName())){
	    		name += " (" + primType.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	    	}
	    	p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.COMPILE, MessageFormat.format(GHMessages.RegexAction_notAppliedRegExpValid, name) ) );
	    }
		return;
	  }
	  String expression = getExpression();

      Object expectedValueObject = null;
 	  // Substitution runs only when tags are enabled and the expression contains them; otherwise
 	  // the expression is used as stored.
 	  if( isUseTags() && TagUtils.containsTags(expression) )
 	  {
		  try
		  {
              Object rawExpectedValueObject = getTagReplacedValue( p_context.getTagDataStore(), expression, p_context, p_result, p_object );

              if( rawExpectedValueObject == null )
              {
                  // A tag that resolves to null leaves a null expression, which
                  // RegExpEngine.validate rejects as empty, so this path ends in the warning below
                  // rather than at the empty-expression check.
                  expression = null;
              }
              else
              {
                  expression = rawExpectedValueObject.toString();
              }
		  }
		  catch( TagNotFoundException e1 )
	      {
	          if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.COMPILE ) )
	          {
	              p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.COMPILE, e1.getMessage() ) );
	          }
	          // Processing stops here because the expression still holds an unresolved tag and
	          // cannot be matched.
	          return;
	      }
		  try
		  {
			  //Validate the updated regex
			  RegExpEngine.validate( expression );
		  }
		  catch ( RegExpException rex )
		  {
            if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING ) )
            {
                p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.WARNING, rex.getMessage() ) );
            }
			return;
		  }
		  expectedValueObject = expression;
     }
 	  else {
 		 expectedValueObject = expression;
 	  }


      // An empty value reaches this check only when no substitution took place, since substituted
      // expressions have already passed validate, which rejects blank input.
      if( expectedValueObject == null || StringUtils.isEmpty(expectedValueObject.toString()) )
      {
          if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING ) )
          {
              p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.FATAL, GHMessages.RegexAction_expectNull ) );
          }
          return;
      }

      // A missing field value cannot be matched, so it is reported together with the expected
      // expression instead of being passed to the engine.
      if( p_path.getAttribute( FieldActionObjectAttribute.VALUE ) == null )
      {
          if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING ) )
          {
              p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format( GHMessages.RegexAction_foundNull, expectedValueObject.toString() ) ) );
          }
          return;
      }


      try
      {
          // Both sides are converted with toString, so non-string values are matched on their
          // string form.
          if( RegExpEngine.matches( expectedValueObject.toString(), p_path.getAttribute( FieldActionObjectAttribute.VALUE ).toString() ) )
          {
              if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.PASS ) )  p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.PASS, null ) );
          }
          else
          {
              if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING ) )
              {
                  p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format( GHMessages.RegexAction_foundValue, expectedValueObject.toString(), p_path.getAttribute( FieldActionObjectAttribute.VALUE ).toString() ) ) );
              }
          }
      }
      catch( RegExpException rex )
      {
          if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.FATAL ) ) p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.COMPILE, rex.getMessage()) );
      }
  }

  public void validate( FieldActionObject p_object, ActionResultCollection p_result )
  {
      String expression = getExpression();

      if( !isUseTags() || !TagUtils.containsTags(expression))
      {
          try
          {
              RegExpEngine.validate( getExpression() );
          }
          catch( RegExpException ex )
          {
              // Results from this check carry a null object and path, because no field is being
              // processed here.
              if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING ) ) p_result.add( new ActionResultImpl( null, null, this, ActionResultCollection.ResultLevel.WARNING, ex.getMessage() ) );
          }
      }
  }

  public FieldAction cloneAction()
  {
    return copyTo( new RegexAction( ) );
  }
}
