/*
 * Passes every TagDataStore operation straight through to the store returned by delegate(), so a
 * subclass overrides only the operations it changes. Each forwarded call asks delegate() again
 * instead of keeping a reference, so the subclass decides which store receives each call. getTag
 * is the one method that does not go straight to the delegate. It asks the parent class first, and
 * goes to the delegate only when that result is a SYSTEM tag.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.system.SystemVariable;

import java.util.Set;

/**
 * Implementation of a {@link TagDataStore} that simply defers all of its
 * methods to a delegate instance. This facilitates writing TagDataStore
 * implementations which only need to override a few methods.
 * <p>
 * Differs from {@link DefaultMethodParametersTagDataStore} in that an abstract
 * method, {@link #delegate()}, is required.
 */
public abstract class ForwardingTagDataStore extends DefaultMethodParametersTagDataStore {
	/**
	 * Supplies the store that receives every forwarded call, including toString. It is invoked
	 * once per call, so it must return a usable store whenever any method here runs.
	 */
	abstract protected TagDataStore delegate();

	@Override
	public void dispose() {
		delegate().dispose();
	}

	@Override
	public void add(Tag tag) {
		delegate().add(tag);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Tag getTag(String name) throws TagNotFoundException {
		// The parent's lookup runs first, and a TagNotFoundException from it propagates unchanged.
		// Its result decides whether the delegate is consulted at all.
		Tag t = super.getTag(name);
		// For a SYSTEM tag the delegate's own Tag object replaces the parent's result. Tags of
		// every other type keep the parent's object.
		if (t.getType() == TagType.SYSTEM) {
			return delegate().getTag(name);
		}
		return t;
	}

	@Override
	public void remove(String tagName) {
		delegate().remove(tagName);
	}

	@Override
	public boolean contains(String tagName) {
		return delegate().contains(tagName);
	}

	@Override
	public Object getValue(String tagName, FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject) throws TagNotFoundException {
		return delegate().getValue(tagName, context, resultSet, sourceObject);
	}

	@Override
	public Object getDefaultValue(String tagName) throws TagNotFoundException {
		return delegate().getDefaultValue(tagName);
	}

	@Override
	public void setValue(String tagName, Object value) throws TagNotFoundException, RuntimeException {
		delegate().setValue(tagName, value);
	}

	/**
	 * Only this five-argument newValue and the four-argument newUniqueValue are overridden here.
	 * The shorter newValue overloads and the three-argument newUniqueValue come from the parent
	 * class.
	 */
	@Override
	public void newValue(String tagName, String description, Object defaultValue, FieldActionGroup actionGroup, TagProperties properties) {
		delegate().newValue(tagName, description, defaultValue, actionGroup, properties);
	}

	@Override
	public String newUniqueValue(String tagName, String description, Object defaultValue, FieldActionGroup actionGroup) {
		return delegate().newUniqueValue(tagName, description, defaultValue, actionGroup);
	}

	@Override
	public void resetValue(String tagName) throws TagNotFoundException {
		delegate().resetValue(tagName);
	}

	@Override
	public boolean canCreate(String tagName) {
		return delegate().canCreate(tagName);
	}

	@Override
	public boolean isMutable(String tagName) throws TagNotFoundException {
		return delegate().isMutable(tagName);
	}

	@Override
	public Set<String> getNames() {
		return delegate().getNames();
	}

	@Override
	public int size() {
		return delegate().size();
	}

	/**
	 * Listeners are registered on the delegate, so event dispatch is left entirely to it.
	 */
	@Override
	public void addTagDataStoreListener(TagDataStoreListener listener) {
		delegate().addTagDataStoreListener(listener);
	}

	@Override
	public void removeTagDataStoreListener(TagDataStoreListener listener) {
		delegate().removeTagDataStoreListener(listener);
	}

	@Override
	public FieldActionGroup getActionGroup(String name) throws TagNotFoundException {
		return delegate().getActionGroup(name);
	}

	@Override
	public void resetAllToDefault() {
		delegate().resetAllToDefault();
	}

	@Override
	public boolean canAddTags() {
		return delegate().canAddTags();
	}

	@Override
	public TagFactory getFactory(String tagName) throws TagNotFoundException {
		return delegate().getFactory(tagName);
	}

	@Override
	public TagDescriptor getDescriptor(String tagName) throws TagNotFoundException {
		return delegate().getDescriptor(tagName);
	}

	@Override
	public TagType getType(String tagName) throws TagNotFoundException {
		return delegate().getType(tagName);
	}

	@Override
	public SystemVariable getSystemVariable(String name) throws TagNotFoundException {
		return delegate().getSystemVariable(name);
	}

	@Override
	public String getDescription(String name) throws TagNotFoundException {
		return delegate().getDescription(name);
	}

	@Override
	public String getAssociatedResourceId() {
		return delegate().getAssociatedResourceId();
	}

	@Override
	public <T> T getAssociated(Class<T> ownerType) {
		return delegate().getAssociated(ownerType);
	}

	/**
	 * Even the text form comes from the delegate, so a wrapper prints the same as the store it
	 * wraps.
	 */
	@Override
	public String toString() {
		return delegate().toString();
	}

	/**
	 * The identifier is read from and written to the delegate, so wrappers sharing one delegate
	 * share one identifier.
	 */
	@Override
	public String getIdentifier() {
		return delegate().getIdentifier();
	}

	@Override
	public void setIdentifier(String value) {
		delegate().setIdentifier(value);
	}

}
