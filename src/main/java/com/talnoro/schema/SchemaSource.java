package com.talnoro.schema;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.node.INode;

import java.net.URI;

public interface SchemaSource {

	/**
	 * The interface class itself is used as the extension point key.
	 */
	public static final Class<SchemaSource> EXTENSION_POINT_ID = SchemaSource.class;

	/**
	 * @return The id of the extension point
	 */
	public String getID();

	/**
	 * @return The name the extension point is known by
	 */
	public String getDisplayName();

	public String convertMetaType(String metaType);

	public FieldAction getPreEditFieldAction(FieldAction actionType);

	public boolean isFieldActionSupported(INode<?> currentNode, Class<?> actionID);

	public boolean isStale();

	public void setStale();

	/**
	 * Loads this schema from its source.
	 * 
	 * @param handler
	 *            a delegate to handle errors raised during loading
	 */
	public abstract Schema refresh(SchemaWarningHandler handler) throws Exception;

	/**
	 * The LocationType of this source.
	 * 
	 */
	public LocationType getSourceType();

	/**
	 * Return the type of this schema
	 */
	public SchemaType getType();

	/**
	 * Return the location of the schema file
	 */
	public URI getURI();
	
	/**
	 * Return a grouping path associated with this schema. If there isn't one then this can return null.
	 */
	public String getGroupingPath();
	
	/**
	 * If this schema is inline then the inline source will return its schema definition, otherwise this will return null.
	 */
	public String getInlineSource();

	public boolean pushOnPerformanceTest();
	

}
