package com.talnoro.tags;

import java.util.EventObject;

/**
 * An event that describes changes to a {@link TagDataStore}.
 */
public class TagDataStoreEvent extends EventObject {
	public enum TagDataStoreEventType {
		/**
		 * Value has been added
		 */
		VALUE_ADDED,
		
		/**
		 * Value has been removed
		 */
		VALUE_REMOVED,

		/**
		 * Value has been updated
		 */
		VALUE_UPDATED, 
	}
	
	/**
	 * Both fields are set once at construction and are never null-checked, so a listener may
	 * receive a null name or type.
	 */
	private final TagDataStoreEventType type;
	private final String name;
	
    /**
     * The source is the store that changed, and getSource returns it to listeners.
     */
    public TagDataStoreEvent(TagDataStore source, TagDataStoreEventType type, String tagName) {        
        super(source);
        this.type = type;
        this.name = tagName;
    }

    /**
     * @return event type
     */
	public TagDataStoreEventType getType() {
		return type;
	}

    /**
     * @return tagName of the tag involved
     */
	public String getName() {
		return name;
	}
}
