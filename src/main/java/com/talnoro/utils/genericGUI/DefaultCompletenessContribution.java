/*
 * A contribution that is always complete and never vetoes.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.event.ChangeListener;

public class DefaultCompletenessContribution implements CompletenessContribution {

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public String vetoComplete() {
        return null;
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        // never changes
    }
}
