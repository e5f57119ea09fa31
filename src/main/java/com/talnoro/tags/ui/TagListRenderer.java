/*
 * Draws each list row with one shared opaque label. A selected row gets the selection colours;
 * other rows get the list background, with gray text for a disabled tag. For Tag values the label
 * also gets the descriptor's icon and the description as its tooltip; other values fall through
 * the caught ClassCastException and show only their toString text.
 */
package com.talnoro.tags.ui;

import com.talnoro.tags.Tag;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class TagListRenderer extends JLabel implements ListCellRenderer
{
	public TagListRenderer()
	{
		setOpaque(true);

		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.CENTER);

		setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 0) );
	}//end TagListRenderer

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if (isSelected)
		{
		    setBackground(list.getSelectionBackground());
		    setForeground(list.getSelectionForeground());
		}
		else
		{
            setBackground(list.getBackground());
		    try
		    {
		    	if (value != null && !((Tag)value).isEnabled())
		    	{
		    		setForeground(Color.gray);
		    	}
		    	else
		    	{
				    setForeground(list.getForeground());
		    	}
		    }
		    catch(ClassCastException ex)
		    {
		    }
		}//end else

		if(value != null)
		{
			Icon ic = null;
			String tip   = null;

			try
			{
				ic = ((Tag)value).getDescriptor().getIcon();
				tip = ((Tag)value).getDescription();

				// An empty description becomes null, which turns the tooltip off instead of
				// showing an empty one.
				if(tip != null)
				{
					if(tip.equals(""))
					{
						tip = null;
					}
				}
			}
			catch(ClassCastException ex)
			{
			}
			setIcon(ic);
			setToolTipText(tip);
			setText(value.toString());

		}//end if

		// The same component serves every row, so each call sets its own colours, icon and text.
		return this;
	}//end getListCellRendererComponent
}//end class TagListRenderer
