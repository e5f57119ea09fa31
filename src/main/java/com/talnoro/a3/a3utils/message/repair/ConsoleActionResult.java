/*
 * Records the outcome of a console action as PASSED or FAILED, with factories that bundle it into
 * a ResultSummary along with a message, an affected node and warnings. Failure reasons are folded
 * into the message when the summary is built. Warnings are kept separate and are folded in only by
 * getDetailMessage.
 */
package com.talnoro.a3.a3utils.message.repair;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Collection;
import java.util.Collections;

public enum ConsoleActionResult {

    PASSED,
    FAILED;

    public final static ResultSummary createPassed(String message, MessageFieldNode changed) {
        // A null warnings collection is stored as it is, so getWarnings may return null.
        // getDetailMessage still copes because X_buildErrorMessage checks for null.
        return createPassedWithWarnings(message, changed, null);
    }


    public final static ResultSummary createPassedWithWarnings(String message, MessageFieldNode changed, Collection<String> warnings) {
        return new ResultSummary(PASSED, message, changed, warnings);
    }
    
    public final static ResultSummary createFailed(String message) {
        return createFailed(message, Collections.<String>emptyList());
    }

    public final static ResultSummary createFailed(String message, Collection<String> reasons) {
        // Failed summaries carry no affected node and an empty warnings set, so the reasons exist
        // only in the message text.
        return new ResultSummary(FAILED, X_buildErrorMessage(message, reasons), null);
    }

    public final static ResultSummary createCancelled() {
        return createFailed("User cancelled");
    }


    private static String X_buildErrorMessage(String message, Collection<String> errors) {
        if (errors == null || errors.isEmpty()) {
            return message;
        }

        // Example: message "Bad" with reasons [a, b] gives "Bad", then "1) a" on a new line, then
        // "2) b" on another. A single reason goes on its own line with no number.
        StringBuilder builder = new StringBuilder(message);

        int count = 1;
        for (String reason : errors) {
            builder.append(System.getProperty("line.separator"));
            if (errors.size() > 1) {
                builder.append((count++) + ") ");
            }
            builder.append(reason);
        }


        return builder.toString();
    }


    public static class ResultSummary {
        private final ConsoleActionResult result;
        private final String message;
        private final Collection<String> warnings;
        private final MessageFieldNode affectedNode;

        private ResultSummary(ConsoleActionResult result, String message, MessageFieldNode affectedNode) {
            this(result, message, affectedNode, Collections.<String> emptySet());
        }

        private ResultSummary(ConsoleActionResult result, String message, MessageFieldNode affectedNode, Collection<String> warnings) {
            this.result = result;
            this.message = message;
            this.warnings = warnings;
            this.affectedNode = affectedNode;
        }

        public ConsoleActionResult getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public Collection<String> getWarnings() {
            return this.warnings;
        }

        public String getDetailMessage() {
            return X_buildErrorMessage(message, warnings);
        }

        public MessageFieldNode getAffectedNode() {
            return this.affectedNode;
        }

    }

}
