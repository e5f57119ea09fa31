package com.talnoro.fieldactions.validate.regex;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.stringparser.RegExStringParser;

import java.text.MessageFormat;
import java.text.ParseException;

import jregex.Pattern;
import jregex.PatternSyntaxException;

/**
 * Matches a string to a given regular expression parsing the regular expression before
 * attempting a match.
 */
public class RegExpEngine
{
  /**
   * Test that the passed string matches the regular expression.
   * @param p_expression the regular expression to match to.
   * @param p_text the string to be matched.
   * @return true if the string matches, false if it does not.
   * @throws RegExpException If the regular expression is invalid.
   */
  public static boolean matches( String p_expression, String p_text )
                                             throws RegExpException
  {
    // A null text never matches, and the expression is not parsed at all in that case.
    if (p_text == null)
    {
      return false;
    }
    // The match is delegated to the string parser, whose parse errors are rethrown as
    // RegExpException with the expression in the message.
    RegExStringParser RESParser = new RegExStringParser(p_text);
    try
    {
      return RESParser.matches(p_expression);
    }
    catch( ParseException pe )
    {
      throw new RegExpException(MessageFormat.format(GHMessages.RegExpEngine_invalidRegExpException1,
                                                               p_expression, pe.getMessage()));
    }
  }

  /**
   * Test that the passed string is a valid JRegular expression.
   * @param p_expression the string to test.
   * @throws RegExpException If the regular expression is invalid.
   */
  static void validate( String p_expression ) throws RegExpException
  {
    // Blank or whitespace-only expressions are rejected before compilation, so "  " fails here
    // even if the pattern syntax would accept it.
    if( p_expression==null || p_expression.trim().equals("") ) //$NON-NLS-1$
      throw new RegExpException(GHMessages.RegExpEngine_emptyRegExpException);
    // The compiled pattern is discarded; only the syntax check matters.
    X_getPattern(p_expression);
  }

  /**
   * Get a pattern from a regular expression, throws an exception if an invalid pattern
   * is passed in.
   * @param p_expression the string that is a regular expression.
   * @return a Pattern generated from the regular expression.
   * @throws RegExpException if a pattern could not be generated.
   */
  private static Pattern X_getPattern( String p_expression ) throws RegExpException
  {
    try
    {
      return new Pattern( p_expression );
    }
    catch( PatternSyntaxException pse )
    {
      throw new RegExpException( MessageFormat.format(GHMessages.RegExpEngine_invalidRegExpException2,
                          p_expression, pse.getMessage() ) );
    }
  }
}
