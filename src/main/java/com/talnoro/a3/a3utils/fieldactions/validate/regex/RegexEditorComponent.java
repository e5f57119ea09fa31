/*
 * Expression editor for regex actions that reuses the shared ExpressionComponent and supplies a
 * regular expression tester, so users can try an expression against sample text before saving it.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.regex;

import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.RegularExpressionTester;
import com.talnoro.fieldactions.ExpressionComponent;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;

public class RegexEditorComponent extends ExpressionComponent
{
	public RegexEditorComponent(FieldAction action, TagDataStore tagDataStore, TagFrameProvider tfp, BinaryLoader binaryLoader)
	{
		super(action, tagDataStore, tfp, binaryLoader);
	}

	/**
	 * Returns a new RegularExpressionTester instance on each call rather than a shared one.
	 */
	protected ExpressionTester getTester()
	{
		return new RegularExpressionTester();
	}
}
