/*
 * Masking action that substitutes a field's value with one taken from a data source, requested
 * from the provider in a DataMaskFieldActionProceesingContext with the source id as the provider
 * key. When the provider signals end of data, the fixed value held by its
 * DataSourceIntegrityProperties is used. Source id, column and integrity properties persist
 * through Config, and cloneAction copies them through a fresh SimpleXMLConfig.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.AbstractFieldAction;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.DataMaskFieldActionProceesingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.masking.exceptions.EndOfDataException;
import com.talnoro.fieldactions.masking.integrity.DataSourceIntegrityProperties;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.utils.StringUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;

public class DataSourceSubstitutionFieldAction extends AbstractDataMaskFieldAction<DataSourceIntegrityProperties> {
	private static final String NAME = GHMessages.DataSourceSubstitutionFieldAction_dataSourceSubstitu;
	private static final String DESCRIPTION;
	static {
		String desc;
		try{
			desc = StringUtils.stringFromFile("com.talnoro.a3", "html/dataMasking/fieldAction/descriptions", "data_source_substitution_description.html", "UTF-8");
		} catch (IOException e) {
			desc = e.getMessage();
		}
		DESCRIPTION = desc;
	}
	
	private static final String SOURCE_CONFIG = "source_id";
	private static final String COLUMN_CONFIG = "column";

	private String m_sourceId;
	/**
	 * Column of the data source; -1 comes from the no-argument constructor and from restoreState
	 * when the config has no column entry.
	 */
	private int m_column;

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
		// Any other context type is rejected because the value provider is only reachable through
		// the data-masking context.
		if(!(context instanceof DataMaskFieldActionProceesingContext)){
			throw new IllegalArgumentException("context must be DataMaskingFieldActionProceesingContext");
		}

		// Stays empty when the provider throws anything other than EndOfDataException, so the
		// field is then masked with an empty string after the log entry.
		String maskValue = "";

		// Get a mask using the given context.
		try{
			maskValue = ((DataMaskFieldActionProceesingContext)context).getDataMaskingValueProvider().get(this, getFieldValue(sourceObject));
		} catch(EndOfDataException eod){
			// The fallback comes from the integrity properties, unlike
			// AutoValueCreationFieldAction, which keeps its own fixed value.
			maskValue = getIntegrityProperties().getFixedValue();
		} catch (Exception e) {
			LoggerFactory.getLogger(DataSourceSubstitutionFieldAction.class.getName())
					.log(Level.INFO, "Failed to get mask value from data source with id " + getSourceId() + ".  Using default mask.");
		}

		// Apply the mask...
		applyMask(maskValue, sourceObject);
	}

	@Override
	public void saveState(Config config) {
		super.saveState(config);

		config.set(SOURCE_CONFIG, m_sourceId);
		config.set(COLUMN_CONFIG, m_column);
		// Integrity properties share this config with the source id and column keys.
		m_integrityProperties.saveState(config);
	}

	@Override
	public void restoreState(Config config) {
		super.restoreState(config);

		m_sourceId = config.getString(SOURCE_CONFIG);
		m_column = config.getInt(COLUMN_CONFIG, -1);

		// Replaced with a new object before restoring, so a clone does not share properties with
		// the action it was cloned from.
		m_integrityProperties = new DataSourceIntegrityProperties();
		m_integrityProperties.restoreState(config);
	}

	@Override
	public int getActionType() {
		return ModifyAction.DATA_SOURCE_SUBSTITUTION_TYPE;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return FieldAction.VALUE;
	}

	@Override
	public FieldAction cloneAction() {
		AbstractFieldAction fa = new DataSourceSubstitutionFieldAction();

		SimpleXMLConfig config = new SimpleXMLConfig();
		saveState(config);
		// restoreState is called through the AbstractFieldAction type but dispatches to this
		// class's override.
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
