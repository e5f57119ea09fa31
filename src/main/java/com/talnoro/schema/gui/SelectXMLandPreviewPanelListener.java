package com.talnoro.schema.gui;

/**
 * A simple listener for changes in a {@link SelectXMLandPreviewPanel}.
 */
public interface SelectXMLandPreviewPanelListener {
	/**
	 * Called after every change of the document location, including clearing it.
	 */
	void selectXMLandPreviewPanelChanged();
}
