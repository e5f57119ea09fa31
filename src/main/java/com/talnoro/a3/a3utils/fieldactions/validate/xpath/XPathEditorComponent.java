/*
 * Expression editor for the XPath action that reuses the shared ExpressionComponent editor. It
 * differs only by supplying an XPathExpressionTester, and each getTester call creates a new one.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.xpath;

import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.XPathExpressionTester;
import com.talnoro.fieldactions.ExpressionComponent;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;

public class XPathEditorComponent extends ExpressionComponent {

	public XPathEditorComponent(FieldAction fa, TagDataStore tds, TagFrameProvider tfp, BinaryLoader bl) {
		super(fa, tds, tfp, bl);
	}

	@Override
	protected ExpressionTester getTester() {
		return new XPathExpressionTester();
	}

}
