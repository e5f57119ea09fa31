/*
 * A field action extension for validation that also supplies a component factory.
 * FieldActionRegistry registers that factory against the extension's action class when it loads
 * extensions.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.type.SupportedFieldActions;

import java.util.List;

public interface FieldActionValidateExtension extends FieldActionExtension{
    FieldActionComponentFactory getFieldActionComponentFactory();

    /**
     * Returns the {@link ValidateAction.ValidateActionTypes} supported by this {@link FieldActionValidateExtension}
     */
    List<ValidateAction.ValidateActionTypes> getSupportedActionTypes();

    /**
     * Returns the {@link SupportedFieldActions.SupportedActionTypes} related to the data types supported by this {@link FieldActionValidateExtension}
     */
    List<SupportedFieldActions.SupportedActionTypes> getSupportedDataTypes();

}
