/*
 * Holds the state shared by expression-based actions: the expression, an instance number kept as
 * text, and a find-match flag that chooses between reporting a match and extracting that instance.
 * Dependencies come from tag names in the expression, and validation checks the instance number
 * only when extracting. toString appends both values to the type.
 */
package com.talnoro.dataactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

/**
 * An action to apply expression (xPath or regEx) against data allowing
 * extraction of data/tags from the data.
 */
public abstract class ExpressionDataAction extends DataAction {

    /** the expression for this action */
    private String  m_expression;

    /**the instance number of the target property ('1' is the default) */
    private String  m_instanceNumber = "1";

    /** if <code>true</code> then the action reports whether the text matches */
    private boolean m_findMatch      = false;

    /**
     * set the expression.
     * 
     * @param expression
     *            the expression.
     */
    public void setExpression(String expression) {
        m_expression = expression;
    }

    /**
     * get the expression.
     * 
     * @return the expression.
     */
    public String getExpression() {
        return m_expression;
    }

    /**
     * set the instance number to apply expression to.
     * 
     * @param instanceNumber
     *            the instance number.
     */
    public void setInstanceNumber(String instanceNumber) {
        // Any text is accepted here. Non-integers are only caught later by validateActionValues.
        m_instanceNumber = instanceNumber;
    }

    /**
     * get the instance number to apply expression to.
     * 
     * @return the instance number.
     */
    public String getInstanceNumber() {
        return m_instanceNumber;
    }

    /**
     * if true then the action reports whether the expression matches
     * instead of extracting an instance.
     * 
     * @return true if reporting whether the expression matches
     */
    public boolean isFindMatch() {
        return m_findMatch;
    }

    /**
     * set whether the action reports whether the expression matches
     * 
     * @param findMatch
     */
    public void setFindMatch(boolean findMatch) {
        m_findMatch = findMatch;
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.dataactions.DataAction#getDependencies(java.util.Set)
     */
    public Set getDependencies(Set dependant) {
        String expr = getExpression();
        
        if (expr != null) {
            // The result of extractTagNames replaces dependant. With a null expression, the passed
            // set is returned as given.
            dependant = TagUtils.extractTagNames(expr, dependant);
        }
        
        return dependant;
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.dataactions.DataAction#validateActionValues(java.util.List)
     */
    public boolean validateActionValues(List<String> warnings) {
        // With findMatch true the instance number is ignored, so "abc" passes. With it false, "2"
        // passes, while "abc" or null adds a formatted warning and returns false.
        if (!m_findMatch) {
            
            try {
                Integer.parseInt(getInstanceNumber());
            }
            catch (Exception e) {
                String message = MessageFormat.format(GHMessages.ExpressionDataAction_invalidIntMsg, getInstanceNumber());
                warnings.add(message);
                return false;
            }
        }
        
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // String.valueOf turns a null type into "null", where the StringBuilder constructor would
        // throw on a null string.
        StringBuilder buf = new StringBuilder(String.valueOf(super.toString()));
        
        // MessageFormat renders a null expression or instance number as the text "null".
        buf.append(MessageFormat.format(GHMessages.ExpressionDataAction_expression, getExpression()));
        buf.append(MessageFormat.format(GHMessages.ExpressionDataAction_inNo, getInstanceNumber()));
        
        return buf.toString();
    }

}
