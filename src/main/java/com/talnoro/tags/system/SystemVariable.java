package com.talnoro.tags.system;

/**
 * Provides a basic system variable. Classes which extend this class must
 * override the getValue method so data is returned for variable.
 *
 */
public abstract class SystemVariable {
	private final String m_name;
	private final String m_description;

	/**
	 * Constructs a System Variable object with the given name and description.
	 *
	 * @param name
	 *            the name of the system variable object.
	 * @param description
	 *            the description of the system variable object.
	 */
	public SystemVariable(String name, String description) {
		// Both values are fixed for the object's life; getName and getDescription are final, so
		// subclasses cannot change them.
		m_name = name;
		m_description = description;
	}

	/**
	 * Constructs a System Variable object with the given name.
	 * The description is null.
	 *
	 * @param name
	 *            the name of the system variable object.
	 */
	public SystemVariable(String name) {
		// Description stays null, so display code must tolerate a missing description.
		this(name, null);
	}

	/**
	 * @return the name of the system variable.
	 */
	public final String getName() {
		return m_name;
	}

	/**
	 * @return the description of the system variable.
	 */
	public final String getDescription() {
		return m_description;
	}

	/**
	 * To be implemented by subclasses that should return data from the system
	 * variable.
	 *
	 * @return the data held by the variable.
	 */
	public abstract Object getValue();

	/**
	 * Return whether or not this variable is currently mutable.
	 */
	public boolean isMutable() {
		// Defaults to read-only; a subclass that returns true here must also override setValue,
		// which otherwise throws.
		return false;
	}

	/**
	 * Set the value of this variable. Only variables which are mutable must
	 * implement this method.
	 *
	 * @param data
	 *            The data to set.
	 */
	public void setValue(Object data) {
		// The message carries the concrete class name to identify which variable rejected the
		// write.
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * @return true if the variable is no longer considered useful.
	 */
	public boolean isDeprecated() {
		return false;
	}
}
