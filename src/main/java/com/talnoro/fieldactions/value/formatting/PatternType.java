/*
 * Kinds of custom format pattern, each with a display label from toString and help HTML from
 * message texts. FormattingUtils.applyCustomPattern applies only DECIMAL and STRING; SIMPLE_DATE
 * and CUSTOM make it report failure.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;

enum PatternType {
    SIMPLE_DATE {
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

        @Override
        public String getSummaryTableHtml() {
            // String patterns have no summary table, so callers get null.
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
            // Joins two message texts into one summary.
            return GHMessages.PatternType_usePluginDefinCustomFormatHtml +
                    GHMessages.PatternType_useTableEditParamHtml;
        }

        @Override
        public String getSummaryTableHtml() {
            return null;
        }
    };

    /**
     * Help text, as HTML, describing the pattern syntax.
     */
    public abstract String getSummaryText();

    /**
     * Extra HTML table of pattern symbols, or null when a type has none, as with STRING and
     * CUSTOM.
     */
    public abstract String getSummaryTableHtml();
}
