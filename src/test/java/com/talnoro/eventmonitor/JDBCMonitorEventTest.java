/*
 * Tests the JDBC monitor events. Builder-made ResultSetInfo and ParameterInfo values are fed in
 * two batches to a JDBCUnmaskedMonitorEvent; the test checks the merged result properties,
 * restores them from the message alone, and reads the message as a node tree through
 * JDBCMessageUtilities. Other tests check which SQL texts count as stored-procedure calls, and
 * that MonitorEventSupport hands events and information only to the listener registered under the
 * same monitor ID. The helpers header, row and parameter build the result values, and sent wraps
 * an SQL string in a node.
 */
package com.talnoro.eventmonitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.greenhat.vie.comms.proxy.Proxy.ParameterInfo;
import com.greenhat.vie.comms.proxy.Proxy.ParameterInfo.ParameterType;
import com.greenhat.vie.comms.proxy.Proxy.ResultSetInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A JDBC monitor event gathers the results recorded for a statement into its message, which is
 * shown as a node tree and read back into result properties.
 */
class JDBCMonitorEventTest {

    /**
     * A header entry gets the column names as given, but its column types are always INTEGER and
     * VARCHAR, so names and types line up only when two columns are passed, as in every call here.
     */
    private static ResultSetInfo header(String id, String... columns) {
        return ResultSetInfo.newBuilder().setResultSetId(id).addAllColumnNames(List.of(columns)).addAllColumnTypes(List.of("INTEGER", "VARCHAR")).build();
    }

    /**
     * A data row: number is its row number, and each value string has a class name at the same
     * position. A class given as the string null is what later reads back as an SQL null.
     */
    private static ResultSetInfo row(String id, int number, List<String> classes, List<String> values) {
        return ResultSetInfo.newBuilder().setResultSetId(id).setRowNumber(number).addAllValueClass(classes).addAllValueString(values).build();
    }

    /**
     * Every parameter value is carried with the class java.lang.String.
     */
    private static ParameterInfo parameter(ParameterType type, int index, String name, String value) {
        return ParameterInfo.newBuilder().setParameterType(type).setIndex(index).setName(name).setValueClass("java.lang.String").setValueString(value).build();
    }

    @Test
    void resultsAreMergedIntoTheMessageAndReadBackFromIt() {
        DefaultMessage body = new DefaultMessage();
        body.add(new MessageField(JDBCMessageConstants.STATEMENT_ID, "st1"));
        A3Message message = new A3Message(new DefaultMessage(), body);
        // Starts from empty result properties for statement st1. The first list passed is
        // result-set entries and the second is parameter entries, each with a count in front of
        // it.
        JDBCUnmaskedMonitorEvent event = new JDBCUnmaskedMonitorEvent(message, "call", 1L, "c1", "publish_action",
                new JDBCResultProperties("st1", 0, 0, List.of(), 0, List.of()));

        // The first batch brings result set rs1, as a header and two rows, plus an IN parameter at
        // index 1 and an OUT parameter at index 2.
        event.addNewResults(new JDBCResultProperties("st1", 1, 1,
                List.of(header("rs1", "ID", "NAME"), row("rs1", 1, List.of("java.lang.Integer", "java.lang.String"), List.of("1", "pen")),
                        row("rs1", 2, List.of("java.lang.Integer", "null"), List.of("2", ""))),
                2, List.of(parameter(ParameterType.IN, 1, "", "5"), parameter(ParameterType.OUT, 2, "P_NAME", "old"))));
        // a later batch: a new result set, and the out parameter at the same index replaced
        event.addNewResults(new JDBCResultProperties("st1", 0, 1, List.of(header("rs2", "TOTAL", "NOTE")),
                1, List.of(parameter(ParameterType.OUT, 2, "P_NAME", "pen"))));

        // After both batches the update count stays 1 and rs2 becomes the second result set. The
        // parameter count stays 2 because the OUT parameter at index 2 is replaced, not added, so
        // the values read 5 then pen.
        JDBCResultProperties merged = event.getResultProperties();
        assertEquals(1, merged.getUpdateCount());
        assertEquals(2, merged.getResultSetCount());
        assertEquals(2, merged.getParameterCount());
        assertEquals(List.of("5", "pen"), values(merged.getParameters()));
        // result sets are numbered from 1 in the order first seen, and picked by number or ID
        assertEquals(3, merged.getResultSetAtIndex(1).size());
        assertSame(merged.getResultSetbyId("rs2"), merged.getResultSetAtIndex(2));
        // Index 3 is past the two result sets and gives null rather than an exception.
        assertNull(merged.getResultSetAtIndex(3));
        assertEquals(2, merged.getRSIndexById("rs2"));

        // the message holds the totals, and reading it back gives the same results
        assertEquals(2, body.getChildValue(JDBCMessageConstants.RESULT_SET_COUNT));
        // Reads the results back from the message alone, so what the merge wrote into body must be
        // enough to rebuild equal parameter and result-set lists.
        JDBCResultProperties restored = JDBCMonitorEvent.restoreJdbcResultProperties(message);
        assertEquals("st1", restored.getStatementId());
        assertEquals(1, restored.getUpdateCount());
        assertEquals(merged.getParameters(), restored.getParameters());
        assertEquals(merged.getResultSets(), restored.getResultSets());

        // shown: the message as a node tree gives the first result set's columns and rows, SQL
        // nulls as null
        MessageFieldNode shown = MessageFieldConversionUtils.createMessageFieldNode(new MessageField("", body));
        // The tree built from the body must show the recorded results, and the update count comes
        // back as the string 1.
        assertTrue(JDBCMessageUtilities.hasRecordedJdbcResults(shown));
        assertEquals("1", JDBCMessageUtilities.retrieveUpdateCount(shown));
        MessageFieldNode first = JDBCMessageUtilities.getFirstResultSetMessageNode(shown);
        MessageFieldNode header = JDBCMessageUtilities.getHeaderMessageNode(first);
        assertArrayEquals(new String[] {"ID", "NAME"}, JDBCMessageUtilities.retrieveColumnNames(header));
        assertArrayEquals(new String[] {"INTEGER", "VARCHAR"}, JDBCMessageUtilities.retrieveColumnTypes(header));
        // The second row's NAME reads back as null because its class was given as null, even
        // though its value string was empty.
        assertArrayEquals(new Object[][] {{"1", "pen"}, {"2", null}}, JDBCMessageUtilities.retrieveRowsOfData(first));
        // A null header gives an empty array rather than an exception.
        assertEquals(0, JDBCMessageUtilities.retrieveColumnNames(null).length);
    }

    @Test
    void storedProcedureCallsAreToldFromOtherStatements() {
        // Accepted forms: a JDBC escape with a return placeholder, a bare CALL keyword in upper
        // case, and an escape with leading spaces and a trailing SQL comment.
        for (String sql : new String[] {"{? = call sch.find_name(?)}", "CALL p18_find", "  {call p(1, 2)} -- note"}) {
            assertTrue(JDBCMessageUtilities.isStoredProcedureCall(sent(sql)), sql);
        }
        // Rejected: call only inside a table name, call joined to its parentheses with no space,
        // and call inside a column name. The last check passes a message that has no SQL field at
        // all.
        for (String sql : new String[] {"SELECT * FROM calls", "callp()", "UPDATE t SET recall = 1"}) {
            assertFalse(JDBCMessageUtilities.isStoredProcedureCall(sent(sql)), sql);
        }
        assertFalse(JDBCMessageUtilities.isStoredProcedureCall(MessageFieldConversionUtils.createMessageFieldNode(new MessageField("", new DefaultMessage()))));
    }

    @Test
    void eventsReachOnlyTheListenerOfTheirMonitor() {
        MonitorEventSupport support = new MonitorEventSupport();
        List<String> received = new ArrayList<>();
        support.addMonitor("jdbc", new MonitorEventListener() {
            @Override
            public void eventReceived(EventController controller, String monitorId, UnmaskedMonitorEvent event) {
                assertFalse(controller.acquire());
                received.add(monitorId + ":" + event.getDescription());
            }

            @Override
            public void information(String monitorId, String information, int level, Throwable throwable) {
                received.add(monitorId + ":" + information);
            }
        });
        // An event with an empty message and null result properties is enough for routing; its
        // description is the second argument, which is why select appears in the received entries.
        JDBCUnmaskedMonitorEvent event = new JDBCUnmaskedMonitorEvent(new A3Message(), "select", 1L, null, "publish_action", null);

        // fireEvent and information return true only when a listener is registered for that ID.
        // After removeMonitor the same event is not delivered, so exactly two entries are
        // recorded, in call order.
        assertTrue(support.fireEvent("jdbc", event));
        assertFalse(support.fireEvent("http", event));
        assertTrue(support.information("jdbc", "started", 0, null));
        assertTrue(support.removeMonitor("jdbc"));
        assertFalse(support.fireEvent("jdbc", event));
        assertEquals(List.of("jdbc:select", "jdbc:started"), received);
    }

    /**
     * Gathers each parameter's value string, keeping the list order.
     */
    private static List<String> values(List<ParameterInfo> parameters) {
        List<String> values = new ArrayList<>();
        for (ParameterInfo p : parameters) {
            values.add(p.getValueString());
        }
        return values;
    }

    /**
     * Wraps the SQL text in a message with a single SQL field, which the stored-procedure check
     * reads.
     */
    private static MessageFieldNode sent(String sql) {
        return MessageFieldConversionUtils.createMessageFieldNode(new MessageField("", new DefaultMessage(new MessageField(JDBCMessageConstants.SQL, sql))));
    }
}
