/*
 * Defaults and property keys for the fixed-width fill and cut options, plus colon and newline
 * delimiter strings; the two keys equal the extension ids that FixedWidthEditor reads and writes.
 */
package com.talnoro.a3.a3utils.nodeprocessing.fixedwidthprocessors;

public interface FixedWidthNodeProcessorConstants {
		public static final boolean FILL_DEFAULT = true;
		public static final boolean CUT_DEFAULT = true;
		public static final String FILL_PROPERTY = "fixed.width.fill";
		public static final String CUT_PROPERTY = "fixed.width.cut";
		public static final String COLON_FIELD_DELIMETER = ":";
		public static final String NEW_LINE_FIELD_DELIMETER = "\n";
}
