package com.talnoro.a3.a3utils;

import com.talnoro.a3.nls.GHMessages;

import java.text.MessageFormat;

/**
 * Object that allows us to keep track of how many occurrences of an AssocDef exist and how many attribute nodes each have
 */
public class AssocDefMapObject 
{
	private int	m_nodeCount = 0;
	private int	m_occurrences = 0;
	
	/**
	 * If getOccurrences  = 1, this is the count of how many attributes for that assoc def.
	 * If getOccurrences > 1, this is the total attribute count for all assoc defs that have that channel id.
	 */
	public int getNodeCount() {
		return m_nodeCount;
	}
	
	public void setNodeCount(int nodeCount) {
		m_nodeCount = nodeCount;
	}
	
	public int getOccurrences() {
		return m_occurrences;
	}
	
	public void setOccurrences(int occurrences) {
		m_occurrences = occurrences;
	}
	
	@Override
	public String toString() {
		// Formats occurrences first, then node count, matching the message pattern's argument
		// order.
		return MessageFormat.format(GHMessages.AssocDefMapObject_occurenceNodeCount, Integer.valueOf(m_occurrences), Integer.valueOf(m_nodeCount));
	}

}
