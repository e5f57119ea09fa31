package com.talnoro.utils;

import java.util.LinkedList;

import com.talnoro.utils.throwable.SubscriberException;

/**
 * A queue of messages received from a subscription. Subclasses connect it to a source in
 * {@link #start()}, disconnect it in {@link #stop()}, and feed it with {@link #addMessage(Object)};
 * each message is first offered to {@link #doProcess(Object)}, and those it does not process are
 * kept for {@link #getMessage(Wait)}. A closed queue takes no messages until it is reopened.
 */
public abstract class SubscribeQueue {

    private final LinkedList<Object> messages = new LinkedList<Object>();
    private boolean closed = false;

    /**
     * Connects the queue to its source.
     *
     * @return true when the queue now receives messages
     * @throws SubscriberException when the source cannot be subscribed to
     */
    protected abstract boolean start() throws SubscriberException;

    /**
     * Disconnects the queue from its source.
     */
    protected abstract void stop();

    /**
     * Processes a message as it arrives.
     *
     * @return true when the message was processed and need not be queued
     */
    protected abstract boolean doProcess(Object message);

    /**
     * Frees what the queue holds once it is no longer used.
     */
    public abstract void destroy();

    /**
     * Starts the subscription.
     *
     * @return true when the queue now receives messages
     * @throws SubscriberException when the source cannot be subscribed to
     */
    public synchronized boolean subscribe() throws SubscriberException {
        return start();
    }

    /**
     * Offers the message to {@link #doProcess(Object)} and queues it when it is not processed.
     * A closed queue drops it.
     */
    protected void addMessage(Object message) {
        synchronized (this) {
            if (closed) {
                return;
            }
        }
        if (!doProcess(message)) {
            synchronized (this) {
                messages.add(message);
                notifyAll();
            }
        }
    }

    /**
     * Takes no more messages, and wakes those waiting.
     */
    protected synchronized void close() {
        closed = true;
        notifyAll();
    }

    /**
     * Takes messages again after {@link #close()}.
     */
    protected synchronized void reopen() {
        closed = false;
    }

    /**
     * Waits, for at most maxWait, until a message is queued or the queue is closed. Subclasses
     * that fetch messages themselves override this.
     */
    protected void waitForMessage(Wait maxWait) throws InterruptedException {
        synchronized (this) {
            while (messages.isEmpty() && !closed) {
                if (maxWait.isForever()) {
                    wait();
                } else {
                    long remaining = maxWait.remaining();
                    if (remaining <= 0) {
                        return;
                    }
                    wait(remaining);
                }
            }
        }
    }

    /**
     * Takes the next queued message, waiting for at most maxWait when there is none.
     *
     * @return the message, or null when none came in time or the queue is closed and empty
     */
    public Object getMessage(Wait maxWait) throws InterruptedException {
        synchronized (this) {
            if (!messages.isEmpty()) {
                return messages.removeFirst();
            }
            if (closed) {
                return null;
            }
        }
        waitForMessage(maxWait);
        synchronized (this) {
            return messages.isEmpty() ? null : messages.removeFirst();
        }
    }
}
