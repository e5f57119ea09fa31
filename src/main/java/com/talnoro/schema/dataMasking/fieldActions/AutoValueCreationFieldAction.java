/*
 * Field action that masks a field with a value from the masking value provider, keyed by this
 * action's regex and guided by its integrity properties. When the provider runs out of data it
 * substitutes the configured fixed value. When the provider fails in any other way it writes an
 * empty mask. Settings persist through Config, and cloning is a save then restore round trip, so
 * only saved state survives a copy.
 */
package com.talnoro.schema.dataMasking.fieldActions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.DataMaskFieldActionProceesingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.schema.dataMasking.DataMaskConstants;
import com.talnoro.schema.dataMasking.exceptions.EndOfDataException;
import com.talnoro.schema.dataMasking.integrity.DefaultIntegrityProperties;
import com.talnoro.utils.StringUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;

/**
 * AutoValueCreationFieldAction field action.  This field action will automatically create 
 * data for a field by using the provided regex and integrity properties.
 */
public class AutoValueCreationFieldAction extends AbstractDataMaskFieldAction<DefaultIntegrityProperties> {
  
  private static final String NAME = GHMessages.AutoValueCreationFieldAction_automaticValueCreation;
  /**
   * Loaded once, when the class is initialised; if the HTML file cannot be read, the exception
   * message is shown as the description.
   */
  private static final String DESCRIPTION;
  static {
    String desc = ""; //$NON-NLS-1$
    
    try {
      desc = StringUtils.stringFromFile("com.talnoro.a3", "html/dataMasking/fieldAction/descriptions", "auto_value_creation_description.html", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    } catch (IOException e) {
      desc = e.getMessage();
    }
    
    DESCRIPTION = desc;
  }
  private static final String REGEX_CONFIG = "regex"; //$NON-NLS-1$
  private static final String FIXED_VALUE_CONFIG = "fixed_value"; //$NON-NLS-1$
  
  /**
   * Also returned as the value provider key.
   */
  private String m_regex;
  /**
   * Used only when the provider throws EndOfDataException.
   */
  private String m_fixedValue;
  private DefaultIntegrityProperties m_integrityPropeties;
  
  public AutoValueCreationFieldAction() {
    // The fixed value starts as null here; it becomes EOD_DEFAULT only through restoreState when
    // the config has none.
    this(null, null, new DefaultIntegrityProperties());
  }
  
  public AutoValueCreationFieldAction(String regex, String fixedValue, DefaultIntegrityProperties properties) {
    m_regex = regex;
    m_fixedValue = fixedValue;
    m_integrityPropeties = properties;
  }
  
  public String getRegex() {
    return m_regex;
  }
  
  public String getFixedValue() {
    return m_fixedValue;
  }
  
  @Override
  public void process(FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputNode) {
    // The value provider is reachable only through the data masking context, so any other context
    // is rejected.
    if (!(context instanceof DataMaskFieldActionProceesingContext)) {
      throw new IllegalArgumentException("context must be DataMaskingFieldActionProceesingContext");
    }
    
    // Stays empty when the provider fails with anything other than end of data, so the field is
    // still overwritten.
    String maskValue = ""; //$NON-NLS-1$
    try {
      // The provider receives this action and the field's current value, taken from VALUE or else
      // NODE_CONTENTS.
      maskValue = ((DataMaskFieldActionProceesingContext)context).getDataMaskingValueProvider().get(this, getFieldValue(sourceObject));
    } catch (EndOfDataException e) {
      // This may be null on an instance built with the default constructor and never restored.
      maskValue = getFixedValue();
    } catch (Exception e) {
      // The exception itself is not logged; only the regex is given.
      LoggerFactory.getLogger(AutoValueCreationFieldAction.class.getName()).log(Level.INFO, "Failed to generate mask from regex " + m_regex + ".  Using default mask."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    // Applied in every outcome, so the original value is always replaced, even on failure.
    applyMask(maskValue, sourceObject);
  }

  @Override
  public void saveState(Config config) {
    // The base state is saved first; the integrity properties write into the same config, so their
    // keys must not clash with regex or fixed_value.
    super.saveState(config);
    config.set(REGEX_CONFIG, m_regex);
    config.set(FIXED_VALUE_CONFIG, m_fixedValue);
    
    m_integrityPropeties.saveState(config);
  }

  @Override
  public void restoreState(Config config) {
    super.restoreState(config);
    m_regex = config.getString(REGEX_CONFIG);
    // Configs saved without a fixed value restore to EOD_DEFAULT.
    m_fixedValue = config.getString(FIXED_VALUE_CONFIG, DataMaskConstants.EOD_DEFAULT);
    
    // A new properties object is created, so state is not carried over from before the restore.
    m_integrityPropeties = new DefaultIntegrityProperties();
    m_integrityPropeties.restoreState(config);
  }

  @Override
  public int getActionType() {
    // Must match the key 202 under which DataMaskFieldActionFactory registers this action.
    return 202;
  }

  @Override
  public String getActionName() {
    return NAME;
  }

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public int getOuterType() {
    return 0;
  }
  
  @Override
  public FieldAction cloneAction() {
    // The copy holds exactly what saveState writes and restoreState reads back; a new field must
    // be added to both or it will be lost on clone.
    AutoValueCreationFieldAction fa = new AutoValueCreationFieldAction();
    SimpleXMLConfig config = new SimpleXMLConfig();
    this.saveState(config);
    fa.restoreState(config);
    return fa;
  }

  @Override
  public String getValueProviderKey() {
    // The regex identifies which provider data this action draws from.
    return m_regex;
  }

  @Override
  public DefaultIntegrityProperties getIntegrityProperties() {
    return m_integrityPropeties;
  }

}
