/*
 * Hands out table cell editors for field actions through the replaceable static s_cellEditor. When
 * that field is null, newInstance returns null, and the base newInstanceXXX also returns null, so
 * a subclass set into s_cellEditor supplies real editors.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.tags.TagDataStore;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;

public class CellEditorFactory {

	public interface Decorator {
		public JComponent decorate(JComponent c);
	}

	/**
	 * Word wrap is turned off and both scroll bars are hidden, so the text stays on one line
	 * inside a black border.
	 */
	public static final Decorator SCROLL = new Decorator() {
		@Override
		public JComponent decorate(JComponent in) {
			if (in instanceof GHTextPane) {
				((GHTextPane)in).setWordWrap(false);										// turn off word wrap
			}
			in.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			JScrollPane scroll = new JScrollPane(in, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setFocusable(false);												// don't want the scollpane focusable- only the component
			return scroll;
		}
	};

	public static CellEditorFactory s_cellEditor = null;

	/**
	 * The decorators are passed to the installed factory unchanged.
	 */
	public static TableCellEditor newInstance(FieldAction fa, TagDataStore tds, Decorator ... wrap) {
		if (s_cellEditor != null) {
			return s_cellEditor.newInstanceXXX(fa, tds, wrap);
		}
		return null;
	}

	public TableCellEditor newInstanceXXX(FieldAction fa, TagDataStore tds, Decorator ... wrap) {
		return null;
	}

}
