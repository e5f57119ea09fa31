/*
 * Creates text fields that are aware of the given tag data store, either as a ready-made scrolling
 * field or as an inner field whose validation results update an outer component.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.validation.SysEnvTagValidation;
import com.talnoro.utils.genericGUI.GHTextComponent;

import javax.swing.JComponent;

public class TagComponentProvider implements ComponentProvider {
    private final TagDataStore tagDataStore;

    public TagComponentProvider(final TagDataStore tds) {
        this.tagDataStore = tds;
    }

    @Override
    public GHTextComponent createJTextComponent() {
        return ScrollingTagAwareTextFields.createSysEnvTextField(tagDataStore);
    }

    @Override
    public GHTextComponent createInternalJTextComponent( final JComponent externalComp ) {
        final TagAwareTextField innerField = new TagAwareTextField(tagDataStore);
        innerField.addValidator(new SysEnvTagValidation(tagDataStore));
        // Validation results set the tooltip and border of the external component, so the wrapper
        // is built without its own error border.
        innerField.addValidatorResultListener(new ScrollingTagAwareTextField.TooltipAndBorderUpdater(externalComp ));
        return ScrollingTagAwareTextField.createWithoutErrorBorder(innerField);
    }
 }
