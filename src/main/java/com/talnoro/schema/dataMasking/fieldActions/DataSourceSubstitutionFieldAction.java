/*
 * Field action that masks a field with a value drawn from a data source. The source id is the
 * value provider key, and the data source integrity properties go to the provider with each
 * request. On end of data it uses the fixed value held in those integrity properties. On any other
 * provider failure it writes an empty mask. State persists through Config, and cloning is a save
 * then restore round trip.
 */
package com.talnoro.schema.dataMasking.fieldActions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.AbstractFieldAction;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.DataMaskFieldActionProceesingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.schema.dataMasking.exceptions.EndOfDataException;
import com.talnoro.schema.dataMasking.integrity.DataSourceIntegrityProperties;
import com.talnoro.utils.StringUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;

/**
 * Field action implementation for substituting fields with values from a data source.
 */
public class DataSourceSubstitutionFieldAction extends AbstractDataMaskFieldAction<DataSourceIntegrityProperties> {

  private static final String NAME = GHMessages.DataSourceSubstitutionFieldAction_dataSourceSubstitu;
  private static final String DESCRIPTION;
  static {
    // Loaded once, at class initialisation; if the file cannot be read, the exception message
    // becomes the description.
    String desc;
    try {
      desc = StringUtils.stringFromFile("com.talnoro.a3", "html/dataMasking/fieldAction/descriptions", "data_source_substitution_description.html", "UTF-8");
    } catch (IOException e) {
      desc = e.getMessage();
    }
    
    DESCRIPTION = desc;
  }
  
  private static final String SOURCE_CONFIG = "source_id"; //$NON-NLS-1$
  private static final String COLUMN_CONFIG = "column"; //$NON-NLS-1$
  
  
  
  /**
   * Returned as the value provider key.
   */
  private String m_sourceId;
  /**
   * Set to -1 when unset, both here and on restore when the config has no column. It is saved and
   * restored but not read by process.
   */
  private int m_column;
  /**
   * Its fixed value is the fallback used when data runs out.
   */
  private DataSourceIntegrityProperties m_integrityProperties;

  public DataSourceSubstitutionFieldAction() {
    this(null, -1, new DataSourceIntegrityProperties());
  }
  
  public DataSourceSubstitutionFieldAction(String sourceId, int column, DataSourceIntegrityProperties properties) {
    m_sourceId = sourceId;
    m_column = column;
    m_integrityProperties = properties;
  }
  
  public String getSourceId() {
    return m_sourceId;
  }
  
  public int getColumn() {
    return m_column;
  }
  
  @Override
  public void process(FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputNode) {
    // Rejects contexts that cannot supply the data masking value provider.
    if (!(context instanceof DataMaskFieldActionProceesingContext)) {
      throw new IllegalArgumentException("context must be DataMaskingFieldActionProceesingContext");
    }
    
    // Left empty when the provider fails for a reason other than end of data, so the field is
    // blanked.
    String maskValue = ""; //$NON-NLS-1$
    try {
      // The current field value, VALUE or else NODE_CONTENTS, is passed so the provider can choose
      // a replacement.
      maskValue = ((DataMaskFieldActionProceesingContext)context).getDataMaskingValueProvider().get(this, getFieldValue(sourceObject));
    } catch (EndOfDataException e) {
      // Unlike AutoValueCreationFieldAction, the fallback comes from the integrity properties, not
      // from a field on this action.
      maskValue = getIntegrityProperties().getFixedValue();
    } catch (Exception e) {
      LoggerFactory.getLogger(DataSourceSubstitutionFieldAction.class.getName()).log(Level.INFO, "Failed to get mask value from data source with id " + getSourceId() + ".  Using default mask."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    // Always written, so a failed lookup still replaces the original value.
    applyMask(maskValue, sourceObject);
  }
  
  

  @Override
  public void saveState(Config config) {
    // The integrity properties share this config, so their keys must differ from source_id and
    // column.
    super.saveState(config);
    config.set(SOURCE_CONFIG, m_sourceId);
    config.set(COLUMN_CONFIG, m_column);
    
    m_integrityProperties.saveState(config);
  }

  @Override
  public void restoreState(Config config) {
    super.restoreState(config);
    m_sourceId = config.getString(SOURCE_CONFIG);
    m_column = config.getInt(COLUMN_CONFIG, -1);
    
    m_integrityProperties = new DataSourceIntegrityProperties();
    // A new properties object is filled from the same config that holds the source id and column.
    m_integrityProperties.restoreState(config);
  }

  @Override
  public int getActionType() {
    // Must match the key 201 in DataMaskFieldActionFactory.
    return 201;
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
    // The copy contains only the state that survives the saveState and restoreState round trip.
    AbstractFieldAction fa = new DataSourceSubstitutionFieldAction();
    SimpleXMLConfig config = new SimpleXMLConfig();
    this.saveState(config);
    fa.restoreState(config);
    return fa;
  }

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public String getValueProviderKey() {
    return getSourceId();
  }

  @Override
  public DataSourceIntegrityProperties getIntegrityProperties() {
    return m_integrityProperties;
  }

}
