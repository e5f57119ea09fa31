/*
 * Base class for the settings of one pass-through behaviour, with a delay value that every
 * subclass shares. load and save are final: each calls the subclass hook first, then reads or
 * writes the delay under the delayPeriod key. A missing delay defaults to "0". Delay changes go
 * through PropertyChangeSupport to listeners added by code in this package.
 */
package com.talnoro.passthrough;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.ibm.icu.text.MessageFormat;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Properties which can be applied to a pass-through behaviour. 
 *
 */
public abstract class BehaviourProperties {

	private static final String DELAY_PERIOD_KEY = "delayPeriod";
	/**
	 * The delay is kept as text and never parsed here, so any string is stored.
	 */
	private String delay = "0";
	private final PassThroughBehaviour behaviour;
	protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	
	protected BehaviourProperties(PassThroughBehaviour behaviour) {
		this.behaviour = behaviour;

	}

	public final void load(Config config) {
		doLoad(config);
		setDelay(config.getString(DELAY_PERIOD_KEY, "0"));
	}

	public final void save(Config config) {
		doSave(config);
		config.set(DELAY_PERIOD_KEY, getDelay());
	}

	protected abstract void doSave(Config config);

	protected abstract void doLoad(Config config);

	public final String getDelay() {
		return delay;
	}

	public final void setDelay(String delay) {
		// The second argument reads the old value before the third assigns the new one, so the
		// event carries both. PropertyChangeSupport fires nothing when they are equal and
		// non-null.
		changeSupport.firePropertyChange(DELAY_PERIOD_KEY, this.delay, this.delay = delay);
	}

	/**
	 * Returns a human-readable text describing these properties.
	 * @return A human-readable text describing these properties. May not
	 *         return null.
	 */
	public abstract String getDisplayText();
	
	/**
	 * @return The behaviour for which these properties apply.
	 */
	public final PassThroughBehaviour getBehaviour() {
		return behaviour;
	}

	/**
	 * Returns technical representation of these properties.
	 * @return technical representation of these properties.
	 */
	public String getTechnicalDescription() {
		// Defaults to the display text; subclasses override this when the technical form differs.
		return getDisplayText();
	}
	
	protected final String getDelayText() {
		// The delay string goes unparsed into the localized message pattern.
		return MessageFormat.format(GHMessages.BehaviourProperties_delayOfXms, getDelay());
	}

	void addChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * @return <code>true</code> if these properties represent a behaviour that
	 *         doesn't do anything.
	 */
	public boolean isNoop() {
		// Default for the base class; only subclasses whose settings can have no effect return
		// true.
		return false;
	}

}
