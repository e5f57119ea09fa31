/*
 * Reports the outcome of a repair as PASSED or FAILED, plus a ResultSummary that carries the
 * outcome, a message, optional warnings and the changed node. Callers build summaries only through
 * the static create methods, each of which also records a private DetailedResult. merge later
 * reads that DetailedResult to choose which message survives when two summaries are combined.
 * buildErrorMessage is shared by createFailed and getDetailMessage to join a message with numbered
 * lines.
 */
package com.talnoro.a3.a3utils.message.repair;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Defines the result when calling repair operation on various components.
 *
 */
public enum RepairResult {
    PASSED,
    FAILED;

    /**
     * Finer outcome kept inside each summary and read only by merge to decide which message to
     * keep.
     */
    private enum DetailedResult {
        FailedNoReason,
        FailedWithReason,
        PassedWithWarnings,
        PassedNoWarnings
    }

    /**
     * Warnings are stored as null here, while both createFailed variants store an empty set, so
     * getWarnings can return either.
     */
    public static final ResultSummary createPassed(final String message, final MessageFieldNode changed) {
        return new ResultSummary(PASSED, message, changed, null, DetailedResult.PassedNoWarnings);
    }

    /**
     * The warnings collection is stored by reference, so later changes the caller makes to it show
     * through getWarnings and getDetailMessage.
     */
    public static final ResultSummary createPassedWithWarnings(final String message, final MessageFieldNode changed, final Collection<String> warnings) {
        return new ResultSummary(PASSED, message, changed, warnings, DetailedResult.PassedWithWarnings);
    }

    public static final ResultSummary createFailed(final String message) {
        return new ResultSummary(FAILED, message, null, DetailedResult.FailedNoReason);
    }

    /**
     * Reasons are folded into the message text, and the summary's own warnings stay empty; for
     * example "Bad" with reasons ["x", "y"] gives the message "Bad", then "1) x", then "2) y" on
     * separate lines.
     */
    public static final ResultSummary createFailed(final String message, final Collection<String> reasons){
        return new ResultSummary(FAILED, buildErrorMessage(message, reasons), null, DetailedResult.FailedWithReason);
    }

    /**
     * A cancellation is reported as a plain failure with no reasons, so merge treats it like any
     * FailedNoReason summary.
     */
    public static final ResultSummary createCancelled(){
        return createFailed("User cancelled");
    }

    /**
     * With a null or empty collection the message comes back unchanged. With one entry it is
     * appended on a new line without a number, and with several entries each gets its own line
     * with a counter starting at 1.
     */
    private static String buildErrorMessage(final String message, final Collection<String> errors) {
        if(errors == null || errors.isEmpty()) {
            return message;
        }
        StringBuilder sb= new StringBuilder(message);
        int count = 1;
        for(String warning : errors) {
            sb.append(System.getProperty("line.separator")); //$NON-NLS-1$
            // Numbering is used only when there is more than one entry, so a single error reads as
            // a plain second line.
            if(errors.size() > 1){
                sb.append(new StringBuilder().append(count++).append(") ").toString()); //$NON-NLS-1$
            }
            sb.append(warning);
        }
        return sb.toString();
    }

    /**
     * Holds a repair outcome. The fields are never reassigned, but the warnings may be null, an
     * empty set, or the caller's own collection.
     */
    public static class ResultSummary {
        private final RepairResult result;
        private final String message;
        private final Collection<String> warnings;
        private final MessageFieldNode affectedNode;
        private final DetailedResult detailedResult;

        /**
         * Used by the failure factories; it supplies an immutable empty set so that these
         * summaries never hold null warnings.
         */
        private ResultSummary(final RepairResult result, final String message, final MessageFieldNode affectedNode, final DetailedResult detailedResult) {
            this(result, message, affectedNode, Collections.<String> emptySet(), detailedResult);
        }

        private ResultSummary(final RepairResult result, final String message, final MessageFieldNode affectedNode, final Collection<String> warnings, DetailedResult detailedResult) {
            this.result = result;
            this.message = message;
            this.warnings = warnings;
            this.affectedNode = affectedNode;
            this.detailedResult = detailedResult;
        }

        public RepairResult getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public Collection<String> getWarnings() {
            return warnings;
        }

        /**
         * Recomputed on every call, so it reflects the current contents of the warnings
         * collection.
         */
        public String getDetailMessage() {
            return buildErrorMessage(message, warnings);
        }

        public MessageFieldNode getAffectedNode(){
            return affectedNode;
        }

        /**
         * FAILED wins: a passed summary takes the header's result, and a failed one stays FAILED.
         * For example, PASSED merged with FAILED gives FAILED.
         */
        public ResultSummary merge(final ResultSummary headerSummary) {
            RepairResult result;
            switch (this.result) {
                case PASSED:
                    result = headerSummary.result;
                    break;
                default:
                    result = this.result;
            }

            String message;
            // If both summaries failed with reasons, their messages are joined on separate lines.
            // Passed summaries keep their own message unless the header is worse, in which case
            // the header's message is shown. A failure without a reason shows the header's message
            // only when the header failed with reasons.
            switch (detailedResult) {
                case FailedWithReason:
                    switch (headerSummary.detailedResult) {
                        case FailedWithReason:
                            message = this.message + System.lineSeparator() + headerSummary.message;
                            break;
                        default:
                            message = this.message;
                            break;
                    }
                    break;
                case PassedWithWarnings:
                    switch (headerSummary.detailedResult) {
                        case PassedWithWarnings:
                        case PassedNoWarnings:
                            message = this.message;
                            break;
                        default:
                            // Highlight left over warnings
                            message = headerSummary.message;
                            break;
                    }
                    break;
                case PassedNoWarnings:
                    switch (headerSummary.detailedResult) {
                        case PassedNoWarnings:
                            message = this.message;
                            break;
                        default:
                            // Highlight left over warnings or failures
                            message = headerSummary.message;
                            break;
                    }
                    break;
                default:
                    switch (headerSummary.detailedResult) {
                        case FailedWithReason:
                            message = headerSummary.message;
                            break;

                        default:
                            message = this.message;
                            break;
                    }
                    break;
            }

            // Warnings are copied into a new list, with this summary's warnings first and then the
            // header's. The list stays null when both are null or empty.
            Collection<String> warnings = null;
            if(this.warnings != null && !this.warnings.isEmpty()){
                warnings = new ArrayList<>(this.warnings);
            }
            if(headerSummary.warnings != null && !headerSummary.warnings.isEmpty()){
                if(warnings == null){
                    warnings = new ArrayList<>(headerSummary.warnings);
                } else {
                    warnings.addAll(headerSummary.warnings);
                }
            }

            // The affected node always comes from this summary, and any node on the header is
            // dropped.
            DetailedResult detailed;
            if (result == FAILED) {
                detailed = (detailedResult == DetailedResult.FailedWithReason || headerSummary.detailedResult == DetailedResult.FailedWithReason)
                        ? DetailedResult.FailedWithReason : DetailedResult.FailedNoReason;
            } else {
                detailed = (detailedResult == DetailedResult.PassedWithWarnings || headerSummary.detailedResult == DetailedResult.PassedWithWarnings)
                        ? DetailedResult.PassedWithWarnings : DetailedResult.PassedNoWarnings;
            }
            return new ResultSummary(result, message, affectedNode, warnings, detailed);
        }

    }

}
