/*
 * Holds a shared function that maps a QNode to its value, passed to QNameUtils when building
 * qualified names.
 */
package com.talnoro.rule;

import com.google.common.base.Function;

public class QNodes {

    private QNodes() {
    }
    
    public static final Function<QNode, String> VALUE = new Function<QNode, String>() {
        @Override
        public String apply(QNode node) {
            return node.getValue();
        }
    };
}
