/*
 * Field action that replaces a field's value with one configured constant. It needs no value
 * provider or processing context, so it cannot fail for want of data. It keeps the base class's
 * null provider key and null integrity properties. The constant persists through Config, and
 * cloning is a save then restore round trip.
 */
package com.talnoro.schema.dataMasking.fieldActions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.schema.dataMasking.integrity.IntegrityProperties;
import com.talnoro.utils.StringUtils;

import java.io.IOException;

/**
 * Field action to substitute a fixed value.
 */
public class FixedValueSubstitutionFieldAction extends AbstractDataMaskFieldAction<IntegrityProperties> {

  private static final String NAME = GHMessages.FixedValueSubstitutionFieldAction_fixedValueSubstitut;
  private static final String DESCRIPTION;
  static {
    // Read once, when the class is initialised; if reading fails, the exception message stands in
    // as the description.
    String desc;
    try {
      desc = StringUtils.stringFromFile("com.talnoro.a3", "html/dataMasking/fieldAction/descriptions", "fixed_value_substitution_description.html", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    } catch (IOException e) {
      desc = e.getMessage();
    }
    
    DESCRIPTION = desc;
  }
  
  private static final String FIXED_VALUE_CONFIG = "fixed_value"; //$NON-NLS-1$
  /**
   * Used both by the default constructor and when a restored config has no fixed value, so an
   * unset mask blanks the field.
   */
  private static final String FIXED_VALUE_DEFAULT = ""; //$NON-NLS-1$

  private String m_fixedValue;

  public FixedValueSubstitutionFieldAction() {
    this(FIXED_VALUE_DEFAULT);
  }

  public FixedValueSubstitutionFieldAction(String fixedValue) {
    m_fixedValue = fixedValue;
  }

  /**
   * The context is not read, so any context type is accepted, unlike the other masking actions.
   */
  @Override
  public void process(FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputNode) {

    // Both attributes get the same value, as applyMask would set them.
    sourceObject.setAttribute(FieldActionObjectAttribute.NODE_CONTENTS, m_fixedValue);
    sourceObject.setAttribute(FieldActionObjectAttribute.VALUE, m_fixedValue);
  }

  @Override
  public void saveState(Config config) {
    super.saveState(config);

    config.set(FIXED_VALUE_CONFIG, m_fixedValue);
  }

  @Override
  public void restoreState(Config config) {
    super.restoreState(config);
    // A missing key restores to the empty default instead of null.
    m_fixedValue = config.getString(FIXED_VALUE_CONFIG, FIXED_VALUE_DEFAULT);
  }

  @Override
  public int getActionType() {
    // Must match the key 200 in DataMaskFieldActionFactory.
    return 200;
  }

  @Override
  public String getActionName() {
    return NAME;
  }

  @Override
  public int getOuterType() {
    return 0;
  }
  
  @Override
  public FieldAction cloneAction() {
    // A clone holds exactly the saved fixed value; the round trip turns a missing value into the
    // empty default.
    FixedValueSubstitutionFieldAction fa = new FixedValueSubstitutionFieldAction();
    SimpleXMLConfig config = new SimpleXMLConfig();
    this.saveState(config);
    fa.restoreState(config);
    return fa;
  }

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }
  
  public String getFixedValue() {
    return m_fixedValue;
  }

}
