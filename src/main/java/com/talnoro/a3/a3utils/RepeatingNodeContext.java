/*
 * Groups tag names by integer level. A scope added for a level that already exists is merged into
 * the scope first stored for that level. getTags and toString flatten every level in HashMap key
 * order, so the levels come out in no guaranteed order.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.nls.GHMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepeatingNodeContext {
	
	/**
	 * The stored object for a level is the first scope added for it; later scopes at that level
	 * append their tags to it, which changes the caller's first object.
	 */
	private final Map<Integer, RepeatingNodeTagScope> m_objects = new HashMap<Integer, RepeatingNodeTagScope>(); 

	public void addTagStackObject(RepeatingNodeTagScope object) {
		final boolean containsKey = m_objects.containsKey(object.getLevel());
		
		if (containsKey){
			final RepeatingNodeTagScope tagStackObject = m_objects.get(object.getLevel());
			// addTags appends, so a duplicate tag name is kept twice.
			tagStackObject.addTags(object.getTags());
		} else {
			m_objects.put(object.getLevel(), object);			
		}
	}

	/**
	 * Returns all the tags in the tag stack
	 */
	public Iterable<String> getTags() {
		// A new list is built on each call and filled level by level in map iteration order.
		final List<String> tagNames = new ArrayList<String>();
		
		for(Integer key : m_objects.keySet()){
			final RepeatingNodeTagScope tagStackObject = m_objects.get(key);
			tagNames.addAll(tagStackObject.getTags());
		}
		
		return tagNames;
	}

	@Override
	public String toString(){
		final StringBuilder builder = new StringBuilder(GHMessages.RepeatingNodeContext_tagStack);
		
		for(Integer key : m_objects.keySet()){
			final RepeatingNodeTagScope tagStackObject = m_objects.get(key);
			builder.append("\t").append(tagStackObject.toString());
		}
		return builder.toString();
	}
	
	public static class RepeatingNodeTagScope {

		private final int m_level;
		/**
		 * getTags returns this list itself, so a caller can change the scope's tags through it.
		 */
		private final List<String> m_tags = new ArrayList<String>();
		
		public RepeatingNodeTagScope(int level){
			m_level = level;
		}
		
		public List<String> getTags() {
			return m_tags;
		}

		public void addTags(List<String> tags) {
			m_tags.addAll(tags);
		}
		
		public void addTag(String tagName){
			m_tags.add(tagName);
		}
		

		public int getLevel() {
			return m_level;
		}
		
		@Override
		public String toString(){
			final StringBuilder build = new StringBuilder(GHMessages.RepeatingNodeContext_level + m_level + " ");
			for(String tagName : m_tags){
				// Each tag gets a leading comma, so tags "a" and "b" give the level prefix
				// followed by ",a,b".
				build.append(","+tagName);
			}
			return build.toString();
		}
	}
}
