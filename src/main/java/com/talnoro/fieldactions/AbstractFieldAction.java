/*
 * Base for field actions with an enabled flag and a name, the name being persisted as
 * "description". Persistence, equality and copying are built on those two values plus the
 * subclass's outer type, action name and action type. saveState writes two levels, an outer
 * fieldAction node typed by getOuterType and a child fieldAction node typed by getActionType, and
 * restoreState reads that same shape back, letting the child's values override the outer ones. The
 * dependency, tag and validation hooks are empty defaults, and the five-argument process ignores
 * the node cache and delegates to the four-argument form.
 */
package com.talnoro.fieldactions;

import com.talnoro.config.Config;

import java.util.Collection;
import java.util.Map;

public abstract class AbstractFieldAction implements FieldAction {

  public static final String FIELD_ACTION = "fieldAction";
  public static final String ENABLED = "enabled";
  public static final String DESCRIPTION = "description";
  public static final String TYPE = "type";

  public static final boolean ENABLED_DEFAULT = true;
  public static final String NAME_DEFAULT = "";

  private boolean m_isEnabled;
  private String m_name;

  public AbstractFieldAction(){
    m_name = NAME_DEFAULT;
    m_isEnabled = ENABLED_DEFAULT;
  }

  @Override
  public void setName(String name) {
    m_name = name;
  }

  @Override
  public String getName() {
    return m_name;
  }

  @Override
  public boolean isEnabled() {
    return m_isEnabled;
  }

  @Override
  public void setEnabled(boolean enabled) {
    m_isEnabled = enabled;
  }

  @Override
  public void saveState(final Config config) {
    // The outer node and its child both get the fieldAction name and the same enabled/description
    // entries, so each level can be read back on its own.
    config.set(TYPE, getOuterType());
    saveProperties(config);

    Config child = config.createNew();
    child.set(TYPE, getActionType());
    saveProperties(child);

    config.addChild(child);
  }

  private void saveProperties(Config child) {
    child.setName(FIELD_ACTION);
    // Only non-default values are written: an enabled action with an empty name adds no entries,
    // and restoreState's defaults turn that back into true and "".
    if(!isEnabled()){
      child.set(ENABLED, isEnabled());
    }
    if(!NAME_DEFAULT.equals(getName())){
      child.set(DESCRIPTION, getName());
    }
  }

  @Override
  public void restoreState(final Config config) {
    // A config under any other name is ignored, leaving the current values untouched.
    if (config.getName().equals(FIELD_ACTION)){
      setEnabled(config.getBoolean(ENABLED, ENABLED_DEFAULT));
      setName(config.getString(DESCRIPTION, NAME_DEFAULT));

      // When a nested fieldAction child exists, its values replace the ones just read from the
      // outer node.
      Config child = config.getChild(FIELD_ACTION);
      if (child != null) {
        setEnabled(child.getBoolean(ENABLED, ENABLED_DEFAULT));
        setName(child.getString(DESCRIPTION, NAME_DEFAULT));
      }
    }
  }

  @Override
  public String toString() {
    return "";
  }

  @Override
  public void getDependencies(final Collection<? super String> results) {
    // Do nothing
  }

  @Override
  public void getDependents(final Collection<? super String> results) {
    // Do nothing
  }

  @Override
  public void validate(FieldActionObject context, final ActionResultCollection results) {
    // Do nothing
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses; only the enabled flag and name feed the
    // hash, which stays consistent with equals because equal objects share both.
    result = prime * result + (m_isEnabled ? 1231 : 1237);
    result = prime * result + (m_name == null ? 0 : m_name.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    AbstractFieldAction other = (AbstractFieldAction) obj;
    if (m_isEnabled != other.m_isEnabled)
      return false;
    if (m_name == null) {
      if (other.m_name != null)
        return false;
    } else if (!m_name.equals(other.m_name))
      return false;
    // Outer and action types are compared with !=, that is by identity, while the action name is
    // compared with equals and may be null on both sides.
    if (getOuterType() != other.getOuterType())
      return false;
    if (getActionName() == null) {
      if (other.getActionName() != null)
        return false;
    } else if (!getActionName().equals(other.getActionName()))
      return false;
    if (getActionType() != other.getActionType())
      return false;
    return true;
  }

  @Override
  public void getTagNames(final Collection<? super String> results) {
    // Do nothing
  }

  @Override
  public <T extends FieldAction> T copyTo(final T node) {
    // Copies only the two base fields and returns the same node, typed as T so callers keep the
    // concrete type.
    node.setEnabled(isEnabled());
    node.setName(getName());
    return node;
  }

  @Override
  public boolean collapseOnSerialisation() {
    return true;
  }

  @Override
  public String getDescription() {
    return getActionName();
  }

  @Override
  public void process(final FieldActionProcessingContext context, final ActionResultCollection resultSet, final FieldActionObject sourceObject, final FieldActionObject inputNode, Map<Object, Object> nodeCache) {
    process(context, resultSet, sourceObject, inputNode);
  }
}
