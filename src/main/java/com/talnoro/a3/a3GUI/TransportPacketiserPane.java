/*
 * Provides the packetiser section of a transport settings dialog: a type combo box above a
 * bordered area holding the configuration view for the chosen packetiser. Choosing a type, or
 * restoring from a Config, goes through buildPacketiserConfigPanel, which picks a packetiser,
 * carries over its write-enabled flag, builds a fresh config panel and moves the parent listener
 * to that panel's packetiserEdited events. saveState writes the current panel's packetiser into
 * the Config. The type listener is detached during each restore so setting the combo selection
 * does not start another rebuild.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserFactory;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is the main content pane for the packetiser portion of a transport
 * configuration dialog, using the <CODE>TagSupport</CODE> facility. It allows the use to pick the packetiser type to use,
 * and has the <CODE>PacketiserConfigPanel</CODE> for that type of packetiser.
 */
public class TransportPacketiserPane extends A3GUIPane implements PropertyChangeListener
{
	private final JComboBox m_jcbPacketiserType = new JComboBox();
	private final JPanel m_jpMain = new JPanel();
	private final JPanel m_jpPacketiserConfigPanel = new JPanel(new BorderLayout());

	/**
	 * Replaced on every rebuild; null only until the first build, which the constructor performs.
	 */
	private PacketiserPanel< ? extends Packetiser> m_packetiserConfigPanel;
	// assume the option to remove is not needed
	private boolean removeOutboundOption = false;
	/**
	 * Moved from each old config view to the new one on rebuild, and registered for
	 * packetiserEdited events only.
	 */
	private final PropertyChangeListener m_parentListener;
	private final PacketiserFactory m_packetiserFactory;
	private final ItemListener m_typeListener = new ItemListener()
	{
		@Override
		public void itemStateChanged(final ItemEvent e)
		{
			// Only SELECTED is handled, since a change of choice also fires DESELECTED for the old
			// item; passing null makes the rebuild use the combo's new selection.
			if(e.getStateChange() == ItemEvent.SELECTED)
			{
				restoreState(null);
			}
		}
	};

	/**
	 * Creates a new <CODE>TransportPacketiserPane</CODE>.
	 * @param ts <CODE>TagSupport</CODE> to be used to process tags in the dialog.
	 * @param parentListener the listener that must be notified of content changes.
	 * @param packetiserFactory the packetiser factory to use.
	 *
	 * Changes to this panel are propagated to <CODE>parentListener</CODE> through
	 * the property <CODE>packetiserEdited</CODE>. This way, one listener can be used
	 * for all propagations, regardless of the source view of the event. Changing the
	 * packetiser type will also fire an event, although it is not definite that this
	 * will be propagated as a <CODE>packetiserEdited</CODE> property.
	 */
	public TransportPacketiserPane(final TagSupport ts, final PropertyChangeListener parentListener, final PacketiserFactory packetiserFactory)
	{
		super(ts);
		m_packetiserFactory = packetiserFactory;
		// Types are filled and the default selected before buildPanel, whose first rebuild reads
		// the combo selection; the type listener is added last so neither step triggers it.
		m_parentListener = parentListener;
		populatePacketiserTypes();
		buildPanel();

		m_jcbPacketiserType.addItemListener(m_typeListener);
	}

	public TransportPacketiserPane(final TagSupport ts, final PropertyChangeListener parentListener)
	{
		this(ts, parentListener, A3PacketiserUtils.getFactoryForCoreTypes());
	}

	/**
	 * @see ListenerFactory#createItemListener()
	 */
	@Override
	public void setListeners(final ListenerFactory factory)
	{
		// Added beside the internal type listener, so type changes also reach the factory's
		// listener.
		m_jcbPacketiserType.addItemListener(factory.createItemListener());
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt)
	{
		// Turns any property change received into a contents-changed notification of the pane.
		fireContentsChanged();
	}

	/**
	 * @see A3GUIPane#saveState(Config)
	 */
	@Override
	public void saveState(final Config config)
	{
		// If the m_packetiserConfigPanel in null, then we have no state to save.
		if (m_packetiserConfigPanel != null)
		{
			final Packetiser packetiser = m_packetiserConfigPanel.getPacketiser();
			packetiser.saveState(config);
		}
	}

	/**
	 * @see A3GUIPane#restoreState(Config)
	 */
	@Override
	public void restoreState(final Config config)
	{
		// Rebuilding sets the combo selection, which would fire the type listener and call
		// restoreState(null) again; detaching it around the rebuild prevents that.
		m_jcbPacketiserType.removeItemListener(m_typeListener);
		buildPacketiserConfigPanel(config);
		m_jcbPacketiserType.addItemListener(m_typeListener);
	}

  /**
   * No-op, as are setEnabled, getMessage and setMessage below.
   */
  public void onChanged(final MapChangeListener.Change change)
    {
    }

	/**
	 * @see A3GUIPane#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
	}

	/**
	 * @see A3GUIPane#getMessage(com.talnoro.a3.a3core.Message)
	 */
	@Override
	public void getMessage(final Message message)
	{
	}

	/**
	 * @see A3GUIPane#setMessage(com.talnoro.a3.a3core.Message)
	 */
	@Override
	public void setMessage(final Message message)
	{
	}

	/**
	 * If this stage requires reverse mode (ie. an inbound stage) then set this value to true.
	 * Note: must call before a restore is called
	 * @param b
	 */
	public void setRemoveOutboundOption(final boolean b)
    {
		// Read on each rebuild, so it affects only config panels built after it is set.
		removeOutboundOption = b;
    }

	@Override
	protected JComponent getEditorComponent()
	{
		return m_jpMain;
	}

	/**
	 * Gets the main panel for this data view.
	 * @return A <CODE>JPanel</CODE> instance representing this data panel.
	 */
	public JPanel getPacketiserPanel()
	{
		return m_jpMain;
	}

	private void buildPanel()
	{
		m_jpMain.setLayout(new BorderLayout());
		m_jpMain.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		final double hg = 5;
		final double vg = 5;
		// Columns are gap, label, gap, combo, gap and rows are gap, content, gap, so cells 1,1 and
		// 3,1 put the label and combo side by side with 5-pixel margins.
		final double[][] size = {{hg, TableLayout.PREFERRED, hg, TableLayout.PREFERRED, hg}, {vg, TableLayout.PREFERRED, vg}};

		m_jcbPacketiserType.setRenderer(new PacketiserRenderer(m_packetiserFactory));

		final JPanel fieldPanel = new JPanel(new TableLayout(size));
		fieldPanel.add(new JLabel(GHMessages.TransportPacketiserPane_type), "1,1");
		fieldPanel.add(m_jcbPacketiserType, "3,1");

		m_jpPacketiserConfigPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.TransportPacketiserPane_configuration));
		buildPacketiserConfigPanel(null);

		m_jpMain.add(fieldPanel, BorderLayout.NORTH);
		m_jpMain.add(m_jpPacketiserConfigPanel, BorderLayout.CENTER);
	}

	private void buildPacketiserConfigPanel(Config config)
	{
		// Defaults to true for the first build; afterwards the previous packetiser's write-enabled
		// flag is carried to the new one.
		boolean prepareOnSend = true;
		if (m_packetiserConfigPanel != null)
		{
			prepareOnSend = m_packetiserConfigPanel.getPacketiser().isWriteEnabled();
			// Detach from the old view so the parent stops hearing edits from a panel about to be
			// discarded.
			m_packetiserConfigPanel.getView().removePropertyChangeListener(m_parentListener);
		}

		final Packetiser packetiser = getPacketiserToShow(config);
		if(packetiser != null ) {
			packetiser.setWriteEnabled(prepareOnSend);
			m_jcbPacketiserType.setSelectedItem(packetiser.getPacketiserType());

			// An empty config means that our configuration parameters have been lost.
			// in this case, use the default configuration
			if(config == null || !config.getChildren().iterator().hasNext() ) {
				config = new SimpleXMLConfig();
				packetiser.saveState(config);
			}

		}

		// create our configuration panel
		m_jpPacketiserConfigPanel.removeAll();

		// BUT!!! if the transport requires reverse mode
		// then remove some of the options
		m_packetiserConfigPanel = A3PacketiserUtils.getFactoryForAllTypes().getConfigPanel(config);
		if (removeOutboundOption) {
			m_packetiserConfigPanel.removeOutboundOption();
		}


		// Non-configurable packetisers show no view and an empty border, so only the type combo
		// remains visible.
		if (packetiser != null && packetiser.isConfigurable()) {
			m_jpPacketiserConfigPanel.add(m_packetiserConfigPanel.getView(), BorderLayout.CENTER);
			m_packetiserConfigPanel.getView().addPropertyChangeListener("packetiserEdited", m_parentListener);
			m_jpPacketiserConfigPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.TransportPacketiserPane_configuration));
		} else {
			m_jpPacketiserConfigPanel.setBorder(BorderFactory.createEmptyBorder());
		}

		// Needed because the panel's children were replaced after it was laid out.
		m_jpMain.revalidate();
	}

	private Packetiser getPacketiserToShow(Config config)
	{
		Packetiser packetiser;
		// With a config, the type comes from it, falling back to the factory default when the
		// factory cannot create one; without, the combo's selection is used, or the default if
		// nothing is selected.
		if(config != null) {
			packetiser = m_packetiserFactory.create(config);
			if(packetiser == null) {
				packetiser = m_packetiserFactory.create(m_packetiserFactory.getDefaultPacketiserType());
			}
		} else {
			String packetiserType = (String)m_jcbPacketiserType.getSelectedItem();
			if(packetiserType == null) {
				packetiserType = m_packetiserFactory.getDefaultPacketiserType();
			}
			packetiser = m_packetiserFactory.create( packetiserType );
		}
		return packetiser;
	}

	private void populatePacketiserTypes()
	{
		Iterator<String> i = m_packetiserFactory.getTypes();
		while (i.hasNext())
		{
			m_jcbPacketiserType.addItem(i.next());
		}

		// Selecting here runs before any item listener is attached, so no rebuild is triggered.
		m_jcbPacketiserType.setSelectedItem(m_packetiserFactory.getDefaultPacketiserType());
	}
}
