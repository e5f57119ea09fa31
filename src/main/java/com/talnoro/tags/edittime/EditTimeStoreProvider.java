/*
 * Builds tag stores that hold edit-time values, letting the user fill in tag values through a
 * dialog. A per-resource cache holds one edit store: the first request copies the template into
 * it, and later requests sync it with the template. When a tag list is given, TagValueDialog edits
 * a store built from the cached one, and on OK the edited tags are copied back; cancelling returns
 * null. On success the caller gets a fresh store of new tag objects copied from the cached one,
 * not the cached store itself.
 */
package com.talnoro.tags.edittime;

import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagType;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.user.UserTagUtils;
import com.talnoro.tags.user.ValueTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * Provides a tag data store with edit time values assigned to certain tags.
 * Values are cached per resource and only need to be set once.
 */
public final class EditTimeStoreProvider {

	private EditTimeStoreProvider() { }

	/**
	 * Value tag that takes the factory, descriptor and type of the source tag, so the copy reports
	 * the original's type and descriptor while keeping its own value and default value.
	 */
	private static final class EditTimeValueTag extends ValueTag {
		private final TagFactory m_factory;
		private final TagDescriptor m_descriptor;
		private final TagType m_type;

		private EditTimeValueTag(final String name, final Tag tag) {
			super(name);

			this.m_factory = tag.getFactory();
			this.m_descriptor = tag.getDescriptor();
			this.m_type = tag.getType();

			setValue( tag.getValue() );
			setDefaultValue(tag.getDefaultValue());
		}

		@Override
		public TagFactory getFactory() {
			return this.m_factory;
		}

		@Override
		public TagDescriptor getDescriptor() {
			return this.m_descriptor;
		}

		@Override
		public TagType getType() {
			return this.m_type;
		}
	}

	/**
	 * System tag whose value can be set at edit time; once set, the stored value hides the value
	 * the base class would compute. Copying from another such tag carries its edit-time value
	 * along.
	 */
	private static final class EditTimeSystemTag extends SystemTag {

		private Object editTimeData;

		public EditTimeSystemTag(final SystemTag sysTag) {
			super(sysTag.getVariable());

			if (sysTag instanceof EditTimeSystemTag) {
				editTimeData = ((EditTimeSystemTag)sysTag).editTimeData;
			}
		}

		@Override
		public boolean isMutable() {
			return true;
		}

		@Override
		public Object getValue() {
			return editTimeData != null ? editTimeData : super.getValue();
		}

		@Override
		public void setValue(Object data) {
			editTimeData = data;
		}
	}

	/**
	 * Icon for tags with no known descriptor, taken from the user tag descriptor obtained for
	 * null.
	 */
	private static final Icon DEFAULT_UNKNOWN_TAG_ICON = UserTagUtils
			.getDescriptor(null).getIcon();

    /**
     * Only user and environment tags are editable in the dialog by default.
     */
    private static final Set<TagType> DEFAULT_EDITABLE_TYPES = EnumSet.of( TagType.USER, TagType.ENVIRONMENT );
    
	/**
	 * A singleton instance.
	 */
	private static final EditTimeStoreProvider INSTANCE = new EditTimeStoreProvider();

	public static TagDataStore showEditTimeStore(
			TagDataStore template, UIProperties props, Collection<? extends String> tags ) {
	    return INSTANCE.X_showEditTimeStore( template, props, DEFAULT_EDITABLE_TYPES, DEFAULT_UNKNOWN_TAG_ICON, tags );
	}

	public static TagDataStore showEditTimeStore(
			TagDataStore template, UIProperties props, Set<TagType> editableTypes, Icon unknownIcon, Collection<? extends String> tags ) {
		return INSTANCE.X_showEditTimeStore(
				template, props, editableTypes, unknownIcon, tags);
	}
	

	/**
	 * With an empty tag list no dialog appears, and the cached store is copied straight away.
	 */
	private TagDataStore X_showEditTimeStore(TagDataStore template, UIProperties props, Set<TagType> editableTypes,
			Icon unknownIcon, Collection<? extends String> tags) {
	    TagDataStore editStore = X_getEditStore(template);
        if (!tags.isEmpty() && !X_updateEditStore(props, editStore, editableTypes, unknownIcon, tags)) {
            return null;
        }

		TagDataStore ret = new DefaultTagDataStore();
		X_copyOf(ret, editStore);

		return ret;
	}

	private void X_copyOf(TagDataStore target, TagDataStore source) {
		for ( String tagName : source.getNames()) {
			Tag tag = source.getTag( tagName );

			if ( tag instanceof SystemTag ) {
				target.add( new EditTimeSystemTag( (SystemTag) tag ) );
			}
			else {
				target.add( new EditTimeValueTag( tagName, tag ) );
			}
		}
	}
	/**
	 * Edit stores by resource ID; entries are only added, never removed, so values entered for a
	 * resource persist across calls.
	 */
	private final Map<String, TagDataStore> m_cache = new HashMap<>();
	private static final String GLOBAL= "global";
	
	/**
	 * Templates with no resource ID all share the "global" entry.
	 */
	private TagDataStore X_getEditStore(TagDataStore template) {
		String id = template.getAssociatedResourceId();
		if( id == null) {
			id = GLOBAL;
		}
		if(!m_cache.containsKey(id) ) {
			TagDataStore editStore = new DefaultTagDataStore();
			X_copyOf(editStore, template);
			m_cache.put(id,  editStore);
		} else {
			TagDataStore editStore = m_cache.get(id);
			//If the test tags have been deleted then update the edit store
			X_syncStores(editStore, template);
		}
		
		return m_cache.get(id);
	}

	/**
	 * Makes the cached store match the template's names and defaults. For example, with edit store
	 * {a, c} and template {a, b}: c is removed unless its description marks it as a
	 * missing-reference placeholder, b is copied in, and a is kept.
	 */
	private void X_syncStores(TagDataStore editStore, TagDataStore template) {
		Set<String> editNames = editStore.getNames();
		Set<String> templateNames = template.getNames();
		
		//get stale difference
		List<String> tagsToRemove = new ArrayList<String>(editNames);
		tagsToRemove.removeAll(templateNames);
		for (String tagName : tagsToRemove) {
		    String tagDescription = editStore.getDescription(tagName);
		    if (!EditTimeValueConstants.MISSING_TAG_REF_IDENTIFIER.equals(tagDescription)) {
		        editStore.remove(tagName);
		    }
        }
		//get additional stuff
		List<String> tagsToAdd = new ArrayList<String>(templateNames);
		tagsToAdd.removeAll(editNames);
		for (String tagName : tagsToAdd) {
			Tag tag = TagUtils.copyOf(template.getTag(tagName));
		    editStore.add(tag);
		}
		
		//finally sync value if they are different
		if(templateNames != null && editNames != null) {
			List<String> interSect = new ArrayList<String>(templateNames);
			interSect.retainAll(new ArrayList<String>(editNames));
			if(interSect != null) {
				for (String tagName : interSect) {
					// A shared tag is refreshed only when both defaults are non-null and differ;
					// its value is then overwritten with the template's, dropping any edit-time
					// value.
					if(editStore.getDefaultValue(tagName) != null && template.getDefaultValue(tagName) != null && 
							!editStore.getDefaultValue(tagName).equals(template.getDefaultValue(tagName)) ) {
							editStore.getTag(tagName).setDefaultValue(template.getDefaultValue(tagName));
							editStore.getTag(tagName).setValue(template.getValue(tagName));
					}
				}
			}
		}
	}
	
	private boolean X_updateEditStore(UIProperties props, TagDataStore editStore, Set<TagType> editableTypes,
			Icon unknownIcon, Collection<? extends String> tags) {
		// Null from the dialog means the user cancelled; the edit store is left unchanged.
		TagDataStore userEditedStore = TagValueDialog.getTagValues(props, editStore, editableTypes, unknownIcon, tags);
        boolean okOption = userEditedStore != null;
        if (okOption) {
            X_copyOf(editStore, userEditedStore);
        }
        return okOption;
	}
	
}
