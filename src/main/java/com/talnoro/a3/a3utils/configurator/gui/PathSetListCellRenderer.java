package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.PathElementValidators;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.a3utils.configurator.Plugin;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Each row is drawn as a check box followed by this label inside a new panel. The check boxes are
 * cached per PathSet so that each path set keeps its own check box instance across repaints.
 */
public class PathSetListCellRenderer
    extends DefaultListCellRenderer
{
	private final Plugin m_plugin;

	private final Map<PathSet, JCheckBox> m_checkBoxes = new HashMap<PathSet, JCheckBox>();

	public PathSetListCellRenderer( Plugin plugin )
	{
		m_plugin = plugin;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent( final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus )
	{
		// Called first so that the selection colours and font are applied to this label before
		// they are copied to the check box and the panel.
		super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );

		// Get the PathSet
		PathSet pathset = (PathSet) value;

		// Create the panel
		JPanel panel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );

		// Get the check box for the path set
		JCheckBox selectedCheckBox = getCheckBoxForPathSet( pathset );

		selectedCheckBox.setBackground(getBackground());

		// A null value still gets a check box, from the cache keyed by null, but no text or icon.
		if ( pathset != null )
		{
			// If plugin is deprecated, then set the description font to strike-through.
			if ( m_plugin.isDeprecated() )
			{
				setText( "<html><strike>" + pathset.getDescription() + "</strike></html>" );
			}
			else
			{
				setText( pathset.getDescription() );
			}

			// Comment-only path sets are shown greyed out and are never marked as selected. The
			// enabled state set here is not reset for later rows drawn with this same renderer.
			if ( pathset.isCommentOnly() )
			{
				selectedCheckBox.setEnabled( false );
				setEnabled( false );
			}
			else
			{
				selectedCheckBox.setSelected( m_plugin.isPathSelected( pathset.getId() ) );
				if ( !pathset.isValid( new PathElementValidators.Search() ) )
				{
					setIcon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/warning.gif" ) );
				}
				else
				{
					setIcon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/tick.gif" ) );
				}
			}
		}

		// Set up the panel
		panel.add( selectedCheckBox );
		// The renderer adds itself to a fresh panel on every call, so it ends up with the most
		// recent panel as its parent.
		panel.add( this );
		panel.setBackground( getBackground() );
		panel.setForeground( getForeground() );

		panel.setBorder(null);
		setBorder(null);

		return panel;
	}

	// Methods for managing checkboxes.

	/**
	 * Get a check box for a path set.
	 *
	 * @param pathSet The path set to get the check box for.
	 * @return A check box.
	 */
	public JCheckBox getCheckBoxForPathSet( PathSet pathSet )
	{
		JCheckBox cb;
		// The check box is created lazily and reused for the same PathSet, which relies on
		// PathSet's equals and hashCode.
		if ( m_checkBoxes.containsKey( pathSet ) )
		{
			cb = m_checkBoxes.get( pathSet );
		}
		else
		{
			cb = new JCheckBox();
			m_checkBoxes.put( pathSet, cb );
		}
		return cb;
	}
}
