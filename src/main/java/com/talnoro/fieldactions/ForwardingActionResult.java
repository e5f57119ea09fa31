/*
 * Implements ActionResult by passing every getter, the category setter and toString on to the
 * ActionResult returned by delegate(). A subclass supplies only that method and overrides
 * whichever calls it wants to change.
 */
package com.talnoro.fieldactions;

public abstract class ForwardingActionResult implements ActionResult {

	/**
	 * Called again on every forwarded call, and the instance it returns receives the
	 * setFieldActionCategory write.
	 */
	protected abstract ActionResult delegate();

	@Override
	public FieldActionObject getInputObject() {
		return delegate().getInputObject();
	}

	@Override
	public String getMessage() {
		return delegate().getMessage();
	}

	@Override
	public FieldActionObject getSourceObject() {
		return delegate().getSourceObject();
	}

	@Override
	public ActionResultCollection.ResultLevel getStatus() {
		return delegate().getStatus();
	}

	@Override
	public FieldAction getFieldAction() {
		return delegate().getFieldAction();
	}

	@Override
	public FieldActionCategory getFieldActionCategory() {
		return delegate().getFieldActionCategory();
	}

	@Override
	public void setFieldActionCategory(FieldActionCategory category) {
		delegate().setFieldActionCategory(category);
	}

	@Override
	public String toString() {
		return delegate().toString();
	}

}
