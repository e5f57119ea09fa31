/*
 * Pairs a JDBC monitor event with the A3Message that holds its unmasked content, and merges later
 * results into both. addNewResults merges them into the inherited result properties and rewrites
 * the body's count fields from the merged totals. It then appends parameter and result-set
 * children built from the new results only, creating groups such as Result Sets the first time
 * they are needed.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.google.protobuf.Descriptors;
import com.greenhat.vie.comms.proxy.Proxy;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JDBCUnmaskedMonitorEvent extends JDBCMonitorEvent implements UnmaskedMonitorEvent {

	private final A3Message m_message;
	/**
	 * Starts false and changes only through the setter; nothing in this class reads it.
	 */
	private boolean m_isAdditionalResults;

	public JDBCUnmaskedMonitorEvent(A3Message message, String description, long timestamp, String correlationId, String actionType,
			final JDBCResultProperties resultProperties) {
		super(description, timestamp, correlationId, actionType, resultProperties);
		m_message = message;
		m_isAdditionalResults = false;
	}

	public A3Message getUnmaskedMessage() {
		return m_message;
	}

	public void setIsAdditionalResults(boolean isAdditionalResults) {
		m_isAdditionalResults = isAdditionalResults;
	}

	public boolean isAdditionalResults() {
		return m_isAdditionalResults;
	}

	public void addNewResults(JDBCResultProperties   newResults) {

		// The merge has to come first, because the index map and the counts below read the merged
		// totals, not just the new results.
		JDBCResultProperties    resultProperties = getResultProperties();
		resultProperties.addNewResults(newResults);

		// Maps each result set id to its 1-based index, taking the id from the first entry at each
		// index. With merged ids a and b the map is {a=1, b=2}, so a new result for b is later
		// tagged Index 2.
		Map<String, Integer> indexIdMap = new HashMap<String, Integer>();
		for (int i = 1; i <= resultProperties.getResultSetCount(); i++) {
			indexIdMap.put( resultProperties.getResultSetAtIndex(i).get(0).getResultSetId(), i);
		}

		updateMessageField("Update Count",  resultProperties.getUpdateCount());
		updateMessageField("Result Set Count", resultProperties.getResultSetCount());
		updateMessageField("Parameter Count",   resultProperties.getParameterCount());

		List<Proxy.ParameterInfo> params = newResults.getParameters();
		for (Proxy.ParameterInfo param : params) {
			Message paramMessage;
			// Only OUT parameters go under Out Parameters; IN and any other type go under In
			// Parameters, each as a new Parameter child.
			switch( param.getParameterType() ) {
			case IN:
					paramMessage = addChildMessageToParent("In Parameters", "Parameter", null);
					break;
			case OUT:
					paramMessage = addChildMessageToParent("Out Parameters", "Parameter", null);
					break;
			default:
					paramMessage = addChildMessageToParent("In Parameters", "Parameter", null);
					break;
			}
			for (Map.Entry<Descriptors.FieldDescriptor, Object> field : param.getAllFields().entrySet()) {
				String fieldName = field.getKey().getName();
				Object fieldValue = field.getValue();
				// The enum is stored as its constant name with the OBJECT type, and continue skips
				// the generic add below so the field is not added twice.
				if (fieldName.equals("parameterType")) {
					if (fieldValue instanceof Descriptors.EnumValueDescriptor) {
						fieldValue = ((Descriptors.EnumValueDescriptor)fieldValue).toProto().getName();
						paramMessage.add(new MessageField(fieldName, fieldValue, NativeTypes.OBJECT.getName()));
						continue;
					}
				}
				paramMessage.add(new MessageField(fieldName, fieldValue));
			}
		}

		List<Proxy.ResultSetInfo> results = newResults.getResultSets();
		for (Proxy.ResultSetInfo result : results ) {
			String   id = result.getResultSetId();

			Message parent = getUnmaskedMessage().getBody().getChildMessage("Result Sets");
			if( parent == null ) {
				parent = getUnmaskedMessage().getBody().addChildMessage("Result Sets", null);
			}

			Message rsMessage = parent.getChildMessage(id );
			// The first result seen for an id creates that id's child with an Index field; later
			// results for the same id add to that child.
			if( rsMessage == null ) {
				rsMessage = addChildMessageToParent("Result Sets", id, null);
				int index = indexIdMap.get(id );
				rsMessage.add(new MessageField("Index", index));
			}

			List<String> columnNamesList = result.getColumnNamesList();
			// Each result that has column names adds another Header child holding every set field
			// of the result. The columnNames and columnTypes lists are stored as Object arrays.
			if (columnNamesList.size() > 0) {
				Message headerMessage = rsMessage.addChildMessage("Header",null);
				for (Map.Entry<Descriptors.FieldDescriptor, Object> field : result.getAllFields().entrySet()) {
					String fieldName = field.getKey().getName();
					Object fieldValue = field.getValue();
					if( (fieldName.equals("columnNames") ||
						fieldName.equals("columnTypes")) &&
						(fieldValue instanceof AbstractList<?>) )
					{
						AbstractList<String> fieldValueList = (AbstractList<String>) fieldValue;
						Object [] values = fieldValueList.toArray();
						headerMessage.add(new MessageField(fieldName, values));
					} else {
							headerMessage.add(new MessageField(fieldName, fieldValue));
					}
				}
			}

			// Rows follow the same pattern, with the valueString and valueClass lists turned into
			// arrays.
			List<String> rowDataList = result.getValueStringList();
			if (rowDataList.size() > 0) {
				Message rowMessage = rsMessage.addChildMessage( "Row", null );
				for (Map.Entry<Descriptors.FieldDescriptor, Object> field : result.getAllFields().entrySet()) {
					String fieldName = field.getKey().getName();
					Object fieldValue = field.getValue();
					if( (fieldName.equals("valueString") ||
							 fieldName.equals("valueClass")) &&
							 (fieldValue instanceof AbstractList<?>) )
					{
						AbstractList<String> fieldValueList = (AbstractList<String>) fieldValue;
						Object [] values = fieldValueList.toArray();
						rowMessage.add(new MessageField(fieldName, values));
					}
					else {
						rowMessage.add(new MessageField(fieldName, fieldValue));
					}
				}
			}
		}
	}

	private void updateMessageField(String name, Object value) {
		Message body = getUnmaskedMessage().getBody();
		DefaultMessage.updateField(name, value, body, true);
	}

	/**
	 * Gets or creates the group under the body, then always adds a fresh child, so repeated names
	 * give sibling children instead of reusing one.
	 */
	private Message addChildMessageToParent(String parentMessageName, String name, String meta) {
		Message parentMessage = getUnmaskedMessage().getBody().getChildMessage(parentMessageName);
		if( parentMessage == null ) {
			parentMessage = getUnmaskedMessage().getBody().addChildMessage(parentMessageName, null);
		}
		return parentMessage.addChildMessage(name, meta);
	}
}
