package com.talnoro.fieldactions.validate.regex;

/**
 * Thrown to indicate that a supplied regular expression wasn't valid.
 */
public class RegExpException extends Exception
{
  /**
   * Package-private, so only the regex classes here can raise it.
   */
  RegExpException( String p_string )
  {
    super( p_string );
  }
}
