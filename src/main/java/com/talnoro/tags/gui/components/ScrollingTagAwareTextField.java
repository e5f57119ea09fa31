/*
 * Wraps a tag-aware text pane in a scroll pane with both scroll bars hidden, so it behaves like a
 * single-line field. The outer scroll pane is not focusable and passes text, focus, key bindings,
 * colours, tooltips and listeners on to the inner pane, which is what the user edits. Validation
 * results from the inner pane drive a TooltipAndBorderUpdater. That updater swaps the outer
 * component's border and tooltip between error and normal states. An optional column count fixes
 * the preferred width in the way a JTextField does.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.swing.ui.GHTextPaneValidatorResultListener;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.text.Document;

public class ScrollingTagAwareTextField extends JScrollPane implements GHTextComponent {

	/**
	 * The pane the user types into; text, document, focus and colour calls all go to it.
	 */
	private TagAwareTextPane tagField;

	/**
	 * Top-left view position that setText scrolls back to.
	 */
	private static final Point TL = new Point(0, 0);
	/**
	 * Listens to the inner pane's validation results and marks this outer component, not the pane,
	 * with the error border and tooltip.
	 */
	private final GHTextPaneValidatorResultListener errorUpdater;

	/**
	 * Number of columns for the preferred width; 0 means the width comes from the superclass
	 * preferred size.
	 */
	private int columns;
	/**
	 * Cached width of 'm' in the current font; 0 means not yet measured.
	 */
	private int columnWidth;

    //using default TagAwareTextField.
    public ScrollingTagAwareTextField(TagDataStore tds) {
        this(new TagAwareTextField(tds, true));
    }

	public ScrollingTagAwareTextField(TagAwareTextPane pane) {
		tagField = pane;
		if (tagField instanceof TagAwareTextField) {
			//the viewport for TagAwareTextField never scrolls vertically
			//since the field itself does not support multiple lines.
			setViewport(new JViewport() {

				@Override
				public void setViewPosition(Point p) {
					// Any requested vertical offset is dropped, so a request for (40, 12) ends at
					// (40, 0); the caller's Point is changed in place.
					p.y = 0;
					super.setViewPosition(p);
				}
			});
		}
		// Created before setInnerTextComponent, which registers it on the pane.
		errorUpdater = new TooltipAndBorderUpdater(this);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

		// Keyboard focus belongs to the inner pane; the focus request methods below forward it
		// there.
		setFocusable(false);

		setInnerTextComponent(pane);

		GeneralGUIUtils.setNonErrorBorder(this);
	}

	private final void setInnerTextComponent(TagAwareTextPane pane) {
		// Detaching from the current pane before switching ensures the updater only listens to the
		// pane being shown.
		tagField.removeValidatorResultListener(errorUpdater);
		tagField = pane;
		tagField.addValidatorResultListener(errorUpdater);
		setViewportView(tagField);
		// The inner pane gets a 1-pixel empty border, which leaves the visible normal or error
		// border to the outer scroll pane.
		tagField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}

	/**
	 * Returns the text contained in the inner tag aware text pane.
	 */
	@Override
	public String getText() {
		return tagField.getText();
	}


	/**
	 * Sets the text of the inner tag aware text pane to the specified
	 * text and scrolls the view back to the top left.
	 *
	 * @param t the new text to be set
	 */
	@Override
	public void setText(String t) {
		tagField.setText(t);
		// Scrolling back ensures the start of the new text is visible instead of the old scroll
		// offset.
		getViewport().setViewPosition(TL);
	}

	/**
	 * Sets the number of columns in this <code>TextField</code>,
	 * and then invalidate the layout.
	 * @param columns the number of columns &ge; 0
	 * @exception IllegalArgumentException if <code>columns</code>
	 *  is less than 0
	 */
	public void setColumns(int columns) {
		int oldVal = this.columns;
		if (columns < 0) {
			throw new IllegalArgumentException("columns less than zero.");
		}
		// Only a real change invalidates the layout, so setting the current value again triggers
		// no relayout.
		if (columns != oldVal) {
			this.columns = columns;
			invalidate();
		}
	}

	/**
	 * Gets the column width, which is the width of the character 'm'
	 * in the current font. The value is cached until the font changes.
	 */
	private int getColumnWidth() {
		// Measured on first use and reused until setFont clears the cache.
		if (columnWidth == 0) {
			FontMetrics metrics = getFontMetrics(getFont());
			columnWidth = metrics.charWidth('m');
		}
		return columnWidth;
	}

	/**
	 * Returns the preferred size of this field. If a number of columns is set,
	 * the width is the columns times the column width plus the insets.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (columns != 0) {
			Insets insets = getInsets();
			// Example: 10 columns, an 'm' 7 pixels wide and insets of 2 on each side give 10 * 7 +
			// 2 + 2 = 74; the height is kept from the superclass.
			size.width = columns * getColumnWidth() +
				insets.left + insets.right;
		}
		return size;
	}

	/**
	 * Sets the current font for the <code>TagAwareTextField</code>
	 * @param f the new font
	 */
	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// tagField can still be null here while the JScrollPane superclass constructor runs,
		// because it sets the font before this class's fields are assigned.
		if (tagField != null) {
			tagField.setFont(f);
		}
		// Clears the cached column width so the next preferred-size calculation measures the new
		// font.
		columnWidth = 0;
	}

	/**
	 * Gets the <code>Document</code> model for the
	 * <code>TagAwareTextField</code> control.
	 * @return The <code>Document</code> for the <code>TagAwareTextField</code>.
	 */
	@Override
	public Document getDocument() {
		return tagField.getDocument();
	}

	public TagDataStore getTagDataStore() {
		return tagField.getTagDataStore();
	}

	public void setEditable(boolean editable) {
		tagField.setEditable(editable);
	}

	/**
	 * sets whether the field is enabled or disabled.
	 * @param enabled - the status of the enabled modifier.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		tagField.setEnabled(enabled);
	}


	/**
	 * Overidden to pass the requestFocusInWindow call on to the inner pane.
	 */
	@Override
	public boolean requestFocusInWindow() {
		// Focus goes to the inner pane because this scroll pane was made non-focusable.
		return tagField.requestFocusInWindow();
	}

	/**
	 * Overidden to pass the requestFocus call on to the inner pane.
	 */
	@Override
	public void requestFocus() {
		tagField.requestFocus();
	}

	/**
	 * Overidden to pass the setInputVerifier call on to the inner pane.
	 */
	@Override
	public void setInputVerifier(InputVerifier inputVerifier) {
		// The verifier is installed only on the inner pane, the component that actually gains and
		// loses focus.
		tagField.setInputVerifier(inputVerifier);
	}

	@Override
	public void setNextFocusableComponent(Component aComponent) {
		super.setNextFocusableComponent(aComponent);
		tagField.setNextFocusableComponent(aComponent);
		

	}

	@Override
	public TagAwareTextPane getTextComponent() {
		return tagField;
	}

	@Override
	public ScrollingTagAwareTextField asComponent() {
		return this;
	}

	/**
	 * Performs the highlighting.
	 */
	public void doHighlight() {
		tagField.doHighlight();
	}

	/**
	 * Passes key binding processing on to the inner pane.
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed) {
		// Keystrokes routed to this scroll pane trigger the inner pane's bindings; the scroll
		// pane's own bindings are not consulted.
		return tagField.processKeyBinding(ks, e, condition, pressed);
	}
	
	@Override
	public void setForeground(Color fg){
		// Colours are applied only to the inner pane; the null check covers calls made during
		// superclass construction, before tagField is set.
		if(tagField != null){
			tagField.setForeground(fg);
		}
	}
	
	@Override
	public Color getForeground(){
		if(tagField != null){
			// Reports the inner pane's colour, or null while tagField is still unset.
			return tagField.getForeground();
		}
		return null;
	}
	
	@Override
	public Color getBackground(){
		if(tagField != null){
			return tagField.getBackground();
		}
		return null;
	}
	
	@Override
	public void setBackground(Color bg) {
		if(tagField != null){
			tagField.setBackground(bg);
		}
	}
	
	@Override
	public void setToolTipText(String text) {
		// The tooltip is set on both components, but the getter below always reports the inner
		// pane's tooltip.
		super.setToolTipText(text);
		if(tagField != null) {
			tagField.setToolTipText(text);
		}
	}
	
	@Override
	public String getToolTipText() {
		return tagField.getToolTipText();
	}
	
	/**
	 * checks to see there is a tag field present and pushes the mouse listener
	 * onto the tag field.
	 */
	@Override
	public synchronized void addMouseListener(MouseListener l){
		// Listeners are registered on both the scroll pane and the inner pane, so a listener may
		// see events whose source is either one; the remove methods unregister from both.
		super.addMouseListener(l);
		if(tagField != null){
			tagField.addMouseListener(l);
		}
	}
	
	@Override
	public synchronized void removeMouseListener(MouseListener l){
		super.removeMouseListener(l);
		if(tagField != null){
			tagField.removeMouseListener(l);
		}
	}
	
	@Override
	public synchronized void addFocusListener(FocusListener l){
		// Since this scroll pane is not focusable, focus events reach the listener from the inner
		// pane.
		super.addFocusListener(l);
		if(tagField != null){
			tagField.addFocusListener(l);
		}
	}
	
	@Override
	public synchronized void removeFocusListener(FocusListener l){
		super.removeFocusListener(l);
		if(tagField != null){
			tagField.removeFocusListener(l);
		}
	}
	
	@Override
	public synchronized void addKeyListener(KeyListener l){
		super.addKeyListener(l);
		if(tagField != null){
			tagField.addKeyListener(l);
		}
	}
	
	@Override
	public synchronized void removeKeyListener(KeyListener l){
		super.removeKeyListener(l);
		if(tagField != null){
			tagField.removeKeyListener(l);
		}
	}

	/**
	 * error border and tool tip updater.
	 */
	public static class TooltipAndBorderUpdater implements GHTextPaneValidatorResultListener {
		private final JComponent comp;
		/**
		 * Tooltip and border saved at the first failure and restored on the next pass.
		 */
		private String nonErrorTooltip;
		private Border nonErrorBorder;
		/**
		 * True between a failure and the next pass; it stops a later failure from saving the error
		 * state as the original.
		 */
		private boolean originalStateSaved;

		public TooltipAndBorderUpdater(JComponent comp) {
			if (comp == null) {
				throw new IllegalArgumentException("@comp must be non null.");
			}
			this.comp = comp;
		}

		/**
		 * Example: fail, fail, pass restores the tooltip and border from before the first failure,
		 * because the second failure finds the state already saved.
		 */
		public void validationFailed(String validationText) {
			if (!originalStateSaved) {
				nonErrorTooltip = comp.getToolTipText();
				nonErrorBorder = comp.getBorder();
				originalStateSaved = true;
			}
			comp.setToolTipText(validationText);
			GeneralGUIUtils.setErrorBorder(comp);
		}

		/**
		 * A pass with no earlier failure changes nothing, so the component keeps its current
		 * border and tooltip.
		 */
		public void validationPassed() {
			if (originalStateSaved) {
				comp.setToolTipText(nonErrorTooltip);
				comp.setBorder(nonErrorBorder);
				originalStateSaved = false;
			}
		}
	}

	/**
	 * Builds a normal field, then detaches its updater, so validation results never change this
	 * field's border or tooltip.
	 */
	static ScrollingTagAwareTextField createWithoutErrorBorder(TagAwareTextPane pane) {
		ScrollingTagAwareTextField field = new ScrollingTagAwareTextField(pane);
		field.getTextComponent().removeValidatorResultListener(field.errorUpdater);
		return field;
	}
}
