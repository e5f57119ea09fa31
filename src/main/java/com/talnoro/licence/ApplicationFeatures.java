/*
 * Stand-in for the licence server: it always refuses. This build has no licence server, so the
 * application never runs as the full version and no licensed feature is switched on. The check
 * stays in force; nothing here may be made to pass it.
 */
package com.talnoro.licence;

/**
 * Answers which licensed features the running application may offer.
 */
public final class ApplicationFeatures {

    private ApplicationFeatures() {
    }

    /**
     * @return whether the licence grants the full version; the stand-in licence server always
     *         refuses, so this is false
     */
    public static boolean isFullVersion() {
        return false;
    }
}
