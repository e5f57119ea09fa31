/*
 * Saves the states of several SerialisableComponents as one string and hands each its own part
 * back on restore. Each part is written as its length, a colon and its text ("-1:" for null), so
 * any text, including another such string, survives the round trip. On restore every component is
 * called, in order, with its part, or with null when the string is null, shorter or malformed.
 */
package com.talnoro.utils.genericGUI.statepersistence;

public class ComponentStatePersistence {

    private final SerialisableComponent[] m_components;

    public ComponentStatePersistence(SerialisableComponent[] components) {
        m_components = components.clone();
    }

    /** The states of all the components joined into one string. */
    public String getSerialisedState() {
        StringBuilder state = new StringBuilder();
        for (SerialisableComponent component : m_components) {
            String part = component.serialiseInternalState();
            if (part == null) {
                state.append("-1:"); //$NON-NLS-1$
            } else {
                state.append(part.length()).append(':').append(part);
            }
        }
        return state.toString();
    }

    /** Hands each component its part of a string given by getSerialisedState. */
    public void restoreState(String state) {
        int position = 0;
        for (SerialisableComponent component : m_components) {
            String part = null;
            if (state != null && position >= 0) {
                int colon = state.indexOf(':', position);
                try {
                    int length = colon < 0 ? -2 : Integer.parseInt(state.substring(position, colon));
                    if (length == -1) {
                        position = colon + 1;
                    } else if (length >= 0 && colon + 1 + length <= state.length()) {
                        part = state.substring(colon + 1, colon + 1 + length);
                        position = colon + 1 + length;
                    } else {
                        position = -1;
                    }
                } catch (NumberFormatException e) {
                    position = -1;
                }
            }
            component.restoreInternalState(part);
        }
    }
}
