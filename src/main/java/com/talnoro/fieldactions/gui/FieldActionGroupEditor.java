/*
 * Base for an editor of one category of field actions, holding the dependencies it was built with
 * and the group it edits. It listens to its current FieldActionComponent and passes that
 * component's change notices to its own listeners, unless notification has been switched off.
 * setFieldActionComponent moves the listener registration whenever the component is replaced. The
 * static combo box helper lists the action classes a mediator allows, shown by their registry
 * names, and setComboBoxSelectedItem selects the entry for an action instance.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The base class for editing FieldActions.
 */
public abstract class FieldActionGroupEditor implements FieldActionEditorListener {
	/**
	 * Starts null and is set later through setFieldActionGroup.
	 */
	private FieldActionGroup m_fieldActionGroup = null;
	private final FieldActionCategory m_category;
	private final FieldActionTypeMediator m_mediator;
	private final TagDataStore m_tagDataStore;
	private FieldActionComponent m_fieldActionComponent = null;
	private final ActionTypeMediator m_actionTypeMediator;
	private final FieldActionEditingContext m_context;

	/**
	 * A set, so a listener added twice is notified once.
	 */
	private final Collection<FieldActionEditorListener> m_listeners = new HashSet<FieldActionEditorListener>();
	private final MRUHistorySource m_source ;
	private final JPanel m_panel = new JPanel();
	private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;
	/**
	 * Starts true; subclasses switch it off to make changes without notifying listeners.
	 */
	private boolean m_armed = true;

	public JPanel getComponent() {
		return m_panel;
	}

	protected FieldActionGroupEditor(final MRUHistorySource source ,  final FieldActionCategory category, final FieldActionTypeMediator mediator, TagDataStore tds, ActionTypeMediator actionTypeMediator, FieldActionEditingContext context , TaggedFilePathUtils.BaseDirectory baseDirectory) {
		m_source = source;
		m_category = category;
		m_mediator = mediator;
		m_tagDataStore = tds;
		m_actionTypeMediator = actionTypeMediator;
		m_context = context;
		m_baseDirectory = baseDirectory;
	}
	
	protected TaggedFilePathUtils.BaseDirectory getBaseDirectory() {
		return m_baseDirectory;
	}

	protected final MRUHistorySource getMRUHistorySource() {
		return m_source;
	}

	public abstract boolean stopEditing();

	public abstract void cancelEditing();

	public abstract boolean isEditing();

	public FieldActionGroup getFieldActionGroup() {
		return m_fieldActionGroup;
	}

	public void setFieldActionGroup(FieldActionGroup fieldActionGroup){
		m_fieldActionGroup = fieldActionGroup;
	}
	
	protected FieldActionEditingContext getEditingContext() { return m_context; }

	public FieldActionTypeMediator getMediator() {
		return m_mediator;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	protected FieldActionComponent getFieldActionComponent() {
		return m_fieldActionComponent;
	}

	/**
	 * Unregisters from the old component before registering with the new one, so a replaced
	 * component no longer drives this editor's notifications. Passing null just detaches the
	 * current component.
	 */
	protected void setFieldActionComponent( final FieldActionComponent fieldActionComponent ) {

		if( m_fieldActionComponent != null ) {
			m_fieldActionComponent.removeFieldActionEditorListener( this );
		}

		m_fieldActionComponent = fieldActionComponent;

		if( m_fieldActionComponent != null ) {
			m_fieldActionComponent.addFieldActionEditorListener( this );
		}
	}

	public FieldActionCategory getCategory() {
		return m_category;
	}

	public ActionTypeMediator getActionTypeMediator() {
		return m_actionTypeMediator;
	}

	/**
	 * Does nothing while no component is set.
	 */
	public void setFieldValueToolTipText( final String toolTipText ) {
		if( getFieldActionComponent() != null ) {
			getFieldActionComponent().setFieldValueToolTipText( toolTipText );
		}
	}

	public void addFieldActionEditorListener( final FieldActionEditorListener listener ) {
		m_listeners.add( listener );
	}

	@Override
	public void fieldActionEditorChanged() {
		if (m_armed) {
			for( final FieldActionEditorListener listener : m_listeners ) {
				listener.fieldActionEditorChanged();
			}
		}
	}

	protected final void setEnabledChangeNotification(final boolean enable) {
		m_armed  = enable;
	}

	/**
	 * With a mediator, only the classes it supports are kept, in their given order; with a null
	 * mediator all supported types are listed. For example, of three given types with two
	 * supported, the combo box shows those two.
	 */
	protected static final JComboBox<Class<? extends FieldAction>> buildFieldActionComboBox( final List<Class<? extends FieldAction>> supportedTypes , final ActionTypeMediator mediator, final ItemListener listener) {
		List<Class<? extends FieldAction>> supportedTypes2 = supportedTypes;
		final JComboBox<Class<? extends FieldAction>> comboBox;

		if( mediator != null ) {
			final List<Class<? extends FieldAction>> mediatedTypes = new ArrayList<Class<? extends FieldAction>>();

			for( Class<? extends FieldAction> action : supportedTypes2 ) {
				if( mediator.isSupportedAction(action) ) {
					mediatedTypes.add(action);
				}
			}

			supportedTypes2 = mediatedTypes;
		}

		// The model holds a copy of the list in a Vector, so later changes to the caller's list do
		// not show in the combo box.
		comboBox = new JComboBox<Class<? extends FieldAction>>( new DefaultComboBoxModel( new Vector<Class<? extends FieldAction>>( supportedTypes2 ) ) );

		comboBox.setRenderer( new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
				// Items remain Class objects; only the displayed text is replaced by the registry
				// name.
				return super.getListCellRendererComponent( list, FieldActionRegistry.getNameStringForClass( ((Class<?>) value) ), index, isSelected, cellHasFocus );
			}
		} );

		// Added after the model is set, so the first item chosen as the model is created does not
		// reach the listener.
		comboBox.addItemListener( listener );

		return comboBox;
	}

	protected void dispose() {}
	
	/**
	 * Maps the instance's class to its registry reference type, so an action whose class is a
	 * subclass still selects the listed entry.
	 */
	protected void setComboBoxSelectedItem(final JComboBox<Class<? extends FieldAction>> supportedActionsComboBox, final FieldAction selection) {

		Class<? extends FieldAction> selectionClass = FieldActionRegistry.getReferenceType( selection.getClass() );

		supportedActionsComboBox.setSelectedItem(selectionClass);
	}
}
