package com.talnoro.utils.http;

/**
 * Whether monitoring of HTTP traffic is limited to the hosts that an entry names.
 */
public enum HostFilterType {
    /** All hosts are monitored. */
    OFF,
    /** Only the entry's hosts are monitored. */
    ON;

    /**
     * @return the filter setting of a new entry
     */
    public static HostFilterType getDefault() {
        return ON;
    }
}
