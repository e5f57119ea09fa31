/*
 * Transforms a field value by applying the tag-replaced regular expression to the value's string
 * form through StringParser in REG_EX mode. One flag chooses between returning the parser's
 * matches result and extracting a given match instance with parseString. cloneAction copies both
 * settings along with the superclass state.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.stringparser.StringParser;

public class RegexTransformAction extends TransformAction
{
    private boolean m_useFindMatch = false;

    private int m_instance = 0;

    public static final String REGEX_TRANSFORM_STRING = GHMessages.ModifyAction_regexTransform;

    @Override
    public String getActionName()
    {
        return REGEX_TRANSFORM_STRING;
    }

    @Override
    public int getActionType()
    {
        return ModifyAction.REGEX_TRANSFORM_TYPE;
    }

    @Override
    public Object transform(Object inputValue)
    {
        try
        {
            // Any exception here, including one from a null input value, yields an empty string,
            // which TransformAction.process then stores without type conversion.
            StringParser parser = new StringParser(inputValue.toString(), StringParser.REG_EX);

            if (m_useFindMatch)
            {
                return parser.matches(getTagReplacedExpression());
            }
            else
            {
                return parser.parseString(getTagReplacedExpression(), getInstanceNumber());
            }
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public int getInstanceNumber()
    {
        return m_instance;
    }

    public void setInstanceNumber(int instance)
    {
        m_instance = instance;
    }
    
    public boolean getUseFindMatch()
    {
        return m_useFindMatch;
    }

    public void setIsFindMatch(boolean useFindMatch)
    {
        m_useFindMatch = useFindMatch;
    }

    @Override
	public FieldAction cloneAction() {
		return copyTo(new RegexTransformAction());
	}
    
    /**
     * super.copyTo runs first so the inherited expression state is copied before the two regex
     * settings.
     */
    protected RegexTransformAction copyTo(RegexTransformAction target) {
    	super.copyTo(target);
    	target.setIsFindMatch(getUseFindMatch());
    	target.setInstanceNumber(getInstanceNumber());
    	return target;
    }
}
