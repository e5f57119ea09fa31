/*
 * Shows one tab per field action group editor and treats those editors as a set: stop, cancel,
 * tool tip and dispose calls are sent to each editor in tab order. Subclasses supply the tabs in
 * addEditorTabs and decide how edited actions are gathered through clear and addAll. Changes
 * reported by any editor reach the panel's own listeners through one shared callback. Ctrl+1 to
 * Ctrl+4 select the first four tabs when they exist.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.apache.commons.lang.ObjectUtils;

public abstract class ActionsEditorPanel<T extends MessageFieldNode> {
	/**
	 * One shared listener is registered on every editor, so editors do not need to know about the
	 * panel's listeners.
	 */
	private final FieldActionEditorListener m_callback = new FieldActionEditorListener() {
		@Override
		public void fieldActionEditorChanged() {
			for( final FieldActionEditorListener listener : m_listeners ) {
				listener.fieldActionEditorChanged();
			}
		}
	};

	private final List<FieldActionGroupEditor> m_fieldActionGroupEditors = new ArrayList<FieldActionGroupEditor>();
	/**
	 * A set, so adding the same listener twice has no effect and the notification order is not
	 * fixed.
	 */
	private final Collection<FieldActionEditorListener> m_listeners = new HashSet<FieldActionEditorListener>();
	private final JTabbedPane m_tabs = new JTabbedPane( JTabbedPane.TOP ) {
		@Override
		public void setSelectedIndex(int index) {
			// Out-of-range indexes fall back to the first tab; with three tabs, both 5 and -1
			// select index 0.
			if (index < 0 || index >= getTabCount()) {
				index = 0;
			}
			super.setSelectedIndex(index);
		}
	};
	private final ActionEditorPanelFactory m_factory;

	public JComponent getComponent() {
		return m_tabs;
	}

	public ActionEditorPanelFactory getEditorFactory() {
		return m_factory;
	}

	protected ActionsEditorPanel( final ActionEditorPanelFactory factory) {
		m_factory = factory;

		setTabKey("pane1", KeyEvent.VK_1, 0);
		setTabKey("pane2", KeyEvent.VK_2, 1);
		setTabKey("pane3", KeyEvent.VK_3, 2);
		setTabKey("pane4", KeyEvent.VK_4, 3);
	}

	protected abstract void addAll(FieldActionGroupEditor component);

	public final void addFieldActionEditorListener( final FieldActionEditorListener listener ) {
		m_listeners.add( listener );
	}

	protected abstract void addEditorTabs();

	/**
	 * Rebuilds from nothing: old tabs and editors are dropped before the subclass adds new ones,
	 * so repeated calls do not pile up tabs.
	 */
	protected void build() {
		m_tabs.removeAll();
		m_fieldActionGroupEditors.clear();

		addEditorTabs();

		if( m_tabs.getTabCount() > 0 ) {
			m_tabs.setSelectedIndex(0);
		}

		m_tabs.validate();
	}

	public final void cancelEditing() {
		for( final FieldActionGroupEditor editor : m_fieldActionGroupEditors ) {
			editor.cancelEditing();
		}
	}

	protected abstract void clear(FieldActionGroupEditor component);

	public final boolean isEditing() {
		for( final FieldActionGroupEditor editor : m_fieldActionGroupEditors ) {
			if( editor.isEditing() ) return true;
		}

		return false;
	}

	public abstract void populateActionsEditor(T messageFieldNode, FieldActionTypeMediator mediator, ActionTypeMediator actionTypes);

	public abstract void populateMessageFieldNode(T messageFieldNode);

	public final void removeFieldActionEditorListener( final FieldActionEditorListener listener ) {
		m_listeners.remove( listener );
	}

	public void setEditable(final boolean isEditable) {
		// Set editable to be overridden by sub-class.
	}

	public final void setFieldValueToolTipText( final String toolTipText ) {
		for( final FieldActionGroupEditor editor : m_fieldActionGroupEditors ) {
			editor.setFieldValueToolTipText( toolTipText );
		}
	}

	private void setTabKey(final String action, final int keyEvent, final int tabIndex) {
		// Uses the platform's portable control modifier, and the binding works while focus is
		// anywhere inside the tabs.
		final KeyStroke pane1 = KeyStroke.getKeyStroke(keyEvent, KeyUtils.getPortableControlDownMask());
		m_tabs.getInputMap(JTabbedPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(pane1, action);
		m_tabs.getActionMap().put(action, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing a key for a tab that does not exist does nothing.
				if (m_tabs.getTabCount() > tabIndex) {
					m_tabs.setSelectedIndex(tabIndex );
				}
			}
		});
	}

	/**
	 * All editors are stopped and cleared before any results are added back. If clearing and
	 * adding shared one loop, a subclass whose clear wipes a shared group would erase what earlier
	 * editors had just added. Always returns true.
	 */
	public final boolean stopEditing() {
		for( final FieldActionGroupEditor editor : m_fieldActionGroupEditors ) {
			editor.stopEditing();
			clear(editor);
		}
		for( final FieldActionGroupEditor editor : m_fieldActionGroupEditors ) {
			addAll(editor);
		}

		return true;
	}

	/**
	 * The editor is registered before its tab is added, so the editor list and the tab list keep
	 * the same order.
	 */
	protected void addEditorTab( final String name, final FieldActionGroupEditor component ) {

		addFieldActionEditor(component);
		final Component tabComponent = createDecoratedTab( component );
		m_tabs.addTab( name , tabComponent );
	}

	void addFieldActionEditor(final FieldActionGroupEditor component) {
		component.addFieldActionEditorListener(m_callback);
		m_fieldActionGroupEditors.add(component);
	}

	protected Component createDecoratedTab( final FieldActionGroupEditor component ) {
		return component.getComponent();
	}

	/**
	 * Depends on the editor at list position i being shown in tab i, which addEditorTab keeps. If
	 * no editor has an equal category, the selection is left as it is; equality also matches two
	 * null categories.
	 */
	public void setCategoryVisible(FieldActionCategory category) {
		for( int ii=0; ii<m_fieldActionGroupEditors.size(); ii++ ) {
			FieldActionGroupEditor editor = m_fieldActionGroupEditors.get(ii);
			if( ObjectUtils.equals( editor.getCategory(), category) ) {
				m_tabs.setSelectedIndex( ii );
				return;
			}
		}
	}

	public void dispose() {
		// Inform the field actions group editors that they are being disposed of
		for( final FieldActionGroupEditor editor : m_fieldActionGroupEditors ) {
			editor.dispose();
		}
	}
}
