package com.talnoro.message.tagvalue;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Expands the data of a single tag into a node structure and collapses it back.
 * <p>
 * A single TagExpander (whose name is made up of the recogniser character and
 * the actual numeric tag number, i.e. <code>{30244}</code>) knows how to parse
 * a number of elements.  These elements are typed as strings, ints, or byte
 * arrays in order to associate the correct type to the decoded bytes.
 * 
 *
 */
public interface TagExpander {
	
	/**
	 * @param factoryNode
	 * @param data
	 * @return an expanded message node structure based on the supplied data stream.
	 * @throws Exception
	 */
	MessageFieldNode expand(MessageFieldNode factoryNode, String data) throws Exception;
	
	/**
	 * 
	 * @param tagId the tag text written before the collapsed elements
	 * @param node a node structure containing tree values to collapse
	 * @param isGetValue if <code>true</code> the node values are used where present,
	 * 	otherwise expressions are used. 
	 * 
	 * @throws Exception
	 */
	String collapse(String tagId, MessageFieldNode node, boolean isGetValue) throws Exception;

	/**
	 * @param tag The numeric tag value
	 * @return a empty value for the tag based on the Tag's format.
	 */
	String createEmptyValue(int tag);
	
}
