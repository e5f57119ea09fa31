/*
 * An immutable chunk record that spans an inclusive index range over a shared set of tag names in
 * a processing context. updateTags points every tag at the lower bound of the range. When a chunk
 * grows, RepeatingElementUtils builds a new record instead of changing this one.
 */
package com.talnoro.a3.a3utils.repeating;

import com.talnoro.fieldactions.FieldActionProcessingContext;

import java.util.ArrayList;
import java.util.Collection;

class RepeatingElementRecord implements RepeatingDataUpdater {
	private final int m_indexMin;
	private final int m_indexMax;
	private final Collection<String> m_tagNames;
	private final FieldActionProcessingContext m_context;
	 
	public RepeatingElementRecord(FieldActionProcessingContext context,
			Collection<String> tagNames, int indexMin, int indexMax) {
		m_context = context;
		// The collection is stored as given, and several records can share it. getTagNames hands
		// out a copy, so callers cannot change the stored collection through it.
		m_tagNames = tagNames;
		m_indexMin = indexMin;
		m_indexMax = indexMax;
	}

	@Override
	public int getMaxRepeatingDataIndex() {
		return m_indexMax;
	}

	@Override
	public int getMinRepeatingDataIndex() {
		return m_indexMin;
	}

	@Override
	public void updateTags() {
		for(String tagName: m_tagNames){
			// Only the lower bound is applied; the upper bound is only reported through
			// getMaxRepeatingDataIndex.
			m_context.setIndexOfTag(tagName, m_indexMin);
		}
	}
	
	protected Collection<String> getTagNames(){
		return new ArrayList<>(m_tagNames);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RepeatingElementRecord [m_indexMin=");
		builder.append(m_indexMin);
		builder.append(", m_indexMax=");
		builder.append(m_indexMax);
		builder.append(", m_tagNames=");
		builder.append(m_tagNames);
		builder.append(", m_context=");
		builder.append(m_context);
		builder.append("]");
		return builder.toString();
	}
	
	
	
}
