package com.talnoro.message.tagvalue;

import com.talnoro.a3.nls.GHMessages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class TagExpanderRegistry {

    /** Tag expander repository */
	protected Map<Integer, TagExpander> m_parserMap;
	
	public TagExpanderRegistry() {
		// The map is synchronized because getTagExpander may add entries to it. loadExpanders runs
		// from this constructor, so subclasses must not depend on their own fields being set when
		// it is called.
		m_parserMap = Collections.synchronizedMap(new HashMap<Integer, TagExpander>());
		loadExpanders(m_parserMap);
	}

	/**
	 * Perform a lookup on the TagExpander Map to see if there is parser 
	 * registered for the specified tag id
	 * @param tagId the numeric id of the tag
	 * @return the TagExpander for the tag; a default one is created and registered if none is found
	 */
	public TagExpander getTagExpander(Integer tagId) {
		// The check and the later put are not done atomically. Two threads requesting the same
		// unknown tag may each create a default, and the last one stored wins.
		TagExpander parser = m_parserMap.get(tagId);
		if (parser == null) {
			
			// A default parser
			parser = new DefaultTagExpander('\0', tagId, GHMessages.TagExpanderRegistry_unknownTag,
					new ElementExpander[] {
							ElementExpanderFactory.getInstance().create( GHMessages.TagExpanderRegistry_unknownElement, ElementExpanderFactory.Type.OptionalVariable, Integer.MAX_VALUE )
							});
			// The fallback expander has a single optional element of unbounded length and uses
			// '\0' as its separator, so the tag's whole data is normally read as one element. It
			// is cached, and later lookups return the same instance.
			m_parserMap.put(tagId, parser);
		}
		return parser;
	}
	
	/**
	 * Load all the known TagExpanders providing a lookup of tag ids to {@link TagExpander} 
	 * @param lookup the map to populate
	 */
	abstract protected void loadExpanders(Map<Integer, TagExpander> lookup);
}
