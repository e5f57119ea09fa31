/*
 * Supplies pass-through support for particular template types: the behaviours a template allows, a
 * settings object for each behaviour and a Swing editor for it. Factories come from the Eclipse
 * extension point com.talnoro.ghTester.passThroughFactory. Each is created from its className
 * attribute and registered under every template type it reports. The read-only map is built once,
 * on first use. getBehaviourProperties and getEditComponent dispatch on the behaviour to protected
 * hooks. Delay and discard are handled here; simulate-error is left to subclasses.
 */
package com.talnoro.passthrough;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;

import info.clearthought.layout.TableLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public abstract class PassThroughFactory {
	
	public abstract String[] getSupportedTemplateTypes();
	
	public abstract List<PassThroughBehaviour> getSupportedBehaviours();
	
	public final BehaviourProperties getBehaviourProperties(PassThroughBehaviour behaviour) {
		// Each DELAY call creates a fresh DelayProperties, while DISCARD always returns the shared
		// instance.
		switch(behaviour) {
		case DISCARD: return getDiscardProperties();
		case DELAY: return getDelayProperties();
		case SIMULATE_ERROR: return getSimulateErrorProperties();
		default: return null;
		}
	}

	protected DelayProperties getDelayProperties() {
		return new DelayProperties();
	}

	protected DiscardProperties getDiscardProperties() {
		return DiscardProperties.INSTANCE;
	}
	
	public final JComponent getEditComponent(BehaviourProperties properties, TagDataStore tagDataStore) {
		// Dispatches on the behaviour the properties belong to. The SIMULATE_ERROR cast requires
		// those properties to be SimulateErrorProperties.
		switch(properties.getBehaviour()) {
		case DISCARD: return getDiscardEditComponent(properties, tagDataStore);
		case DELAY: return getDelayEditComponent(properties, tagDataStore);
		case SIMULATE_ERROR: return getSimulateErrorEditComponent((SimulateErrorProperties) properties, tagDataStore);
		default: return null;
		}

	}
	
	protected JComponent getDelayEditComponent(final BehaviourProperties properties, TagDataStore tagDataStore) {
		// Three columns (the label, a 5-pixel gap, then the edit box filling the remaining width)
		// in one row sized to its content.
		final JPanel panel = new JPanel(new TableLayout(new double[] {TableLayout.PREFERRED, 5.0, TableLayout.FILL}, new double[] {TableLayout.PREFERRED}));
		panel.setBorder(BorderFactory.createEmptyBorder());
		panel.add(new JLabel(GHMessages.PassThroughFactory_DelayWithUnit), "0,0"); //$NON-NLS-1$
		panel.add(getDelayEditBox(properties, tagDataStore), "2,0"); //$NON-NLS-1$
		return panel;
	}

	protected JComponent getDelayEditBox(final BehaviourProperties properties, TagDataStore tagDataStore) {
		final ScrollingTagAwareTextField textBox = ScrollingTagAwareTextFields.createIntegerTextField(tagDataStore);
		// The box gets the current delay before the listener is attached, so filling it does not
		// fire a change.
		textBox.setText(String.valueOf(properties.getDelay()));
		// Every insert, remove or attribute change copies the whole text into the properties, so
		// the model follows each keystroke. Deleting all the text stores an empty string.
		textBox.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				insertUpdate(e);
			}
			
			public void insertUpdate(DocumentEvent e) {
				properties.setDelay(textBox.getText());
			}
			
			public void changedUpdate(DocumentEvent e) {
				insertUpdate(e);
			}
		});
		return textBox;
	}
	
	protected JComponent getDiscardEditComponent(BehaviourProperties properties, TagDataStore tagDataStore) {
		// Discard has no settings to edit, so no component is returned and callers must handle
		// null.
		return null;
	}
	
	protected abstract JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tagDataStore);

	protected abstract SimulateErrorProperties getSimulateErrorProperties();
	
	public static PassThroughFactory getFactory(String templateType) {
		// Returns null when no factory registered the template type.
		return getFactories().get(templateType);
	}
	
	public static boolean supportsPassThrough(String templateType) {
		return getFactories().containsKey(templateType);
	}

	
	/**
	 * Creates default PassThroughProperties for this factory. Implementing classes
	 * should consider overriding the {@link #createDefaultProperties(String)} method instead which
	 * provides a parameter for the transport type. {@link #createDefaultProperties(String)}  calls
	 * {@link #createDefaultProperties()}.
	 *
	 * @return the default PassThroughProperties
	 */
	protected abstract PassThroughProperties createDefaultProperties();

	/**
	 * Creates default PassThroughProperties for this factory.
	 *
	 * @param transportType
	 *            the transport type
	 *
	 * @return the default PassThroughProperties
	 */
	public PassThroughProperties createDefaultProperties(String transportType) {
		// The transport type is ignored by default, so every transport gets the same properties.
		return createDefaultProperties();
	}

	/**
	 * Null until the first lookup, then the unmodifiable map from makeFactories.
	 */
	private static Map<String, PassThroughFactory> factories;
	
	static Map<String, PassThroughFactory> getFactories() {
		// The map is built only on the first call; later calls reuse it.
		factories = factories == null ? makeFactories() : factories;
		return factories;
	}
	
	private static Map<String, PassThroughFactory> makeFactories() {
		final Map<String, PassThroughFactory> factories = new HashMap<String, PassThroughFactory>();
		try {
			// Reads every contribution to the extension point.
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.talnoro.ghTester.passThroughFactory")) { //$NON-NLS-1$
				// Creates the class named by the element's className attribute; a failure raises
				// CoreException.
				final PassThroughFactory factory = (PassThroughFactory) element.createExecutableExtension("className"); //$NON-NLS-1$
				if (factory != null) {
					for (String templateType : factory.getSupportedTemplateTypes()) {
						// When two factories claim the same template type, the one processed later
						// replaces the earlier one.
						factories.put(templateType, factory);
					}
				}
			}
		} catch (CoreException e) {
			// Loading errors become unchecked, so the lookup fails. Because factories stays null,
			// a later call tries again.
			throw new RuntimeException(e);
		}
		// Read-only, so callers of getFactories cannot add or remove entries.
		return Collections.unmodifiableMap(factories);
	}

}
