package com.talnoro.utils;

/**
 * How long a caller is prepared to wait: until a deadline, or forever.
 */
public final class Wait {

    private static final Wait FOREVER = new Wait(-1L);

    private final long deadline;

    private Wait(long deadline) {
        this.deadline = deadline;
    }

    /**
     * @return a wait that never ends
     */
    public static Wait forever() {
        return FOREVER;
    }

    /**
     * @return a wait that ends the given number of milliseconds from now
     */
    public static Wait forMillis(long millis) {
        return new Wait(System.currentTimeMillis() + millis);
    }

    /**
     * @return true when this wait never ends
     */
    public boolean isForever() {
        return this == FOREVER;
    }

    /**
     * @return the milliseconds left, 0 or less once the wait is over; 0 for a forever wait, which
     *         a timeout takes as "no limit"
     */
    public long remaining() {
        return isForever() ? 0L : deadline - System.currentTimeMillis();
    }
}
