/*
 * Wraps a word-wrapping tag-aware text field in a scroll pane with both scroll bars turned off.
 * Text, action listeners, the editable and enabled states, focus requests and key bindings are all
 * forwarded to that inner field. The pane itself cannot take focus, so focus and next-focus
 * settings are passed on to the field.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * A "multi-line" version of the tag-aware text field. Essentially a {@link TagAwareTextField} laid
 * out in a {@link JScrollPane}.
 */
public class ScrollingTagField extends JScrollPane 
{
	/**
	 * Created once in the constructor and shown as the viewport view; every delegating method
	 * relies on it being set.
	 */
	private InnerTagAwareTextField m_tagField;
	
	/** A simple point, pinned to {0,0} */
	private static Point TL = new Point(0,0);
	
	public ScrollingTagField(TagDataStore tds)
	{
		// Key events are processed by default.
		this(tds, true);
	}
	
	public ScrollingTagField(TagDataStore tds, boolean processKeyEvents) 
	{
		m_tagField = new InnerTagAwareTextField( tds, processKeyEvents );
		
		m_tagField.setWordWrap(true);
		
		setViewportView( m_tagField );
		
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
		// With both scroll bars off, word wrap and the field tracking the viewport width make long
		// text wrap instead of scrolling sideways.
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
		
		// The pane is skipped in focus traversal so that focus lands on the inner field.
		setFocusable(false);
				
	}
	
	public String getText()
	{
		return m_tagField.getText();
	}
	
	public void setText( String text )
	{
		m_tagField.setText( text );
		// Scrolls back to the top-left corner after the text is replaced, so the start of the new
		// text is visible.
		getViewport().setViewPosition(TL);
	}

	public void addActionListener( ActionListener l ) 
	{
		m_tagField.addActionListener( l );
	}
	
	public void setEditable( boolean editable )
	{
		m_tagField.setEditable( editable );
	}
	
	public void setEnabled( boolean e ) 
	{
		m_tagField.setEnabled( e );
	}
	
	@Override
    public boolean requestFocusInWindow()
	{
		return m_tagField.requestFocusInWindow();
	}
	
	@Override
	public void requestFocus()
	{
		m_tagField.requestFocus();
	}
	
	public void setNextFocusableComponent( Component aComponent ) {
		// Both the pane and the field are updated, so traversal continues the same way from
		// whichever one holds focus.
		super.setNextFocusableComponent( aComponent );
		m_tagField.setNextFocusableComponent( aComponent );
	}
	
	public TagAwareTextField getTextComponent()
	{
		return m_tagField;
	}
	
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) 
	{
		// Key bindings that reach the pane are handled by the inner field instead.
		return m_tagField.processKeyBinding(ks, e, condition, pressed);
	}
	
	private class InnerTagAwareTextField extends TagAwareTextField {
		public InnerTagAwareTextField(TagDataStore p_tagDataStore, boolean processKeyEvents) {
			super(p_tagDataStore, processKeyEvents);
		}
		
		@Override
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
			// Only re-declares the inherited handling, so the enclosing pane can call it for key
			// events it receives.
			return super.processKeyBinding(ks, e, condition, pressed);
		}
		
		@Override
		public boolean getScrollableTracksViewportWidth()
		{
			// text is always forced to the viewport width so that it wraps
			return true;
		}
		
	}
}
