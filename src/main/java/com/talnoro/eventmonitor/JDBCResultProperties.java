/*
 * Collects the outcome of one JDBC statement (statement ID, update count, result-set count,
 * result-set entries and parameters) and lets later results for the same statement be merged in.
 * Result-set entries are kept in arrival order in one list and are also grouped by result-set ID.
 * Each new ID gets a 1-based position, so a whole set can be fetched by position or by ID. On the
 * way in, a parameter replaces any existing one of the same type that has the same positive index
 * or the same non-empty name. The constructor and addNewResults both feed addResults and
 * addParameters.
 */
package com.talnoro.eventmonitor;

import com.greenhat.vie.comms.proxy.Proxy.ParameterInfo;
import com.greenhat.vie.comms.proxy.Proxy.ResultSetInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class JDBCResultProperties {

    private final String m_statementId;

    private int m_updateCount;
    /**
     * Holds the distinct result-set IDs. It is returned live by getResultSetIDs.
     */
    private final HashSet<String> resultSetIDs = new HashSet<String>();
    private int m_resultCount;
    private final List<ResultSetInfo> m_resultSets;

    private int m_parameterCount;
    private final List<ParameterInfo> m_parameters;

    /**
     * Counts the distinct IDs that addResults has seen and equals the highest key in rsIndexMap.
     * It starts at 0, so the first ID gets position 1.
     */
    private int numberOfRecordedResultSets = 0;

    /**
     * rsIndexMap maps position to ID, and rsMap maps ID to that set's entries in arrival order.
     */
    private final Map<Integer, String> rsIndexMap = new HashMap<Integer, String>();
    private final Map<String, List<ResultSetInfo>> rsMap = new HashMap<String, List<ResultSetInfo>>();

    public JDBCResultProperties(String statementId, int updateCount, int resultCount, List<ResultSetInfo> results, int parameterCount, List<ParameterInfo> parameters) {

        m_statementId = statementId;

        m_updateCount = updateCount;
        // Taken as given, not counted from results.
        m_resultCount = resultCount;
        m_resultSets = new ArrayList<ResultSetInfo>();
        addResults(results);

        m_parameterCount = parameterCount;
        m_parameters = new ArrayList<ParameterInfo>();
        addParameters(parameters);
    }

    public String getStatementId() {
        return m_statementId;
    }

    public int getUpdateCount() {
        return m_updateCount;
    }

    private void setUpdateCount(int newCount) {
        m_updateCount = newCount;
    }

    public int getResultSetCount() {
        return m_resultCount;
    }

    private void setResultSetCount(int newCount) {
        m_resultCount = newCount;
    }

    public List<ResultSetInfo> getResultSets() {
        return m_resultSets;
    }

    /**
     * Entries arriving with IDs A, A, B give rsIndexMap {1: A, 2: B}, with two entries under A and
     * one under B.
     */
    private void addResults(List<ResultSetInfo> newResults) {
        for(ResultSetInfo result : newResults) {
            m_resultSets.add(result);

            resultSetIDs.add(result.getResultSetId());

            String resultSetId = result.getResultSetId();

            if(rsMap.containsKey(resultSetId)) {
                rsMap.get(resultSetId).add(result);
            } else {
                numberOfRecordedResultSets++;
                rsIndexMap.put(numberOfRecordedResultSets, resultSetId);
                rsMap.put(resultSetId, new ArrayList<ResultSetInfo>(Arrays.asList(result)));
            }
        }
    }

    public int getParameterCount() {
        return m_parameterCount;
    }

    private void setParameterCount(int newCount) {
        m_parameterCount = newCount;
    }

    public List<ParameterInfo> getParameters() {
        return m_parameters;
    }

    /**
     * Each new parameter is checked against the current list, including ones added earlier in the
     * same call. A match is removed and the parameter count drops by one, and the new parameter is
     * always appended at the end. An index of 0 or less never matches by index, and an empty name
     * never matches by name.
     */
    private void addParameters(List<ParameterInfo> newParams) {
        for(ParameterInfo newParam : newParams) {
            ParameterInfo paramFound = null;
            for (ParameterInfo m_parameter : m_parameters) {

                if (newParam.getType() == m_parameter.getType()) {
                    // Replace the old one with the new one
                    if (m_parameter.getIndex() > 0 && m_parameter.getIndex() == newParam.getIndex()) {
                        paramFound = m_parameter;
                        break;
                    } else if (!m_parameter.getName().equals("") && m_parameter.getName() != null && m_parameter.getName().equals(newParam.getName())) {
                        paramFound = m_parameter;
                        break;
                    }
                }
            }

            if (paramFound != null) {
                m_parameters.remove(paramFound);
                // Because each replacement subtracts one, merging counts of 2 and 2 where one
                // parameter replaces another leaves 3.
                setParameterCount(getParameterCount()-1);
            }

            m_parameters.add(newParam);
        }
    }

    /**
     * Sums the update counts and adds one to the result-set count for each ID not yet known. The
     * parameter count is summed, then lowered by any replacements in addParameters.
     */
    public void addNewResults(JDBCResultProperties newResults) {

        setUpdateCount(getUpdateCount() + newResults.getUpdateCount());

        // This check must run before addResults, because addResults records every ID in
        // resultSetIDs and would leave nothing to count.
        for(ResultSetInfo result : newResults.getResultSets()) {
            if(!resultSetIDs.contains(result.getResultSetId())) {
                resultSetIDs.add(result.getResultSetId());
                setResultSetCount(getResultSetCount() + 1);
            }
        }

        setParameterCount(getParameterCount() + newResults.getParameterCount());

        addResults(newResults.getResultSets());
        addParameters(newResults.getParameters());
    }

    /**
     * Positions are 1-based; 0, a negative index or one past the last position returns null.
     */
    public List<ResultSetInfo> getResultSetAtIndex(int index){

        if(index >= 1 && index <= numberOfRecordedResultSets) {
            String resultSetId = rsIndexMap.get(index);

            if(resultSetId == null) {
                return null;
            } else {
                return rsMap.get(resultSetId);
            }
        }

        return null;
    }

    public List<ResultSetInfo> getResultSetbyId(String id){
        return rsMap.get(id);
    }

    public HashSet<String> getResultSetIDs(){
        return resultSetIDs;
    }

    /**
     * Rebuilds the reverse of rsIndexMap on every call, so each call costs time in proportion to
     * the number of IDs.
     */
    public int getRSIndexById(String id){
        Map<String, Integer> map = new HashMap<String, Integer>();

        for(Map.Entry<Integer, String> entry : rsIndexMap.entrySet()) {
            map.put(entry.getValue(), entry.getKey());
        }

        return map.get(id);
    }

}
