/*
 * Registry of masking field action prototypes keyed by action type code. New actions are produced
 * by cloning a prototype, so the callers never share the stored instances.
 */
package com.talnoro.schema.dataMasking.fieldActions;

import com.talnoro.fieldactions.FieldAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataMaskFieldActionFactory {

  /**
   * LinkedHashMap keeps insertion order, so createAll returns the fixed-value, data-source and
   * auto-value actions in that order.
   */
  private final static Map<Integer, FieldAction> m_actions = new LinkedHashMap<Integer, FieldAction>();
  
  static {
    m_actions.put(200, new FixedValueSubstitutionFieldAction());
    m_actions.put(201, new DataSourceSubstitutionFieldAction());
    m_actions.put(202, new AutoValueCreationFieldAction());
  }
  
  public static FieldAction create(int type) {
    // A type with no entry makes get return null, and calling cloneAction on it throws
    // NullPointerException.
    return m_actions.get(Integer.valueOf(type)).cloneAction();
  }
  
  /**
   * Every action is freshly cloned, so changes to the returned list or its actions leave the
   * prototypes unchanged.
   */
  public static Collection<FieldAction> createAll() {
    Collection<FieldAction> actions = new ArrayList<FieldAction>();
    for (Integer type : m_actions.keySet()) {
      actions.add(create(type));
    }
    return actions;
  }
  
}
