package com.talnoro.eventmonitor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JDBCMessageUtilities {

    /**
     * Matches an optional "{", an optional "? =" return marker, CALL, an optional schema before
     * the first dot, the procedure name and an optional parenthesised argument list,
     * case-insensitively; for example "{? = call sch.proc(?)}" matches.
     */
    public static final Pattern STORED_PROCEDURE_CALL_PATTERN = Pattern.compile("(?i)\\s*\\{?" + "\\s*(\\?\\s*=\\s*)?CALL\\s+(?:([^\\.]+)\\.)?\\s*([^\\s(}]+)\\s*(\\(.*\\))?");


    //-------------------------------------------------------------------------------------------------------
    // Summary tab accessors
    //-------------------------------------------------------------------------------------------------------
    /**
     * Returns the SQL string from the sent messages 'SQL' field if it exists, null otherwise.
     * @param message - A MessageFieldNode representing the sent message.
     * @return - Returns the SQL in the message, if present. Otherwise returns null.
     */
    public static String retrieveSQL(MessageFieldNode message) {
        // A message with no 'SQL' child yields null rather than an error.
        MessageFieldNode sqlNode = MessageFieldNodes.getNodeWithName(message.getChildren(), JDBCMessageConstants.SQL);

        if(sqlNode != null){
            return sqlNode.getExpression();
        }
        return null;
    }

    /**
     * Returns a boolean signifying whether or not recorded results were
     *    recovered from the received message.
     *
     * Note: The presence of a statement ID implies the presence of other results.
     *
     * @param message - A MessageFieldNode representing the received message.
     */
    public static boolean hasRecordedJdbcResults(MessageFieldNode message) {
        // Only the presence of the statement ID is checked; its value is not looked at.
        MessageFieldNode statementIdNode = MessageFieldNodes.getNodeWithName(message.getChildren(), JDBCMessageConstants.STATEMENT_ID);

        if(statementIdNode != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the expression of the 'Update Count' field if it is present, or null otherwise.
     *
     * @param message - A MessageFieldNode representing the received message.
     */
    public static String retrieveUpdateCount(MessageFieldNode message){
        MessageFieldNode updateCountNode = MessageFieldNodes.getNodeWithName(message.getChildren(), JDBCMessageConstants.UPDATE_COUNT);
        if(updateCountNode != null){
            return updateCountNode.getExpression();
        }
        return null;
    }

    /**
     *
     * @param message - A MessageFieldNode representing the sent message.
     * @return - True if the sent message is a stored procedure call. False otherwise.
     */
    public static boolean isStoredProcedureCall(MessageFieldNode message){

        String sql = retrieveSQL(message);
        if(sql != null){
            Matcher matcher = STORED_PROCEDURE_CALL_PATTERN.matcher(sql);
            // lookingAt() rather than matches(), so text after the call or an unclosed brace still
            // counts as a stored procedure call; the call must start the statement.
            return matcher.lookingAt();
        }

        return false;
    }

    //-------------------------------------------------------------------------------------------------------
    // Returning Result Sets tab accessors
    //-------------------------------------------------------------------------------------------------------
    /**
     * Returns the first child of the 'Result Sets' node from the provided message if possible.
     * @param message - A Message Field Node representing the provided message.
     * @return - A message field node representing the first instance of result-set. Null if it does not exist.
     */
    public static MessageFieldNode getFirstResultSetMessageNode(MessageFieldNode message){
        // A null message yields null, so the result can be passed straight to
        // getHeaderMessageNode.
        if(message == null){return null;}

        MessageFieldNode resultSetsNode = MessageFieldNodes.getNodeWithName(message.getChildren(), JDBCMessageConstants.RESULT_SETS);

        if(resultSetsNode != null){
            int numberOfResultSets = resultSetsNode.getChildCount();

            if(numberOfResultSets > 0) {
                // Only the first result set is returned; any later instances are ignored here.
                MessageFieldNode resultSetNode = resultSetsNode.getChild(0);
                return resultSetNode;
            } // else there are no instances of result sets
        } // else there is no such node.

        return null;
    }

    /**
     * Retrieves the header node from the provided message node if present.
     * @param resultSetNode - A MessageFieldNode representing the result Set node. Gathered using the 'getFirstResultSetMessageNode' method.
     * @return - A MessageFieldNode representing the header, or null if it cannot be found.
     */
    public static MessageFieldNode getHeaderMessageNode(MessageFieldNode resultSetNode){
        if(resultSetNode == null){return null;}

        MessageFieldNode headerNode = MessageFieldNodes.getNodeWithName(resultSetNode.getChildren(),
                JDBCMessageConstants.HEADER);

        return headerNode;
    }

    /**
     * Retrieves the column names from a provided header node if they exist. Otherwise, an empty array is returned.
     * @param headerNode - A message field node representing the header field.
     * @return - An array of the column names.
     */
    public static String[] retrieveColumnNames(MessageFieldNode headerNode){
        if(headerNode != null){
            MessageFieldNode columnNamesNode = MessageFieldNodes.getNodeWithName(headerNode.getChildren(),
                    JDBCMessageConstants.COLUMN_NAMES);

            if(columnNamesNode != null){
                List<MessageFieldNode> columnNamesNodeChildren = columnNamesNode.getChildren();
                int numberOfColumns = columnNamesNodeChildren.size();

                // One entry per child of the column names node, kept in child order so that index
                // i matches column i.
                String[] names = new String[numberOfColumns];

                for(int i = 0; i < numberOfColumns; i++){
                    names[i] = columnNamesNodeChildren.get(i).getValue().toString();
                }

                return names;
            }
        }
        // The empty array stands for a missing header or a missing column names node alike, so
        // callers never get null.
        return new String[0];
    }

    /**
     * Retrieves the column types from a provided header node if they exist. Otherwise, an empty array is returned.
     * @param headerNode - A message field node representing the header field.
     * @return - An array of the column types.
     */
    public static String[] retrieveColumnTypes(MessageFieldNode headerNode){
        if(headerNode != null){
            // Reads COLUMN_TYPES; the local names reuse those of retrieveColumnNames, but these
            // are types.
            MessageFieldNode columnNamesNode = MessageFieldNodes.getNodeWithName(headerNode.getChildren(),
                    JDBCMessageConstants.COLUMN_TYPES);

            if(columnNamesNode != null){
                List<MessageFieldNode> columnNamesNodeChildren = columnNamesNode.getChildren();
                int numberOfColumns = columnNamesNodeChildren.size();

                String[] names = new String[numberOfColumns];

                for(int i = 0; i < numberOfColumns; i++){
                    names[i] = columnNamesNodeChildren.get(i).getValue().toString();
                }

                return names;
            }
        }
        return new String[0];
    }

    /**
     * Retrieves the rows of data from the provided node if it exists.
     * @param resultSetNode - A MessageFieldNode representing a result set node.
     * @return - A 2D array of objects representing the data of the rows.
     */
    public static Object[][] retrieveRowsOfData(MessageFieldNode resultSetNode){
        // Unlike the other accessors, this one expects a non-null result set node.
        List<MessageFieldNode> resultSetNodeChildren = resultSetNode.getChildren();
        List<Object[]> rows = new ArrayList<Object[]>();

        for(MessageFieldNode resultSetNodeChild : resultSetNodeChildren){
            // Only children named 'Row' are read; the header and other fields beside them are
            // skipped.
            if(resultSetNodeChild.getName().equals(JDBCMessageConstants.ROW)){

                MessageFieldNode valueClassNode = MessageFieldNodes.getNodeWithName(resultSetNodeChild.getChildren(),
                        JDBCMessageConstants.VALUE_CLASS);

                // Starts empty so that a row without value classes still yields its values, just
                // with no NULL marking.
                Object[] valueClasses = new Object[0];
                if(valueClassNode != null){
                    List<MessageFieldNode> valueClassNodeChildren = valueClassNode.getChildren();
                    int numberOfValueClasses = valueClassNodeChildren.size();
                    valueClasses = new Object[numberOfValueClasses];

                    for(int i = 0; i < numberOfValueClasses; i++){
                        valueClasses[i] = valueClassNodeChildren.get(i).getValue();
                    }
                }

                MessageFieldNode valueStringNode = MessageFieldNodes.getNodeWithName(resultSetNodeChild.getChildren(),
                        JDBCMessageConstants.VALUE_STRING);

                // A row with no value string node adds no entry at all, so the row count can be
                // less than the number of 'Row' children.
                if(valueStringNode != null){
                    List<MessageFieldNode> valueStringNodeChildren = valueStringNode.getChildren();
                    int numberOfValueStrings = valueStringNodeChildren.size();
                    Object[] valueStrings = new Object[numberOfValueStrings];

                    for(int i = 0; i < numberOfValueStrings; i++){
                        valueStrings[i] = valueStringNodeChildren.get(i).getValue();
                    }

                    // NULL marking needs one class per value; if the counts differ, the values are
                    // kept as they stand.
                    if (valueClasses != null && valueStrings != null && valueClasses.length == valueStrings.length) {

                        if (valueStrings.length > 0) {
                            for (int j = 0 ; j < valueClasses.length ; ++j) {

                                if (valueClasses[j] instanceof String) {
                                    String valueClass = (String)valueClasses[j];

                                    // A value class of "null" marks a SQL NULL value
                                    if (valueClass.equalsIgnoreCase("null")) {
                                        valueStrings[j] = null;
                                    }
                                }

                            }
                        }
                    }

                    rows.add(valueStrings);
                }
            }
        }

        // Each inner array has as many entries as that row's value strings, so rows may differ in
        // length.
        return rows.toArray(new Object[rows.size()][]);
    }

}
