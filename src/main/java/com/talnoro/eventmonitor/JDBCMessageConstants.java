/*
 * Names the fields read from recorded JDBC messages. The spaced labels are top-level fields of the
 * message body, and the lower-camel-case names are fields inside parameter, header, row and
 * result-set instances. Lookups compare these strings with field names exactly, so changing one
 * breaks every read of that field.
 */
package com.talnoro.eventmonitor;

public class JDBCMessageConstants {

    // Fields
    public static final String SQL = "SQL";
    /**
     * Its presence alone is what hasRecordedJdbcResults takes as proof that results were recorded.
     */
    public static final String STATEMENT_ID = "Statement ID";
    public static final String UPDATE_COUNT = "Update Count";
    public static final String RESULT_SET_COUNT = "Result Set Count";
    public static final String PARAMETER_COUNT = "Parameter Count";
    public static final String IN_PARAMETERS = "In Parameters";
    public static final String PARAMETER = "Parameter";
    public static final String OUT_PARAMETERS = "Out Parameters";
    public static final String RESULT_SETS = "Result Sets";
    public static final String INDEX = "Index";
    public static final String HEADER = "Header";
    public static final String ROW = "Row";

    // Parameter Fields
    public static final String PARAMETER_TYPE = "parameterType";

    // Header Fields
    public static final String COLUMN_NAMES = "columnNames";
    public static final String COLUMN_TYPES = "columnTypes";

    // Row Fields
    public static final String VALUE_STRING = "valueString";
    /**
     * Inside a row, a value class of "null" makes retrieveRowsOfData store a Java null for the
     * matching value.
     */
    public static final String VALUE_CLASS = "valueClass";

    // In/Out Parameter Instance Fields
    public static final String PARAM_INDEX = "index";
    public static final String PARAM_NAME = "name";

    // Result Set Instance Fields
    public static final String RESULT_SET_ID = "resultSetId";
    public static final String ROW_NUMBER = "rowNumber";

    public static final String RESULT_SET_TYPE = "ResultSet";



}
