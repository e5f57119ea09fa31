/*
 * Store action that extracts text with a regular expression, delegating matching to
 * ExpressionAction.doParser and persisting the expression, instance number, find-match and data
 * settings. Its keys include "instance", which differs from the "instanceNumber" key
 * XPathStoreAction uses for the same setting.
 */
package com.talnoro.fieldactions.store.regex;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.store.ExpressionAction;
import com.talnoro.lang.Visitor;
import com.talnoro.stringparser.StringParser;
import com.talnoro.tags.TagDataStore;

public class RegexStoreAction extends ExpressionAction {

    private static final String EXPRESSION = "expression"; //$NON-NLS-1$
    private static final String INSTANCE_NUMBER = "instance"; //$NON-NLS-1$
    private static final String FIND_MATCH = "findMatch"; //$NON-NLS-1$
    private static final String DATA = "data"; //$NON-NLS-1$

    public static final String SERIALIZED_TYPE = "Regular Expression"; //$NON-NLS-1$

    public static final String DISPLAY_NAME = GHMessages.RegularExpressionAction_displayName;

    @Override
    public String getType() {
        return SERIALIZED_TYPE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    /**
     * Any input is parsed through its toString form, and any exception, including the
     * NullPointerException from null data, yields null and is reported as a warning.
     */
    @Override
	protected Object doProcess(Object data, TagDataStore tagDataStore, Visitor<? super String> warnings) {
        try {
            StringParser parser = new StringParser(data.toString(), "Regular Expression"); //$NON-NLS-1$
            return doParser(parser, tagDataStore, warnings);
        } catch (Exception ex) {
            if (warnings != null) {
                warnings.visit(ex.toString());
            }
            return null;
        }
    }

    @Override
    protected void restoreSubState(final Config config )  {
        String expression;
        String instance;
        boolean findMatch;

        // do any local state

        expression = config.getString(EXPRESSION, ""); //$NON-NLS-1$
        instance = config.getString(INSTANCE_NUMBER, "1"); //$NON-NLS-1$
        findMatch = config.getBoolean(FIND_MATCH, false);

        // Missing keys fall back to an empty expression, instance "1" and find-match off. State,
        // including the data flag, is applied only when getString yields a non-null expression.
        if (expression != null) {
            setExpression(expression);
            setInstanceNumber(instance);
            setFindMatch(findMatch);

            setData(config.getBoolean(DATA, false));
        }
    }

    @Override
    public boolean saveSubState(final Config config ) {
        // Keys are written only after the superclass save succeeds.
        if (super.saveSubState(config)) {
            config.set(EXPRESSION, getExpression());
            config.set(INSTANCE_NUMBER, getInstanceNumber());
            config.set(FIND_MATCH, isFindMatch());

            config.set(DATA, isData());

            return true;
        }
        return false;
    }
}
