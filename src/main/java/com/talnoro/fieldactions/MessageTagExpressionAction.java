/*
 * Checks a field action's literal expression against the field's type and describes the action as
 * its name followed by its expression. When tags are in use and the expression contains any,
 * checking is skipped, because the value is only known after tags are replaced.
 */
package com.talnoro.fieldactions;

import com.talnoro.tags.TagUtils;
import com.talnoro.type.Type;

import java.text.ParseException;

/**
 * <p>Message tag expression action implementation. This should be extended
 * by any field actions that have an expression such as an equality action or similar.</p>
 */
public abstract class MessageTagExpressionAction extends TagExpressionAction {

    @Override
    public void validate(FieldActionObject contextObject, ActionResultCollection resultSet) {
        if (!isUseTags() || !TagUtils.containsTags(getExpression())) {
            // only check for valid type if the passed parameter is actually correct
            if (contextObject != null) {
                try {
                    // The context's TYPE attribute is cast to Type and asked to parse the
                    // expression; a parse failure turns into a warning, not an error.
                    Type type = (Type) contextObject.getAttribute(FieldActionObjectAttribute.TYPE);
                    type.valueOf(getExpression());
                } catch (ParseException e) {
                    // The warning is added only when the result collection accepts the WARNING
                    // level, so collections that reject it receive nothing.
                    if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                        resultSet.add(new ActionResultImpl(null, null, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
                    }
                }
            }
        }
    }

    @Override
    public String getDescription() {
        return getActionName() + ": " + getExpression(); //$NON-NLS-1$
    }
}
