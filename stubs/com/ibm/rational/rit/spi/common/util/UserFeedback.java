/*
 * Stand-in for the UserFeedback of the tool's extension SPI (com.ibm.rational.rit.spi.common.util),
 * which no registry serves: the channel through which contributed content reports to the user. The
 * plug-in only passes IGNORE, for work the user did not ask for.
 */
package com.ibm.rational.rit.spi.common.util;

/**
 * Feedback to the user from contributed content.
 */
public interface UserFeedback {

    /**
     * Feedback that nobody sees.
     */
    UserFeedback IGNORE = new UserFeedback() {
        @Override
        public String toString() {
            return "UserFeedback.IGNORE"; //$NON-NLS-1$
        }
    };
}
