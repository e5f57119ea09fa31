/*
 * Swing editor for one processor configuration, presented as a count of separately named and
 * described component parts. The owner sets a configuration, reads it back after editing, and may
 * register a listener for changes.
 */
package com.talnoro.a3.a3utils.nodeprocessing.api;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Visual editor to allow for the capturing of information that is associated
 * with a mapping between a Ready artefact and an encoder.
 *  
 */
public interface INodeProcessorEditor {
	/**
	 * Explicits the number of component parts that exist for the receiver. This
	 * value must be greater then or equal to zero.
	 * 
	 * @return the number of component parts available.
	 */
	int getComponentParts();

	/**
	 * i selects one of the parts counted by getComponentParts; the name and description methods
	 * use the same index.
	 */
	JComponent getComponentPart(int i);

	String getComponentPartName(int i);

	String getComponentPartDescription(int i);

	void setConfiguration(INodeProcessorConfiguration config);

	INodeProcessorConfiguration getConfiguration();

	/**
	 * If required this can be associated with a {@link ChangeListener} to be notified
	 * of changes to persistent state held within this editor. 
	 * @param editorChangeListener
	 */
	void setChangeListener(ChangeListener editorChangeListener);
}
