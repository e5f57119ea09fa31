/*
 * Checks a message queue whose subclass decides, message by message, whether to handle it at once
 * or keep it for later. Messages the hook rejects are kept in arrival order and handed back by
 * getMessage, which waits no longer than the given Wait allows and returns null if nothing comes.
 * Closing makes the queue drop new messages until it is reopened. A waiter blocked in getMessage
 * is woken by a message sent from another thread.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SubscribeQueueTest {

    /** Processes the messages "done", queues the others. */
    private static final class Queue extends SubscribeQueue {
        @Override
        protected boolean start() {
            return true;
        }

        @Override
        protected void stop() {
        }

        @Override
        protected boolean doProcess(Object message) {
            // A true result marks the message as handled, so only "done" is consumed and anything
            // else is expected to stay queued.
            return "done".equals(message);
        }

        @Override
        public void destroy() {
        }
    }

    @Test
    void unprocessedMessagesAreQueuedInOrder() throws Exception {
        Queue queue = new Queue();
        queue.addMessage("a");
        queue.addMessage("done");
        queue.addMessage("b");
        // A zero wait returns the head at once; "done" never shows up because doProcess accepted
        // it.
        assertEquals("a", queue.getMessage(Wait.forMillis(0)));
        assertEquals("b", queue.getMessage(Wait.forMillis(0)));
        // Once the queue is empty, a 20 ms wait ends with null.
        assertNull(queue.getMessage(Wait.forMillis(20)));
    }

    @Test
    void closedQueueDropsMessagesUntilReopened() throws Exception {
        Queue queue = new Queue();
        queue.close();
        queue.addMessage("lost");
        // Even a wait with no limit returns null here instead of blocking, because the message was
        // dropped while the queue was closed.
        assertNull(queue.getMessage(Wait.forever()));
        queue.reopen();
        queue.addMessage("kept");
        assertEquals("kept", queue.getMessage(Wait.forever()));
    }

    @Test
    void waiterWakesOnMessageFromAnotherThread() throws Exception {
        Queue queue = new Queue();
        Thread sender = new Thread(() -> queue.addMessage("late"));
        sender.start();
        // The sender may run before or after getMessage starts waiting; the 5000 ms bound covers
        // both orders.
        assertEquals("late", queue.getMessage(Wait.forMillis(5000)));
        // Joining makes sure the sender thread has finished before the test returns.
        sender.join();
    }
}
