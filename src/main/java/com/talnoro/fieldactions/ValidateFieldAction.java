/*
 * Fixes the outer type of every validating action at 1, which the factory treats as validate.
 */
package com.talnoro.fieldactions;

public abstract class ValidateFieldAction extends AbstractFieldAction {

    @Override
    public final int getOuterType() {

        return FieldAction.VALIDATE;
    }
}
