package com.talnoro.a3.a3GUI.messageeditortoolbar;

import com.talnoro.a3.a3GUI.messageeditortoolbar.button.MessageTypeComboBoxPanel;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.utils.genericGUI.GradientToolBar;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Toolbar with a left and a right strip of buttons that all share one ToolbarButtonContext, whose
 * state is saved under a single global property rather than per instance.
 */
public class MessageEditorToolbar extends JPanel implements SerialisableComponent {

	private final static String GLOBAL_MESSAGE_ACTION_PROPERTY = "Messaging.editorOptions";

	private final List<MessageEditorToolbarButton> buttons = new ArrayList<>();

	private final JComponent rightToolBar;
	private final JComponent leftToolBar;

	private ToolbarButtonContext context;

	private MessageTypeComboBoxPanel messageTypeComponent;

	public MessageEditorToolbar() {
		this.rightToolBar = createToolBar();
		this.leftToolBar = createToolBar();
		// Both strips must exist before the layout adds them, so they are created first.
		buildToolbar();
	}

	public JComponent createToolBar() {
		GradientToolBar toolbar = new GradientToolBar();
		toolbar.setRollover(true);
		toolbar.setFloatable(false);
		toolbar.setBorder(BorderFactory.createEtchedBorder());
		return toolbar;
	}

	/**
	 * Builds the toolbar.
	 */
	private void buildToolbar() {
		setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		add(this.rightToolBar, BorderLayout.EAST);
		add(this.leftToolBar, BorderLayout.WEST);
	}

	/**
	 * Adds a button to the left pane.
	 *
	 * @param button - the button to add.
	 */
	public void addOnLeft(MessageEditorToolbarButton button) {
		addButton(this.leftToolBar, button);
	}

	/**
	 * Adds a button to the right pane.
	 *
	 * @param button - the button to add.
	 */
	public void addOnRight(MessageEditorToolbarButton button) {
		addButton(this.rightToolBar, button);
	}

	public void hideLeftToolbar() {
		leftToolBar.setVisible(false);
	}

	public void hideRightToolbar() {
		rightToolBar.setVisible(false);
	}

	/**
	 * Adds a button to the given toolbar
	 *
	 * @param toolbar - the toolbar to add to.
	 * @param button - the button to add.
	 */
	public void addButton(JComponent toolbar, MessageEditorToolbarButton button) {
		// Every button is kept so restoreInternalState can re-initialise it from the restored
		// context.
		this.buttons.add(button);
		toolbar.add(button.getComponent(getToolbarContext()));

		// Only the last MessageTypeComboBoxPanel added is remembered; setMessageType does nothing
		// until one has been added.
		if (button instanceof MessageTypeComboBoxPanel) {
			this.messageTypeComponent = (MessageTypeComboBoxPanel) button;
		}
	}

	/**
	 * @return The context for use with this toolbar.
	 */
	public final ToolbarButtonContext getToolbarContext() {
		if (this.context == null) {
			this.context = new ToolbarButtonContext();
		}

		return this.context;
	}

	/**
	 * Sets the message type combo box within the toolbar.
	 */
	public final void setMessageType(MessageTypeComboBox box) {
		if (this.messageTypeComponent != null) {
			this.messageTypeComponent.setComboBox(box);
		}
	}

	@Override
	public void restoreInternalState(String state) {
		// The passed-in state is ignored; the shared global property is read instead, so every
		// toolbar restores the same settings.
		state = ComponentSerialiser.getInstance().getProperty(GLOBAL_MESSAGE_ACTION_PROPERTY);
		getToolbarContext().restoreState(state);

		// Buttons are initialised only after the whole context is restored, so a button that reads
		// another button's attribute sees the restored value.
		for (MessageEditorToolbarButton button : this.buttons) {
			button.initFromContext(getToolbarContext());
		}
	}

	@Override
	public String serialiseInternalState() {
		String state = getToolbarContext().saveState();
		ComponentSerialiser.getInstance().setProperty(GLOBAL_MESSAGE_ACTION_PROPERTY, state);

		return state;
	}

}
