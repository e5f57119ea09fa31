/*
 * Pairs a monitor event with JDBC result details and rebuilds those details from a recorded
 * message. restoreJdbcResultProperties reads the statement ID and three counts from the body. It
 * turns each in and out parameter into a ParameterInfo, and each result set's header and each of
 * its rows into a separate ResultSetInfo. Both lists then go to JDBCResultProperties, which groups
 * the result entries by result-set ID. The private helpers do the per-field conversion and leave a
 * builder field unset whenever the message value is null.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.greenhat.vie.comms.proxy.Proxy.ParameterInfo;
import com.greenhat.vie.comms.proxy.Proxy.ParameterInfo.ParameterType;
import com.greenhat.vie.comms.proxy.Proxy.ResultSetInfo;

import java.util.ArrayList;
import java.util.List;

public class JDBCMonitorEvent extends DefaultMonitorEvent {

    /**
     * The same object is returned by getResultProperties, so merging more results into it through
     * addNewResults changes what this event reports.
     */
    private final JDBCResultProperties m_resultProperties;

    public JDBCMonitorEvent(String description, long timestamp, String correlationId, String actionType, JDBCResultProperties resultProperties) {
        super(description, timestamp, correlationId, actionType);
        m_resultProperties = resultProperties;
    }

    public JDBCResultProperties getResultProperties() {
        return m_resultProperties;
    }

    /**
     * Reads the Statement ID, Update Count, Result Set Count and Parameter Count fields directly,
     * so the body must carry all four.
     */
    public static JDBCResultProperties restoreJdbcResultProperties(A3Message a3m) {
        Message body = a3m.getBody();

        List<ResultSetInfo> results = new ArrayList<ResultSetInfo>();
        List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

        // When present the value must be a String. A missing value becomes an empty ID, which
        // JDBCResultProperties stores as given.
        Object statementIdObject = body.getChild(JDBCMessageConstants.STATEMENT_ID).getValue();

        String statementId;
        if (statementIdObject != null) {
            statementId = (String) statementIdObject;
        } else {
            statementId = "";
        }

        // The counts are copied as recorded and are not derived from the lists built below. For
        // example, a result set with a header and 3 rows adds 4 ResultSetInfo entries while Result
        // Set Count may still read 1.
        int updateCount = JDBCMonitorEvent.toInt(body.getChild(JDBCMessageConstants.UPDATE_COUNT));
        int resultCount = JDBCMonitorEvent.toInt(body.getChild(JDBCMessageConstants.RESULT_SET_COUNT));
        int paramCount = JDBCMonitorEvent.toInt(body.getChild(JDBCMessageConstants.PARAMETER_COUNT));

        // Any of these three containers may be absent; a null container skips its loop.
        Message inParamMessage = body.getChildMessage(JDBCMessageConstants.IN_PARAMETERS);
        Message outParamMessage = body.getChildMessage(JDBCMessageConstants.OUT_PARAMETERS);
        Message resultSetsMessage = body.getChildMessage(JDBCMessageConstants.RESULT_SETS);

        if(inParamMessage != null) {
            // In and out parameters share one list, with ins first. Each entry's IN or OUT type
            // comes from its own parameterType field, not from the container it sits in.
            int numOfInParams = inParamMessage.getInstanceCount(JDBCMessageConstants.PARAMETER);

            for(int i = 0; i < numOfInParams; i++) {
                Message paramInfoMessage = (Message) inParamMessage.getChild(JDBCMessageConstants.PARAMETER, i).getValue();
                parameters.add(JDBCMonitorEvent.buildParameterInfoFromMessage(paramInfoMessage));
            }
        }

        if(outParamMessage != null) {
            int numOfOutParams = outParamMessage.getInstanceCount(JDBCMessageConstants.PARAMETER);

            for(int i = 0; i < numOfOutParams; i++) {
                Message paramInfoMessage = (Message) outParamMessage.getChild(JDBCMessageConstants.PARAMETER, i).getValue();
                parameters.add(JDBCMonitorEvent.buildParameterInfoFromMessage(paramInfoMessage));
            }
        }

        if(resultSetsMessage != null) {
            // Result sets are counted by field names and then read by position, so each child
            // field of Result Sets is treated as one result-set instance.
            int numOfResultSets = resultSetsMessage.getFieldNames().size();

            for(int i = 0; i < numOfResultSets; i++) {
                Message resultSetInfoMessage = (Message) resultSetsMessage.get(i).getValue();
                Message headerMessage = resultSetInfoMessage.getChildMessage(JDBCMessageConstants.HEADER);

                if (headerMessage != null) {
                    // The header becomes its own entry, separate from the rows. It carries
                    // whatever resultSetId the header message holds, and that ID decides its group
                    // in JDBCResultProperties.
                    results.add(JDBCMonitorEvent.buildResultSetInfoFromMessage(headerMessage));
                }

                int numOfRows = resultSetInfoMessage.getInstanceCount(JDBCMessageConstants.ROW);

                for(int j = 0; j < numOfRows; j++) {
                    Message rowMessage = (Message) resultSetInfoMessage.getChild(JDBCMessageConstants.ROW, j).getValue();
                    results.add(JDBCMonitorEvent.buildResultSetInfoFromMessage(rowMessage));
                }
            }
        }

        // paramCount is passed on unchanged; JDBCResultProperties lowers it only when a later
        // parameter replaces an earlier one.
        return new JDBCResultProperties(statementId, updateCount, resultCount, results, paramCount, parameters);
    }

    /**
     * A present value must be an Integer, or the cast throws ClassCastException; a null value
     * gives 0.
     */
    private static int toInt(MessageField field) {
        Object paramCountObject = field.getValue();

        if (paramCountObject != null) {
            return (Integer) paramCountObject;
        } else {
            return 0;
        }
    }

    /**
     * Copies only the fields present in the parameter message, so absent ones keep the builder's
     * defaults.
     */
    private static ParameterInfo buildParameterInfoFromMessage(Message message) {
        ParameterInfo.Builder builder = ParameterInfo.newBuilder();

        Object index = message.getChildValue(JDBCMessageConstants.PARAM_INDEX);
        Object name = message.getChildValue(JDBCMessageConstants.PARAM_NAME);
        Object parameterType = message.getChildValue(JDBCMessageConstants.PARAMETER_TYPE);
        Object valueClass = message.getChildValue(JDBCMessageConstants.VALUE_CLASS);
        Object valueString = message.getChildValue(JDBCMessageConstants.VALUE_STRING);

        if (index != null) {
            builder.setIndex((Integer) index);
        }

        if (name != null) {
            builder.setName((String) name);
        }

        if (valueClass != null) {
            builder.setValueClass((String) valueClass);
        }

        if (valueString != null) {
            builder.setValueString((String) valueString);
        }

        // The comparison is exact and case-sensitive; any value other than "IN" or "OUT", such as
        // "in", leaves the type unset.
        if (parameterType != null) {
            if (parameterType.equals("IN")) {
                builder.setParameterType(ParameterType.IN);
            } else if (parameterType.equals("OUT")) {
                builder.setParameterType(ParameterType.OUT);
            }
        }

        return builder.build();
    }

    /**
     * One builder serves both header and row messages. Whichever of the six fields the message
     * holds are copied, and the rest stay at builder defaults.
     */
    private static ResultSetInfo buildResultSetInfoFromMessage(Message message) {
        ResultSetInfo.Builder builder = ResultSetInfo.newBuilder();

        Object resultSetId = message.getChildValue(JDBCMessageConstants.RESULT_SET_ID);
        Object rowNumber = message.getChildValue(JDBCMessageConstants.ROW_NUMBER);
        Message columnNamesMessage = message.getChildMessage(JDBCMessageConstants.COLUMN_NAMES);
        Message columnTypesMessage = message.getChildMessage(JDBCMessageConstants.COLUMN_TYPES);
        Message valueClassMessage = message.getChildMessage(JDBCMessageConstants.VALUE_CLASS);
        Message valueStringMessage = message.getChildMessage(JDBCMessageConstants.VALUE_STRING);

        if (resultSetId != null) {
            builder.setResultSetId((String) resultSetId);
        }

        if (rowNumber != null) {
            builder.setRowNumber((Integer) rowNumber);
        }

        if (columnNamesMessage != null) {
            List<String> columnNames = getFieldValues(columnNamesMessage);
            builder.addAllColumnNames(columnNames);
        }

        if (columnTypesMessage != null) {
            List<String> columnTypes = getFieldValues(columnTypesMessage);
            builder.addAllColumnTypes(columnTypes);
        }

        if (valueClassMessage != null) {
            List<String> valueClass = getFieldValues(valueClassMessage);
            builder.addAllValueClass(valueClass);
        }

        if (valueStringMessage != null) {
            List<String> valueString = getFieldValues(valueStringMessage);
            builder.addAllValueString(valueString);
        }

        return builder.build();
    }

    /**
     * Collects values in the message's iteration order. Each value must be a String or null, and a
     * null is added to the list as is.
     */
    private static List<String> getFieldValues(Message msg) {
        List<String> valueString = new ArrayList<String>(msg.size());

        for(MessageField field : msg) {
            valueString.add((String) field.getValue());
        }

        return valueString;
    }
}
