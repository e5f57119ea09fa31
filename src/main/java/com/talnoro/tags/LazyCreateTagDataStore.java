/*
 * Wraps a store so that looking up, reading or writing an unknown tag creates it and retries,
 * instead of failing. Each overriding method calls the forwarding parent. On TagNotFoundException
 * it creates the tag through the three-argument newValue, then repeats the same call once. A
 * second failure, or any other exception, propagates to the caller. Methods not overridden here,
 * such as contains, getNames and remove, still see only tags that already exist.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.system.SystemVariable;

public final class LazyCreateTagDataStore extends ForwardingTagDataStore {
	private final TagDataStore delegate;

	public LazyCreateTagDataStore(TagDataStore delegate) {
		this.delegate = delegate;
	}

	@Override
	protected TagDataStore delegate() {
		return delegate;
	}

	@SuppressWarnings("deprecation")
	private void newTag(String name) {
		newValue(name, null, null);
	}

	// Ensure that when a Tag is retrieved, if it doesn't exist already, it is "created" (implicitly)

	@Override
	public Tag getTag(String name) throws TagNotFoundException {
		try {
			// A TagNotFoundException from any step of the parent's lookup triggers creation. The
			// retry is not guarded, so if creation did not make the name findable, the second
			// failure reaches the caller.
			return super.getTag(name);
		} catch( TagNotFoundException e ) {
			newTag(name);
			return super.getTag(name);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object getValue(String tagName, FieldActionProcessingContext context, ActionResultCollection resultSet,
			FieldActionObject sourceObject) throws TagNotFoundException {
		try {
			return super.getValue(tagName, context, resultSet, sourceObject);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			return super.getValue(tagName, context, resultSet, sourceObject);
		}
	}

	@Override
	public Object getDefaultValue(String tagName) throws TagNotFoundException {
		try {
			return super.getDefaultValue(tagName);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			return super.getDefaultValue(tagName);
		}
	}

	@Override
	public void setValue(String tagName, Object value) throws TagNotFoundException {
		try {
			// An unknown name is created first and the value is then stored, so a write does not
			// fail just because the name is new.
			super.setValue(tagName, value);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			super.setValue(tagName, value);
		}

	}

	@Override
	public void resetValue(String tagName) throws TagNotFoundException {
		try {
			// An unknown name is created before the reset is retried.
			super.resetValue(tagName);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			super.resetValue(tagName);
		}
	}

	@Override
	public boolean isMutable(String tagName) throws TagNotFoundException {
		try {
			// Even a query like this one adds the tag when the name is unknown, so merely asking
			// about a name enlarges the store.
			return super.isMutable(tagName);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			return super.isMutable(tagName);
		}
	}

	@Override
	public FieldActionGroup getActionGroup(String tagName) throws TagNotFoundException {
		try {
			return super.getActionGroup(tagName);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			return super.getActionGroup(tagName);
		}
	}

	@Override
	public TagFactory getFactory(String tagName) throws TagNotFoundException {
		try {
			return super.getFactory(tagName);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			return super.getFactory(tagName);
		}
	}

	@Override
	public TagDescriptor getDescriptor(String tagName) throws TagNotFoundException {
		try {
			return super.getDescriptor(tagName);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			return super.getDescriptor(tagName);
		}
	}

	@Override
	public TagType getType(String tagName) throws TagNotFoundException {
		try {
			return super.getType(tagName);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			return super.getType(tagName);
		}
	}

	@Override
	public SystemVariable getSystemVariable(String tagName) throws TagNotFoundException {
		try {
			// A missing name is created by the same path as ordinary tags, and the retry returns
			// whatever the store reports for the newly created tag.
			return super.getSystemVariable(tagName);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			return super.getSystemVariable(tagName);
		}
	}

	@Override
	public String getDescription(String tagName) throws TagNotFoundException {
		try {
			return super.getDescription(tagName);
		} catch (TagNotFoundException e) {
			newTag(tagName);
			return super.getDescription(tagName);
		}
	}

}
