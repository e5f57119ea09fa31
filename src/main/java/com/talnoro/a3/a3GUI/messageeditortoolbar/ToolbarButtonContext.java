package com.talnoro.a3.a3GUI.messageeditortoolbar;

import com.talnoro.a3.a3GUI.messageeditortoolbar.button.AbstractViewToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.ActionPaneButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.AdvancedCheckBoxButton;
import com.talnoro.utils.StringUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Key/value attribute store shared by toolbar buttons; only attributes with a registered
 * serialiser survive saveState and restoreState.
 */
public class ToolbarButtonContext {

	private final Map<String, Object> attributes = new HashMap<>();
	private final Map<String, ToolbarContextAttributeSerialiser> serialisers = new HashMap<>();

	/**
	 * Sets the given attribute within the context.
	 *
	 * @param key - the identifier of the attribute.
	 * @param value - the value of the attribute.
	 */
	public void setAttribute(String key, Object value) {
		this.attributes.put(key, value);
	}

	/**
	 * Specifies a means of serialising the value of an attribute.
	 *
	 * @param key - the identifier of the attribute.
	 * @param serialiser - the serialiser to use for the attribute.
	 */
	public void setSerialisationStrategy(String key, ToolbarContextAttributeSerialiser serialiser) {
		if (serialiser == null) {
			this.serialisers.remove(key);
		} else {
			this.serialisers.put(key, serialiser);
		}
	}

	/**
	 * Gets the specified attribute from the context.
	 *
	 * @param key - the identifier of the attribute.
	 * @return The value of the attribute, or null if the attribute is not set.
	 */
	public Object getAttribute(String key) {
		return this.attributes.get(key);
	}

	/**
	 * Writes key,value pairs flattened into one list, e.g. keys "advanced" and "view" give four
	 * items. Attributes without a serialiser, or whose serialiser returns null, are dropped.
	 */
	public String saveState() {
		List<String> stateItems = new ArrayList<>();
		for (Map.Entry<String, Object> attribute : this.attributes.entrySet()) {
			ToolbarContextAttributeSerialiser serialisationStrategy = this.serialisers.get(attribute.getKey());
			if (serialisationStrategy != null) {
				String serialisedValue = serialisationStrategy.serialise(attribute.getValue());
				if (serialisedValue != null) {
					stateItems.add(attribute.getKey());
					stateItems.add(serialisedValue);
				}
			}
		}

		return StringUtils.join(stateItems, ',', '/');
	}

	public void restoreState(String state) {
		// '/' is passed alongside ',' to StringUtils, matching the join in saveState, so values
		// containing commas round-trip.
		List<String> stateItems = StringUtils.split(state, ',', '/');
		if (stateItems == null) {
			return;
		}

		// A valid list has an even length because items alternate key and value; the pair loop
		// below relies on this, since it calls next() twice per step.
		if (isNotValidState(stateItems)) {
			// A three-item list is read as the older positional format: action pane flag, advanced
			// flag, view name.
			if (isOldState(stateItems)) {
				restoreFromOldState(stateItems);
			} else {
				LoggerFactory.getLogger(ToolbarButtonContext.class.getName()).log(Level.WARNING, "Invalid serialised state.");
			}

			return;
		}

		Iterator<String> iterator = stateItems.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String stringValue = iterator.next();

			ToolbarContextAttributeSerialiser serialisationStrategy = this.serialisers.get(key);
			if (serialisationStrategy != null) {
				// Keys with no registered serialiser are skipped, so the serialisers must be
				// registered before restoring.
				setAttribute(key, serialisationStrategy.deserialise(stringValue));
			}
		}
	}

	private boolean isNotValidState(List<String> stateItems) {
		if (stateItems.size() % 2 != 0) {
			return true;
		}

		return false;
	}

	private boolean isOldState(List<String> stateItems) {
		if (stateItems.size() == 3) {
			return true;
		}

		return false;
	}

	private void restoreFromOldState(List<String> properties) {
		boolean actionPane = Boolean.parseBoolean(properties.get(0));
		boolean showAdvanced = Boolean.parseBoolean(properties.get(1));
		String viewName = properties.get(2);

		this.attributes.put(ActionPaneButton.ACTION_PANE_PROPERTY, actionPane);
		this.attributes.put(AdvancedCheckBoxButton.ADVANCED_PROPERTY, showAdvanced);
		// The view is looked up by perspective type; an unknown name stores null.
		this.attributes.put(AbstractViewToolbarButton.MESSAGE_VIEW_PROPERTY, AbstractViewToolbarButton.VIEW_ATTRIBUTE_SERIALISER.deserialise(viewName));
	}

}
