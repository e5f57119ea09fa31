/*
 * Forwards SAX events to the content handler on top of a stack, so a nested handler can be pushed
 * to take over a subtree and is popped once its elements balance out. Each entry counts the
 * elements it has started. When an end tag brings that count back to zero, the entry is removed
 * and its callback runs, which hands control back to the handler below. The progress monitor is
 * checked at every start tag, so a cancel aborts the parse with OperationCanceledException.
 */
package com.talnoro.a3.a3core;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.commons.lang.mutable.MutableLong;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DelegatingContentHandler extends DefaultHandler {
    private final IProgressMonitor monitor;
    
    /**
     * One stack entry: a handler, the number of its elements still open, and an optional action
     * run when it is popped.
     */
    private interface Tuple {
        ContentHandler getContentHandler();
        MutableLong getMutableLong();
        void callback();
    }
    
    private final Deque<Tuple> stack = new ArrayDeque<>();

    public DelegatingContentHandler() {
        this(null);
    }

    public DelegatingContentHandler(IProgressMonitor monitor) {
        // A null monitor is replaced by NullProgressMonitor, so the cancel check never needs a
        // null guard.
        this.monitor = monitor == null ? new NullProgressMonitor() : monitor;
    }

    public ContentHandler push(ContentHandler messageHandler) {
        return push(messageHandler, null);
    }

    /**
     * Returns this handler so the result can be given straight to a parser; the new entry's count
     * stays at zero until the next start tag.
     */
    public ContentHandler push(ContentHandler messageHandler, final Runnable popCallback) {
        stack.push(new Tuple() {
            private final MutableLong number = new MutableLong();

            @Override
            public ContentHandler getContentHandler() {
                return messageHandler;
            }

            @Override
            public MutableLong getMutableLong() {
                return number;
            }

            @Override
            public void callback() {
                if (popCallback != null) {
                    popCallback.run();
                }
            }
        });
        return this;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        // At least one handler must have been pushed before parsing. The current handler may push
        // a new entry during its own startElement, so the stack is peeked again. A newly pushed
        // handler also receives this start tag, and the tag is counted against it. Example: A
        // pushes B on <order>, B sees <order>, B's count becomes 1, and B is popped at </order>.
        ContentHandler handler = stack.peek().getContentHandler();
        handler.startElement(uri, localName, qName, attributes);
        Tuple peek = stack.peek();
        ContentHandler then = peek.getContentHandler();
        if (handler != then) {
            then.startElement(uri, localName, qName, attributes);
        }
        peek.getMutableLong().increment();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only the top entry receives the end tag; after the pop, the callback runs with the lower
        // handler already back on top.
        Tuple peek = stack.peek();
        peek.getContentHandler().endElement(uri, localName, qName);
        MutableLong count = peek.getMutableLong();
        count.decrement();
        if (count.longValue() == 0) {
            stack.pop();
            peek.callback();
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // Character data goes only to the top handler.
        stack.peek().getContentHandler().characters(ch, start, length);
    }
    
}
