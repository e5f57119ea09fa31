/*
 * Makes a list of tags a drag source for tag names and a drop target that only shows a ghost icon.
 * When a drag gesture starts on a row, dragGestureRecognized selects that row and starts a move
 * drag that carries the tag's name in a TagNameTransferable. While a drag is over the list,
 * dragOver draws the shared GHOST image near the cursor if the platform cannot show drag images.
 * dragExit and drop repaint the last ghost bounds to erase it, and every drop is rejected.
 */
package com.talnoro.tags.ui;

import com.talnoro.tags.Tag;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

public class TagList extends JList implements DragSourceListener, DragGestureListener, DropTargetListener
{
	private final DragSource    m_dragSource;
	private final ListModel     m_tagListModel;

	private static transient BufferedImage GHOST = null;

	/**
	 * Holds the last known location of the drag.
	 */
	private Point m_lastDragPoint = null;

	/**
	 * A re-usable rectangle to hold the "ghost image" bounds.
	 */
	private final Rectangle2D m_raGhost = new Rectangle2D.Float();

	/**
	 * The label is sized to 20x20 because an unsized label is 0x0 and BufferedImage rejects a zero
	 * width; painting with SRC at alpha 0.5 makes the ghost half transparent.
	 */
	static
	{
		JLabel lbl = new JLabel(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/tags/images/tags.gif"));

		lbl.setSize(20, 20);

		GHOST = new BufferedImage(lbl.getWidth(), lbl.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

		Graphics2D g2 = GHOST.createGraphics();

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));

		lbl.paint(g2);

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));

		g2.dispose();

	}

	public TagList(ListModel parModel)
	{
		super(parModel);

		m_tagListModel = parModel;

		setCellRenderer(new TagListRenderer());

		m_dragSource    = new DragSource();

		m_dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);


		new DropTarget(this, this);
	}//end TagList

	public void dragDropEnd(DragSourceDropEvent dsde){}

	public void dragEnter(DragSourceDragEvent dsde){}

	public void dragEnter(DropTargetDragEvent p_dtde)
	{
	}//end dragEnter

	public void dragExit(DragSourceEvent dse){}

	public void dragExit(DropTargetEvent p_dte)
	{
		paintImmediately(m_raGhost.getBounds());
	}//end dragExit

	public void dragGestureRecognized(DragGestureEvent dge)
	{
		// Marks the selection as adjusting so listeners see one settled change; every exit path,
		// including the early return, must reset it.
		getSelectionModel().setValueIsAdjusting(true);

		int loc = locationToIndex(dge.getDragOrigin());

		if(loc < 0)
		{
			getSelectionModel().setValueIsAdjusting(false);
			return;
		}

		if(getSelectedIndex() != loc)
		{
			setSelectedIndex(loc);
		}

		// Elements of the model must be Tag instances; a null element starts no drag.
		Tag text = (Tag)m_tagListModel.getElementAt(loc);

		if(text != null)
		{
			TagNameTransferable data =
				new TagNameTransferable(new TagNameTransferObject(text.getName() , ""));

			m_dragSource.startDrag(dge, DragSource.DefaultMoveDrop, data, this);
		}

		getSelectionModel().setValueIsAdjusting(false);
	}//end dragGestureRecognized

	public void dragOver(DragSourceDragEvent dsde){}

	public void dragOver(DropTargetDragEvent p_dtde)
	{
		Point loc = p_dtde.getLocation();

		// Point.equals compares coordinates; a null last point never matches, so the first event
		// always goes on to draw.
		if (loc.equals(m_lastDragPoint))
		{
			//------------------------------------------
			// If no change, no need to go further...
			//------------------------------------------
			return;
		}

		m_lastDragPoint = loc;

		if (!DragSource.isDragImageSupported())
		{
			// Erases the previous ghost first; for example, a cursor at (100,50) places a 20x20
			// ghost at (85,40).
			paintImmediately(m_raGhost.getBounds());

			// my drag image drawing code...
			m_raGhost.setRect(loc.x - 15,loc.y - 10,GHOST.getWidth(),GHOST.getHeight());

			// Draws outside the paint cycle, so any repaint of that area removes the ghost; the
			// graphics context is created here and must be disposed.
			Graphics2D g2 = (Graphics2D)getGraphics();
			g2.drawImage( GHOST, AffineTransform.getTranslateInstance(m_raGhost.getX(),m_raGhost.getY()),null);
			g2.dispose();

		}//end if
	}//end dragOver

	public void drop(DropTargetDropEvent p_dtde)
	{
		paintImmediately(m_raGhost.getBounds());
		p_dtde.rejectDrop();
	}//end drop

	public void dropActionChanged(DragSourceDragEvent dsde){}

	public void dropActionChanged(DropTargetDragEvent p_dtde){}
}//end TagList
