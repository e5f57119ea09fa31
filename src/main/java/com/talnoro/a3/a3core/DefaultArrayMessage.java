/*
 * DefaultMessage whose saved state names each field by its position rather than by its name. It
 * can be built from any Java array, one field per element.
 */
package com.talnoro.a3.a3core;

import java.lang.reflect.Array;

/**
 * Default implementation of ArrayMessage, basically a DefaultMessage that has a different save strategy
 */
public class DefaultArrayMessage extends DefaultMessage implements ArrayMessage {

    @Override
	protected String getNameForSavedState(MessageField field, int i) {
        // For example, the third field is saved as "2", whatever its own name.
        return Integer.toString(i);
    }

    /**
     * Returns null for a null argument, otherwise a {@link DefaultArrayMessage} holding
     * one field per array element, named by its index.
     *
     * @param array
     *            is an array or null
     * @return a {@link DefaultArrayMessage} or null
     * @throws IllegalArgumentException if the argument is not an array
     */
    public static Object valueOf(Object array) throws IllegalArgumentException {
        if( array == null ) {
            return null;
        }

        // Array.getLength throws IllegalArgumentException when the argument is not an array. For
        // example, int[]{7, 9} gives fields "0"=7 and "1"=9.
        int length = Array.getLength(array);
        DefaultArrayMessage target = new DefaultArrayMessage();
        for (int i = 0; i < length; i++) {
            target.add(new MessageField(Integer.toString(i), Array.get(array, i)));
        }
        return target;
    }
}
