/*
 * A BasicExpressionComponent set up for regular expressions. It returns a new
 * RegularExpressionTester on each call to getExpressionTester and supplies the localized label for
 * the expression type, leaving the editing to the superclass.
 */
package com.talnoro.dataactions.regex;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.dataactions.BasicExpressionComponent;
import com.talnoro.dataactions.DataAction;
import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.RegularExpressionTester;
import com.talnoro.tags.TagDataStore;

public class RegularExpressionActionComponent extends BasicExpressionComponent {

	public RegularExpressionActionComponent(DataAction action, TagDataStore tagDataStore) {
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
