/*
 * Expression editor panel for XPathStoreAction, giving ExpressionComponent the XPath query label
 * and a new XPathExpressionTester on each getExpressionTester call, while layout and editing come
 * from the superclass.
 */
package com.talnoro.fieldactions.store.xpath;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.XPathExpressionTester;
import com.talnoro.fieldactions.store.ExpressionComponent;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.tags.TagDataStore;

public class XPathStoreActionComponent extends ExpressionComponent {

    public XPathStoreActionComponent(StoreAction action, TagDataStore tagDataStore) {
        super(action, tagDataStore);
    }

    @Override
	public String getExpressionType() {
        return GHMessages.XPathActionComponent_query;
    }

    @Override
	public ExpressionTester getExpressionTester() {
        return new XPathExpressionTester();
    }
}
