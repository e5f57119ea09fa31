/*
 * Holds one prototype of each masking action in insertion order and hands out copies made with
 * cloneAction, so callers never receive the stored prototypes.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.fieldactions.FieldAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataMaskFieldActionFactory {
	private static final Map<Integer, FieldAction> m_actions = new LinkedHashMap<Integer, FieldAction>();

	static {
		m_actions.put(Integer.valueOf(200), new FixedValueSubstitutionFieldAction());
		m_actions.put(Integer.valueOf(201), new DataSourceSubstitutionFieldAction());
		m_actions.put(Integer.valueOf(202), new AutoValueCreationFieldAction());
	}

	public static FieldAction create(int type) {
		// The type must be one of the registered keys; otherwise get returns null and the call
		// fails.
		return m_actions.get(type).cloneAction();
	}

	public static Collection<FieldAction> createAll() {
		Collection<FieldAction> actions = new ArrayList<FieldAction>();

		for (Integer type : m_actions.keySet()) {
			actions.add(create(type));
		}

		return actions;
	}
}
