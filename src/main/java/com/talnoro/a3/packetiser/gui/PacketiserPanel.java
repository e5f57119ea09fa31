/*
 * Base Swing panel for editing a packetiser: an outer view holds a content pane that subclasses
 * fill, optionally topped by a checkbox that controls the packetiser's write-enabled flag.
 * getPacketiser asks the subclass for a packetiser built from its widgets and then applies the
 * checkbox state to it; setPacketiser does the reverse, checkbox first. Subclasses attach their
 * widgets to the listener factories, and each listener calls firePacketiserEdited. Any edit
 * therefore surfaces as one property change on the component returned by getView, which is where
 * callers must listen.
 */
package com.talnoro.a3.packetiser.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.Packetiser;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A panel for configuring a packetiser. Most of the job for the user of this class
 * lies in implementing {@link #getPacketiserSettings()} and
 * {@link #setPacketiserSettings(Packetiser)}.
 * <p>
 * Implementors should fire property change events when they have edited the
 * panel's packetiser. Various listeners that do that job are offered through
 * {@link #createItemListener()}, etc.
 * @param <T> packetiser type
 */
public abstract class PacketiserPanel<T extends Packetiser> {
	public static final String TOKEN_TIP = GHMessages.PacketiserPanel_tokenTooltip;

	/**
	 * Name of the property fired on the outer view. Listeners on the content pane will not receive
	 * it.
	 */
	public static final String PACKETISER_EDITED_PROPERTY = "packetiserEdited";

	/**
	 * Outer component and the sole source of edit events. It holds the optional checkbox and the
	 * content pane.
	 */
	private final JPanel m_view = new JPanel();
	private final JCheckBox m_jcbPrepareSend = new JCheckBox(GHMessages.PacketiserPanel_updateMsgWithDetail);
	private final JPanel m_contentPane = new JPanel();

	public PacketiserPanel() {
		// Runs inside the superclass constructor, before any subclass field initialisers, so only
		// this class's own fields may be touched here.
		buildPanel(true);

		// Toggling the write option counts as an edit, just like changes to subclass widgets.
		m_jcbPrepareSend.addActionListener(createActionListener());
	}

	/**
	 * Gets a packetiser instance with all UI settings applied.
	 * @return packetiser
	 */
	public final T getPacketiser() {
		// The checkbox is applied after the subclass builds the instance, so any write flag the
		// subclass set is always overwritten.
		final T p = getPacketiserSettings();
		p.setWriteEnabled(m_jcbPrepareSend.isSelected());
		return p;
	}

	/**
	 * Subclasses must create a packetiser instance and apply their UI settings to the instance.
	 * @return a packetiser instance
	 */
	protected abstract T getPacketiserSettings();

	/**
	 * Sets the panel's state based on the settings of <code>packetiser</code>.
	 * @param packetiser config instance
	 */
	public void setPacketiser(final T packetiser) {
		// The write flag is restored before the subclass settings. Subclasses such as the
		// split-token panel call this from their constructor before attaching their edit
		// listeners.
		m_jcbPrepareSend.setSelected(packetiser.isWriteEnabled());
		setPacketiserSettings(packetiser);
	}

	/**
	 * Remove the outbound option if outbound is not supported.
	 */
	public void removeOutboundOption() {
		// Both children are removed and only the content pane is re-added. The hidden checkbox
		// keeps its selection and listener, so getPacketiser still applies its state.
		m_view.removeAll();
		buildPanel(false);
	}

	/**
	 * Set the state of this panel so it reflects the settings of <code>packetiser</code>.
	 * @param packetiser packetiser
	 */
	protected abstract void setPacketiserSettings(T packetiser);

	/**
	 * Both layouts use 5px side columns around a fill column. With the option, row 0 holds the
	 * checkbox, row 1 is a 5px gap and row 2 holds the content pane spanning columns 0 to 2,
	 * across the margins. Without it, a single fill row holds the content pane across all three
	 * columns.
	 */
	private void buildPanel(final boolean includeOutboundOption) {
		if (includeOutboundOption) {
			final double[][] sizes =
				{{5, TableLayout.FILL, 5},
					{TableLayout.PREFERRED, 5, TableLayout.FILL}};
			m_view.setLayout(new TableLayout(sizes));

			m_view.add(m_jcbPrepareSend, "1,0");
			m_view.add(m_contentPane, "0,2,2,2");
		} else {
			final double[][] sizes =
				{{5, TableLayout.FILL, 5},
					{TableLayout.FILL}};
			m_view.setLayout(new TableLayout(sizes));

			m_view.add(m_contentPane, "0,0,2,0");
		}
	}

	/**
	 * The panel that should be used to hold the configuration.
	 * @return the content pane
	 */
	public JPanel getContentPane() {
		return m_contentPane;
	}

	/**
	 * The component that should be used to show the view.
	 *
	 * @return
	 * 		The component.
	 */
	public Component getView() {
		return m_view;
	}


	//--------------------------------------------------------------- event firing methods
	/**
	 * Call this to notify the panel that a packetiser has been edited.
	 */
	protected void firePacketiserEdited() {
		// JComponent.firePropertyChange only notifies when the old and new values differ. Passing
		// true then false guarantees that every call reaches listeners.
		m_view.firePropertyChange(PACKETISER_EDITED_PROPERTY, true, false);
	}

	/**
	 * Each factory returns a new listener that ignores the event's details and only reports an
	 * edit.
	 */
	protected ItemListener createItemListener() {
		return new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				firePacketiserEdited();
			}

		};
	}

	protected ListDataListener createListDataListener() {
		return new ListDataListener() {

			@Override
			public void contentsChanged(final ListDataEvent e) {
				firePacketiserEdited();
			}

			@Override
			public void intervalAdded(final ListDataEvent e) {
				firePacketiserEdited();
			}

			@Override
			public void intervalRemoved(final ListDataEvent e) {
				firePacketiserEdited();
			}
		};
	}

	/**
	 * Inserts, removals and attribute changes in a text document all count as edits, so each
	 * keystroke fires once.
	 */
	protected DocumentListener createDocumentListener() {
		return new DocumentListener() {

			@Override
			public void changedUpdate(final DocumentEvent e) {
				firePacketiserEdited();
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				firePacketiserEdited();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				firePacketiserEdited();
			}
		};
	}

	protected ChangeListener createChangeListener() {
		return new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent e) {
				firePacketiserEdited();

			}
		};
	}

	protected ActionListener createActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				firePacketiserEdited();
			}
		};
	}

	protected PropertyChangeListener createPropertyChangeListener() {
		return new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				firePacketiserEdited();
			}
		};
	}

	protected TableModelListener createTableModelListener() {
		return new TableModelListener() {

			@Override
			public void tableChanged(final TableModelEvent e) {
				firePacketiserEdited();
			}
		};
	}
}
