/*
 * Wraps another ActionResultCollection and forwards every call to it unchanged. The one exception
 * is add, which first stamps each result lacking a category with the category last given through
 * setContext.
 */
package com.talnoro.fieldactions;

import java.util.Collection;

public class ActionResultCollectionDecorator implements ActionResultCollection {
    private final ActionResultCollection wrapped;
    /**
     * Null until setContext is called, so results added before then are stamped with
     * null.
     */
    private FieldActionCategory category;

    public ActionResultCollectionDecorator(final ActionResultCollection wrapped) {
        this.wrapped = wrapped;
    }
    
    @Override
    public Collection<ActionResult> asCollection() {
        return wrapped.asCollection();
    }

    @Override
    public void add(ActionResult result) {
        // The category is set on the caller's own result object before it is passed on, so the
        // wrapped collection receives it already stamped.
        if (result.getFieldActionCategory() == null) {
            result.setFieldActionCategory(category);
        }
        wrapped.add(result);
    }

    @Override
    public void setStatusFlag(ResultLevel status, boolean active) {
       wrapped.setStatusFlag(status, active);
    }

    @Override
    public boolean isStatusSupportted(ResultLevel status) {
       return wrapped.isStatusSupportted(status);
    }

    @Override
    public int getStatusCount(ResultLevel status) {
        return wrapped.getStatusCount(status);
    }
    
    @Override
    public void setContext(final FieldActionCategory category) {
        this.category = category;
    }

}
