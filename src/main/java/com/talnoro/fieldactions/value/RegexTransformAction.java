/*
 * Turns a field's current value into a regex result. The input's text is parsed by StringParser in
 * regular-expression mode against the tag-replaced expression, which TransformAction.process
 * stores just before it calls transform. One flag chooses between the matches call and extracting
 * a numbered instance, and the flag and the instance number are both carried into clones.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.stringparser.StringParser;

/**
 * Action that will perform regex transform on message value.
 *
 */
public class RegexTransformAction extends TransformAction {

    /**
     * When true, transform returns the result of matches instead of calling parseString with the
     * instance number; it defaults to false.
     */
    private boolean m_useFindMatch;
    private int     m_instance;
    final static String REGEX_TRANSFORM_STRING = GHMessages.ModifyAction_regexTransform;

    public RegexTransformAction() {
        m_useFindMatch = false;
        m_instance = 0;
    }

    public String getActionName() {
        return REGEX_TRANSFORM_STRING;
    }

    public int getActionType() {
        return 7;
    }

    @Override
    public Object transform(Object inputValue) {
        try {
            // A null input throws here and, like any parser exception, ends in the empty-string
            // result below.
            StringParser regex = new StringParser(inputValue.toString(), StringParser.REG_EX);
            if (m_useFindMatch) {
                return regex.matches(getTagReplacedExpression());
            }
            return regex.parseString(getTagReplacedExpression(), getInstanceNumber());
        }
        catch (Exception e) {
            // any parsing failure yields an empty result
        }

        return "";
    }

    /**
     * @return the instance number
     */
    public int getInstanceNumber() {
        return m_instance;
    }

    /**
     * @param instance
     *            the instance number to set
     */
    public void setInstanceNumber(int instance) {
        m_instance = instance;
    }

    public boolean getUseFindMatch() {
        return m_useFindMatch;
    }

    public void setIsFindMatch(boolean useFindMatch) {
        m_useFindMatch = useFindMatch;
    }

   public FieldAction cloneAction() {
      return copyTo(new RegexTransformAction());
   }

   /**
    * The inherited state is copied first, then this class's flag and instance number are applied
    * through the public setters.
    */
   private RegexTransformAction copyTo(RegexTransformAction target)
   {
      super.copyTo(target);
      target.setIsFindMatch(getUseFindMatch());
      target.setInstanceNumber(getInstanceNumber());

      return target;
   }
}
