/*
 * Supplies the field action group to use for a given message field node.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Provides a {@link FieldActionGroup} for a {@link MessageFieldNode}
 */
interface FieldActionGroupProvider {

    FieldActionGroup from( MessageFieldNode node );

}
