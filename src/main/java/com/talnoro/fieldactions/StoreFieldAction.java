/*
 * Fixes the outer type of every store action at 2, and subclasses cannot override it.
 */
package com.talnoro.fieldactions;

public abstract class StoreFieldAction extends AbstractFieldAction {

    @Override
    public final int getOuterType() {
        return FieldAction.STORE;
    }

}
