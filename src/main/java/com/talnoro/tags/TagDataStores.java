/*
 * Static helpers for tag data stores, which hold named tags. They cover listing names and tags,
 * setting values in bulk with embedded tags resolved, copying tags between stores, saving user
 * tags to a Config tree and reading them back, and taking snapshots of tag values. saveState
 * writes the store identifier, the interface modes of a UserTagDataStore and one "tag" child per
 * UserTag. restoreState reads those back and recreates each tag through newValue. Configs with no
 * tag-properties child are converted from their older type attribute. createRestorePoint resets
 * the chosen tags at once and returns an object that later puts the captured values back into any
 * store.
 */
package com.talnoro.tags;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.user.InterfaceMode;
import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDataStore;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * General utilities for working with tag data stores.
 */
public class TagDataStores {
	/* Strings for persisting state*/
	// Attributes
	private static final String ATTRIBUTE_DEFAULT_VALUE = "defaultValue";
	private static final String ATTRIBUTE_DESCRIPTION = "description";
	private static final String ATTRIBUTE_NAME = "name";
	public static final String CONFIG_IDENTIFIER = "identifier";
	@Deprecated
	private static final String ATTRIBUTE_TYPE = "type";

	// Tag element name
	private static final String ELEMENT_NAME = "tag";

	/**
	 * Sentinel recorded in a snapshot when a tag held its default value. restore compares it by
	 * identity (==), so no real tag value can be mistaken for it, and it makes restore call
	 * resetValue instead of setValue.
	 */
	private static final Object DEFAULT_TAG_VALUE = new Object();
	
	// tag data store
	private static final String TAG_DATA_STORE = "tagDataStore";
	/**
	 * Holds the same text as the private element name that saveState gives the store's config, so
	 * callers can use it to find that element.
	 */
	public static final String TAG_DATA_STORE_IDENTIFIER = "tagDataStore";

	// tag values of xml editor configs
	public static final String TAG_SEQUENCE_STRING = "tagValues";
	public static final String TAG_STRING = "tag";
	public static final String TAG_NAME_STRING = "name";
	public static final String TAG_VALUE_STRING = "value";
	public static final String TAG_VALUE_IS_LIST_STRING = "isList";
	
	/**
	 * Add the given tags to the given data store.
	 * 
	 * @param ds
	 * @param tagNames
	 * @param description
	 * @param defaultValue
	 */
	public static void addTags(TagDataStore ds, Iterable<String> tagNames, String description, String defaultValue) {
		for (String name : tagNames) {
			// Names for which canCreate returns false are skipped without any error, and every
			// other name gets the same description and default value.
			if (ds.canCreate(name)) {
				ds.newValue(name, description, defaultValue);
			}
		}
	}
	
	/**
	 * Resolves the tags in the given raw value with the data store. Returns the given text if anything goes wrong.
	 * 
	 * @param ds
	 * @param s
	 * @return The value with all tags resolved.
	 */
	public static String getValue(final TagDataStore ds, final String s) {
		try {
			// Any exception during resolution, including a missing tag, makes the method return
			// the raw text unchanged. A null result from the replacer also gives back the raw
			// text.
			TagReplacer tagReplacer = new TagDataStoreTagReplacer(ds);
			Object val = tagReplacer.processTaggedString(s);
			return val == null ? s : String.valueOf(val);
		} catch (Exception e) {
			return s;
		}
	}
	
	/**
	 * @param ds
	 * @return The names of the writable tags in the given store.
	 */
	public static List<String> getMutableNames(final TagDataStore ds) {
		List<String> tags = new ArrayList<String>();
		for (String s : ds.getNames()) {
			if (ds.isMutable(s)) {
				tags.add(s);
			}
		}
		return tags;
	}
	
	/**
	 * Get all the names matching the given filter.
	 * 
	 * @param ds
	 * @param filter
	 * @return The collection of tag names matching the given filter.
	 */
	public static List<String> getNames(
			final TagDataStore ds, 
			final TagMenu.TagFilter filter) {
		final List<String> names = new ArrayList<String>();
		// Builds the full tag list first, then asks the filter about each tag's type and name,
		// passing the store as well.
		for (final Tag tag : getTags(ds)) {
			if (filter.includeTag(tag.getType(), tag.getName(), ds)) {
				names.add(tag.getName());
			}
		}
		return names;
	}
	
	/**
	 * Return the tag at the given index. Order is arbitrary.
	 * 
	 * @param ds
	 * @param index
	 * @return The tag at the given index, or null if the index is not valid.
	 */
	public static Tag getTagAtIndex(final TagDataStore ds, final int index) {
		// Walks the names in the order getNames yields them, so index 2 gives the third name. A
		// negative index, or one at or past the count, falls through and returns null. The cost is
		// linear in the index.
		int i = 0;
		for (String name : ds.getNames()) {
			if (i++ == index) {
				return ds.getTag(name);
			}
		}
		return null;
	}
	
	/**
	 * @param ds
	 * @return An iterable over the tags contained in the given data store.
	 */
	public static Iterable<Tag> getTags(final TagDataStore ds) {
		// Copies the tags into a new list, so later additions to or removals from the store do not
		// change what the caller iterates.
		Collection<Tag> result = new ArrayList<Tag>();
		for (final String name : ds.getNames()) {
			result.add(ds.getTag(name));
		}
		return result;
	}
	
	/**
	 * Set the values of the given tags in one go.
	 * 
	 * @param ds
	 * @param values
	 * @param tagReplacer the resolver to resolve any embedded tags in the values, may be null.
	 */
	public static void setValues(final TagDataStore ds, final Map<String, ? extends Object> values, final TagReplacer tagReplacer) throws TagNotFoundException {
		// Every entry is tried even after one fails. The names that failed are gathered lazily and
		// thrown together at the end. For example, with entries a, b and c where b and c are
		// unknown, a is set and the exception lists b and c.
		List<String> missingKeys = null;
		for (Map.Entry<String, ? extends Object> entry : values.entrySet()) {
			String name = entry.getKey();
			try {
				Object value = entry.getValue();
				// Only String values go through the replacer; other objects are stored as they
				// are.
				if (tagReplacer != null && value instanceof String) {
					// A missing tag referenced inside the value throws here too. It is caught
					// below and reported under the entry's own name, not the name of the
					// referenced tag.
					value = tagReplacer.processTaggedString((String)value);
				}
				ds.setValue(name, value);
			} catch (TagNotFoundException tnfe) {
				if (missingKeys == null) {
					missingKeys = new ArrayList<String>();
				}
				missingKeys.add(name);
			}
		}
		if (missingKeys != null) {
			throw new TagNotFoundException(missingKeys);
		}
	}
	
	/**
	 * Construct a tag.
	 * 
	 * @param factory
	 * @param name
	 * @param description
	 * @param defaultValue
	 * @param actionGroup
	 * @param tagProperties
	 * @return The tag produced by the given factory.
	 */
	public static Tag newTag(
			TagFactory factory,
			String name,
			String description, 
			Object defaultValue, 
			FieldActionGroup actionGroup,
			TagProperties tagProperties) {
		
		// The factory decides the tag's concrete type. The description, default value and action
		// group are then set on that instance.
		Tag tag = factory.createTag(name);
		tag.setDescription(description);
		tag.setDefaultValue(defaultValue);
		tag.setActionGroup(actionGroup);
		
		return tag;
	}
	
	/**
	 * Add just the tags in <code>source</code> that aren't in <code>destination</code>.
	 * 
	 * Any such tags in <code>source</code> are cloned into <code>destination</code>.
	 * 
	 * @param destination
	 * @param source
	 */
	public static void addMissing( final TagDataStore destination, final TagDataStore source ) {
	    for( final String name : source.getNames() ) {
	        // The lock on the destination makes the contains check and the add happen as one step
	        // for other code that also synchronizes on it. Each tag is cloned, so the two stores
	        // never share a tag instance.
	        synchronized( destination ) {
	            if (!destination.contains(name)) {
	                destination.add( source.getTag( name ).clone() );
	            }
	        }
	    }
	}
	
	/**
	 * @param ds
	 * @param includedTypes can be null
	 * @return The non-deprecated names contained in the given tag data store, any of the given types.
	 */
	public static Collection<String> getNonDeprecatedNames(
			final TagDataStore ds,
			final Set<TagType> includedTypes) {
		Collection<String> result = new ArrayList<String>();
		for (String name : ds.getNames()) {
			try {
				// Deprecated system tags are dropped before the type filter is applied. A null
				// includedTypes accepts every type, and a name whose lookup throws
				// TagNotFoundException is simply skipped.
				if (ds.getType(name) == TagType.SYSTEM && ds.getSystemVariable(name).isDeprecated()) {
					continue;
				}
				if (includedTypes != null) {
					Tag tag = ds.getTag(name);
					if (includedTypes.contains(tag.getType())) {
						result.add(name);
					}
				} else {
					result.add(name);
				}
			} catch (TagNotFoundException tnfe) {
				// Move onto the next tag
			}
		}
		return result;
	}
	

	/**
	 * Writes the interface modes (user stores only), then the identifier, then renames the config,
	 * then adds one child per user tag. It returns the same parentConfig it was given. System tags
	 * are never persisted.
	 */
	public static Config saveState(final TagDataStore tagDataStore, final Config parentConfig) {
		if (tagDataStore instanceof UserTagDataStore){
			X_getUserTagDataStoreAttributeConfig(tagDataStore, parentConfig);
		}
		parentConfig.set(CONFIG_IDENTIFIER, tagDataStore.getIdentifier());
		parentConfig.setName( TAG_DATA_STORE );
		return X_saveState(TagDataStores.getTags(tagDataStore), parentConfig);
		
	}
	/**
	 * Persist each user tag in the tagDataStore
	 * 
	 * @param config "tagDataStore"
	 * @return the given config
	 */
	private static Config X_saveState(final Iterable<Tag> tags, final Config config) {
		// Tags that are not UserTag instances produce no child element.
		for (final Tag tag : tags){
			if (tag instanceof UserTag){
				X_getUserTagConfig(config, tag);
			}
		}

		return config;
	}

	
	
	/**
	 * A null config does nothing. Modes are applied first and then the identifier. Only children
	 * named "tag" are read, and each becomes a tag through newValue along with its action group
	 * and properties.
	 */
	public static void restoreState(final TagDataStore tagDataStore, final Config tagDataStoreConfig){
		if (tagDataStoreConfig != null){
			if (tagDataStore instanceof UserTagDataStore) {
				X_setUserTagDataStoreAttributes(tagDataStore, tagDataStoreConfig);
			}
			tagDataStore.setIdentifier( tagDataStoreConfig.getString( CONFIG_IDENTIFIER ));

			for ( final Iterator<Config> tags = tagDataStoreConfig.getChildren().iterator(); tags.hasNext(); ) {
				final Config tagConfig = tags.next();

				if ( ELEMENT_NAME.equals( tagConfig.getName() )) {
					final String name = tagConfig.getString( ATTRIBUTE_NAME, "" );
					final String description = tagConfig.getString( ATTRIBUTE_DESCRIPTION, "" );
					// A tag saved without a default value reads back as null here, which matches
					// saveState leaving the attribute out when the default is null.
					final String defaultValue = tagConfig.getString(ATTRIBUTE_DEFAULT_VALUE, null);

					// Entries with a missing or empty name are ignored rather than creating a
					// nameless tag.
					if (!name.equals("")) {
						FieldActionGroup actionGroup = X_getFieldActionGroup(tagConfig);					
						TagProperties props = X_getTagProperties(tagConfig);
						tagDataStore.newValue( name, description, defaultValue, actionGroup, props);								
					}
				}
			}
		}
	}
	
	

	private static TagProperties X_getTagProperties(Config tagConfig) {		
		// When the properties child is present it is restored directly. Otherwise the properties
		// are derived from the older type attribute, and without that attribute they stay empty.
		Config tagProps = tagConfig.getChild( TagProperties.CONFIG_CONTAINER );
		TagProperties properties = new TagProperties();
		if (tagProps != null) {
			properties.restoreState(tagProps);
		} else {
			X_DO_MIGRATION_516_TO_517(properties, tagConfig);
		}
		return properties;			
	}

	/*
	 * Older configs have no tag properties and determine the kind of tag from a type attribute;
	 * translate that attribute into the equivalent tag properties.
	 */
	private static void X_DO_MIGRATION_516_TO_517(TagProperties properties, Config tagConfig) {
		// Nothing is set when there is no type attribute. The value "exec" sets scopeExecution.
		// Any other type sets jvmSystem only if the JVM has a system property with the tag's name
		// at load time; for example, a tag named user.home gets it, because Java always defines
		// that property.
		String tagType = tagConfig.getString(ATTRIBUTE_TYPE, null);
		if (tagType != null)
		{
			String tagName = tagConfig.getString(ATTRIBUTE_NAME);
			if (tagType.equals("exec")) {
				properties.putProperty("scopeExecution", true);
			}else if (tagName != null && System.getProperty(tagName) != null) {
				properties.putProperty("jvmSystem", true);
			}
		}
	}

	private static FieldActionGroup X_getFieldActionGroup(Config tagConfig) {
		// Older tag saved without action groups
		FieldActionGroup actionGroup = null;
		// Returns null when no fieldActionGroup child exists, and that null is passed on to
		// newValue.
		Config groupConfig = tagConfig.getChild( "fieldActionGroup" );
		if (groupConfig != null) {
			actionGroup = new FieldActionGroup();
			actionGroup.restoreState( groupConfig );
		}
		return actionGroup;
	}

	/**
	 * persist the interface modes
	 * @param config
	 * @param tagDataStore
	 * 
	 */
	private static void X_getUserTagDataStoreAttributeConfig(TagDataStore tagDataStore, Config config){
		UserTagDataStore tds = (UserTagDataStore)tagDataStore;
		InterfaceMode inputMode = tds.getInputMode();
		// Modes are stored by enum constant name so that X_setInterfaceMode can turn them back
		// with valueOf.
		config.set( "inputMode", inputMode.name() );
		InterfaceMode outputMode = tds.getOutputMode();
		config.set( "outputMode", outputMode.name() );
	}
	
	/**
	 * @param config
	 * @param tag
	 */
	private static void X_getUserTagConfig(Config config, Tag tag) {

		// Persist the tag
		UserTag customTag = (UserTag)tag;
		// The default value is written as text only when it is non-null. The description is always
		// written, and the element is added to the parent only after all its children are
		// attached.
		final Config tagConfig = config.createNew();
		tagConfig.setName( ELEMENT_NAME );
		tagConfig.set( ATTRIBUTE_NAME, customTag.getName() );
		if (customTag.getDefaultValue() != null) {
			tagConfig.set( ATTRIBUTE_DEFAULT_VALUE, String.valueOf( customTag.getDefaultValue() ));
		}
		tagConfig.set( ATTRIBUTE_DESCRIPTION, customTag.getDescription() );

		if (customTag.getActionGroup() != null) {
			// The action group saves into a fresh config, which becomes a child of the tag
			// element.
			final Config groupConfig = config.createNew();
			customTag.getActionGroup().saveState(groupConfig);
			tagConfig.addChild( groupConfig );
		}

		if ( customTag.getDescriptor().getTagProperties() != null) {
			// This removes dataModel from a copy of the tag's properties, so the saved element
			// omits it while the tag keeps it. The properties child is written only if other
			// flags remain.
			TagProperties cpyTagProperties = customTag.getDescriptor().getTagProperties().copyOf();
			cpyTagProperties.putProperty("dataModel", false);
			if( !cpyTagProperties.isEmpty()){
				Config tc = config.createNew();
				cpyTagProperties.saveState(tc);
				tagConfig.addChild( tc );
			}
		}
		
		config.addChild( tagConfig );
	}
	
	private static void X_setUserTagDataStoreAttributes(TagDataStore tds, Config tagDataStoreConfig){
		UserTagDataStore tagDataStore = (UserTagDataStore)tds;
		// Read the input mode if it has been stored
		X_setInterfaceMode("inputMode", tagDataStoreConfig, tagDataStore);
		// Read the output mode if it has been stored
		X_setInterfaceMode("outputMode", tagDataStoreConfig, tagDataStore);
	}
	private static void X_setInterfaceMode(String interfaceMode, Config config, UserTagDataStore tagDataStore){
		// Read the mode from the config if it has been stored
		String mode = config.getString(interfaceMode, null);
		// If the mode is absent, the store's current mode is left alone. A stored name that
		// matches no InterfaceMode constant makes valueOf throw IllegalArgumentException.
		if (mode != null) {
			// Any key other than "inputMode" sets the output mode.
			if ("inputMode".equals(interfaceMode)) {
				tagDataStore.setInputMode(InterfaceMode.valueOf(mode));
			}else{
				tagDataStore.setOutputMode(InterfaceMode.valueOf(mode));
			}
		}
	}
	
	public static boolean isDefaultValue(TagDataStore tds, String tag) {
		Object defaultValue = tds.getDefaultValue(tag);
		Object value = tds.getValue(tag);

		// The comparison is null-safe: a null default with a null value counts as default.
		return ObjectUtils.equals(defaultValue, value);
	}
	/**
	 * Add the user tags from <code>source</code> to <code>destination</code>, and the system tags
	 * that <code>destination</code> does not contain yet.
	 * @param source
	 * @param destination
	 * @return the destination store
	 */
	public static TagDataStore addUserAndSystemTags(TagDataStore source, TagDataStore destination) {
		// A null source leaves the destination untouched. User tags are always cloned and added.
		// System tags are added only when the name is absent.
		if (source != null) {
			for(String n : source.getNames()) {
				Tag t  = source.getTag(n);
				if (t instanceof UserTag) {
					destination.add(t.clone());
				} else if (t instanceof SystemTag) {
					if ( destination.contains( n ) ) {
						continue;
					}
					
					if ( t.isMutable() ) {	
						// A mutable system tag is recreated in the destination with its current
						// value as the default and a null description.
						destination.newValue(n, null, t.getValue());
					} else {
						// immutable, so copy the tag itself into the new data store
						destination.add( t );
					}
				}
			}
		}
		return destination;
	}	
	
	/**
	 * Return an object representing a snapshot of the current values of the given tags.
	 * Note that non-editable tags or non-existing tags in the given tag collection will be ignored.
	 * 
	 * @param source
	 * @param names
	 * @return A snapshot that can be called to restore the values.
	 */
	public static TagSnapshotRestore createRestorePoint(final TagDataStore source, final Collection<String> names) {
		// A null name collection gives null rather than an empty restore point, so callers must
		// check the result before calling restore.
		if (names == null) {
			return null;
		}
		final Map<String, Object> snapshot = new HashMap<String, Object>();
		for (final String name : names) {
			try {				
				// Data-model tags and immutable tags are skipped. Each captured tag is reset
				// straight away, so creating the restore point also returns those tags to their
				// defaults. Any exception only skips that one tag.
				if (!UserTagConstants.isDataModelTag(name) && source.isMutable(name) ) {
					if (isDefaultValue(source, name) ) {
						snapshot.put(name, DEFAULT_TAG_VALUE );
					} else {
						snapshot.put(name, source.getValue(name));
					}
					source.resetValue(name);
				}
			} catch (Exception e) {
				// Ignore tags that have issues
			}
		}
		return new TagSnapshotRestore() {				
			@Override
			public void restore(TagDataStore destination) {				
				// The destination may be a different store from the source. A sentinel entry
				// resets the tag, and any other entry sets the captured value.
				for (Map.Entry<String,Object> entry : snapshot.entrySet()) {
					Object value = entry.getValue();
					if (value == DEFAULT_TAG_VALUE) {
						destination.resetValue( entry.getKey() );
					} else {
						destination.setValue( entry.getKey(), entry.getValue());
					}
				}
			}
		};
	}
		
	/**
	 * Get the {@value #TAG_DATA_STORE} sub config child.
	 * 
	 * @param config
	 * @return the tag data store config, null if none found
	 */
	public static Config getTagDataStoreChildConfig(final Config config) {
		return config.getChild(TAG_DATA_STORE);
	}
		
	/**
	 * Copy tags across from the source data store to the destination.
	 * 
	 * @param source
	 * @param destination
	 * @param overwrite
	 */
	public static void copyMutableTags(final TagDataStore source, final TagDataStore destination, boolean overwrite) {
		// The same tag instances are added, not clones, so the two stores share them. With
		// overwrite false, tags the destination already has are kept.
		for (String name : TagDataStores.getMutableNames(source)) {
			if (overwrite || !destination.contains( name )) {
				destination.add( source.getTag( name ) );
			}
		}
	}
	
	/**
	 * @param ds 
	 * @return A collection of the tags contained in the given data store.
	 */
	public static Collection<Tag> asCollection(TagDataStore ds) {
		// A HashSet loses the store's order and merges tags that Tag.equals considers equal.
		Collection<Tag> res = new HashSet<Tag>();
		for (String key : ds.getNames()) {
			res.add(ds.getTag(key));
		}
		return res;
	}
	
	/**
	 * If any of the given tag data store's tags is mutable and present in the list of tags 
	 * then return true.
	 * 
	 * @param ds
	 * @param tags
	 * @return true if the store contains editable tags
	 */
	public static boolean containsMutableTags(final TagDataStore ds, final Set<String> tags) {
		 // Unknown names are skipped, and the first mutable match returns true. An empty set
		 // returns false.
		 for (String tag : tags) {
			 try {
				if (ds.isMutable(tag)) {
					return true;
				}
			} catch (TagNotFoundException e) {
				// tag doesn't exist so keep looking
			} 
		 }
		 return false;
	}
	
	/**
	 * @param tds
	 * @param data
	 * @return The raw value with the tags replaced.
	 */
	public static String withTagsReplaced(
			final TagDataStore tds,
			final String data) {
		try {
			// Only TagNotFoundException is caught; it is logged at INFO level and the raw data is
			// returned. A null result also returns the raw data.
			final Object newData = TagDataStoreTagReplacer.processTaggedString(tds, data);
			return newData == null ? data : newData.toString();
		} catch (TagNotFoundException e) {
			LoggerFactory.getLogger( TagDataStores.class.getName() ).log(Level.INFO, e, null);
		}
		return data;
	}
}
