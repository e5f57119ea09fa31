package com.talnoro.dataactions;

/**
 * Listener for a DataActionComponent.
 */
public interface DataActionComponentListener {
    
    /**
     * Called when the component's data has changed.
     */
    void dataComponentChanged();

}
