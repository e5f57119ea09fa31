/*
 * Chooses a cell's background colour from its selection state, row and column.
 */
package com.talnoro.a3.a3GUI;

import java.awt.Color;

public interface MessageTreeBackgroundMediator {
	public Color getBackground(boolean isSelected, int row, int column);
}
