/*
 * A BasicExpressionComponent set up for XPath queries. It supplies the query label text and a new
 * XPathExpressionTester on each call, while the superclass handles editing the given action.
 */
package com.talnoro.dataactions.xpath;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.dataactions.BasicExpressionComponent;
import com.talnoro.dataactions.DataAction;
import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.XPathExpressionTester;
import com.talnoro.tags.TagDataStore;

public class XPathActionComponent extends BasicExpressionComponent {

	public XPathActionComponent(DataAction action, TagDataStore tagDataStore) {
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
