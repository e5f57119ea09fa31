/*
 * Keeps a tag-aware text expression together with a result mode and an instance number, and
 * evaluates the expression through a StringParser passed in by the caller. Tags are first replaced
 * from the TagDataStore. doParser then picks the mode: a match test, the parser's plain result, or
 * a numbered instance. equals and hashCode cover the expression, the match flag, the data flag and
 * the instance number on top of StoreAction's state. validate and getDependencies report problems and
 * referenced tag names.
 */
package com.talnoro.fieldactions.store;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.lang.Visitor;
import com.talnoro.stringparser.Result;
import com.talnoro.stringparser.StringParser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;

public abstract class ExpressionAction extends StoreAction
{
    private String m_expression;

    @Override
	public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result
                + (m_expression == null ? 0 : m_expression.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (m_findMatch ? 1231 : 1237);
        result = prime * result + (data ? 1231 : 1237);
        result = prime * result
                + (m_instanceNumber == null ? 0 : m_instanceNumber.hashCode());
        return result;
    }

    @Override
	public boolean equals(Object obj)
    {
        if (this == obj)
        {
        	return true;
        }
        // StoreAction's comparison runs first. The class check then stops different subclasses
        // from matching.
        if (!super.equals(obj))
        {
        	return false;
        }
        if (getClass() != obj.getClass())
        {
        	return false;
        }
        ExpressionAction other = (ExpressionAction) obj;
        if (m_expression == null)
        {
            if (other.m_expression != null)
            {
            	return false;
            }
        }
        else if (!m_expression.equals(other.m_expression))
        {
        	return false;
        }
        if (m_findMatch != other.m_findMatch)
        {
        	return false;
        }
        if (data != other.data)
        {
        	return false;
        }
        if (m_instanceNumber == null)
        {
            if (other.m_instanceNumber != null)
            {
            	return false;
            }
        }
        else if (!m_instanceNumber.equals(other.m_instanceNumber))
        {
        	return false;
        }
        return true;
    }

    /**
     * Stored as text so the user's entry is kept as typed. It is parsed only during evaluation and
     * validation, and defaults to "1".
     */
    private String m_instanceNumber = "1";
    private boolean m_findMatch = false;
    private boolean data = false;

    public void setExpression(String expression)
    {
        m_expression = expression;
    }

    protected final String getResolvedExpression(TagDataStore tagDataStore)
    {
        String expression = getExpression();
        // Only tagged expressions go through the replacer. If replacement yields null, the raw
        // text is kept.
        if (TagUtils.containsTags(expression))
        {
            TagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
            Object obj = replacer.processTaggedString(expression);
            if (obj != null)
            {
                expression = obj.toString();
            }
        }
        return expression;
    }

    protected Object doParser(StringParser parser, TagDataStore tagDataStore, Visitor<? super String> warnings) throws ParseException
    {
        String expression = getResolvedExpression(tagDataStore);

        // Find-match wins over data mode when both flags are set. The instance number is used only
        // when neither flag is set.
        if (isFindMatch())
        {
            return parser.matches(expression);
        }
        else if (isData())
        {
            Result result = parser.parseString(expression);
            // An unmatched parse gives an empty string, so a miss stays distinct from the null
            // returned after a bad instance number.
            return result.matched() ? result.get() : "";
        }
        else
        {
            try
            {
                // For example, "2" is passed to the parser as instance 2. "two" throws, which
                // becomes a warning followed by a null return.
                int instanceNumber = Integer.parseInt(getInstanceNumber());

                Result result = parser.parseString(expression, instanceNumber);
                return result.matched() ? result.get() : "";
            }
            catch (NumberFormatException e)
            {
                warnings.visit(MessageFormat.format(GHMessages.RegularExpressionAction_invalidInt, getInstanceNumber()));
            }
        }

        return null;
    }

    public String getExpression()
    {
        return m_expression;
    }

    public void setInstanceNumber(String instanceNumber)
    {
        m_instanceNumber = instanceNumber;
    }

    public String getInstanceNumber()
    {
        return m_instanceNumber;
    }

    public boolean isFindMatch()
    {
        return m_findMatch;
    }

    public void setFindMatch(boolean findMatch)
    {
        this.m_findMatch = findMatch;
    }

    public boolean isData()
    {
        return data;
    }

    public void setData(boolean data)
    {
        this.data = data;
    }


    @Override
    public void getDependencies(Collection<? super String> results)
    {
        String expr = getExpression();
        // Tag names are taken from the raw expression, before any substitution. A null expression
        // adds nothing.
        if (expr != null)
        {
            TagUtils.extractTagNames(expr, results);
        }
    }

	@Override
    protected void validate(List<String> warnings)
	{
		// Every mode other than find-match is checked, so a non-integer instance number also warns
		// in data mode.
		if (m_findMatch == false)
		{
			try
			{
				Integer.parseInt(getInstanceNumber());
			}
			catch (Exception e)
			{
				warnings.add(MessageFormat.format(GHMessages.ExpressionDataAction_invalidIntMsg, getInstanceNumber()));
			}
		}
	}
}
