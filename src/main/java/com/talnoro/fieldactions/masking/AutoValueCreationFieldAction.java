/*
 * Masking action that asks the value provider in a DataMaskFieldActionProceesingContext for a
 * value generated from its regex, with the regex as the provider key, and writes the result into
 * the field. When the provider signals end of data, the configured fixed value is used instead.
 * Regex, fixed value and integrity properties persist through Config, and cloneAction copies them
 * by saving into a fresh config and restoring that config into a new instance.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.DataMaskFieldActionProceesingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.masking.exceptions.EndOfDataException;
import com.talnoro.fieldactions.masking.integrity.DefaultIntegrityProperties;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.utils.StringUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;

public class AutoValueCreationFieldAction extends AbstractDataMaskFieldAction<DefaultIntegrityProperties> {
	private static final String NAME = GHMessages.AutoValueCreationFieldAction_automaticValueCreation;
	private static final String DESCRIPTION;

	static {
		String desc = "";
		try {
			desc = StringUtils.stringFromFile("com.talnoro.a3", "html/dataMasking/fieldAction/descriptions", "auto_value_creation_description.html", "UTF-8");
		} catch (IOException e) {
			desc = e.getMessage();
		}
		DESCRIPTION = desc;
	}

	private static final String REGEX_CONFIG = "regex";
	private static final String FIXED_VALUE_CONFIG = "fixed_value";

	private String m_regex;
	private String m_fixedValue;

	private DefaultIntegrityProperties m_integrityPropeties;

	public AutoValueCreationFieldAction() {
		// Regex and fixed value start as null here; restoreState later fills a missing fixed value
		// with DataMaskConstants.EOD_DEFAULT.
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
		// Any other context type is rejected because the value provider is only reachable through
		// the data-masking context.
		if(!(context instanceof DataMaskFieldActionProceesingContext)){
			throw new IllegalArgumentException("context must be DataMaskingFieldActionProceesingContext");
		}

		// Starts empty so that, when the provider throws anything other than EndOfDataException,
		// the field is masked with an empty string after the log entry.
		String maskValue = "";
		try{
			maskValue = ((DataMaskFieldActionProceesingContext) context).getDataMaskingValueProvider().get(this, getFieldValue(sourceObject));
		} catch (EndOfDataException eod){
			// End of data: the configured fixed value replaces the provider's value.
			maskValue = getFixedValue();
		} catch (Exception e) {
			LoggerFactory.getLogger(AutoValueCreationFieldAction.class.getName())
					.log(Level.INFO, "Failed to generate mask from regex " + m_regex + ".  Using default mask.");
		}

		applyMask(maskValue, sourceObject);
	}

	@Override
	public void saveState(Config config) {
		super.saveState(config);

		config.set(REGEX_CONFIG, m_regex);
		config.set(FIXED_VALUE_CONFIG, m_fixedValue);
		// Integrity properties write into the same config as this action's own regex and fixed
		// value keys.
		m_integrityPropeties.saveState(config);
	}

	@Override
	public void restoreState(Config config) {
		super.restoreState(config);

		m_regex = config.getString(REGEX_CONFIG);
		m_fixedValue = config.getString(FIXED_VALUE_CONFIG, DataMaskConstants.EOD_DEFAULT);
		
		// A new properties object is created before restoring, so the restored action does not
		// share it with the action that saved the config.
		m_integrityPropeties = new DefaultIntegrityProperties();
		m_integrityPropeties.restoreState(config);
	}

	@Override
	public int getActionType() {
		return ModifyAction.AUTOMATIC_VALUE_CREATION_TYPE;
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
		return FieldAction.VALUE;
	}

	@Override
	public FieldAction cloneAction() {
		AutoValueCreationFieldAction fa = new AutoValueCreationFieldAction();

		SimpleXMLConfig config = new SimpleXMLConfig();
		saveState(config);
		fa.restoreState(config);

		return fa;
	}

	@Override
	public String getValueProviderKey() {
		return m_regex;
	}

	@Override
	public DefaultIntegrityProperties getIntegrityProperties() {
		return m_integrityPropeties;
	}
}
