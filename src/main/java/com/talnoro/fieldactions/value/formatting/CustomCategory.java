/*
 * Formats a field value by handing it to a user-supplied CustomFormat class, which is loaded by
 * name from an optional jar on each formatting call in either direction. It also saves and
 * restores the jar, the class name, the enabled flag and the named parameters to and from a
 * Config. Before each call, tags in every stored parameter value are resolved against the given
 * TagDataStore into a fresh Properties for the loaded format, so the stored values keep their
 * tags. saveState and restoreState use the same keys, and a parameters child is written only when
 * at least one parameter exists.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

final class CustomCategory implements Category {

	private static final String JAR_NAME_CONFIG_VALUE = "jarName"; //$NON-NLS-1$
	private static final String CLASS_NAME_CONFIG_VALUE = "className"; //$NON-NLS-1$
	private static final String CUSTOM_ENABLED_CONFIG_VALUE = "customEnabled"; //$NON-NLS-1$

	private static final String PARAMETERS_CONFIG = "parameters"; //$NON-NLS-1$
	private static final String PARAM_CONFIG = "parameter"; //$NON-NLS-1$
	private static final String PARAM_NAME_CONFIG_VALUE = "name"; //$NON-NLS-1$
	private static final String PARAM_VALUE_CONFIG_VALUE = "value"; //$NON-NLS-1$
	
	private String m_jarName = ""; //$NON-NLS-1$
	private String m_className = ""; //$NON-NLS-1$
	/**
	 * Off by default; formatText refuses to run while this is false, but reverseFormatText does
	 * not read it.
	 */
	private boolean m_customEnabled = false;

	/**
	 * Raw parameter values that may still contain tags, keyed by parameter name as written by the
	 * editor or by restoreState.
	 */
	private Properties m_parameters = new Properties();
	
	@Override
	public boolean formatText(StringBuilder builder, String fieldValue, TagDataStore dataStore) {
		// Returning false with nothing appended tells the caller that no formatting took place,
		// e.g. when disabled, given null, or no class is named.
		if (m_customEnabled == false || fieldValue == null ||
			StringUtils.isEmpty(m_className)) {
			return false;
		} else {
			boolean formatted = false;
			
			try {
				CustomFormat format = CustomFormatUtils.loadCustomFormat(m_jarName, m_className, dataStore);

				// Tags are expanded into a separate copy so m_parameters keeps the unexpanded text
				// for later calls and for saving.
				TagReplacer rep = new TagDataStoreTagReplacer(dataStore);
				Properties parameters = new Properties();
				for (Map.Entry<Object, Object> entry : m_parameters.entrySet()) {
					parameters.put(entry.getKey(), rep.processTaggedString(String.valueOf(entry.getValue())));
				}
				
				// The builder is appended to only after format returns, so a ParseException or
				// load failure leaves it untouched and the method returns false.
				builder.append(format.format(fieldValue, parameters));
				formatted = true;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			return formatted;
		}
	}

	@Override
	public boolean reverseFormatText(StringBuilder builder, String formattedText, TagDataStore dataStore) {
		// Null text or no class name passes the text through unchanged, with null appended as an
		// empty string, and counts as success.
		if (formattedText == null ||
			StringUtils.isEmpty(m_className)) {
			builder.append(StringUtils.defaultString(formattedText));
			return true;
		} else {
			
			try {
				CustomFormat format = CustomFormatUtils.loadCustomFormat(m_jarName, m_className, dataStore);
				
				TagReplacer rep = new TagDataStoreTagReplacer(dataStore);
				Properties parameters = new Properties();
				for (Map.Entry<Object, Object> entry : m_parameters.entrySet()) {
					parameters.put(entry.getKey(), rep.processTaggedString(String.valueOf(entry.getValue())));
				}

				builder.append(format.reverseFormat(formattedText, parameters));
				return true;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			return false;
		}
	}

	@Override
	public PatternTypeProperties getDefaultPatternTypeProperties() {
		PatternTypeProperties p = new PatternTypeProperties();
		p.setType(PatternType.CUSTOM);
		p.setOutPattern(""); //$NON-NLS-1$
		return p;
	}

	@Override
	public void saveState(Config config) {
		config.set(CLASS_NAME_CONFIG_VALUE, m_className);
		config.set(JAR_NAME_CONFIG_VALUE, m_jarName);
		config.set(CUSTOM_ENABLED_CONFIG_VALUE, m_customEnabled);
		
		// With no parameters the child is omitted; restoreState then finds no child and leaves the
		// map empty.
		if (m_parameters.size() > 0) {
			Config props = config.createNew(PARAMETERS_CONFIG);
			for (Map.Entry<Object, Object> entry : m_parameters.entrySet()) {
				Config prop = props.createNew(PARAM_CONFIG);
				prop.set(PARAM_NAME_CONFIG_VALUE, String.valueOf(entry.getKey()));
				prop.set(PARAM_VALUE_CONFIG_VALUE, String.valueOf(entry.getValue()));
				props.addChild(prop);
			}
			config.addChild(props);
		}
	}

	@Override
	public void restoreState(Config config) {
		m_className = config.getString(CLASS_NAME_CONFIG_VALUE, ""); //$NON-NLS-1$
		m_jarName = config.getString(JAR_NAME_CONFIG_VALUE, ""); //$NON-NLS-1$
		
		// A missing flag keeps the current value rather than forcing false.
		m_customEnabled = config.getBoolean(CUSTOM_ENABLED_CONFIG_VALUE, m_customEnabled);
		
		// Cleared first so parameters from an earlier state do not survive a restore.
		m_parameters.clear();
		
		Config params = config.getChild(PARAMETERS_CONFIG);
		if (params != null) {
			Iterator<Config> children_iterator = params.getChildren().iterator();
			if (children_iterator != null) {
				while (children_iterator.hasNext()) {
					Config param = children_iterator.next();
					// Missing entries fall back to placeholder strings, so a child without a name
					// or value still yields a parameter.
					String name = param.getString(PARAM_NAME_CONFIG_VALUE, "Undefined Names");
					String value = param.getString(PARAM_VALUE_CONFIG_VALUE, "Undefined Value");
					m_parameters.put(name, value);
				}
			}
		}
	}

	public final String getJarName() {
		return m_jarName;
	}

	public final void setJarName(String jarName) {
		m_jarName = jarName;
	}

	public final String getClassName() {
		return m_className;
	}

	public final void setClassName(String className) {
		m_className = className;
	}

	public boolean isCustomEnabled() {
		return m_customEnabled;
	}

	public void setCustomEnabled(boolean customEnabled) {
		m_customEnabled = customEnabled;
	}

	public Properties getParameters() {
		return m_parameters;
	}

	/**
	 * Stores the given object itself, and getParameters returns it, so changes made through either
	 * reference show in this category.
	 */
	public void setParameters(Properties parameters) {
		m_parameters = parameters;
	}
}
