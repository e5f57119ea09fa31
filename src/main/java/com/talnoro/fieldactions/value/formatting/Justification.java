/*
 * Three alignment modes used for padding; toString returns each constant's message text rather
 * than its name, so that text is what displays show.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;

public enum Justification {
    LEFT(GHMessages.Justification_left),
    RIGHT(GHMessages.Justification_right),
    CENTER(GHMessages.Justification_center);

    private String JustificationType;

    private Justification(String type) {
        JustificationType = type;
    }

    @Override
    public String toString(){
        return JustificationType;
    }
}
