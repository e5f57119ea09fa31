/*
 * Compares fields and messages structurally, by name, metaType, type id and value, recursing into
 * nested messages. Each top-level call records the message pairs it has entered in a multimap. A
 * pair that is met again returns true, which stops recursion through cycles. The map is cleared
 * once the call ends.
 */
package com.talnoro.a3.a3core;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Iterator;
import java.util.Objects;

/**
 * The {@link MessageMatcher} class provides methods for comparing
 * two {@link MessageField}s or two {@link Message}s.<br/>
 * The methods {@link MessageMatcher#matches(Message, Object)} and {@link MessageMatcher#matches(MessageField, Object)}
 * are robust against circular message structures.<br/>
 * One instance of {@link MessageMatcher} can be reused as often as desired.
 */
public class MessageMatcher {

    /**
     * Message pairs entered during the current top-level call; it is empty between calls.
     */
    private final Multimap<Message, Message> matched;

    /**
     * Creates a new {@link MessageMatcher}.
     */
    public MessageMatcher(){

        this.matched = HashMultimap.create();

    }

    /**
     * Compares two messages, coping with circular message structures.
     * @param o1 First {@link Message}.
     * @param o2 Second object.
     * @return true if o1 and o2 represent the same message.
     */
    public boolean matches(Message o1, Object o2){

        if(o1 == o2)
            return true;
        else if (o1 == null)
            return o2 == null;
        else if (!(o2 instanceof Message))
            return false;
        else {
            // Locks the map so concurrent calls on one instance do not mix their pairs, and the
            // finally block clears it even when an exception is thrown.
            synchronized (this.matched) {
                try {
                    return matches_helper(o1, (Message) o2);
                } finally {
                    this.matched.clear();
                }
            }
        }
    }

    /**
     * Compares two message fields, coping with circular message structures.
     * @param o1 First {@link MessageField}.
     * @param o2 Second object.
     * @return true if o1 and o2 represent the same field.
     */
    public boolean matches(MessageField o1, Object o2){

        if(o1 == o2)
            return true;
        else if (o1 == null)
            return o2 == null;
        else if (!(o2 instanceof MessageField))
            return false;
        else {
            synchronized (this.matched) {
                try {
                    return matches_helper(o1, (MessageField) o2);
                } finally {
                    this.matched.clear();
                }
            }
        }
    }

    /**
     * Name, metaType and type id must match. Values that are equal by equals match; otherwise they
     * match only when both are Messages that match structurally.
     */
    private boolean matches_helper(MessageField f1, MessageField f2) {
        if (!Objects.equals(f1.getName(), f2.getName())) return false;
        if (!Objects.equals(f1.getMetaType(), f2.getMetaType())) return false;
        if (f1.getType() != f2.getType()) return false;
        Object v1 = f1.getValue();
        Object v2 = f2.getValue();
        if (Objects.equals(v1, v2))
            return true;

        if (v1 instanceof Message && v2 instanceof Message) {
            return matches_helper((Message) v1, (Message) v2);
        }
        else return false;
    }

    private boolean matches_helper(Message m1, Message m2){
        // a pair already being compared is assumed to match, which stops cycles
        if (!this.matched.put(m1, m2)) return true;

        // Fields are compared pairwise in iteration order, so equal fields in a different order do
        // not match. Equal sizes keep the second iterator from running out first.
        if (m1.size() != m2.size()) return false;

        Iterator<MessageField> secondIterator = m2.iterator();
        Iterator<MessageField> firstIterator = m1.iterator();
        while(firstIterator.hasNext()){
            MessageField f1 = firstIterator.next();
            MessageField f2 = secondIterator.next();
            // The same field instance on both sides is skipped without comparing its contents.
            if ( f1 == f2 ) continue;
            if (!matches_helper(f1, f2))
                return false;
        }
        return true;
    }
}
