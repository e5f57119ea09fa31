/*
 * Expression editor panel for RegexStoreAction, supplying ExpressionComponent with the
 * regular-expression label text and a new RegularExpressionTester on every getExpressionTester
 * call.
 */
package com.talnoro.fieldactions.store.regex;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.RegularExpressionTester;
import com.talnoro.fieldactions.store.ExpressionComponent;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.tags.TagDataStore;

public class RegexStoreActionComponent extends ExpressionComponent {

    public RegexStoreActionComponent(StoreAction action, TagDataStore tagDataStore) {
        super(action, tagDataStore);
    }

    @Override
	public ExpressionTester getExpressionTester() {
        return new RegularExpressionTester();
    }

    @Override
	public String getExpressionType() {
        return GHMessages.RegularExpressionActionComponent_expression;
    }
}
