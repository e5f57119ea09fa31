/*
 * Lists four kinds of formatting pattern, each giving a display label through toString, HTML help
 * text from GHMessages, and an optional HTML summary table. The constants override the two
 * abstract getters, so callers read a kind's text without branching on it.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.nls.GHMessages;

public enum PatternType {
    SIMPLE_DATE {
        // toString gives a display label, not the constant name, so SIMPLE_DATE prints as
        // "SimpleDateFormat" while name() still returns "SIMPLE_DATE".
        @Override
        public String toString() {
            return "SimpleDateFormat";
        }

        @Override
        public String getSummaryText() {
            return GHMessages.PatternType_simpleDateFormatRefHtml;
        }

        @Override
        public String getSummaryTableHtml() {
            return GHMessages.PatternType_dateTimeFormatHtml;
        }
    },
    STRING {
        @Override
        public String toString() {
            return "String";
        }

        @Override
        public String getSummaryText() {
            return GHMessages.PatternType_stringPattenRefHtml;
        }

        // STRING has no summary table and returns null.
        @Override
        public String getSummaryTableHtml() {
            return null;
        }
    },
    DECIMAL {
        @Override
        public String toString() {
            return "DecimalFormat";
        }

        @Override
        public String getSummaryText() {
            return GHMessages.PatternType_decimalFormatRefHtml;
        }

        @Override
        public String getSummaryTableHtml() {
            return GHMessages.PatternType_decimalFormatHtml;
        }
    },
    CUSTOM {
        @Override
        public String toString() {
            return "Custom";
        }

        @Override
        public String getSummaryText() {
            // Joins two messages directly, with no separator added between them.
            return GHMessages.PatternType_usePluginDefinCustomFormatHtml + GHMessages.PatternType_useTableEditParamHtml;
        }

        @Override
        public String getSummaryTableHtml() {
            return null;
        }
    };

    public abstract String getSummaryText();
    /**
     * Returns null for STRING and CUSTOM, so callers must allow for a missing table.
     */
    public abstract String getSummaryTableHtml();
}
