/*
 * A base for plugin editor panes built around a TagSupport. The getComponent methods set a pane up
 * in a fixed order: build the editor component, load state from a Config or a Message, then wire
 * control listeners through a ListenerFactory. Subclasses report changes by firing A3GUIPaneEvents
 * to registered A3GUIPaneListeners. They can also supply a default message type, a message type
 * combo box, and config paths that lie outside the message. Every hook has an empty or null
 * default, so a subclass overrides only what it uses; setListeners and setEnabled are the only
 * abstract methods.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.messagetype.RootSelector;
import com.talnoro.config.Config;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This defines the contract for a pane used by the GUI plugins to support A3
 * extensions.
 */
public abstract class A3GUIPane implements MapChangeListener {

	public final static String PROJECT = "project";
	public final static String STUB_SETTINGS = "stubSettings";
	public final static String STUB_PORT = "stubPort";

	/**
	 * Listeners are kept in registration order and called in that order. The add method keeps out
	 * duplicates by equals.
	 */
	private final List<A3GUIPaneListener> m_listeners = new ArrayList<A3GUIPaneListener>();

	protected TagSupport m_tagSupport;

	public A3GUIPane(TagSupport ts) {
		m_tagSupport = ts;
	}

	/**
	 * Adds a listener for events fired by this component.
	 * 
	 * @param listener
	 *            The listener to be added
	 */
	public final void addA3GUIPanelListener(A3GUIPaneListener listener) {
		// A listener that is already registered is not added again, so it receives each event only
		// once.
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	/**
	 * Removes a listener that was previously added to this pane.
	 * 
	 * @param listener
	 *            The listener to be removed
	 */
	public final void removeA3GUIPanelListener(A3GUIPaneListener listener) {
		// This removes the first equal entry. Removing a listener that was never added does
		// nothing.
		m_listeners.remove(listener);
	}

	/**
	 * Restores the settings in the supplied config and sets up all of the
	 * listeners.
	 * 
	 * @return The {@link JComponent} representing the editor
	 */
	public final JComponent getComponent(Config config) {
		// Listeners are attached only after restoreState. Control values set while the state is
		// restored therefore do not pass through the factory's listeners.
		JComponent jc = getEditorComponent();
		restoreState(config);
		setListeners(new ListenerFactory(this));
		return jc;
	}

	/**
	 * This follows the same order as the Config variant, but the controls are filled from the
	 * message through setMessage instead of from the config.
	 */
	public final JComponent getComponent(Message message) {
		JComponent jc = getEditorComponent();
		setMessage(message);
		setListeners(new ListenerFactory(this));
		return jc;
	}

	/**
	 * Restores the state of this <code>A3GUIPane</code> from the supplied
	 * {@link Config}.
	 * 
	 * @param additionalAttributes
	 *            The config holding the state.
	 */
	public void restoreState(Config additionalAttributes) {
	}

	/**
	 * Saves the state of this <code>A3GUIPane</code> to the supplied
	 * {@link Config}.
	 * 
	 * @param additionalAttributes
	 *            The config used to store the state.
	 */
	public void saveState(Config additionalAttributes) {
	}

	/**
	 * Tells the GUIPane to display the contents of the supplied message.
	 * 
	 * @param m
	 *            The message to display.
	 */
	public void setMessage(Message m) {
	}

	/**
	 * Ask GUIPane to put the values set on its controls into the supplied
	 * message. The setting of the values and the application of the listeners
	 * should have been done by the factory.
	 * 
	 * @param m
	 *            The message that is to be modified.
	 */
	public void getMessage(Message m) {
	}

	/**
	 * Called by the component during construction.
	 * 
	 * @param factory
	 *            The factory supplying the listeners for the pane's controls.
	 */
	public abstract void setListeners(ListenerFactory factory);

	/**
	 * Called by the component during construction.
	 * 
	 * @param enable
	 *            or disable the pane.
	 */
	public abstract void setEnabled(boolean enable);

	/**
	 * The default returns null, meaning the pane offers no message type combo box for any
	 * formatter.
	 */
	public MessageTypeComboBox getMessageTypeComboBox(String formatterId) {
		return null;
	}

	public String getToolTip() {
		return "";
	}

	/**
	 * Provide the UI component that should be used for editing type.
	 * 
	 * @return The {@link JComponent} representing the editor.
	 */
	protected JComponent getEditorComponent() {
		// default implementation
		return new JPanel();
	}

	/**
	 * This reads through the TagSupport given to the constructor, so it needs that value to be
	 * non-null.
	 */
	protected TagDataStore getTagDataStore() {
		return m_tagSupport.getTagDataStore();
	}

	protected TagSupport getTagSupport() {
		return m_tagSupport;
	}

	protected final void fireEvent(A3GUIPaneEvent event) {
		// A null event is ignored, and no listener is called.
		if (event != null) {
			// The indexed loop reads the size again on every pass, so a listener added during
			// dispatch is also notified in the same pass.
			for (int i = 0; i < m_listeners.size(); i++) {
				m_listeners.get(i).onA3GUIPanelEvent(event);
			}
		}
	}

	/**
	 * Allow subclasses to easily fire A3GUIPaneEvents of type
	 * {@link A3GUIPaneEvent#CONTENTS_CHANGED} without constructing one
	 * themselves.
	 */
	protected final void fireContentsChanged() {
		// The event has no argument and is marked as not configuring.
		fireEvent(new A3GUIPaneEvent(this, A3GUIPaneEvent.CONTENTS_CHANGED,
				false));
	}

	/**
	 * Allows subclasses to easily inform listeners that the message type has
	 * been activated.
	 * 
	 * @param msgType
	 *            The message type.
	 */
	protected void fireMessageTypeSelected(MessageType msgType) {
		// msgType must be non-null. The event carries the whole MessageType as its argument and
		// also its ID, so listeners can use whichever they need.
		A3GUIPaneEvent event = new A3GUIPaneEvent(this,
				A3GUIPaneEvent.MESSAGE_TYPE_SELECTED, false);
		event.setArg(msgType);
		event.setMessageTypeID(msgType.getID());
		fireEvent(event);
	}

	/**
	 * Extend this method to provide a MessageType that should be used by default
	 * for messages sent through this GUI panel. The default implementation
	 * returns null.
	 * 
	 * @param logicalTransportId
	 *            The ID of the logical transport.
	 * @param schemaProvider
	 *            A provider of schema information from the relevant message
	 *            formatter.
	 * @param rootSelector
	 *            A user interface providing a means for selection of the root
	 *            element used to create the message type.
	 * @return The default MessageType to be used by this GUI panel.
	 */
	public MessageType getDefaultMessageType(String logicalTransportId,
			SchemaProvider schemaProvider, RootSelector rootSelector) {
		// A null result tells the caller there is no default message type for this pane.
		return null;
	}

	/**
	 * Certain a3 extensions have configuration settings which are not part of
	 * the message definition. This can by implemented in extensions to provide
	 * a set of paths to such non message configuration on the action.
	 *
	 * @return The set of paths to non message configuration on the action.
	 */
	public Set<String> getRemovablePaths() {
		// A new, mutable, empty set is returned on each call, so a caller can add to it without
		// affecting other callers.
		return new HashSet<String>();
	}
}
