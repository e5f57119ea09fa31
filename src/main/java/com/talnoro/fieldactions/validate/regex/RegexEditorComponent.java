/*
 * Editor component for expression-based field actions that reuses ExpressionComponent and supplies
 * a regular-expression tester, so expressions entered through it are tried as regular expressions.
 */
package com.talnoro.fieldactions.validate.regex;

import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.RegularExpressionTester;
import com.talnoro.fieldactions.ExpressionComponent;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;

public class RegexEditorComponent extends ExpressionComponent {

    public RegexEditorComponent(final FieldAction fieldAction, final TagDataStore tagDataStore,
            final TagFrameProvider tagFrameProvider, final BinaryLoader binaryLoader) {
        super(fieldAction, tagDataStore, tagFrameProvider, binaryLoader);
    }

    /**
     * Returns a new tester on each call; no instance is cached.
     */
    @Override
    protected ExpressionTester getTester() {
        return new RegularExpressionTester();
    }
}
