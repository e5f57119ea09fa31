/*
 * Pairs the scalar tag names with the ordered chunk records from RepeatingElementUtils and answers
 * how many repeats they give and which record belongs to a repeat index.
 */
package com.talnoro.a3.a3utils.repeating;

import java.util.Collection;
import java.util.List;

/**
 * A small value object for holding row records of repeating nodes.
 */
class RepeatingElementRecordSet {
	private final Collection<String> m_scalarTags;
	private final List<RepeatingElementRecord> m_records;

	public RepeatingElementRecordSet(Collection<String> scalarTags,
			List<RepeatingElementRecord> records) {
		m_scalarTags = scalarTags;
		m_records = records;
		
	}
	
	public int getNumberOfRepeats(){
		int maxSize = 0;
		// We have scalars so include one repeat
		if (m_scalarTags.size() > 0){
			maxSize = 1;
		}
		
		// Records take precedence over scalars. With 0 records and 3 scalars the result is 1, and
		// with 4 records it is 4 whatever the scalars are. With neither, it is 0.
		if (m_records.size() > 0){
			maxSize = m_records.size();
		} 
		
		return maxSize;
	}

	/**
	 * 
	 * @param index The repeat index.
	 * @return The record, returns null if the index is out of range.
	 */
	public RepeatingElementRecord getRecord(int index) {
		// With scalars but no records, getNumberOfRepeats is 1 but getRecord(0) is null.
		if (index < 0 || index >= m_records.size()){
			return null;
		}
		
		return m_records.get(index);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RepeatingElementRecordSet [m_scalarTags=");
		builder.append(m_scalarTags);
		builder.append(", m_records=");
		builder.append(m_records);
		builder.append("]");
		return builder.toString();
	}
	
	
	
}
