package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A formatter which transforms a {@link Message} into a {@link Map}.
 *
 */
public class MapMessageFormatter extends AbstractMessageFormatter {

    /** The ID associated with this <code>MessageFormatter</code>. */
    public static final String GH_MAP = "GH Map";

    /**
     * Attempts to convert the given map into a message.
     *
     * @param message the message to be populated from the given map
     * @param map the map to populate the message from
     */
    public static void mapToMessage(final Message message, final Map map) {
        final Iterator it = map.keySet().iterator();

        while (it.hasNext()) {
            final String path = (String) it.next();

            final MessageField dmf = new MessageField(path, map.get(path));
            message.add(dmf);
        }

    }

    /**
     * Attempts to convert the given message into the given map.
     *
     * @param map the map which should be populated from the message
     * @param message the message to construct the map from
     */
    public static void messageToMap(final Map map, final Message message) {
        final Iterator it = message.iterator();

        while (it.hasNext()) {
            final MessageField field = (MessageField) it.next();

            // Child messages are skipped, not recursed into. When a name repeats, put overwrites,
            // so the last field with that name wins.
            if (!field.containsMessage()) {
                map.put(field.getName(), field.getValue());
            }
        }
    }

    @Override
    public String getID() {
        return GH_MAP;
    }

    @Override
    public String getDescription() {
        return "Map";
    }

    @Override
    public String getCompiledType() {
        return "java.util.Map";
    }

    @Override
    public Object compile(final A3Message message) throws GHException {

        // TreeMap orders entries by name rather than by field order, and it rejects a null field
        // name.
        final Map map = new TreeMap();
        messageToMap(map, message.getBody());
        return map;
    }

    @Override
    public A3Message decompile(final Object obj) throws GHException {
        final Message message = new DefaultMessage();

        try {
            mapToMessage(message, (Map) obj);
            // The decoded fields are the second constructor argument, next to a fresh, empty
            // DefaultMessage.
            return new A3Message(new DefaultMessage(), message);
        } catch (final ClassCastException e) {
            // Reached by a non-Map object or a map with a non-String key; the message names the
            // object's class.
            throw new GHException("Formatter does not support decompilation of objects of type: "+obj.getClass().getName());
        }
    }

}
